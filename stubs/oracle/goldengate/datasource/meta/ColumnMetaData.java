// Stand-in for the host's column metadata.
package oracle.goldengate.datasource.meta;

public class ColumnMetaData {

	private final String columnName;
	private final int index;
	private final ColumnDataTypeImpl dataType;
	private final boolean nullable;
	private final boolean keyCol;
	private final int keyIndex;

	/**
	 * The last flag and index are the host's; the provider passes them as false and -1, and they are
	 * not kept here.
	 */
	public ColumnMetaData(String columnName, int index, ColumnDataTypeImpl dataType, boolean nullable,
			boolean keyCol, int keyIndex, boolean flag, int flagIndex) {
		this.columnName = columnName;
		this.index = index;
		this.dataType = dataType;
		this.nullable = nullable;
		this.keyCol = keyCol;
		this.keyIndex = keyIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getIndex() {
		return index;
	}

	public ColumnDataTypeImpl getDataType() {
		return dataType;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isKeyCol() {
		return keyCol;
	}

	public int getKeyIndex() {
		return keyIndex;
	}
}
