/*
 * Shows three guide pages and hands this activity to a GuideFinishListener for what happens when
 * the guide ends.
 */
package com.taldedex.mobile.yjdh;

import android.os.Bundle;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.widget.GuideView;

/**
 * 启动界面: 显示引导页, 结束后进入 target 指定的界面。
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Holds MainActivity's class name as a string.
	 */
	final String target = MainActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		GuideView guideView = (GuideView) findViewById(R.id.guideView);
		guideView.initPageWithPics(new int[] { R.drawable.guide_page1, R.drawable.guide_page2,
				R.drawable.guide_page3 });
		guideView.setOnGuideListener(new GuideFinishListener(this));
	}
}
