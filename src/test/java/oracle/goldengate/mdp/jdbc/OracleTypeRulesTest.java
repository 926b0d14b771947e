/*
 * Checks the provider's Oracle type rules end to end through OracleStandInDriver, which serves
 * table HR.ORDERS from a dictionary file. The provider is expected to detect upper-case
 * identifiers, resolve the table, and give each column the sizes, types, charset and attribute
 * bits asserted here. It also resolves the same table thirty more times on one connection, which
 * fails if result sets are left open, because that driver allows only 50 open at once. The
 * assertions run after destroy() on the metadata already returned.
 */
package oracle.goldengate.mdp.jdbc;

import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_DateTimeFractionAndTimeZone;
import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_LOB;
import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_String;
import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_Unicode;
import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_VarLength;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import oracle.goldengate.datasource.meta.ColumnDataTypeImpl;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DataTypes;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.datasource.metadata.provider.EntityMetaData.IdentifierMode;

import org.junit.jupiter.api.Test;

/** Runs through the Oracle database stand-in in stubs/ and its data dictionary. */
class OracleTypeRulesTest {

	@Test
	void oracleTypeRules() throws Exception {
		// No user name or password is set, as OracleStandInDriver ignores connection properties.
		JDBCMetaDataProvider provider = new JDBCMetaDataProvider();
		provider.setDriverClassName("standin.OracleStandInDriver");
		provider.setConnectionUrl("jdbc:standin:oracle:stubs/oracle-dictionary.csv");
		provider.init();
		// The driver reports storesUpperCaseIdentifiers as true, so detection gives
		// IdentifierCIUpperCase.
		assertEquals(IdentifierMode.IdentifierCIUpperCase, provider.getEntityMetaData().identifierMode);
		List<ColumnMetaData> columns = provider.resolve(new TableName("HR.ORDERS")).getColumns();
		// A long-lived connection: each resolve must close its result sets, or the database's open-cursor limit is hit.
		for (int i = 0; i < 30; i++) {
			// With the first call that makes 31 resolves, each opening a getColumns and a
			// getPrimaryKeys result set, so 62 sets would pass the limit of 50 if none were
			// closed.
			provider.resolve(new TableName("HR.ORDERS"));
		}
		provider.destroy();
		// Collectors.toMap throws on a duplicate key, so each column name in the table must be
		// unique.
		Map<String, ColumnMetaData> byName = columns.stream()
				.collect(Collectors.toMap(ColumnMetaData::getColumnName, Function.identity()));
		Function<String, ColumnDataTypeImpl> type = name -> byName.get(name).getDataType();

		assertEquals(List.of(0, 1, -1), List.of(byName.get("ORDER_ID").getKeyIndex(),
				byName.get("LINE_NO").getKeyIndex(), byName.get("CODE").getKeyIndex()));
		// assertSizes compares precision, column length and byte size, in that order.
		assertSizes(type.apply("ORDERED_ON"), 19, 19, 19);
		// AMOUNT is the only column checked here whose column length differs from its precision:
		// 51 against 50.
		assertSizes(type.apply("AMOUNT"), 50, 51, 50);
		ColumnDataTypeImpl negativeScale = type.apply("ROUNDED_TOTAL");
		// A column with negative scale becomes character data of type GG_ASCII_V with the float
		// subtype, not T_Numeric.
		assertEquals(List.of(DataTypes.T_Character, DsType.GGType.GG_ASCII_V, DsType.GGSubType.GG_SUBTYPE_FLOAT),
				List.of(negativeScale.getDataType(), negativeScale.getGGType(), negativeScale.getGGSubType()));
		assertSizes(type.apply("LINE_NO"), 10, 10, 10);
		assertEquals(0, type.apply("LINE_NO").getScale());

		ColumnDataTypeImpl nchar = type.apply("CODE");
		// The national charset comes from getNationalCharset, UTF_16 in the
		// AbstractMetaDataProvider shown, and the byte size is 10 characters times that charset
		// encoder's maxBytesPerChar.
		assertEquals(provider.getNationalCharset(), nchar.getCharset());
		assertEquals(10 * (long) provider.getNationalCharset().newEncoder().maxBytesPerChar(), nchar.getByteSize());
		assertEquals(DsType.GGType.GG_ASCII_F, nchar.getGGType());
		assertEquals(DataTypes.T_Character, nchar.getDataType());
		// The mask is built the same way as in the provider, by OR-ing each attribute's 1 <<
		// ordinal bit, and NOTES differs from TITLE only by A_LOB.
		assertEquals(A_Unicode.getBitmask() | A_String.getBitmask() | A_VarLength.getBitmask(),
				type.apply("TITLE").getAttributesBitMask());
		assertEquals(A_Unicode.getBitmask() | A_String.getBitmask() | A_VarLength.getBitmask() | A_LOB.getBitmask(),
				type.apply("NOTES").getAttributesBitMask());
		assertSizes(type.apply("WAIT_TIME"), 47, 47, 47);

		ColumnDataTypeImpl withTimeZone = type.apply("SHIPPED_AT");
		// A time-zone timestamp is T_DateTime with the fraction-and-time-zone bit, while the
		// local-time-zone column below stays T_Other with sizes of 11.
		assertSizes(withTimeZone, 36, 36, 36);
		assertEquals(List.of(DataTypes.T_DateTime, DsType.GGType.GG_DATETIME_V),
				List.of(withTimeZone.getDataType(), withTimeZone.getGGType()));
		assertEquals(A_String.getBitmask() | A_VarLength.getBitmask() | A_DateTimeFractionAndTimeZone.getBitmask(),
				withTimeZone.getAttributesBitMask());
		ColumnDataTypeImpl withLocalTimeZone = type.apply("RECEIVED_AT");
		assertSizes(withLocalTimeZone, 11, 11, 11);
		assertEquals(DataTypes.T_Other, withLocalTimeZone.getDataType());
	}

	/**
	 * The type name is the failure message, so a mismatch shows which column type failed.
	 */
	private static void assertSizes(ColumnDataTypeImpl type, long precision, long columnLength, long byteSize) {
		assertEquals(List.of(precision, columnLength, byteSize),
				List.of(type.getPrecision(), type.getColumnLength(), type.getByteSize()), type.getTypeName());
	}
}
