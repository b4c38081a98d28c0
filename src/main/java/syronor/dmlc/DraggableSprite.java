/*
 * Button that moves with scroll gestures. It subtracts the deltas on each enabled axis, then
 * clamps into the min/max bounds before calling the onScrollTask hook.
 */
package syronor.dmlc;

public class DraggableSprite extends Button {

	public DraggableSprite(int x, int y, Texture tex, int priority) {
		super(x, y, tex, priority);
	}
	
	
	
	public final void onScroll(double difX, double difY) {
		if (scrollableX) {
			x -= difX;
		}
		if (scrollableY) {
			y -= difY;
		}
		// Clamping also applies on a locked axis. Max is checked before min, so min wins when they
		// cross: with x=50, xMin=100 and xMax=80, x ends at 100.
		if(x > xMax) {
			x = xMax;
		}
		if(y > yMax){
			y = yMax;
		}
		if(x < xMin) {
			x = xMin;
		}
		if(y < yMin) {
			y = yMin;
		}
		onScrollTask(difX, difY);
	}

	public void onScrollTask(double difX, double difY) {
	}

	public boolean scrollableX = true;

	public boolean scrollableY = true;

	public int xMax = Integer.MAX_VALUE;

	public int xMin = Integer.MIN_VALUE;

	public int yMax = Integer.MAX_VALUE;

	public int yMin = Integer.MIN_VALUE;

	public void isCaptured() {
	}

}
