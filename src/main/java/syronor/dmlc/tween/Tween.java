package syronor.dmlc.tween;

import java.util.concurrent.CopyOnWriteArraySet;

import syronor.dmlc.GameObject;

/**
 * The motions that one owner runs each frame. A motion removes itself from here when it ends and
 * hands over to the motion set as its next.
 */
public class Tween extends GameObject {
	/**
	 * Copy-on-write lets a motion remove itself, or add its next, while this set is being
	 * iterated. A motion added during a frame first runs on the next frame.
	 */
	private final CopyOnWriteArraySet<Motion> motions = new CopyOnWriteArraySet<Motion>();

	public void add(Motion m) {
		m.parent = this;
		// Restarts the motion from frame 0, even if it has run before.
		m.currentFrame = 0;
		motions.add(m);
	}

	public void remove(Motion m) {
		motions.remove(m);
	}

	public void clearAll() {
		motions.clear();
	}

	/** Every motion running now. */
	public CopyOnWriteArraySet<Motion> getQuakeArray() {
		return motions;
	}

	@Override
	public void internalFrame() {
		for (Motion m : motions) {
			m.internalFrame();
		}
	}
}
