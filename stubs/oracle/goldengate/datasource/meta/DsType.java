// Stand-in for the host's replication types.
package oracle.goldengate.datasource.meta;

public class DsType {

	public enum GGType {
		GG_ASCII_F, GG_ASCII_V, GG_DATETIME_V
	}

	public enum GGSubType {
		GG_SUBTYPE_DEFAULT, GG_SUBTYPE_FLOAT
	}
}
