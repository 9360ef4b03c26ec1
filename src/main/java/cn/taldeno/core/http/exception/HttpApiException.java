package cn.taldeno.core.http.exception;

/**
 * The server refused the call (code 2: the user must log in again).
 */
public class HttpApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpApiException() {
	}

	public HttpApiException(String message) {
		super(message);
	}
}
