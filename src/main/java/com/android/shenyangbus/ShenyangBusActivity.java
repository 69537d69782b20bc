/*
 * Builds a four-tab main screen in which each tab hosts a separate activity, and switches tabs
 * from four image buttons in the layout rather than from the tab indicators. onCreate loads four
 * slide animations, then initView registers the tabs by tag, opens on the news tab and wires the
 * buttons to onClick. onClick compares the clicked button's view id with the one stored in
 * mCurTabId to choose a slide direction. It then animates the old tab view out, switches tab,
 * gives only the clicked button its highlighted background, and animates the new view in. The
 * static mTabHost lets other code switch tabs through setCurrentTabByTag once initView has run.
 */
package com.android.shenyangbus;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TabHost;

public class ShenyangBusActivity extends TabActivity implements View.OnClickListener {
	public static String SEARCH_PLAN = "searchplan";
	public static String SEARCH_LINE = "searchline";
	public static String SEARCH_STATION = "searchstation";
	public static String ABOUT = "about";
	public static String CHENGKESHUO = "chengkeshuo";
	public static String NEWS = "news";
	private Context mContext = null;
	/**
	 * Static so setCurrentTabByTag can reach it without an instance; it stays null until initView
	 * runs, so a static call before then throws a NullPointerException.
	 */
	public static TabHost mTabHost = null;
	private ImageButton mSearchPlanBtn = null;
	private ImageButton mSearchLineBtn = null;
	private ImageButton mSearchStationBtn = null;
	private ImageButton mNewsBtn = null;
	private Intent mPlanIntent = null;
	private Intent mLineIntent = null;
	private Intent mStationIntent = null;
	private Intent mAboutIntent = null;
	private Intent mChengKeShuoIntent = null;
	private Intent mNewsIntent = null;
	
	private Animation left_in,left_out,right_in,right_out;
	/**
	 * View id of the last button handled by onClick; only the numeric order of these ids decides
	 * which way the next change slides.
	 */
	private int mCurTabId = R.id.channel1;
	private ShowAlertDialog mShowDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		this.mContext = this;
		// The animations are loaded once here and reused on every tab change in onClick.
		initAnimation();
		initView();
	}
	
	private void initAnimation(){
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out); 
        right_in = AnimationUtils.loadAnimation(this, R.anim.right_in); 
        right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	private void initView() {
		mShowDialog = new ShowAlertDialog(this);
		mPlanIntent = new Intent(this, SearchPlanActivity.class);
		mLineIntent = new Intent(this, SearchLineActivity.class);
		mStationIntent = new Intent(this, SearchStationActivity.class);
		mAboutIntent = new Intent(this, AboutActivity.class);
		mChengKeShuoIntent = new Intent(this, ChengKeShuoActivity.class);
		mNewsIntent = new Intent(this, NewsActivity.class);
		// TabActivity.getTabHost needs the main layout to contain a TabHost with the framework
		// tabhost id.
		mTabHost = getTabHost();
		// The tags registered here are the keys that onClick and setCurrentTabByTag switch on; the
		// empty label leaves each indicator with only its icon, and the order of addTab fixes tab
		// indices 0 to 3.
		mTabHost.addTab(buildTabSpec(SEARCH_PLAN, "", R.drawable.tabbar1, mPlanIntent));
		mTabHost.addTab(buildTabSpec(SEARCH_LINE, "", R.drawable.tabbar2, mLineIntent));
		mTabHost.addTab(buildTabSpec(SEARCH_STATION, "", R.drawable.tabbar3, mStationIntent));
		mTabHost.addTab(buildTabSpec(NEWS, "", R.drawable.tabbar4, mNewsIntent));
		ShenyangBusActivity.setCurrentTabByTag(NEWS);
		mSearchPlanBtn = (ImageButton) findViewById(R.id.imageView1);
		mSearchLineBtn = (ImageButton) findViewById(R.id.imageView2);
		mSearchStationBtn = (ImageButton) findViewById(R.id.imageView3);
		mNewsBtn = (ImageButton) findViewById(R.id.imageView4);
		mSearchPlanBtn.setOnClickListener(this);
		mSearchLineBtn.setOnClickListener(this);
		mSearchStationBtn.setOnClickListener(this);
		mNewsBtn.setOnClickListener(this);
	}

	/**
	 * Setting an Intent as the content makes the TabHost launch that activity inside the tab the
	 * first time the tab is shown.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(resLabel, getResources().getDrawable(resIcon)).setContent(content);
	}

	public static void setCurrentTabByTag(String s) {
		mTabHost.setCurrentTabByTag(s);
	}

	@Override
	public void onClick(View v) {
		// A click on the button already recorded does nothing, so the current tab never replays
		// its animations.
		if(mCurTabId != v.getId()){
			// slide left when moving to a button with a higher id, right otherwise
			boolean ret = mCurTabId < v.getId();
			if(ret){
				// The out animation must start before the tab switch, because after
				// setCurrentTabByTag getCurrentView returns the new tab's view instead.
				mTabHost.getCurrentView().startAnimation(left_out);
			}else{
				mTabHost.getCurrentView().startAnimation(right_out);
			}
			switch (v.getId()) {
			case R.id.imageView1:
				mTabHost.setCurrentTabByTag(SEARCH_PLAN);
				mSearchPlanBtn.setBackgroundResource(R.drawable.tabbar1o);
				mSearchLineBtn.setBackgroundResource(R.drawable.tabbar2);
				mSearchStationBtn.setBackgroundResource(R.drawable.tabbar3);
				mNewsBtn.setBackgroundResource(R.drawable.tabbar4);
				break;
			case R.id.imageView2:
				mTabHost.setCurrentTabByTag(SEARCH_LINE);
				mSearchPlanBtn.setBackgroundResource(R.drawable.tabbar1);
				mSearchLineBtn.setBackgroundResource(R.drawable.tabbar2o);
				mSearchStationBtn.setBackgroundResource(R.drawable.tabbar3);
				mNewsBtn.setBackgroundResource(R.drawable.tabbar4);
				break;
			case R.id.imageView3:
				mTabHost.setCurrentTabByTag(SEARCH_STATION);
				mSearchPlanBtn.setBackgroundResource(R.drawable.tabbar1);
				mSearchLineBtn.setBackgroundResource(R.drawable.tabbar2);
				mSearchStationBtn.setBackgroundResource(R.drawable.tabbar3o);
				mNewsBtn.setBackgroundResource(R.drawable.tabbar4);
				break;
			case R.id.imageView4:
				// The about and chengkeshuo intents never get a tab.
				mTabHost.setCurrentTabByTag(NEWS);
				mSearchPlanBtn.setBackgroundResource(R.drawable.tabbar1);
				mSearchLineBtn.setBackgroundResource(R.drawable.tabbar2);
				mSearchStationBtn.setBackgroundResource(R.drawable.tabbar3);
				mNewsBtn.setBackgroundResource(R.drawable.tabbar4o);
				break;
			// An unrecognised id still gets both animations and is stored in mCurTabId below,
			// although the tab does not change.
			default:
				break;
			}
			// The same ret chooses the in animation, so the old view leaves and the new view
			// enters in one direction, for example left_out followed by left_in when moving to a
			// higher id.
			if(ret){
				mTabHost.getCurrentView().startAnimation(left_in);
			}else{
				mTabHost.getCurrentView().startAnimation(right_in);
			}
			mCurTabId = v.getId();
		}
	}
}
