/*
 * Base class for frame-counted sprite animations owned by a Tween. When currentFrame passes frame,
 * a looping motion starts again; otherwise it gives next to the same Tween and removes itself.
 * setNext chains motions, create returns the chain's head, and repeat points the tail back at the
 * head.
 */
package syronor.dmlc.tween;

import syronor.dmlc.GameObject;
import syronor.dmlc.Sprite;

public abstract class Motion extends GameObject {
	protected Sprite spr;
	Motion prev, next;
	Tween parent;
	int frame, currentFrame;
	boolean loop;
	
	Motion() {}
	public Motion(Sprite spr, int frame) {
		this.spr = spr;
		this.frame = frame;
	}
	void skip() {
		currentFrame = frame;
	}
	@Override
	public void internalFrame() {
		currentFrame++;
		// With frame at zero or below, a motion never ends; a looping motion resets to 0 and skips
		// the super call on that frame.
		if(currentFrame > frame && frame > 0) {
			currentFrame = 0;
			if(loop) return;
			if(next != null) {
				if(parent != null) parent.add(next);
			}
			remove();
		}
		super.internalFrame();
	}
	
	public void remove() {
		// A motion that belongs to no Tween has nothing to be removed from.
		if(parent != null) parent.remove(this);
	}
	
	public Motion setLoop(boolean b) {
		loop = b;
		return this;
	}
	
	//このモーションが終わった後にtを続けて動かす
	public Motion setNext(Motion t) {
		next = t;
		next.prev = this;
		return t;
	}
	public Motion create() {
		Motion t = this;
		while(t.prev != null) t = t.prev;
		return t;
	}
	public Motion repeat() {
		if(prev != null) {
			Motion t = this;
			while(t.prev != null) {
				t = t.prev;
				if(t == this) break;
			}
			next = t;
			return this;
		} else {
			return this;
		}
	}
	public Sprite getSpr() {
		return spr;
	}
}
