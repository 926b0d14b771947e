package oracle.goldengate.mdp.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.goldengate.datasource.meta.ColumnDataTypeImpl.JDBCColumnDataType;
import oracle.goldengate.datasource.meta.ColumnMetaData;
import oracle.goldengate.datasource.meta.DataTypes;
import oracle.goldengate.datasource.meta.DsType;
import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.datasource.metadata.provider.AbstractMetaDataProvider;
import oracle.goldengate.datasource.metadata.provider.EntityMetaData;
import oracle.goldengate.datasource.metadata.provider.ResolutionException;
import oracle.goldengate.util.ConfigException;
import oracle.goldengate.util.DataDirect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC MetaDataProvider to provide source metadata to a Big Data target.
 * 
 * The MetaDataProvider is a 'Read Only' MetaDataProvider. A JDBC MetaDataProvider
 * sources the required metadata from a JDBC compliant relational database.
 * Column type customization is provided for Oracle database and MySQL.
 */

public class JDBCMetaDataProvider extends AbstractMetaDataProvider {

    private static final Logger logger = LoggerFactory.getLogger(JDBCMetaDataProvider.class);
	
	private Connection connection;
	private EntityMetaData entityMetaData;
	
	/**
	 * JDBC Metadata provider.
	 */
	private String connectionUrl;
	private String driverClassName;
	private String userName;
	private String password;
	private String unlockKey = "";

	/**
	 * Source database identifier custom setting.	
	 */
    private EntityMetaData.IdentifierMode quotedIdentifierModeOverride = null;
    private EntityMetaData.IdentifierMode unquotedIdentifierModeOverride = null;

	/**
	 * Resultset column index(name) for metadata resolution.
	 */
	private static final String DATA_TYPE = "DATA_TYPE";
	private static final String TYPE_NAME = "TYPE_NAME";
	private static final String COLUMN_SIZE = "COLUMN_SIZE";
	private static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
	private static final String COLUMN_NAME = "COLUMN_NAME";
	private static final String NULLABLE = "NULLABLE";
	private static final String ORDINAL_POSITION = "ORDINAL_POSITION";

	private static final String KEY_SEQ = "KEY_SEQ";

	/**
	 * Max interval length { year to hour }
	 */
	private static final int MAX_INTERVAL_LENGTH = 47;

	/**
	 * Max length { yyyy MM dd HH mm ss.SSSSSSSSS zzzzzzz } -- timestamp with time zone format.
	 * Using 9 for sub seconds and 7 for time zone -7:00.
	 */
	private static final int MAX_TIMESTAMP_WITH_TZ_LEN = 36;

	/**
	 * Oracle specific time stamp with time zone pattern.
	 */
	private static final Pattern timeStampTZTypePattern = Pattern.compile("TIMESTAMP([ \\t]*)(\\([0-9]\\))?([ \t]*)WITH([ \t]*)TIME([ \\t]*)ZONE"); 
	    	    
