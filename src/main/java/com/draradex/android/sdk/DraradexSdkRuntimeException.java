package com.draradex.android.sdk;

/**
 * Unchecked runtime exception type for the DraraDex Android SDK
 */
public class DraradexSdkRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -2703822065407001691L;

	final int code;

	public DraradexSdkRuntimeException(int code, String message) {
		super(message);

		this.code = code;
	}

	public DraradexSdkRuntimeException(Throwable e) {
		super(e);

		// Wrapped general exceptions always carry code 500, which keeps them apart from SDK errors
		// raised with an explicit code.
		this.code = 500;
	}

	/**
	 * Should be used after a general exception (not DraradexSdkRuntimeException) is caught and needs to be thrown so we can differentiate DraradexSdkRuntimeException from general types<br>
	 * General exceptions are wrapped with a 'code' of 500
	 */
	public static void throwDraradexSdkRuntimeException(Exception e) {
		e.printStackTrace();

		// An exception that is already a DraradexSdkRuntimeException is rethrown as is, keeping
		// its code; anything else is wrapped with code 500.
		throw (e instanceof DraradexSdkRuntimeException) ? (DraradexSdkRuntimeException) e : new DraradexSdkRuntimeException(e);
	}

	public int getCode() {
		return code;
	}
}
