/*
 * A deal-thread screen whose deal type is always clearance_deal.
 */
package com.pelnono.apps.android.app.activity;

public class ClearanceDealsDescriptionActivity extends DealThreadActivity {

	@Override public String getDealType() {
		return "clearance_deal";
	}
}
