// Stand-in for the host's table metadata: a table name and its columns.
package oracle.goldengate.datasource.meta;

import java.util.List;

public class TableMetaData {

	private final TableName tableName;
	private final List<ColumnMetaData> columns;

	public TableMetaData(TableName tableName, List<ColumnMetaData> columns) {
		this.tableName = tableName;
		this.columns = columns;
	}

	public List<ColumnMetaData> getColumns() {
		return columns;
	}
}
