package com.obsalio.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.InitListener;
import com.obsalio.api.LoginInfo;
import com.obsalio.api.SDK7477;

/**
 * A game's side of SDK7477 and no more: init on start, login once init completes, and the
 * lifecycle passed on to the SDK. Every callback the game gets is logged under the tag "ExampleGame".
 */
public class ExampleGameActivity extends Activity {

	static final String TAG = "ExampleGame";

	private final CallbackListener<LoginInfo> loginListener = new CallbackListener<LoginInfo>() {
		@Override
		public void callback(int code, LoginInfo info) {
			Log.i(TAG, "login callback " + code + (code == 2000 ? " uid=" + info.getUid() + " userName="
					+ info.getUserName() + " token=" + info.getToken() : " msg=" + info.getMsg()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appId and appKey as the stand-in server's catalogue (stubs/server.properties) knows them
		SDK7477.getInstance().init(this, "1", "stub-app-key", "tg-key", "android", new InitListener() {
			@Override
			public void onInitComplete() {
				Log.i(TAG, "onInitComplete");
				SDK7477.getInstance().login(ExampleGameActivity.this, loginListener);
			}

			@Override
			public void onInitError() {
				Log.i(TAG, "onInitError");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDK7477.getInstance().resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDK7477.getInstance().pause(this);
	}

	@Override
	protected void onDestroy() {
		SDK7477.getInstance().destroy(this);
		super.onDestroy();
	}
}
