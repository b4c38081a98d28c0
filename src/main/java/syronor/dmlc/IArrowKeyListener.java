/*
 * Contract for receiving directional-key presses and the center key.
 */
package syronor.dmlc;

public interface IArrowKeyListener {
	
	public void onArrowKey(Direction key);
	
	public void onCenterKey();
	
	public enum Direction{
		UPKEY, DOWNKEY, RIGHTKEY, LEFTKEY
	}
}
