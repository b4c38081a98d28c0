/*
 * Modal yes/no confirmation. onActivate builds two buttons, a wrapped text sprite for the message,
 * a blinking marker, a background panel and a dimming backdrop. It registers the buttons with the
 * controller's shared static key adapter for arrow-key focus, and it switches keyOperate off while
 * the dialog is open. Clicks call the onYes and onNo hooks, whose defaults close the dialog.
 * remove takes the visible parts down at once and queues a task that removes the backdrop, empties
 * the key adapter and turns keyOperate back on.
 */
package syronor.dmlc.object;

import android.graphics.Color;
import android.util.FloatMath;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.ViewController;

public class Dialog extends Sprite {

	Sprite bg;
	Button yes;
	Button no;
	Sprite messageSprite;
	String message;
	Button black;

	Sprite toast;

	public Dialog(int priority, String mes) {
		// Defaults place the dialog at (160, 80) with no texture of its own; the bg sprite
		// supplies the panel image.
		this(160, 80, null, priority, mes);
	}

	public Dialog(double x, double y, Texture tex, int priority, String mes) {
		super(x, y, tex, priority);
		message = mes;
	}

	@Override
	public synchronized void onActivate(ModelBase model) {
		KeyAdapter sKeyAdapter = model.getController().getStaticKeyAdapter();

		yes = new Button(x + 160 - 80, y + 320 - 80, Resource.texture("b02_off"), priority + 2) {
		    @Override 
		    public void onClicked() {
		        Dialog.this.onYes();
		        super.onClicked(); 
		    }
		};
		
		model.add(yes);
		yes.setPressedImage(Resource.texture("b02_on"));
		yes.breakable = true;

		no = new Button(x + 480 - 80, y + 320 - 80, Resource.texture("b03_off"), priority + 2) {
		    @Override 
		    public void onClicked() {
		        Dialog.this.onNo();
		        super.onClicked(); 
		    }
		};
		
		model.add(no);
		no.setPressedImage(Resource.texture("b03_on"));
		no.breakable = true;

		// Each button names the other in its last two neighbour slots and nothing in the first
		// two, so arrow keys can only move focus between yes and no.
		sKeyAdapter.add(yes, null, null, no, no);
		sKeyAdapter.add(no, null, null, yes, yes);

		// no is registered as the default first target and yes as the first target for LEFTKEY.
		sKeyAdapter.setFirst(no);
		sKeyAdapter.setFirst(IArrowKeyListener.Direction.LEFTKEY, yes);
		model.add(sKeyAdapter);

		// The message is wrapped into a 640 by 240 box at size 32 in white, anchored at the
		// dialog's corner.
		messageSprite = Resource.splitTextSprite((int) (x), (int) (y), priority + 1, message, 32, Color.WHITE, 640, 240,
				true);
		model.add(messageSprite);

		// The marker sits at the bottom-right corner of the rendered text, at half scale and
		// turned 180 degrees, and blinks with sin(0.08 * frame).
		toast = new Sprite(messageSprite.x + messageSprite.width, messageSprite.y + messageSprite.height,
				Resource.texture("a01"), priority + 2) {
			@Override
			public void internalFrame() {
				setAlpha(FloatMath.sin(0.08f * currentFrame));
				super.internalFrame();
			}
		};
		toast.scaleValueX = 0.5;
		toast.scaleValueY = 0.5;
		toast.rotate = 180;
		model.add(toast);

		bg = new Sprite(x, y, Resource.texture("dialog"), priority);
		// A factor of 4/3 enlarges the dialog texture to the panel size.
		bg.scaleValueX=1.3333333333333333;
		bg.scaleValueY=1.3333333333333333;
		model.add(bg);

		black = new Button(0, 0, Resource.texture("black"), priority - 1);
		black.breakable = true;
		black.scaleValueX = 71;
		black.scaleValueY = 40;
		black.hitScaleValueX = 71;
		black.hitScaleValueY = 40;
		// The backdrop is stretched 71 by 40 for drawing and hit-testing and shifted to x = -88.
		// Unlike the BuyDialog backdrop, it has no release override, so tapping it does not close
		// the dialog.
		black.x = -88;
		black.setAlpha(0.7f);
		model.add(black);
		// Switches off the controller's normal key handling while the dialog is open; the task
		// queued in remove switches it back on.
		model.getController().keyOperate = false;
		super.onActivate(model);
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
		messageSprite.remove();
		bg.remove();
		toast.remove();
		ViewController c=parent.getController();
		// These steps run later as a controller SimpleTask instead of inline. The task reaches the
		// controller through Dialog.this.parent, so parent must still resolve when it runs.
		c.addTask(c.new SimpleTask(0) {
			@Override
			public void run(Object self) {
				Dialog.this.black.remove();
				Dialog.this.parent.getController().getStaticKeyAdapter().clear();
				Dialog.this.parent.remove(Dialog.this.parent.getController().getStaticKeyAdapter());
				Dialog.this.parent.getController().keyOperate = true;
			}

		});
		super.remove();
	}

}
