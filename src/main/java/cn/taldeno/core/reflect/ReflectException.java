package cn.taldeno.core.reflect;

/**
 * A stored object could not be read back as the type asked for.
 */
public class ReflectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ReflectException(String message) {
		super(message);
	}

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}
}
