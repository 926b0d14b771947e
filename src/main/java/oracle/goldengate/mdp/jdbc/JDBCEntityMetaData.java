package oracle.goldengate.mdp.jdbc;

import java.nio.charset.Charset;
import java.util.Locale;

import oracle.goldengate.datasource.metadata.provider.EntityMetaData;

/**
 * JDBC EntityMetaData implementation.
 */
public class JDBCEntityMetaData extends EntityMetaData {

	
	/**
	 * 
	 * @param locale		default Locale for management/error messages etc.
	 * @param charSet		character encoding
	 * @param NcharSet		character encoding for fixed-width national character data type.
	 * @param catalogSupport	Does the database support catalog(database) names?
	 * @param schemaSupport		Does the database support schema names?
	 * @param identifierCaseSensitiveMode	How the schema, table, and column names are stored with respect to case.
	 * @param quotedIdentifierCaseSensitiveMode	How the quoted schema, table, and column names are stored with respect to case.
	 * @param entityName	Name of the database/source that is exposed to Oracle GoldenGate for Big Data.
	 * @param identifierQuoteString	A character(s) used to quote SQL identifiers.
	 */
	public JDBCEntityMetaData(Locale locale, Charset charSet, Charset NcharSet,
			boolean catalogSupport, boolean schemaSupport,
			IdentifierMode identifierCaseSensitiveMode,
			IdentifierMode quotedIdentifierCaseSensitiveMode, String entityName,
			String identifierQuoteString) {
		// All values are passed through unchanged; this subclass adds no state or behaviour of its
		// own and exists so the JDBC provider can build its entity metadata with the identifier
		// modes it derived from the driver or from user overrides.
		super(locale, charSet, NcharSet, catalogSupport, schemaSupport,
				identifierCaseSensitiveMode, quotedIdentifierCaseSensitiveMode,
				entityName, identifierQuoteString);
	}

}
