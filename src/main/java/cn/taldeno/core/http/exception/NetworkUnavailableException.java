/*
 * BaseListAsyncTask throws it before onDoInBackground when offline, then shows its message as a
 * toast.
 */
package cn.taldeno.core.http.exception;

/**
 * No network connection is up.
 */
public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException() {
	}

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
