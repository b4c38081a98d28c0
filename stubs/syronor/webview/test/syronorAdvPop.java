package syronor.webview.test;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the maker's advertising banner, which cannot be reached from here: it shows nothing. */
public class syronorAdvPop {
	private boolean shown;

	public syronorAdvPop(Activity activity, String lang) {
	}

	public void adv_view(int x, int y) {
		shown = true;
		Log.d("syronorAdvPop", "no banner at " + x + "," + y);
	}

	public void freeAdvView() {
		shown = false;
	}
}
