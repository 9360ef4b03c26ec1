package cn.taldeno.core.http.exception;

/**
 * The server refused the call (code 2: the user must log in again).
 */
public class HtppApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public HtppApiException() {
	}

	public HtppApiException(String message) {
		super(message);
	}
}
