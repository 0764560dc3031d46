/*
 * Fills recommend_soft_item rows from RecommendSoft entries and loads each icon through an
 * ImageLoader, with a bundled bitmap as the placeholder. Each row passes its data to the listeners
 * through view tags. The download button carries the download URL and the name, which
 * SoftDownloadClickListener reads, and the row itself carries the detail URL, which
 * SoftDetailClickListener reads.
 */
package com.taldedex.mobile.yjdh.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedex.mobile.R;
import com.taldedex.mobile.foundation.adapter.BindingListAdapter;
import com.taldedex.mobile.foundation.util.BitmapTaskState;
import com.taldedex.mobile.foundation.util.ImageLoader;
import com.taldedex.mobile.yjdh.model.RecommendSoft;

/**
 * 推荐软件的显示适配器，负责从后台获取软件的图标，下载必要的软件，处理推荐软件的交互
 *
 */
final class RecommendSoftAdapter extends BindingListAdapter {
		
	public RecommendSoftAdapter(RecommendSoftListActivity activity, Context context) {
		super(context, R.layout.recommend_soft_item);
		
		this.activity = activity;
		// Decoded once here, so every row reuses the same placeholder bitmap.
		this.defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_default);
		this.imageLoader = new ImageLoader(context);
		this.imageLoader.setState(BitmapTaskState.CORRECT);
	}

	@Override
	protected void bindView(View view, Object item) {
		RecommendSoft soft = (RecommendSoft) item;

		imageLoader.display(soft.softImg, (ImageView)view.findViewById(R.id.imgSoftIcon), defaultIcon);
		((TextView) view.findViewById(R.id.textSoftName)).setText(soft.softName);
		((TextView) view.findViewById(R.id.textSoftIntro)).setText(soft.abstractInfo);
		
		View button = view.findViewById(R.id.btnSoftDownload);
		
		// The resource ids serve only as tag keys so that two values fit on one button; the
		// download listener reads them back with the same ids.
		button.setTag(R.id.btnDial0, soft.softUrl);
		button.setTag(R.id.btnDial1, soft.softName);
		button.setOnClickListener(new SoftDownloadClickListener(this));
		view.setTag(soft.abstractUrl);
		view.setOnClickListener(new SoftDetailClickListener(this));
	}
	
	final RecommendSoftListActivity activity;
	private Bitmap defaultIcon;
	private ImageLoader imageLoader;

}
