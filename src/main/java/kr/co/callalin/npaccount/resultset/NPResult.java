package kr.co.callalin.npaccount.resultset;

/**
 * Result of one account request. errorCode 0 is success; requestTag is the request's
 * NPRequestType code.
 */
public class NPResult {
	public int errorCode;
	public String errorText;
	public String errorDetail;
	public int requestTag;

	public NPResult() {
		this(0, "", "");
	}

	public NPResult(int errorCode, String errorText) {
		this(errorCode, errorText, "");
	}

	public NPResult(int errorCode, String errorText, String errorDetail) {
		this.errorCode = errorCode;
		this.errorText = errorText;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " requestTag=" + requestTag + " errorCode=" + errorCode + " errorText=" + errorText;
	}
}
