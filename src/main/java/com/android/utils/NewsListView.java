/*
 * Shows a pull-to-refresh list whose header, built by DropDownListView from news_head, holds a
 * rotating picture, the weather and two tabs. Both tabs share one click listener, which selects
 * the tapped tab's image and then reports 0 or 1 to the listener given by setonClickListener.
 */
package com.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.entity.WeatherEntity;
import com.android.shenyangbus.R;

/**
 * 资讯列表: 下拉刷新，头部(news_head)显示图片、天气和公交资讯/本地新闻两个切换按钮
 */
public class NewsListView extends DropDownListView {

	/**
	 * Flags handed to onBannerClick: 0 for the bus news layout, 1 for any other view the banner
	 * listener is set on.
	 */
	private static final int BANNER_BUSNEWS = 0;
	private static final int BANNER_LOCNEWS = 1;

	// 头部图片，每次刷新换一张
	private static final int[] HEADER_IMAGES = { R.drawable.image_0, R.drawable.image_1,
			R.drawable.image_2, R.drawable.image_3, R.drawable.image_4 };

	private ImageView mHeaderImage = null;
	private TextView mTodayTemp = null;
	private TextView mCurrentTemp = null;
	private ImageView mBusImg = null;
	private ImageView mLocImg = null;
	private int mImageIndex = 0;
	private OnClickListener mClickListener = null;

	public interface OnClickListener {
		public void onBannerClick(int flag);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.news_head, R.id.news_head_contentLayout,
				R.id.news_head_arrowImageView, R.id.news_head_progressBar,
				R.id.news_head_tipsTextView, R.id.news_head_lastUpdatedTextView);
		// mHeadView comes from the superclass. mBannerListener is a field initializer, and
		// initializers run after super returns, so it is already set when the tab layouts are
		// hooked up below.
		mHeaderImage = (ImageView) mHeadView.findViewById(R.id.news_header_image);
		mTodayTemp = (TextView) mHeadView.findViewById(R.id.news_header_todaytemp);
		mCurrentTemp = (TextView) mHeadView.findViewById(R.id.news_header_currenttemp);
		mBusImg = (ImageView) mHeadView.findViewById(R.id.news_header_banner_busimg);
		mLocImg = (ImageView) mHeadView.findViewById(R.id.news_header_banner_locimg);
		mHeadView.findViewById(R.id.news_header_layout_busnews).setOnClickListener(mBannerListener);
		mHeadView.findViewById(R.id.news_header_layout_locnews).setOnClickListener(mBannerListener);
		mHeaderImage.setImageResource(HEADER_IMAGES[mImageIndex]);
		// The bus tab starts selected, which matches flag 0.
		mBusImg.setSelected(true);
	}

	public void setonClickListener(OnClickListener listener) {
		mClickListener = listener;
	}

	// 换下一张头部图片
	public void setHeaderImage() {
		// Wraps round the five pictures, so index 4 goes back to 0.
		mImageIndex = (mImageIndex + 1) % HEADER_IMAGES.length;
		mHeaderImage.setImageResource(HEADER_IMAGES[mImageIndex]);
	}

	// 显示今日天气和当前温度
	public void setWeather(WeatherEntity entity) {
		// entity must not be null. For example, weather 晴 with 5 and 15 reads as 晴  5℃~15℃.
		mTodayTemp.setText(entity.weather + "  " + entity.lowTemp + "℃~" + entity.highTemp + "℃");
		mCurrentTemp.setText(entity.currentTemp + "℃");
	}

	private View.OnClickListener mBannerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int flag = (v.getId() == R.id.news_header_layout_busnews) ? BANNER_BUSNEWS : BANNER_LOCNEWS;
			// The selection changes even when no listener is set, so the tabs stay in step with
			// the last tap.
			mBusImg.setSelected(flag == BANNER_BUSNEWS);
			mLocImg.setSelected(flag == BANNER_LOCNEWS);
			if (mClickListener != null) {
				mClickListener.onBannerClick(flag);
			}
		}
	};
}
