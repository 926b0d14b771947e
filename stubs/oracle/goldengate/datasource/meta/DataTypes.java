// Stand-in for the host's data types and their attributes.
package oracle.goldengate.datasource.meta;

public enum DataTypes {
	T_Character, T_Integer, T_Numeric, T_DateTime, T_Other;

	public enum Attributes {
		A_Unicode, A_String, A_VarLength, A_LOB, A_DateTimeFractionAndTimeZone;

		public int getBitmask() {
			return 1 << ordinal();
		}
	}
}
