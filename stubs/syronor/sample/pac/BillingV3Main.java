package syronor.sample.pac;

import android.app.Activity;

/** Stand-in for the billing library's newer store interface; it answers as BillingMain does. */
public class BillingV3Main extends BillingMain {
	public BillingV3Main(Activity activity, String dlResponse) {
		super(activity, dlResponse);
	}
}
