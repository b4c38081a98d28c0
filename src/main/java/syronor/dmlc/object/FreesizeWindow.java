/*
 * Nine-slice window. The f03 texture is cut into a 3x3 grid, the centre tile becomes this sprite's
 * own texture, and onActivate adds four corner sprites and four stretched edge sprites to the
 * model around it. setVisible, setX, setY and remove pass their change on to all eight border
 * sprites, so they may only be called after onActivate has created them.
 */
package syronor.dmlc.object;

import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;

public class FreesizeWindow extends Sprite {
	Sprite leftTop;
	Sprite rightTop;
	Sprite leftBottom;
	Sprite rightBottom;
	Sprite left;
	Sprite right;
	Sprite top;
	Sprite bottom;

	/**
	 * Tiles are in row order: 0 to 2 are the top row, 3 to 5 the middle and 6 to 8 the bottom. The
	 * offsets below treat each tile as 20 px square.
	 */
	Texture[] split = Resource.splitTexture("f03", 3, 3);

	public FreesizeWindow(double x, double y, Texture tex, int priority, int width, int height) {
		super(x, y, tex, priority);
		// The tex argument is replaced right away by the centre tile.
		setTexture(split[4]);
		this.width = width;
		this.height = height;
	}

	@Override
	public void onActivate(ModelBase model) {
		leftTop = new Sprite(x, y, split[0], priority + 2);
		model.add(leftTop);
		// Right-side pieces start at width - 20 so their 20 px tile ends flush with the right
		// edge; for example, a width of 300 puts them at x + 280.
		rightTop = new Sprite(x + width - 20, y, split[2], priority + 2);
		model.add(rightTop);
		leftBottom = new Sprite(x, y + height - 20, split[6], priority + 2);
		model.add(leftBottom);
		rightBottom = new Sprite(x + width - 20, y + height - 20, split[8], priority + 2);
		model.add(rightBottom);
		left = new Sprite(x, y, split[3], priority + 1);
		// Edge tiles are scaled by size / 20, so a height of 200 stretches the 20 px tile tenfold.
		// They start at x,y beneath the corners, which draw one priority higher.
		left.scaleValueY = height / 20.0;
		model.add(left);
		right = new Sprite(x + width - 20, y, split[5], priority + 1);
		right.scaleValueY = height / 20.0;
		model.add(right);
		top = new Sprite(x, y, split[1], priority + 1);
		top.scaleValueX = width / 20.0;
		model.add(top);
		bottom = new Sprite(x, y + height - 20, split[7], priority + 1);
		bottom.scaleValueX = width / 20.0;
		model.add(bottom);
		super.onActivate(model);
	}

	@Override
	public void setVisible(boolean v) {
		leftTop.visible = v;
		rightTop.visible = v;
		leftBottom.visible = v;
		rightBottom.visible = v;
		left.visible = v;
		top.visible = v;
		right.visible = v;
		bottom.visible = v;
		super.setVisible(v);
	}

	@Override
	public void setX(double x) {
		// Recomputes every border piece from the new x with the same offsets as onActivate; top
		// and bottom stay at x because they span the full width.
		leftTop.x = x;
		rightTop.x = x + width - 20;
		leftBottom.x = x;
		rightBottom.x = x + width - 20;

		right.x = x + width - 20;
		left.x = x;
		top.x = x;
		bottom.x = x;

		super.setX(x);
	}

	@Override
	public void setY(double y) {
		leftTop.y = y;
		rightTop.y = y;
		leftBottom.y = y + height - 20;
		rightBottom.y = y + height - 20;

		left.y = y;
		right.y = y;
		top.y = y;
		bottom.y = y + height - 20;

		super.setY(y);
	}

	@Override
	public void remove() {
		leftTop.remove();
		rightTop.remove();
		leftBottom.remove();
		rightBottom.remove();
		left.remove();
		top.remove();
		right.remove();
		bottom.remove();
		super.remove();
	}

}
