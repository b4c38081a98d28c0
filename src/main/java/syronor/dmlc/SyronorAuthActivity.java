/*
 * Activity that checks authorization on each resume. It initializes the shared SyronorContainer
 * for the Android market, then starts authorization if not yet authorized, or otherwise opens
 * DownloadActivity. Pressing back or moving to the background finishes it.
 */
package syronor.dmlc;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import jp.syronor.activation.SyronorContainer;

/**
 * 認証画面Activity
 *
 */
public class SyronorAuthActivity extends Activity {

	private SyronorContainer kContainer;

	@Override
	public void onResume() {
		super.onResume();
		kContainer = SyronorContainer.getInstance();
		// Runs on every resume, including the return from the authorization flow.
		kContainer.init(this, SyronorContainer.Market.Android);
		if (!kContainer.isAuthorized()) {
			Log.d("SyronorAuthActivity", "認証開始します");
			kContainer.authorize();
		} else {
			Intent it = new Intent(this, DownloadActivity.class);
			startActivity(it);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// 戻るキーが押された場合は、自アプリを終了する
		boolean ret;
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (e.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				// Returns false on key-down even though finish() has already been called.
				ret = false;
			}
			else {
				// 戻るキーのその他のイベントは消費する
				ret = true;
			}
		}
		else {
			ret = super.dispatchKeyEvent(e);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		// バックグラウンドに移行した場合はアプリを終了する
		finish();
		super.onPause();
	}

}
