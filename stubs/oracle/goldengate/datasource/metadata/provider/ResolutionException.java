// Stand-in for the host's error for a table whose metadata can't be resolved.
package oracle.goldengate.datasource.metadata.provider;

public class ResolutionException extends Exception {

	public ResolutionException(String message) {
		super(message);
	}

	public ResolutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
