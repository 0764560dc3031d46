/*
 * Click handler that closes the agreement screen it was built with by finishing that activity,
 * whichever view is tapped.
 */
package com.taldedex.mobile.yjdh.config;

import android.view.View;

final class AgreementCloseListener implements View.OnClickListener {
	
	final AgreementActivity activity;
	
	AgreementCloseListener(AgreementActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
