// Stand-in for the host's table name: a dotted name [[catalog.]schema.]table, kept as written.
package oracle.goldengate.datasource.meta;

public class TableName {

	private final String name;
	private final String catalogName;
	private final String schemaName;
	private final String shortName;

	public TableName(String name) {
		String[] parts = name.split("\\.");
		int count = parts.length;
		this.name = name;
		this.shortName = parts[count - 1];
		this.schemaName = count > 1 ? parts[count - 2] : null;
		this.catalogName = count > 2 ? parts[count - 3] : null;
	}

	public String getOriginalShortName() {
		return shortName;
	}

	public String getOriginalSchemaName() {
		return schemaName;
	}

	public String getOriginalCatalogName() {
		return catalogName;
	}

	public boolean hasSchemaName() {
		return schemaName != null;
	}

	public boolean hasCatalogName() {
		return catalogName != null;
	}

	@Override
	public String toString() {
		return name;
	}
}
