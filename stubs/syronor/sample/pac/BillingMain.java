package syronor.sample.pac;

import android.app.Activity;

/**
 * Stand-in for the maker's billing library, which cannot be reached from here. Nothing is ever
 * paid: a purchase ends in the error "NOTPAY", a check of past purchases in notBilling. item_Get,
 * the purchase callback, is only called by whoever calls it directly (a test).
 */
public class BillingMain {
	protected final Activity activity;
	protected String dlResponse;

	public BillingMain(Activity activity, String dlResponse) {
		this.activity = activity;
		this.dlResponse = dlResponse;
	}

	/** An empty id checks the past purchases; any other id buys that item. */
	public void start_Billing(String id) {
		if (id == null || id.equals("")) {
			notBilling();
		} else {
			biillingError("NOTPAY");
		}
	}

	/** The store reported success: the purchase is checked, and nothing was paid. */
	public void payInfo() {
		notBilling();
	}

	public void payInfo_error(String errorCode) {
		biillingError(errorCode);
	}

	public void item_Get(int p, String[] dlitem, String dlresponse, String[] flagitem) {
		dlResponse = dlresponse;
	}

	public void notBilling() {
	}

	public void biillingError(String errorCode) {
	}
}
