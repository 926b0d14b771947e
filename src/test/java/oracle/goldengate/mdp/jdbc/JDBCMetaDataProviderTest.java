/*
 * Integration tests of JDBCMetaDataProvider against a live MariaDB at URL, in which one table is
 * created before all tests. Each test builds a provider from provider(), changes settings, then
 * pairs init() with destroy(), and one test re-initialises the same provider after destroy() to
 * see changed settings take effect. The tests check identifier-mode detection and overrides, and
 * the columns, key positions, nullability and YEAR sizing that resolve() returns. They also check
 * which failures come from init() as ConfigException and which from resolve() as
 * ResolutionException.
 */
package oracle.goldengate.mdp.jdbc;

import static oracle.goldengate.datasource.metadata.provider.EntityMetaData.IdentifierMode.IdentifierCILowerCase;
import static oracle.goldengate.datasource.metadata.provider.EntityMetaData.IdentifierMode.IdentifierCIUpperCase;
import static oracle.goldengate.datasource.metadata.provider.EntityMetaData.IdentifierMode.IdentifierCS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.datasource.metadata.provider.EntityMetaData;
import oracle.goldengate.datasource.metadata.provider.ResolutionException;
import oracle.goldengate.util.ConfigException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs against the MariaDB that .ci/run sets up (database, user and password mdp). */
class JDBCMetaDataProviderTest {

	/**
	 * useMysqlMetadata=true makes MariaDB Connector/J report the product name as MySQL, which the
	 * entityName assertion below expects.
	 */
	private static final String URL = "jdbc:mariadb://localhost:3306/mdp?useMysqlMetadata=true";

	@BeforeAll
	static void createTable() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "mdp", "mdp");
				Statement statement = connection.createStatement()) {
			// CREATE OR REPLACE lets reruns start from the same table; the key is declared as
			// (order_id, line_no), the reverse of the column order, so line_no is column 0 but key
			// position 1.
			statement.execute("CREATE OR REPLACE TABLE provider_test (line_no INT NOT NULL, order_id INT NOT NULL,"
					+ " label VARCHAR(20) NOT NULL, model_year YEAR, PRIMARY KEY (order_id, line_no))");
		}
	}

	/**
	 * Returns an uninitialised provider holding only the four connection settings, so a test can
	 * change any of them before calling init().
	 */
	private static JDBCMetaDataProvider provider() {
		JDBCMetaDataProvider provider = new JDBCMetaDataProvider();
		provider.setDriverClassName("org.mariadb.jdbc.Driver");
		provider.setConnectionUrl(URL);
		provider.setUserName("mdp");
		provider.setPassword("mdp");
		return provider;
	}

	@Test
	void identifierModesAreDetectedOrOverridden() {
		JDBCMetaDataProvider provider = provider();
		provider.init();
		EntityMetaData detected = provider.getEntityMetaData();
		assertEquals(IdentifierCS, detected.identifierMode);
		assertEquals(IdentifierCS, detected.quotedIdentifierMode);
		assertEquals("MySQL", detected.entityName);
		// Schemas are supported and catalogs are not, which fits the two-part name
		// mdp.provider_test used below, where mdp parses as the schema.
		assertEquals(List.of(false, true), List.of(detected.catalogSupport, detected.schemaSupport));
		provider.destroy();

		// Both spellings are matched ignoring case by getIdentifierMode, and settings made after
		// destroy() take effect at the next init().
		provider.setUnquotedIdentifierMode("identifiercilowercase");
		provider.setQuotedIdentifierMode("IdentifierCIUpperCase");
		provider.init();
		assertEquals(IdentifierCILowerCase, provider.getEntityMetaData().identifierMode);
		assertEquals(IdentifierCIUpperCase, provider.getEntityMetaData().quotedIdentifierMode);
		provider.destroy();

		// A value that matches no mode drops the override, and detection decides again.
		provider.setUnquotedIdentifierMode("lower");
		provider.init();
		assertEquals(IdentifierCS, provider.getEntityMetaData().identifierMode);
		// The quoted override from earlier is still in force across destroy() and init(), since
		// only the unquoted setting changed.
		assertEquals(IdentifierCIUpperCase, provider.getEntityMetaData().quotedIdentifierMode);
		provider.destroy();
	}

	@Test
	void resolvesKeysColumnsAndMySqlYearRule() throws Exception {
		JDBCMetaDataProvider provider = provider();
		provider.init();
		TableMetaData table = provider.resolve(new TableName("mdp.provider_test"));
		List<ColumnMetaData> columns = table.getColumns();
		assertEquals(List.of("line_no", "order_id", "label", "model_year"),
				columns.stream().map(ColumnMetaData::getColumnName).toList());
		assertEquals(List.of(0, 1, 2, 3), columns.stream().map(ColumnMetaData::getIndex).toList());
		// Key indexes follow PRIMARY KEY (order_id, line_no): order_id is 0, line_no is 1, and
		// non-key columns get -1.
		assertEquals(List.of(1, 0, -1, -1), columns.stream().map(ColumnMetaData::getKeyIndex).toList());
		assertEquals(List.of(true, true, false, false), columns.stream().map(ColumnMetaData::isKeyCol).toList());
		assertEquals(List.of(false, false, false, true), columns.stream().map(ColumnMetaData::isNullable).toList());
		// model_year is the only nullable column because it alone lacks NOT NULL, and the
		// provider's YEAR rule is expected to give it precision and byte size 10.
		assertEquals(10, columns.get(3).getDataType().getPrecision());
		assertEquals(10, columns.get(3).getDataType().getByteSize());
		assertFalse(provider.apply(table));

		provider.destroy();
		// Once destroy() has run, resolve() fails with ResolutionException instead of opening a
		// new connection.
		assertThrows(ResolutionException.class, () -> provider.resolve(new TableName("mdp.provider_test")));
	}

	@Test
	void errorsAreReported() {
		JDBCMetaDataProvider provider = provider();
		provider.init();
		// A missing table fails only at resolve(), while the cases below fail in init() with the
		// unchecked ConfigException, so they need no destroy().
		assertThrows(ResolutionException.class, () -> provider.resolve(new TableName("mdp.no_such_table")));
		provider.destroy();

		JDBCMetaDataProvider badDriver = provider();
		badDriver.setDriverClassName("no.such.Driver");
		assertThrows(ConfigException.class, badDriver::init);

		JDBCMetaDataProvider badUrl = provider();
		badUrl.setConnectionUrl("jdbc:nosuch://localhost/mdp");
		assertThrows(ConfigException.class, badUrl::init);

		JDBCMetaDataProvider locked = provider();
		locked.setUnlockKey("any-key");
		// DataDirect.unlockDriver as shown refuses every key, so setting any unlock key makes
		// init() fail here.
		assertThrows(ConfigException.class, locked::init);
	}
}
