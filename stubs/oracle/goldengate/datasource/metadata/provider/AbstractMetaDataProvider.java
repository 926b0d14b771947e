// Stand-in for the host's base class of metadata providers; the host can't be had here.
package oracle.goldengate.datasource.metadata.provider;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import oracle.goldengate.datasource.meta.TableMetaData;
import oracle.goldengate.datasource.meta.TableName;

public abstract class AbstractMetaDataProvider {

	public abstract TableMetaData resolve(TableName table) throws ResolutionException;

	public abstract boolean apply(TableMetaData table);

	public abstract void init();

	public abstract void destroy();

	public abstract EntityMetaData getEntityMetaData();

	// Host settings, with plain defaults.
	public Charset getCharset() {
		return StandardCharsets.UTF_8;
	}

	public Charset getNationalCharset() {
		return StandardCharsets.UTF_16;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Locale getDBLocale() {
		return Locale.getDefault();
	}
}
