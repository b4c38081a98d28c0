/*
 * Moves a keyboard focus between Buttons. Each registered button has an Entry naming what up,
 * down, left and right lead to. A Button target becomes the new selection, and a
 * ViewController.SimpleTask target is queued on the parent's controller. With nothing selected,
 * the first arrow press picks a start button for that direction or the general first one.
 * selectFrame() places a FreesizeWindow highlight over the selection. Links come from add and
 * setWithButton, from setReverseOrder, which mirrors them, or from setAutoOrder, which picks the
 * nearest buttons by position.
 */
package syronor.dmlc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import syronor.dmlc.object.FreesizeWindow;

public class KeyAdapter extends Sprite implements IArrowKeyListener {
	/**
	 * entries and buttonDictionary hold the same Entry objects: setReverseOrder walks the set and
	 * lookups go through the map. Adding a button twice replaces its map entry but leaves the
	 * older Entry in the set.
	 */
	HashSet<Entry> entries = new HashSet<Entry>();
	HashMap<Button, Entry> buttonDictionary = new HashMap<Button, Entry>();
	Button select = null;
	Button first = null;
	
	Button upFirst;
	Button downFirst;
	Button leftFirst;
	Button rightFirst;
	
	public KeyAdapter(){
		super(0, 0, null, 0);
	}
	
	public static KeyAdapter defaultKeyAdapter(){
		
		
		return null;
	}
	
	@Override
	public void onArrowKey(Direction key) {
		// Only the check matching key can fire; if that direction has no start button, the general
		// first is used.
		if (select == null) {
			if(leftFirst != null && key == Direction.LEFTKEY) {
				select = leftFirst;
			}
			if(rightFirst != null && key == Direction.RIGHTKEY) {
				select = rightFirst;
			}
			if(upFirst != null && key == Direction.UPKEY) {
				select = upFirst;
			}
			if(downFirst != null && key == Direction.DOWNKEY) {
				select = downFirst;
			}
			if(select == null) {
				select = first;
			}
			if (select != null)
				selectFrame();
		} else {
			// The selection must have an Entry, because buttonDictionary.get returns null for an
			// unregistered button and the field access would then fail.
			Object target = null;
			switch (key) {
			case UPKEY:
				target = buttonDictionary.get(select).up;
				break;
			case DOWNKEY:
				target = buttonDictionary.get(select).down;
				break;
			case RIGHTKEY:
				target = buttonDictionary.get(select).right;
				break;
			case LEFTKEY:
				target = buttonDictionary.get(select).left;
				break;
			}

			// A null link keeps the current selection, and targets of any other type are ignored.
			if (target != null) {
				if (target instanceof Button) {
					select = (Button) target;
					selectFrame();
				} else if (target instanceof ViewController.SimpleTask) {
					// A task target runs without moving the selection.
					parent.controller.addTask((ViewController.SimpleTask) target);
				}
			}
		}
	}

	FreesizeWindow selectFrame;

	public void selectFrame() {
		if (select != null) {
			if (selectFrame != null)
				selectFrame.remove();
			// The frame is rebuilt rather than moved, sized from the button's scaled size (width
			// 100 at scale 1.5 gives 150) with priority one above the button.
			selectFrame = new FreesizeWindow(select.x, select.y, null, select.priority + 1, (int) (select.width * select.scaleValueX),
					(int) (select.height * select.scaleValueY));
			if(parent != null)
				this.parent.add(selectFrame);
			selectFrame.setVisible(select.visible);
		}
	}
	
	/**
	 * Keeps the existing frame's size and only follows the button's position and visibility, so it
	 * needs calling after the selected button moves.
	 */
	public void moveFrame(){
		if(select != null && selectFrame != null) {
			selectFrame.setX(select.x);
			selectFrame.setY(select.y);
			selectFrame.setVisible(select.visible);
		}
	}

	@Override
	public void onCenterKey() {
		// Acts out a full tap: press, click, release, cancel (restoring the normal image), then
		// onCenterKey. select is rechecked before each step, so a callback that clears the
		// selection stops the rest.
		if (select != null)
			select.onPressed();
		if (select != null)
			select.onClicked();
		if (select != null)
			select.onReleased();
		if (select != null)
			select.onCanceled();
		if (select != null)
			select.onCenterKey();
	}

	/**
	 * Null buttons are ignored; each direction may be null, a Button or a SimpleTask.
	 */
	public void add(Button btn, Object up, Object down, Object left, Object right) {
		if (btn != null) {
			Entry entry = new Entry(btn, up, down, left, right);
			entries.add(entry);
			buttonDictionary.put(btn, entry);
		}
	}

