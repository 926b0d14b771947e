// Does the host's part, as the host can't be had here: sets the provider's properties from a file of
// gg.mdp.<Property> keys, calls init(), resolves each table named after the file, then destroy().
package oracle.goldengate.mdp.jdbc;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.goldengate.datasource.meta.ColumnDataTypeImpl;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.datasource.metadata.provider.ResolutionException;

public class HostExample {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		// args[0] names the properties file and every later argument is a table name, so running
		// with no arguments fails here with ArrayIndexOutOfBoundsException.
		try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
			properties.load(reader);
		}
		JDBCMetaDataProvider provider = new JDBCMetaDataProvider();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith("gg.mdp.")) {
				// A key such as gg.mdp.ConnectionUrl becomes a call to setConnectionUrl(String),
				// so the suffix must match the setter's name exactly, case included; a suffix with
				// no such one-String setter throws NoSuchMethodException and ends main before
				// init().
				JDBCMetaDataProvider.class.getMethod("set" + key.substring("gg.mdp.".length()), String.class)
						.invoke(provider, properties.getProperty(key));
			}
		}
		// init() runs only after every gg.mdp. setter has been applied.
		provider.init();
		for (int i = 1; i < args.length; i++) {
			System.out.println("Table " + args[i]);
			try {
				// Each table is resolved on its own: a ResolutionException only prints its message
				// and the loop goes on to the next name, while any other exception ends main
				// without reaching destroy().
				for (ColumnMetaData column : provider.resolve(new TableName(args[i])).getColumns()) {
					ColumnDataTypeImpl type = column.getDataType();
					System.out.printf("  %s index=%d type=%s dataType=%s gg=%s/%s precision=%d scale=%d length=%d bytes=%d nullable=%b key=%d%n",
							column.getColumnName(), column.getIndex(), type.getTypeName(), type.getDataType(),
							type.getGGType(), type.getGGSubType(), type.getPrecision(), type.getScale(),
							type.getColumnLength(), type.getByteSize(), column.isNullable(), column.getKeyIndex());
				}
			} catch (ResolutionException e) {
				System.out.println("  " + e.getMessage());
			}
		}
		provider.destroy();
	}
}