	/**
	 * Retrieve table metadata for a given table.
	 */
	@Override
	public TableMetaData resolve(TableName table) throws ResolutionException {
	if(logger.isDebugEnabled()) {
		logger.debug("JDBC MDP resolve for Table name : " + table.getOriginalShortName());
		logger.debug("JDBC MDP resolve for Schema name : " + table.getOriginalSchemaName());
		logger.debug("JDBC MDP resolve for Catalog name : " + table.getOriginalCatalogName());
	}

	TableMetaData tableMetadata = null;

	try {		
		DatabaseMetaData databaseMetaData = connection.getMetaData();

		// primary keys
		Map<String, Integer> keyColumnIndicesMap = new HashMap<String, Integer>();
		try (ResultSet primaryKeysRS = databaseMetaData.getPrimaryKeys(
			(table.hasCatalogName() ? table.getOriginalCatalogName() : null),
			(table.hasSchemaName() ? table.getOriginalSchemaName() : null), 
			table.getOriginalShortName())) {
			while (primaryKeysRS.next()) {
			    // KEY_SEQ is 1-based in JDBC, so it is shifted to a 0-based key index; the second key
			    // column of a composite key (KEY_SEQ 2) gets index 1. Columns missing from this map
			    // are treated as non-key.
			    keyColumnIndicesMap.put(primaryKeysRS.getString(COLUMN_NAME), primaryKeysRS.getInt(KEY_SEQ) - 1);
			}
		}

		// columns
		ArrayList<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
		try (ResultSet resultSet = databaseMetaData.getColumns(
			(table.hasCatalogName() ? table.getOriginalCatalogName() : null),
			(table.hasSchemaName() ? table.getOriginalSchemaName() : null),
			 table.getOriginalShortName(), null)) {
			String dbName = databaseMetaData.getDatabaseProductName();

			while (resultSet.next()) {
				String columnName = resultSet.getString(COLUMN_NAME);

				String typeName = resultSet.getString(TYPE_NAME);
				// Oracle national types (NCHAR, NVARCHAR2, NCLOB) take the national charset, and their
				// branches below size their bytes from it; every other column takes the provider charset.
				JDBCColumnDataType columnType = new JDBCColumnDataType(
						typeName,
					    resultSet.getInt(DATA_TYPE),
					    resultSet.getInt(COLUMN_SIZE),
	 				    resultSet.getInt(DECIMAL_DIGITS),
	 				    ("Oracle".equals(dbName) && typeName.matches("NCHAR|NVARCHAR2|NCLOB") ? getNationalCharset() : getCharset()));

				// based on the database, customize the column meta data.
				customizeColumnDataType(dbName, typeName, columnType);
				
				ColumnMetaData columnMetaData = new ColumnMetaData(
													columnName, 
						 							resultSet.getInt(ORDINAL_POSITION) - 1,
													columnType, 
													(resultSet.getInt(NULLABLE) == DatabaseMetaData.columnNullable),
													keyColumnIndicesMap.containsKey(columnName), 
													keyColumnIndicesMap.containsKey(columnName) ? keyColumnIndicesMap.get(columnName) : -1, 
													false, 
													-1);
				columns.add(columnMetaData);
			}
		}

		// Is column list empty? if yes, it means metadata couldn't be retrieved.
		if (columns.isEmpty()) {
		    throw new ResolutionException("Unable to resolve table metadata. Table name : " + table.toString() + ". Could not retrieve column metadata.");
		}
		// set the table definition
		tableMetadata = new TableMetaData(table, columns);
	}
	catch (Exception e) {
		logger.error("Unable to retrieve table matadata. Table : " + table.toString(), e);
		throw new ResolutionException("Unable to retrieve table matadata. Table : " + table.toString(), e);
	} 
	
	return tableMetadata;
    }

    /**
     * Not supported.
     */
	@Override
    public boolean apply(TableMetaData table) {
	return false;
    }