	public void setWithButton(Button btn, Direction dir, Object obj) {
		if (btn != null) {
			// btn must already be registered through add, or entry is null.
			Entry entry = buttonDictionary.get(btn);
			if (dir == Direction.DOWNKEY) {
				entry.down = obj;
			} else if (dir == Direction.UPKEY) {
				entry.up = obj;
			} else if (dir == Direction.LEFTKEY) {
				entry.left = obj;
			} else if (dir == Direction.RIGHTKEY) {
				entry.right = obj;
			}

		}
	}

	public void select(Button btn) {
		// Only registered buttons can be selected; null deselects and removes the frame, and an
		// unregistered button is ignored.
		if (buttonDictionary.containsKey(btn)) {
			select = btn;
			selectFrame();
		} else if (btn == null) {
			select = null;
			if (selectFrame != null) 
				selectFrame.remove();
		}
	}

	public Button getSelect() {
		return select;
	}

	public void setFirst(Direction key, Button first){
		switch (key) {
		case UPKEY:
			upFirst = first;
			break;
		case DOWNKEY:
			downFirst = first;
			break;
		case RIGHTKEY:
			rightFirst = first;
			break;
		case LEFTKEY:
			leftFirst = first;
			break;
		default:this.first = first;
		}
	}

	public void setFirst(Button first) {
		this.first = first;
	}

	/**
	 * Fills only empty opposite links, so existing links are kept. Example: if A.up is B and
	 * B.down is null, B.down becomes A.
	 */
	public void setReverseOrder() {
		for (Entry obj : entries) {
			if (obj.up instanceof Button) {
				Entry target = buttonDictionary.get(obj.up);
				if (target != null && target.down == null)
					target.down = obj.button;
			}
			if (obj.down instanceof Button) {
				Entry target = buttonDictionary.get(obj.down);
				if (target != null && target.up == null)
					target.up = obj.button;
			}
			if (obj.left instanceof Button) {
				Entry target = buttonDictionary.get(obj.left);
				if (target != null && target.right == null)
					target.right = obj.button;
			}
			if (obj.right instanceof Button) {
				Entry target = buttonDictionary.get(obj.right);
				if (target != null && target.left == null)
					target.left = obj.button;
			}
		}
	}
	
	public void setAutoOrder(ModelBase model) {
		ArrayList<Button> buttons = new ArrayList<Button>();
		for(Sprite s : model.getChildren()) {
			// Only active Button children take part.
			if(s instanceof Button && s.isActive) {
				buttons.add((Button) s);
			}
		}
		setAutoOrder(buttons);
	}
	
	/**
	 * For each button, the link on each side is the nearest button, by Manhattan distance, that
	 * lies strictly on that side; equal x never counts as left or right. Example: for b at (0,0),
	 * t1 at (10,50) and t2 at (40,0), both are to the right at distances 60 and 40, so right is t2
	 * and down is t1. On ties the earlier button stays, and the first listed button becomes first
	 * if none is set.
	 */
	public void setAutoOrder(List<Button> list){
		for(Button b : list) {
			Button left = null;
			Button right = null;
			Button up = null;
			Button down = null;
			for(Button t : list) {
				if(b.x < t.x) {
					if (right == null) right = t; else if(getManhattanLength(b, t) < getManhattanLength(b, right)) right = t;
				}
				if(b.x > t.x) {
					if(left == null) left = t; else if(getManhattanLength(b, t) < getManhattanLength(b, left)) left = t;
				}
				if(b.y < t.y) {
					if(down == null) down = t; else if(getManhattanLength(b, t) < getManhattanLength(b, down)) down = t;
				}
				if(b.y > t.y) {
					if(up == null) up = t; else if(getManhattanLength(b, t) < getManhattanLength(b, up)) up = t;
				}
			}
			this.add(b, up, down, left, right);
			if (first == null) this.setFirst(b);
		}
	}
	
	private double getManhattanLength(Button b, Button t) {
		// A null button gives Double.MAX_VALUE, which never beats a real distance.
		return (b != null && t != null) ? Math.abs(b.x - t.x) + Math.abs(b.y - t.y) : Double.MAX_VALUE;
	}

	Entry get(Object btn) {
		return buttonDictionary.get(btn);
	}

	/**
	 * Also drops every start button and removes the highlight frame.
	 */
	public void clear() {
		entries.clear();
		buttonDictionary.clear();
		select = null;
		first = null;
		leftFirst = null;
		rightFirst = null;
		upFirst = null;
		downFirst = null;
		if (selectFrame != null)
			selectFrame.remove();
		selectFrame = null;
	}
	
	@Override
	public void remove() {
		clear();
		super.remove();
	}

	class Entry {
		Button button;
		Object up;
		Object down;
		Object left;
		Object right;

		public Entry(Button btn, Object up, Object down, Object left, Object right) {
			button = btn;
			this.up = up;
			this.down = down;
			this.left = left;
			this.right = right;
		}

	}
}
