// Stand-in for an Oracle database, which can't be had here: a JDBC driver for URLs
// jdbc:standin:oracle:<dictionary file> that answers only what the metadata provider asks, from a
// data-dictionary file with one line a column:
// schema,table,column,type name,JDBC type,column size,decimal digits,nullable,key sequence (0 for none).
package standin;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStandInDriver implements Driver {

	private static final String PREFIX = "jdbc:standin:oracle:";

	/** As a database session's open-cursor limit: this many result sets of a connection may be open at once. */
	private static final int MAX_OPEN_CURSORS = 50;

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		List<String[]> dictionary = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Path.of(url.substring(PREFIX.length())))) {
				if (!line.isBlank()) {
					dictionary.add(line.split(",", -1));
				}
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read the data dictionary of " + url, e);
		}
		int[] openCursors = { 0 };
		DatabaseMetaData metaData = proxy(DatabaseMetaData.class, (name, args) -> switch (name) {
			case "getDatabaseProductName" -> "Oracle";
			case "getIdentifierQuoteString" -> "\"";
			// Unquoted names are stored upper case; quoted names are kept as written.
			case "storesUpperCaseIdentifiers", "supportsMixedCaseQuotedIdentifiers", "supportsSchemasInDataManipulation" -> true;
			case "supportsMixedCaseIdentifiers", "storesLowerCaseIdentifiers", "storesMixedCaseIdentifiers",
					"supportsCatalogsInDataManipulation" -> false;
			// This getColumns ignores the catalog and column-name pattern and matches schema and
			// table by exact equality, a null schema matching any, where JDBC treats both as LIKE
			// patterns with % and _.
			case "getColumns" -> resultSet(openCursors, columns(dictionary, (String) args[1], (String) args[2], false));
			// Key rows come back in dictionary order, where JDBC orders getPrimaryKeys by
			// COLUMN_NAME.
			case "getPrimaryKeys" -> resultSet(openCursors, columns(dictionary, (String) args[1], (String) args[2], true));
			default -> throw new SQLFeatureNotSupportedException(name);
		});
		return proxy(Connection.class, (name, args) -> switch (name) {
			case "getMetaData" -> metaData;
			// Closing does nothing here and the metadata keeps answering, where JDBC makes
			// getMetaData on a closed connection throw SQLException.
			case "close" -> null;
			default -> throw new SQLFeatureNotSupportedException(name);
		});
	}

	/** The dictionary rows of a table, in the getColumns() / getPrimaryKeys() layout. */
	private static List<Map<String, String>> columns(List<String[]> dictionary, String schema, String table, boolean keysOnly) {
		List<Map<String, String>> rows = new ArrayList<>();
		int position = 0;
		for (String[] row : dictionary) {
			if ((schema == null || schema.equals(row[0])) && row[1].equals(table)) {
				position++;
				if (!keysOnly || !row[8].equals("0")) {
					rows.add(Map.of("COLUMN_NAME", row[2], "TYPE_NAME", row[3], "DATA_TYPE", row[4], "COLUMN_SIZE", row[5],
							"DECIMAL_DIGITS", row[6], "NULLABLE", row[7], "KEY_SEQ", row[8],
							"ORDINAL_POSITION", String.valueOf(position)));
				}
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static ResultSet resultSet(int[] openCursors, List<Map<String, String>> rows) throws SQLException {
		if (openCursors[0] == MAX_OPEN_CURSORS) {
			throw new SQLException("maximum open cursors exceeded");
		}
		openCursors[0]++;
		boolean[] closed = { false };
		Iterator<Map<String, String>> iterator = rows.iterator();
		Map<String, String>[] current = new Map[1];
		return proxy(ResultSet.class, (name, args) -> switch (name) {
			case "next" -> iterator.hasNext() && (current[0] = iterator.next()) != null;
			// A label not in the row gives null here, where JDBC throws SQLException for an
			// invalid column label.
			case "getString" -> current[0].get(args[0]);
			case "getInt" -> Integer.parseInt(current[0].get(args[0]));
			case "close" -> {
				if (!closed[0]) {
					closed[0] = true;
					openCursors[0]--;
				}
				yield null;
			}
			default -> throw new SQLFeatureNotSupportedException(name);
		});
	}

	private interface Answer {
		Object answer(String method, Object[] args) throws SQLException;
	}

	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answer.answer(method.getName(), args)));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
