/*
 * Base type whose lifecycle hooks are empty for subclasses to override.
 */
package syronor.dmlc;

public abstract class GameObject 
	{
	public void onInitialize () { }
	public void onActivate (ModelBase parent) { }
	public void internalFrame () { }
	
	public void onDestroy () { }
	}
