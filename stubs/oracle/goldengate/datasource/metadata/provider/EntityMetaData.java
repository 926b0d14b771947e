// Stand-in for the host's description of a source database; the host can't be had here.
package oracle.goldengate.datasource.metadata.provider;

import java.nio.charset.Charset;
import java.util.Locale;

public class EntityMetaData {

	public enum IdentifierMode {
		IdentifierCS, IdentifierCILowerCase, IdentifierCIMixedCase, IdentifierCIUpperCase;

		/** The mode whose name matches, ignoring case, else null. */
		public static IdentifierMode getIdentifierMode(String name) {
			for (IdentifierMode mode : values()) {
				if (mode.name().equalsIgnoreCase(name)) {
					return mode;
				}
			}
			return null;
		}
	}

	public final Locale locale;
	public final Charset charSet;
	public final Charset nCharSet;
	public final boolean catalogSupport;
	public final boolean schemaSupport;
	public final IdentifierMode identifierMode;
	public final IdentifierMode quotedIdentifierMode;
	public final String entityName;
	public final String identifierQuoteString;

	public EntityMetaData(Locale locale, Charset charSet, Charset nCharSet, boolean catalogSupport,
			boolean schemaSupport, IdentifierMode identifierMode, IdentifierMode quotedIdentifierMode,
			String entityName, String identifierQuoteString) {
		this.locale = locale;
		this.charSet = charSet;
		this.nCharSet = nCharSet;
		this.catalogSupport = catalogSupport;
		this.schemaSupport = schemaSupport;
		this.identifierMode = identifierMode;
		this.quotedIdentifierMode = quotedIdentifierMode;
		this.entityName = entityName;
		this.identifierQuoteString = identifierQuoteString;
	}
}
