/*
 * Guide listener that, when the guide ends, opens the activity named by the guide activity's
 * target and then closes the guide.
 */
package com.taldedex.mobile.yjdh;

import android.content.Intent;

import com.taldedex.mobile.foundation.widget.GuideView;

final class GuideFinishListener implements GuideView.OnGuideListener {

	final GuideActivity activity;

	GuideFinishListener(final GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGuideFinished() {
		// If target names no loadable class, nothing starts, but finish below still closes the
		// guide.
		try {
			activity.startActivity(new Intent(activity, Class
					.forName(activity.target)));
		} catch (ClassNotFoundException e) {
		}
		activity.finish();
	}
}
