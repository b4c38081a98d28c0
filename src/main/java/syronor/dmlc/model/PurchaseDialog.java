/*
 * Confirmation dialog whose Yes action asks the owning button's ExtraModel to buy the chapter at
 * that button's index, then runs the base Yes handling.
 */
package syronor.dmlc.model;

import syronor.dmlc.object.Dialog;

class PurchaseDialog extends Dialog {
	final ChapterButton owner;
	PurchaseDialog(ChapterButton chapter, int priority, String text) {
		super(priority, text);
		this.owner = chapter;
	}
	@Override
	public void onYes() {
		owner.model.purchase(owner.index);
		super.onYes();
	}
}
