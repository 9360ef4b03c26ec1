package cn.taldeno.core.http.exception;

/**
 * The reply could not be read or did not carry a success code.
 */
public class HttpParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpParseException() {
	}

	public HttpParseException(String message) {
		super(message);
	}
}
