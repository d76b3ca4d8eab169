/*
 * Unchecked exception for sign-on failures that carries a numeric code and a raw message alongside
 * the formatted exception text.
 */
package com.youku.usercenter.passport.exception;

public class SSOException extends RuntimeException {

	private static final long serialVersionUID = -2814983847052662937L;
	private int mCode;
	private String mMsg;

	/**
	 * Without an explicit code, getCode reports 0.
	 */
	public SSOException(String errMsg) {
		super(errMsg);
		this.mCode = 0;
		this.mMsg = errMsg;
	}

	public SSOException(Integer errCode, String errMsg) {
		super(format(errCode, errMsg));
		this.mCode = errCode;
		this.mMsg = errMsg;
	}

	/**
	 * mMsg is left null here, so getMsg returns null for exceptions built from a cause.
	 */
	public SSOException(Integer errCode, Throwable cause) {
		super(cause);
		this.mCode = errCode;
	}

	public int getCode() {
		return mCode;
	}

	public String getMsg() {
		return mMsg;
	}

	/**
	 * For example, (12, "bad") gives "SSOException: [12] : bad", while a null code gives
	 * "SSOException:  : bad" with two spaces before the colon.
	 */
	protected static String format(Integer errCode, String errMsg) {

		StringBuilder sb = new StringBuilder();
		sb.append("SSOException: ");
		if (errCode != null) {
			sb.append("[");
			sb.append(errCode);
			sb.append("]");
		}
		sb.append(" : ");
		if (errMsg != null) {
			sb.append(errMsg);
		}

		return sb.toString();
	}

}
