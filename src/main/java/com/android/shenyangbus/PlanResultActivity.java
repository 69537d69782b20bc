/*
 * Lists the steps of the transit route plan stored statically in PlanResultEntity, along with its
 * start and end station names. The title bar's left button closes the screen. The right button
 * opens PlanResultMapActivity, which reads the same stored plan.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.entity.PlanResultEntity;
import com.android.shenyangbus.adapter.PlanResultAdapter;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.umeng.analytics.MobclickAgent;

public class PlanResultActivity extends Activity
{
	private Context mContext = null;
	private ListView mResultList = null;
	private PlanResultAdapter mAdapter = null;
	private TextView mTitle = null;
	private ImageButton mBack = null,mMapBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plane_result_view);
		mContext = this;
		initView();
	}
	
	@Override
	protected void onPause()
	{
		// Analytics session tracking is paired here and in onResume.
		MobclickAgent.onPause(this); 
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this); 
		super.onResume();
	}	

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}
	private void initView()
	{
		mTitle = (TextView)findViewById(R.id.top_view_title);
		mTitle.setText("路线详情");
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mMapBtn = (ImageButton)findViewById(R.id.top_view_right);
		// The right title button is reused with the map icon, so it opens the map view of this
		// route.
		mMapBtn.setBackgroundResource(R.drawable.navbtn_map_click);
		mMapBtn.setOnClickListener(mOnClickListener);
		mMapBtn.setVisibility(View.VISIBLE);
		mResultList = (ListView)findViewById(R.id.plane_result_list);
		// The stored plan and station names are read once here, so later changes to
		// PlanResultEntity do not reach this list.
		MKTransitRoutePlan mPlan = PlanResultEntity.getRoutePlan();
		String mStartStation = PlanResultEntity.getStartStation();
		String mEndStation = PlanResultEntity.getEndStation();
		mAdapter = new PlanResultAdapter(mContext,mPlan,mStartStation,mEndStation);
		mResultList.setAdapter(mAdapter);
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
    		// No extras are passed; the map screen takes the plan from PlanResultEntity itself.
    		Intent intent = new Intent();  
    		intent.setClass(mContext,PlanResultMapActivity.class);  
			mContext.startActivity(intent);
		}
	};
}
