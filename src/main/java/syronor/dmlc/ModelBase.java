/*
 * Base for a screen model that owns a priority-ordered list of sprites and passes frame ticks and
 * touch input to them. Models form a singly linked chain through nextModel. addLeafModel appends
 * at the tail and setLeafModel replaces the direct successor, and both call the newcomer's
 * onActivate. Touch points are shifted into model space by modelX and modelY, then tested against
 * Button children from the end of the list back to the start. A breakable button stops later
 * buttons from getting the press. A DraggableSprite hit on press becomes the capture, which
 * receives scroll distances until the next release or click.
 */
package syronor.dmlc;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ModelBase implements IArrowKeyListener {
	protected ViewController controller;
	/**
	 * Set by onPressed and cleared by onReleased and onClicked; onScroll forwards to it only while
	 * it is set.
	 */
	protected DraggableSprite capture;
	public ModelBase myInstance;
	private boolean initialized = false;
	/**
	 * Successor in the model chain; null marks the tail.
	 */
	private ModelBase nextModel = null;
	protected Resource resource;
	protected SoundResource sound;
	protected Context context;
	protected boolean breakable = false;
	public int currentFrame;
	/**
	 * add keeps this list in ascending priority order. It is copy-on-write, so iteration in
	 * internalFrame sees a snapshot even when sprites are added or removed at the same time.
	 */
	private CopyOnWriteArrayList<Sprite> children = new CopyOnWriteArrayList<Sprite>();

	public double scaleValue;
	/**
	 * Model offset in screen coordinates; it is subtracted from touch points before hit tests.
	 */
	public int modelX;
	public int modelY;

	public enum Dir {
		UP, DOWN, LEFT, RIGHT,NEUTRAL
	};

	public ModelBase(Context context, ViewController controller) {
		this.controller = controller;
		this.context = context;
		this.myInstance = this;
		this.currentFrame = 0;
		this.resource = Resource.getInstance(context);
		this.sound = SoundResource.getInstance(context);
		this.scaleValue = 1.0;
		this.modelX = 0;
		this.modelY = 0;
		// Runs after the fields above are set; an override that skips the super call leaves
		// initialized false.
		onInitialize();
	}

	public ModelBase getNextModel() {
		return nextModel;
	}

	public void addLeafModel(ModelBase m) {
		ModelBase currentModel = this;
		// Walks to the tail, so with this -> A, adding B gives this -> A -> B.
		while (currentModel.getNextModel() != null) {
			currentModel = currentModel.nextModel;
			if (currentModel == null)
				return;
		}
		currentModel.nextModel = m;
		m.onActivate();
		return;
	}

	// 現在カーソルがあるモデルの末端があるモデルにつけかわる。
	public void setLeafModel(ModelBase next) {
		// The previous successor and everything linked after it are dropped from this chain.
		nextModel = next;
		next.onActivate();
	}

	public boolean removeLeafModel(ModelBase model) {
		boolean flag = false;
		ModelBase temp = this;

		// The search starts at this model's successor, so this itself is never removed. On a match
		// the removed model's successor is spliced in: removing A from this -> A -> B gives this
		// -> B. The removed model keeps its own link and gets no callback. Returns false when the
		// model is not in the chain.
		while (temp.nextModel != null) {
			if (temp.nextModel == model) {
				flag = true;
				if (temp.nextModel.nextModel != null) {
					temp.nextModel = temp.nextModel.nextModel;
				} else {
					temp.nextModel = null;
				}
				break;
			} else {
				temp = temp.nextModel;
			}
		}

		return flag;
	}

	public boolean removeLeafModel() {
		boolean flag = false;
		// Unlinks only the direct successor and splices in the model after it; returns false when
		// there is no successor.
		if (nextModel != null) {
			if (nextModel.nextModel != null) {
				nextModel = nextModel.nextModel;
			} else {
				nextModel = null;
			}
			flag = true;
		}
		return flag;
	}

	public void clearLeafModel() {
		nextModel = null;
	}

	public synchronized void add(final Sprite go) {
		// The sprite is activated with this model before insertion, so changePriority activates it
		// again.
		go.onActivate(this);

		int i = 0;
		int s = children.size();
		int pri = go.priority;
		if (s != 0) {
			// Inserts before the first child with a strictly higher priority, so equal priorities
			// keep insertion order. With priorities [1, 3, 5] and a new 3, the loop steps past 1
			// and 3, finds 5 at index 2 and gives [1, 3, new 3, 5]. It returns right after the
			// insert and never continues over the changed list.
			for (Sprite spr : children) {
				if (i == s - 1) {
					if (spr.priority > pri) {
						children.add(i, go);
					} else {
						children.add(go);
					}
					return;
				} else {
					if (spr.priority > pri) {
						if ((s - 1) > i) {
							children.add(i, go);
						} else {
							children.add(go);
						}
						return;
					} else {
						i++;
					}
				}
			}
		} else {
			children.add(go);
		}
	}

	public void changePriority(Sprite go, int priority) {
		// Removing first lets add place the sprite at the position for its new priority.
		remove(go);
		go.priority = priority;
		add(go);
	}

	public void remove(GameObject go) {
		children.remove(go);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public synchronized CopyOnWriteArrayList<Sprite> getChildren() {
		return children;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void onInitialize() {
		this.initialized = true;
	}

	public void onActivate() {
	}

	public void internalFrame() {
		this.currentFrame++;
		for (Sprite spr : getChildren()) {
			spr.internalFrame();
		}
	}

	public void onPause() {
	};

	public void onDestroy() {
	};

	public void onLongPress(float x, float y) {
	};

	public synchronized boolean onPressed(float x, float y) {
		boolean flag = true;
		// Visits every hit Button from highest priority to lowest. After a breakable one is hit,
		// the buttons below it no longer get onPressed, but they can still be captured. The first
		// hit DraggableSprite is captured whether or not it is enabled. Returns false when a
		// breakable button was hit.
		for (int i = children.size() - 1; i >= 0; i--) {
			Sprite check = children.get(i);
			if (check instanceof Button) {
				if (check.hitCheckPoint((int) x - modelX, (int) y - modelY)) {
					if (((Button) check).isEnabled()) {
						if (flag) {
							((Button) check).onPressed();
						}
					}
					if (check instanceof DraggableSprite) {
						if (this.capture == null) {
							this.capture = (DraggableSprite) check;
						}
					}
					if (((Button) check).breakable) {
						flag = false;
					}
				}
			}
		}
		return flag;
	};

	public synchronized boolean onReleased(float x, float y) {
		boolean flag = true;
		// Every Button gets onCanceled after any onReleased call, whether or not it was hit. A
		// breakable button stops dispatch only when it was enabled and was itself released.
		for (int i = children.size() - 1; i >= 0; i--) {
			Sprite check = children.get(i);
			if (check instanceof Button) {
				if (check.hitCheckPoint((int) x - modelX, (int) y - modelY)) {
					if (((Button) check).isEnabled()) {
						if (flag) {
							((Button) check).onReleased();
							if (((Button) check).breakable) {
								flag = false;
							}
						}
					}
				}
				((Button) check).onCanceled();
			}
		}
		this.capture = null;
		return flag;
	};

	public synchronized boolean onClicked(float x, float y) {
		boolean flag = true;
		for (int i = children.size() - 1; i >= 0; i--) {
			Sprite check = children.get(i);
			if (check instanceof Button) {
				// Like press and release, clicks are shifted into model space by modelX and modelY.
				if (check.hitCheckPoint((int) x - modelX, (int) y - modelY)) {
					if (((Button) check).isEnabled()) {
						if (flag) {
							((Button) check).onClicked();
							if (((Button) check).breakable) {
								flag = false;
							}
						}
					}
				}
			}
		}
		// Clearing capture ends any drag started by onPressed.
		this.capture = null;
		return flag;
	};

	public void onScroll(float sx, float sy, float ex, float ey, float distanceX, float distanceY, float canvasX,
			float canvasY) {
		// Only the distances reach the captured sprite; the start, end and canvas positions are
		// not used here.
		if (capture != null) {
			capture.onScroll(distanceX, distanceY);
		}
	};

	public void onScall(float value, float x, float y) {
	};

	public void onBackKey() {
	};

	public void onMenuKey() {
	};

	public void onWindowFocusChanged(boolean hasFocus) {
	};

	public void onPurchaseStateChanged() {
	};

	public void onFling(Dir d) {
	};

	public ViewController getController() {
		return controller;
	}

	public class MyComp implements Comparator<Sprite> {
		@Override
		public int compare(Sprite o1, Sprite o2) {
			return ((o1.priority - o2.priority) >= 0) ? 1 : -1;
		}
	};

	@Override
	public void onArrowKey(Direction direction) {
	}

	@Override
	public void onCenterKey() {
	}

}
