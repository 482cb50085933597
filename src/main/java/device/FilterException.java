/*
 * Checked exception that carries another Throwable as its cause, passed straight to Exception.
 */
package device;

public class FilterException extends Exception {

	public FilterException(Throwable throwable) {
		super(throwable);
	}

}
