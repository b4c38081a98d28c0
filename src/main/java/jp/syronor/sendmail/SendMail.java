package jp.syronor.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The inquiry dialog: an FAQ button that opens the FAQ page, an inquiry button that opens a mail
 * carrying the app id, and a cancel button.
 */
public class SendMail {
	/**
	 * Only static methods; never instantiated.
	 */
	private SendMail() {
	}

	/** extra, when given, is added to the mail under the app id. */
	public static void otoiawase(final Activity activity, final String appId, final String extra) {
		// Dialogs must be built on the UI thread, so this can be called from any thread, such as
		// the game's.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.sm_dialog_title)
						.setMessage(R.string.sm_dialog_body)
						.setPositiveButton(R.string.sm_button_faq, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(activity.getString(R.string.sm_faq_url))));
							}
						})
						.setNeutralButton(R.string.sm_button_inquiry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With extra "slot 3" and app id "dmlc", the body ends "...\nApp
								// ID: dmlc\nslot 3"; a null extra adds nothing.
								String body = activity.getString(R.string.sm_mail_body) + "\nApp ID: " + appId;
								if (extra != null)
									body += "\n" + extra;
								Intent mail = new Intent(Intent.ACTION_SEND);
								// The mail type keeps the chooser to apps that send mail.
								mail.setType("message/rfc822");
								// The app id also goes in the subject, as "title (dmlc)", so it
								// shows even if the body is edited.
								mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.sm_dialog_title) + " (" + appId + ")");
								mail.putExtra(Intent.EXTRA_TEXT, body);
								// The mail intent is wrapped in a chooser; readers find it under
								// EXTRA_INTENT.
								activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.sm_button_inquiry)));
							}
						})
						.setNegativeButton(R.string.sm_button_cancel, null)
						.show();
			}
		});
	}
}
