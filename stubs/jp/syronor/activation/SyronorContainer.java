package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the maker's licence service, which cannot be reached from here. It never
 * authorizes: isAuthorized is always false, and authorize shows the refusal, whose only button
 * closes the screen.
 */
public class SyronorContainer {
	public enum Market {
		Android
	}

	private static SyronorContainer instance;
	private Activity activity;

	private SyronorContainer() {
	}

	public static synchronized SyronorContainer getInstance() {
		if (instance == null)
			instance = new SyronorContainer();
		return instance;
	}

	public void init(Activity activity, Market market) {
		this.activity = activity;
	}

	public boolean isAuthorized() {
		return false;
	}

	public void authorize() {
		final Activity a = activity;
		new AlertDialog.Builder(a).setTitle(R.string.ka_failed).setMessage(R.string.ka_unlicensed_dialog_body)
				.setCancelable(false)
				.setNegativeButton(R.string.ka_quit_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						a.finish();
					}
				}).show();
	}

	public static synchronized void close() {
		instance = null;
	}
}