	/**
	 * Initialize the driver for source database metadata.
	 */
	@Override
    public void init() {
    	try {
			// Get JDBC connection to store metadata.
			Class.forName(getDriverClassName());
			// Null credentials are replaced with empty strings before the connection is opened.
			connection =  DriverManager.getConnection(getConnectionUrl(), (getUserName() == null ? "" : getUserName()), (getPassword() == null ? "" : getPassword()));
			// The unlock is run only after the connection exists, because the key is applied to
			// that connection.
			unlockDriver();
			// When there is no override and none of the driver checks below returns true, both
			// modes stay case-sensitive.
			EntityMetaData.IdentifierMode identifierCSMode = EntityMetaData.IdentifierMode.IdentifierCS;
			EntityMetaData.IdentifierMode quotedIdentifierCSMode = EntityMetaData.IdentifierMode.IdentifierCS;

			if (this.unquotedIdentifierModeOverride != null ) {
			    identifierCSMode = this.unquotedIdentifierModeOverride;
			} else {
			    // The checks are ordered, and the first driver answer that returns true decides
			    // the mode; mixed-case support wins over any "stores" flag.
			    if (connection.getMetaData().supportsMixedCaseIdentifiers()) {
					identifierCSMode = EntityMetaData.IdentifierMode.IdentifierCS;
			    } 
			    else if (connection.getMetaData().storesLowerCaseIdentifiers()) {
					identifierCSMode =  EntityMetaData.IdentifierMode.IdentifierCILowerCase;
			    } 
			    else if (connection.getMetaData().storesMixedCaseIdentifiers()) {
					identifierCSMode = EntityMetaData.IdentifierMode.IdentifierCIMixedCase;
			    } 
			    else if (connection.getMetaData().storesUpperCaseIdentifiers()) {
					identifierCSMode = EntityMetaData.IdentifierMode.IdentifierCIUpperCase;
			    }
			}

			// Quoted identifiers are resolved separately from unquoted ones, because databases
			// often fold the two differently.
			if (this.quotedIdentifierModeOverride != null ) {
			    quotedIdentifierCSMode = this.quotedIdentifierModeOverride;
			} else {
			    if (connection.getMetaData().supportsMixedCaseQuotedIdentifiers()) {
			    	quotedIdentifierCSMode = EntityMetaData.IdentifierMode.IdentifierCS;
			    } 
			    else if (connection.getMetaData().storesLowerCaseQuotedIdentifiers()) {
			    	quotedIdentifierCSMode = EntityMetaData.IdentifierMode.IdentifierCILowerCase;
			    } 
			    else if (connection.getMetaData().storesMixedCaseQuotedIdentifiers()) {
			    	quotedIdentifierCSMode =  EntityMetaData.IdentifierMode.IdentifierCIMixedCase;
			    } 
			    else if (connection.getMetaData().storesUpperCaseQuotedIdentifiers()) {
			    	quotedIdentifierCSMode =  EntityMetaData.IdentifierMode.IdentifierCIUpperCase;
			    }
			}
			
			String dbName = connection.getMetaData().getDatabaseProductName(); 
			
			entityMetaData = new JDBCEntityMetaData(
					        getDBLocale(), 
		                    getCharset(),
		                    getNationalCharset(),
		                    getCatalogNameSupport(dbName),
		                    getSchemaNameSupport(dbName),
		                    identifierCSMode,
		                    quotedIdentifierCSMode, 
			                connection.getMetaData().getDatabaseProductName(),
			                connection.getMetaData().getIdentifierQuoteString());
			
	    	if(logger.isInfoEnabled()) {
	    	    StringBuilder builder = new StringBuilder();
				builder.append("**** Begin JDBC Metadata Provider - Configuration Summary ****");
				builder.append(System.lineSeparator());
				builder.append("Connection URL [");
				builder.append(getConnectionUrl()).append("]");
				builder.append(System.lineSeparator());
				builder.append("Locale [");
				builder.append(getLocale()).append("]");
				builder.append(System.lineSeparator());
				builder.append("Charset [");
				builder.append(getCharset()).append("]");
				builder.append(System.lineSeparator());
				builder.append("National charset [");
				builder.append(getNationalCharset()).append("]");
				builder.append(System.lineSeparator());
				builder.append("National charset [");
				builder.append(getNationalCharset()).append("]");
				builder.append(System.lineSeparator());
				builder.append("Catalog support [");
				builder.append(connection.getMetaData().supportsCatalogsInDataManipulation()).append("]");
				builder.append(System.lineSeparator());
				builder.append("Schema support [");
				builder.append(connection.getMetaData().supportsSchemasInDataManipulation()).append("]");
				builder.append(System.lineSeparator());
				builder.append("UnQuotedIdentifierMode [");
				builder.append(identifierCSMode).append("]");
				builder.append(System.lineSeparator());
				builder.append("QuotedIdentifierMode [");
				builder.append(quotedIdentifierCSMode).append("]");
				builder.append(System.lineSeparator());
				builder.append("Entity name(database) [");
				builder.append(connection.getMetaData().getDatabaseProductName()).append("]");
				builder.append(System.lineSeparator());
				builder.append("SQL quote identifier [");
				builder.append(connection.getMetaData().getIdentifierQuoteString()).append("]");
 	    	    builder.append(System.lineSeparator());
 	    	    builder.append("**** End JDBC Metadata Provider - Configuration Summary ****");
 	    	    builder.append(System.lineSeparator());
 	    	    logger.info(builder.toString());
 	    	}
    	} catch (SQLException | ClassNotFoundException e) {
    		logger.error("Error initializing JDBC Metadata provider.", e);
    		throw new ConfigException("Error initializing JDBC Metadata provider.", e);
    	}
    }

    /**
     * Destroy the connection constructed for connecting to the database.
     */
	@Override
    public void destroy() {
    	try {
    		// This assumes init() succeeded; if the connection was never opened, the call fails
    		// before the SQLException handler is reached.
    		connection.close();
    	} catch (SQLException sqlException) {
    		logger.error("Error closing connection to database ", sqlException);
    	}
    
    }

	// Getters and Setters for user configuration.
	
	@Override
	public EntityMetaData getEntityMetaData() {
	    return entityMetaData;
	}

	public String getConnectionUrl() {
		return connectionUrl;
	}

