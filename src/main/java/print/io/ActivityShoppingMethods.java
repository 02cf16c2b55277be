/*
 * Shows the shopping-methods layout and opens ActivityPaymentMethod from
 * onClickFindShippingMethod. Both the back button handler and the system back key leave with a
 * left slide transition.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.AnalyticsTracker;

public class ActivityShoppingMethods extends ActivitySideMenu {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_methods);		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("UNUSED Shopping Method");
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
	public void onClickBack(View view) {
		onBackPressed();
	}
	
	public void onClickFindShippingMethod(View view) {
		// The screen neither finishes nor overrides the transition here, so it stays on the back
		// stack.
		startActivity(new Intent(this, ActivityPaymentMethod.class));			
	}
}
