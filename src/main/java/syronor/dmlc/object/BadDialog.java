/*
 * A Dialog whose message text is the cause string passed in.
 */
package syronor.dmlc.object;

public class BadDialog extends Dialog {

	public BadDialog(int priority, String cause, String detail) {
		super(priority, cause);
	}

}
