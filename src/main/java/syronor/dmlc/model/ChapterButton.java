/*
 * Detail-panel action button: when check(index) reports its chapter unlocked, a click runs that
 * chapter's script; otherwise it opens a PurchaseDialog that holds this button.
 */
package syronor.dmlc.model;

import syronor.dmlc.Button;
import syronor.dmlc.Texture;

class ChapterButton extends Button {
	final ExtraModel model;
	int index;
	ChapterButton(ExtraModel extraModel, double x, double y, Texture texture, int priority) {
		super(x, y, texture, priority);
		this.model = extraModel;
	}
	@Override
	public void onClicked() {
		if (model.check(index)) {
			model.script = ExtraModel.extraScript[index];
			model.label = "";
			model.start();
		} else {
			model.add(new PurchaseDialog(
					this,
					100,
					ExtraModel.extraTitle[index
							] + "@nの購入ページに飛びます"));
		}
		super.onClicked();
		
	}
	
	/**
	 * Returns this for chaining; index must be 0–4, the range of the script and title arrays.
	 */
	Button setIndex(int index) {
		this.index = index;
		return this;
	}

}
