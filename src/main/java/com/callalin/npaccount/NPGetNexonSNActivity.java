package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPResult;

/**
 * Asks the server for the signed-in user's nexonSN and finishes with RESULT_OK and the long extra
 * "nexonSN", or with RESULT_CANCELED when the server can't tell it (nobody signed in, no network).
 * Started for result by NPAccountForUnity.
 */
public class NPGetNexonSNActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NPAccount.getInstance(this).getNexonSN(new NPAccount.NPListener() {
			public void onResult(NPResult result) {
				NPGetNexonSNResult snResult = (NPGetNexonSNResult) result;
				if (snResult.errorCode == 0 && snResult.result != null) {
					setResult(RESULT_OK, new Intent().putExtra("nexonSN", snResult.result.nexonSN));
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}
}
