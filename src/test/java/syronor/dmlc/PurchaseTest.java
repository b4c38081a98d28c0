/*
 * Drives the billing flow through the launched game: the buy and check buttons on the title,
 * purchase callbacks that set SaveData flags and preferences, and billing error codes that lead to
 * dialogs or toasts. Dialogs and toasts are read from Robolectric's shadows after the main looper
 * has run.
 */
package syronor.dmlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syronor.dmlc.model.TitleModel;
import syronor.dmlc.object.SaveData;

@RunWith(AppTestRunner.class)
public class PurchaseTest {
	/**
	 * Runs pending UI work so that a posted dialog exists, then returns the newest alert's
	 * message, or null when none has been shown since the last reset.
	 */
	static String message() {
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : Shadows.shadowOf(d).getMessage().toString();
	}

	@Test
	public void buyAndCheckFromTheTitleAreAnsweredUnpaid() {
		Game g = new Game();
		ModelBase title = g.toTitle();
		Button buy = null, check = null;
		// The buttons are found by their texture paths: menu6_1 for buy and menu7_1 for check.
		for (Sprite s : title.getChildren()) {
			if (s instanceof Button && "menu6_1".equals(s.getTexture().path))
				buy = (Button) s;
			if (s instanceof Button && "menu7_1".equals(s.getTexture().path))
				check = (Button) s;
		}
		g.tap(buy).tap(buy);
		assertEquals(g.activity.getString(trial.syronor.dmlc.R.string.gplay_dialog), message());
		// Pressing positive with nothing bought leaves activate off and closes the dialog, and the
		// only result is the no-update toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("購入情報に更新はありません", ShadowToast.getTextOfLatestToast());
		assertFalse(SaveData.activate);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The reset means the next assert sees only the toast from the check button.
		ShadowToast.reset();
		g.frames(10).tap(check).tap(check);
		assertEquals("購入情報に更新はありません", ShadowToast.getTextOfLatestToast());
		assertTrue(title.getChildren().contains(buy));
		g.finish();
	}

	@Test
	public void boughtItemsTurnTheirFlagsOnAndNeverOff() {
		Game g = new Game();
		TitleModel title = (TitleModel) g.toTitle();
		g.purchased(NovelGameActivity.ITEM_ACTIVATE, NovelGameActivity.ITEM_EXTRA1, NovelGameActivity.ITEM_EXTRA5);
		// Only the listed items turn on; EXTRA2 stays off until it is bought.
		assertTrue(SaveData.activate && SaveData.episode01 && SaveData.episode05);
		assertFalse(SaveData.episode02);
		assertEquals("お買い上げいただきありがとうございました", ShadowToast.getTextOfLatestToast());
		// The purchase is also stored in the DMLC preferences, not only in SaveData.
		assertTrue(g.activity.getSharedPreferences("DMLC", Context.MODE_PRIVATE).getBoolean("EPISODE_05", false));
		assertEquals("purchased", SaveData.dlResponse);
		boolean extraShown = false;
		for (Sprite s : title.getChildren())
			extraShown |= s.getTexture() != null && "menu5_1".equals(s.getTexture().path);
		assertTrue("the title swaps buy for extra", extraShown);

		// A later purchase adds its own flag and leaves the earlier flags on.
		g.purchased(NovelGameActivity.ITEM_EXTRA2);
		assertTrue(SaveData.activate && SaveData.episode01 && SaveData.episode02 && SaveData.episode05);
		g.finish();
	}

	@Test
	public void billingErrorsShowTheirMessages() {
		Game g = new Game().frames(1);
		g.activity.billingMain.biillingError("NOTACCESS");
		assertEquals("通信ができませんでした", message());
		// A server error starts with a fixed text, and an unknown code appears on a line of its
		// own inside the generic message.
		g.activity.billingMain.biillingError("ERR2");
		assertTrue(message().startsWith("サーバエラーが発生しました。"));
		g.activity.billingMain.biillingError("BILLINGERROR_ITEM_ALREADY_OWNED");
		assertEquals("もうすでに購入済みのアイテムです。(BIAO)", message());
		g.activity.billingMain.biillingError("X123");
		assertTrue(message().contains("\nX123\n"));
		// After this reset, a null from message proves that a cancel shows no dialog.
		ShadowAlertDialog.reset();
		g.activity.billingMain.biillingError("BILLINGERROR_USER_CANCELED");
		assertNull(message());
		// A NOTPAY answer gives a toast instead of a dialog.
		g.activity.billingMain.payInfo_error("NOTPAY");
		ShadowLooper.idleMainLooper();
		assertNull(message());
		assertEquals("購入情報に更新はありません", ShadowToast.getTextOfLatestToast());
		g.finish();
	}
}
