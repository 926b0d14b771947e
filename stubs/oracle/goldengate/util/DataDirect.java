// Stand-in for the host's driver unlock, a licence check: it always refuses, whatever the key.
package oracle.goldengate.util;

import java.sql.Connection;

public class DataDirect {

	public static void unlockDriver(String key, Connection connection) {
		throw new ConfigException("Driver unlock refused: no licence server is available.");
	}
}
