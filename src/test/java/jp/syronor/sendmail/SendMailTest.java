/*
 * Drives the inquiry dialog under Robolectric and checks each of its three buttons. FAQ starts a
 * view intent on the FAQ address. Inquiry starts a chooser whose wrapped mail carries the app id
 * and the extra text. Cancel starts nothing.
 */
package jp.syronor.sendmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import syronor.dmlc.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SendMailTest {
	/**
	 * otoiawase posts its dialog to the UI thread, so the main looper is idled before the newest
	 * dialog is fetched.
	 */
	AlertDialog open(Activity a) {
		SendMail.otoiawase(a, "dmlc", "slot 3");
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void faqOpensThePageAndInquiryAMailWithTheAppId() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog d = open(a);
		assertEquals("お問い合わせ", Shadows.shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent faq = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals(a.getString(trial.syronor.dmlc.R.string.sm_faq_url), faq.getDataString());

		open(a).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		// The started intent is the chooser, and the mail itself sits in its EXTRA_INTENT.
		Intent mail = Shadows.shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("App ID: dmlc") && body.contains("slot 3"));

		d = open(a);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity consumes each intent it returns, so null here means the cancel
		// click started nothing new.
		assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());
	}
}
