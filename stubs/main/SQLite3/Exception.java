package SQLite3;

/**
 * Stand-in for the SQLite3 Java wrapper's checked exception (see Database).
 */
public class Exception extends java.lang.Exception {

	public Exception(String message) {
		super(message);
	}
}
