package kr.co.callalin.npaccount.resultset;

public class NPLoginResult extends NPResult {
	public NPLoginResult() {
	}

	public NPLoginResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}
}
