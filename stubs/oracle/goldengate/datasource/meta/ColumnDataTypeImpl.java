// Stand-in for the host's column data type.
package oracle.goldengate.datasource.meta;

import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_LOB;
import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_String;
import static oracle.goldengate.datasource.meta.DataTypes.Attributes.A_VarLength;

import java.nio.charset.Charset;
import java.sql.Types;

public class ColumnDataTypeImpl {

	protected final String typeName;
	protected final Charset charset;
	protected DataTypes dataType = DataTypes.T_Other;
	protected DsType.GGType ggType = DsType.GGType.GG_ASCII_V;
	protected DsType.GGSubType ggSubType = DsType.GGSubType.GG_SUBTYPE_DEFAULT;
	protected int attributesBitMask;
	protected long precision;
	protected int scale;
	protected long columnLength;
	protected long byteSize;

	protected ColumnDataTypeImpl(String typeName, long size, int scale, Charset charset) {
		this.typeName = typeName;
		this.precision = this.columnLength = this.byteSize = size;
		this.scale = scale;
		this.charset = charset;
	}

	/** A column type as a JDBC driver reports it. */
	public static class JDBCColumnDataType extends ColumnDataTypeImpl {

		public JDBCColumnDataType(String typeName, int jdbcType, int columnSize, int decimalDigits, Charset charset) {
			super(typeName, columnSize, decimalDigits, charset);
			int string = A_String.getBitmask();
			int varString = string | A_VarLength.getBitmask();
			switch (jdbcType) {
			case Types.CHAR, Types.NCHAR -> { dataType = DataTypes.T_Character; ggType = DsType.GGType.GG_ASCII_F; attributesBitMask = string; }
			case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.LONGNVARCHAR -> { dataType = DataTypes.T_Character; attributesBitMask = varString; }
			case Types.CLOB, Types.NCLOB -> { dataType = DataTypes.T_Character; attributesBitMask = varString | A_LOB.getBitmask(); }
			case Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> dataType = DataTypes.T_Integer;
			case Types.NUMERIC, Types.DECIMAL, Types.REAL, Types.FLOAT, Types.DOUBLE -> dataType = DataTypes.T_Numeric;
			case Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP_WITH_TIMEZONE -> {
				dataType = DataTypes.T_DateTime; ggType = DsType.GGType.GG_DATETIME_V; }
			default -> { }
			}
		}
	}

	public String getTypeName() {
		return typeName;
	}

	public Charset getCharset() {
		return charset;
	}

	public DataTypes getDataType() {
		return dataType;
	}

	public void setDataType(DataTypes dataType) {
		this.dataType = dataType;
	}

	public DsType.GGType getGGType() {
		return ggType;
	}

	public void setGGType(DsType.GGType ggType) {
		this.ggType = ggType;
	}

	public DsType.GGSubType getGGSubType() {
		return ggSubType;
	}

	public void setGGSubType(DsType.GGSubType ggSubType) {
		this.ggSubType = ggSubType;
	}

	public int getAttributesBitMask() {
		return attributesBitMask;
	}

	public void setAttributesBitMask(int attributesBitMask) {
		this.attributesBitMask = attributesBitMask;
	}

	public long getPrecision() {
		return precision;
	}

	public void setPrecision(long precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public long getColumnLength() {
		return columnLength;
	}

	public void setColumnLength(long columnLength) {
		this.columnLength = columnLength;
	}

	public long getByteSize() {
		return byteSize;
	}

	public void setByteSize(long byteSize) {
		this.byteSize = byteSize;
	}
}
