/*
 * Purchase prompt sprite that, on activation, places yes and no buttons, a translucent backdrop
 * and a blinking marker into the model, layered around this sprite's priority. Releasing a button
 * calls the onYes or onNo hook, and tapping the backdrop closes the prompt. The default hooks just
 * call remove, which tears down all four children. onActivate must run before remove, since remove
 * dereferences the children that onActivate creates.
 */
package syronor.dmlc.object;

import android.util.FloatMath;

import syronor.dmlc.Button;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;

public class BuyDialog extends Sprite {
	Button yes;
	Button no;
	Button black;
	Sprite toast;
	Texture tex;

	public BuyDialog(Texture tex, int priority) {
		super(115, 245, tex, priority);
		this.tex = tex;
	}

	@Override
	public synchronized void onActivate(ModelBase model) {
		super.onActivate(model);
		yes = new Button(x + 60, y + 15, Resource.texture("buy_01_off"), priority + 2) {
			@Override
			public void onReleased() {
				BuyDialog.this.onYes();
				super.onReleased();
			}
		};
		yes.setPressedImage(Resource.texture("buy_01_on"));
		yes.breakable = true;
		// When SaveData.activate is set, yes is still built but never added to the model, so only
		// no is shown.
		if(!SaveData.activate) {
			model.add(yes);
		}

		no = new Button(x + 60 + 365, y + 15, Resource.texture("buy_02_off"), priority + 2) {
			@Override
			public void onReleased() {
				BuyDialog.this.onNo();
				super.onReleased();
			}
		};
		model.add(no);
		no.setPressedImage(Resource.texture("buy_02_on"));
		no.breakable = true;
		// With yes hidden, no moves to a fixed x of 360 instead of its offset from this sprite.
		if (SaveData.activate) {
			no.x = 360;
		}

		black = new Button(0, 0, Resource.texture("black"), priority - 1) {
			@Override
			public void onReleased() {
				BuyDialog.this.remove();
				super.onReleased();
			}
		};
		black.breakable = true;
		// The backdrop texture is scaled 60-fold for both drawing and hit-testing, and its release
		// handler closes the whole prompt.
		black.scaleValueX = 60;
		black.scaleValueY = 60;
		black.hitScaleValueX = 60;
		black.hitScaleValueY = 60;
		black.setAlpha(0.8f);
		model.add(black);
		toast = new Sprite(x + 365 - 50, y + 200, Resource.texture("t01_a"), priority + 1) {
			@Override
			public void internalFrame() {
				// Alpha follows sin(0.08 * frame), a cycle of about 79 frames; the negative half
				// of the wave is passed straight to setAlpha.
				setAlpha((FloatMath.sin(0.08f * currentFrame)));
				super.internalFrame();
			}
		};
		model.add(toast);
	}

	// Hook
	public void onYes() {
		remove();
	}

	// Hook
	public void onNo() {
		remove();
	}

	@Override
	public void remove() {
		yes.remove();
		no.remove();
		black.remove();
		toast.remove();
		super.remove();
	}

}