	public void setConnectionUrl(String connectionUrl) {
		this.connectionUrl = connectionUrl;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

    /**
     * Set quoted identifiers mode setting.
     * 
     * @param quotedIdentifierMode
     */
    public void setQuotedIdentifierMode(String quotedIdentifierMode) {
	// A value that matches no mode leaves the override null, so init() falls back to detecting the
	// mode from the driver; only a warning is logged.
	this.quotedIdentifierModeOverride = EntityMetaData.IdentifierMode.getIdentifierMode(quotedIdentifierMode);
	if (this.quotedIdentifierModeOverride == null) {
	    logger.warn("quotedIdentifierMode is specified (" + quotedIdentifierMode + ") but does not match any supported values.");
	}
    }

    /**
     * Set Unquoted identifiers mode setting.
     * 
     * @param unquotedIdentifierMode
     */
    public void setUnquotedIdentifierMode(String unquotedIdentifierMode) {
	// As with the quoted mode, an unrecognised value means the mode is detected from the driver.
	this.unquotedIdentifierModeOverride = EntityMetaData.IdentifierMode.getIdentifierMode(unquotedIdentifierMode);
	if (this.unquotedIdentifierModeOverride == null) {
	    logger.warn("unquotedIdentifierMode is specified (" + unquotedIdentifierMode + ") but does not match any supported values.");
	}
    }

	
	/**
	 * Customization used by few databases that do not return this information in JDBC Meta Data resultset. 
	 * 
	 * @return boolean - Does the database support catalog names?
	 */
	public boolean getCatalogNameSupport(String dbName) {
		// No database has a case yet, so every database reports no catalog support.
		boolean catalogSupport = false;
		switch(dbName) {
		}
		
		return catalogSupport;
	}

	/**
	 * Customization used by few databases that do not return this information in JDBC Meta Data resultset. 
	 * 
	 * @return boolean - Does the database support schema names?
	 */
	public boolean getSchemaNameSupport(String dbName) {
		// No database has a case yet, so every database reports schema support.
		boolean schemaSupport = true;
		switch(dbName) {
		}
		
		return schemaSupport;
	}

	/**
	 * Supply the driver unlock key.
	 * @param unlockKey
	 */

	public void setUnlockKey(String unlockKey) {
	    logger.info("MDP JDBC driver unlock key is set.");
		if(logger.isDebugEnabled()) {
		    logger.debug("MDP Driver Unlock key[{}]", "********");
		}
		this.unlockKey = unlockKey;
	}
	public String getUnlockKey() {
	    return this.unlockKey;
	}
	
	
	private void unlockDriver() {
		// An empty key, which is the default, skips the vendor unlock entirely. A null key set
		// through the setter would fail here.
		if (!unlockKey.isEmpty())
				DataDirect.unlockDriver(unlockKey, connection);
	}

	/**
	 * Customize the column meta data based on the database type. 
	 */
	private void customizeColumnDataType(String dbName, String typeName, JDBCColumnDataType columnType) {

		if (logger.isDebugEnabled()) {
			logger.debug("customizeColumnMetadata() Database name: " + dbName + " typeName: " + typeName);
		}
		
		// Database name; populated using a metadata call to JDBC database.
		switch(dbName) {
		case "Oracle":
				switch (typeName) {
				case "DATE":
					// Set the size to 19 (date time format length); data type remains the same.
					columnType.setPrecision(19);
					columnType.setColumnLength(columnType.getPrecision());
					columnType.setByteSize(columnType.getPrecision());
					break;
				case "NUMBER":
					long precision = columnType.getPrecision();
					int scale = columnType.getScale();
					
					// Configure the default precision and scale for 'NUMBER'
					if (precision <= 0) {
						precision = 50;
						columnType.setPrecision(precision);
						columnType.setColumnLength(columnType.getPrecision() + 1);
						columnType.setByteSize(columnType.getPrecision());
		           		}
					// A negative scale, such as NUMBER(5,-2), cannot be held as a decimal with
					// that scale, so the value is carried as a variable-length string tagged as
					// float.
					if (scale < 0) {	
						// negative scale: handle the column as a string.
						columnType.setDataType(DataTypes.T_Character);
						// set the GoldenGate type to ASCII_V
		        	   		columnType.setGGType(DsType.GGType.GG_ASCII_V);
		        	   		// set the subtype to Float
		             		columnType.setGGSubType(DsType.GGSubType.GG_SUBTYPE_FLOAT);
					}
					break;
				case "INT":
				case "INTEGER":
					columnType.setPrecision(10);
					columnType.setColumnLength(columnType.getPrecision());
					columnType.setByteSize(columnType.getPrecision());
					columnType.setScale(0);
					break;
				case "NCHAR": // This is an Oracle specific data type handled in JDBC as other.
					if (logger.isDebugEnabled()) {
						logger.debug("Oracle JDBC OTHER type NCHAR mapping.");
					}
					columnType.setDataType( DataTypes.T_Character );
					int ncharAttributeMask = DataTypes.Attributes.A_Unicode.getBitmask() | DataTypes.Attributes.A_String.getBitmask();
					columnType.setAttributesBitMask(ncharAttributeMask);
					// The byte size is the worst case, characters times the national charset's
					// maxBytesPerChar; for example 10 characters in UTF-16 gives 10 × 4.0 = 40 bytes.
					columnType.setByteSize(columnType.getPrecision() * (long) columnType.getCharset().newEncoder().maxBytesPerChar());
					columnType.setGGType(DsType.GGType.GG_ASCII_F);
					break;
				    case "NVARCHAR2": // This is an Oracle specific data type handled in JDBC as other.
					if (logger.isDebugEnabled()) {
						logger.debug("Oracle JDBC OTHER type NVARCHAR2 mapping.");
					}
					columnType.setDataType( DataTypes.T_Character );
					int nvarcharAttributeMask = DataTypes.Attributes.A_Unicode.getBitmask() | DataTypes.Attributes.A_VarLength.getBitmask() | DataTypes.Attributes.A_String.getBitmask();  
					columnType.setAttributesBitMask( nvarcharAttributeMask );
					columnType.setByteSize(columnType.getPrecision() * (long) columnType.getCharset().newEncoder().maxBytesPerChar());
					columnType.setGGType(DsType.GGType.GG_ASCII_V);
					break;
				case "NCLOB": // This is an Oracle specific data type handled in JDBC as other.
					if (logger.isDebugEnabled()) {
						logger.debug("Oracle JDBC OTHER type NCLOB mapping.");
					}
					columnType.setDataType( DataTypes.T_Character );
					int nclobAttributeMask = DataTypes.Attributes.A_LOB.getBitmask() | DataTypes.Attributes.A_String.getBitmask() | DataTypes.Attributes.A_VarLength.getBitmask() | DataTypes.Attributes.A_Unicode.getBitmask();  
					columnType.setAttributesBitMask(nclobAttributeMask);
					columnType.setByteSize(columnType.getPrecision() * (long) columnType.getCharset().newEncoder().maxBytesPerChar());
					columnType.setGGType(DsType.GGType.GG_ASCII_V);
					break;
				default:
					break;
				}
			
			// This check runs after the inner switch for every Oracle type, so interval and
			// timestamp-with-time-zone names that fell to the default case are still handled here.
			if (typeName.startsWith("INTERVAL ")) {
				if (logger.isDebugEnabled()) {
					logger.debug("Oracle INTERVAL type mapping.");
				}
				columnType.setPrecision(MAX_INTERVAL_LENGTH);
				columnType.setColumnLength(columnType.getPrecision());
				columnType.setByteSize(columnType.getPrecision());
			} else {
				// The pattern must match the whole type name, with an optional single-digit
				// fraction such as "TIMESTAMP(6) WITH TIME ZONE". "WITH LOCAL TIME ZONE" does not
				// match.
				Matcher timeStampTZTypeMatcher = timeStampTZTypePattern.matcher(typeName);
				if(timeStampTZTypeMatcher.matches()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Oracle TIMESTAMP WITH TIME ZONE type mapping.");
					}
					columnType.setDataType(DataTypes.T_DateTime);
					int timestampWithTZAttributeMask = DataTypes.Attributes.A_String.getBitmask() | DataTypes.Attributes.A_VarLength.getBitmask() | DataTypes.Attributes.A_DateTimeFractionAndTimeZone.getBitmask();
					columnType.setAttributesBitMask(timestampWithTZAttributeMask);
					columnType.setGGType(DsType.GGType.GG_DATETIME_V);
					columnType.setPrecision(MAX_TIMESTAMP_WITH_TZ_LEN);
					columnType.setColumnLength(columnType.getPrecision());
					columnType.setByteSize(columnType.getPrecision());
				}
			}
			break;
		case "MySQL":
			switch (typeName) {
			case "BIT":
				// BIT with precision zero is mapped to Boolean.
				if (columnType.getPrecision() == 0) {
					if (logger.isDebugEnabled()) {
						logger.debug("MySQL JDBC BIT type with precision zero, mapped to boolean.");
					}
					columnType.setDataType(DataTypes.T_Integer);
					columnType.setAttributesBitMask(DataTypes.Attributes.A_String.getBitmask());
					columnType.setByteSize(1);
					columnType.setPrecision(1);
					columnType.setColumnLength(columnType.getPrecision());
					columnType.setGGSubType(DsType.GGSubType.GG_SUBTYPE_DEFAULT);
				}
				break;
			case "YEAR":
				// precision, byte size is 0.
				if (columnType.getPrecision() == 0) {
					if (logger.isDebugEnabled()) {
						logger.debug("MySQL JDBC YEAR type with precision zero, mapped to DATE.");
					}
					columnType.setByteSize(10);
					columnType.setPrecision(10);
					columnType.setColumnLength(columnType.getPrecision());
				}
				break;
			}
			break;
		default:
			break;
		}
	}
}
