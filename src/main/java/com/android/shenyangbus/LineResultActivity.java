/*
 * Shows one bus line's name, first and last departure times and its list of stops, looked up by
 * the "uid" extra through the Baidu map search API. The shared BMapManager is kept on the
 * application object and created and initialised only if it is still null. This screen starts it
 * in initBaiDuMap, from both onCreate and onResume, and stops it in onPause, rebinding its
 * MKSearch to the listener on each start. searchLineInfo starts an asynchronous bus line search in
 * 沈阳. onGetBusDetailResult then fills the labels and the stop list and passes the whole result to
 * LineResultMapEntity.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.application.MyBaiduApplication;
import com.android.entity.LineResultEntity;
import com.android.entity.LineResultListEntity;
import com.android.entity.LineResultMapEntity;
import com.android.shenyangbus.adapter.LineResultAdapter;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.umeng.analytics.MobclickAgent;

/*
 * 线路查询结果
 */
public class LineResultActivity extends Activity
{
	private static final String TAG = "LineResultActivity";
	
	private Activity mActivity = null;
	private Context mContext = null;
	
	private TextView mTitle = null;
	private ImageButton mBack = null;
	
	private TextView mStartTime = null;
	private TextView mEndTime = null;
	private ListView mResultList = null;
	private TextView mLineName = null;
	private LineResultAdapter mAdapter = null;
	private String mLineUid = null;
	
	private LineResultListEntity mListEntity = null;
	private MyBaiduApplication mBaiduApp = null;
	private MKSearch mMkSearch = null;
	private ShowAlertDialog showDialog = null;
	// 列表头
	private View mListTopView = null;
	private TextView mListTopTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_result_view);
		mActivity = this;
		mContext = this;
		initView();
		// Must run before searchLineInfo, which uses mMkSearch created here.
		initBaiDuMap();
		mLineUid = getIntent().getStringExtra("uid");
		// An empty uid skips the search, leaving only the label prefixes set in initView.
		if(!mLineUid.equals("")){
			searchLineInfo();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		initBaiDuMap();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		// The map manager is stopped on every pause and started again in onResume.
		destroyBaiDuMap();
		super.onPause();
	}
	
	/* 初始化地图 */
	private void initBaiDuMap()
	{
		Log.i(TAG, "初始化地图");
		mBaiduApp = (MyBaiduApplication)mActivity.getApplication();
		// Only the first caller creates and initialises the manager; later calls reuse the one
		// stored on the application.
		if (mBaiduApp.mBMapMan == null)
		{
			mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
			mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}

		mBaiduApp.mBMapMan.start();
		if (mMkSearch == null)
		{
			mMkSearch = new MKSearch();
		}
		// Called on every start, so the search is bound to this screen's listener again after each
		// resume.
		mMkSearch.init(mBaiduApp.mBMapMan, mMkSearchListener);
	}
	
	/* 注销地图 */
	private void destroyBaiDuMap()
	{
		Log.i(TAG, "注销地图");
		MyBaiduApplication app = (MyBaiduApplication)mActivity.getApplication();
		app.mBMapMan.stop();
	}
	
	private void initView(){
		mListTopView = getLayoutInflater().inflate(R.layout.listview_top_view, null);
		mListTopTitle = (TextView)mListTopView.findViewById(R.id.listview_top_text);
		mListTopTitle.setText("路线详情");
		mListEntity = new LineResultListEntity();
		showDialog = new ShowAlertDialog(mContext);
		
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
		
		mLineName = (TextView)findViewById(R.id.line_result_linename);
		// These prefixes stay in place; the search result is appended after them, not set in their
		// place.
		mLineName.setText("线路名称:");
		
		mStartTime = (TextView)findViewById(R.id.line_result_time_start);
		mEndTime = (TextView)findViewById(R.id.line_result_time_end);
		
		mStartTime.setText("始发时间:");
		mEndTime.setText("末班时间:");
		
		mAdapter = new LineResultAdapter(mContext, mListEntity.mList);
		mResultList = (ListView)findViewById(R.id.line_result_list);
		// The header is added before setAdapter, since older Android ListView versions reject
		// headers added after an adapter is set.
		mResultList.addHeaderView(mListTopView);
		mResultList.setAdapter(mAdapter);
	}
	
	/* 根据uid查询公交线路详细信息 */
	private void searchLineInfo()
	{
		showDialog.showProgressDlg("正在查询,请稍候......");
		// No result is returned here; it arrives in onGetBusDetailResult, which also dismisses the
		// progress dialog.
		mMkSearch.busLineSearch("沈阳", mLineUid);
	}
	
	/* 百度搜索监听 */
	private MKSearchListener mMkSearchListener = new MKSearchListener()
	{
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1)
		{
		}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1)
		{
		}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
		{
		}
		
		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2)
		{
		}
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1)
		{
		}
		
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error)
		{
			showDialog.dismissProgressDlg();
			// Error code 0 means the search succeeded; any other code shows the failure alert
			// instead.
			if (error == 0)
			{
				mLineName.append(result.getBusName());
				mStartTime.append(result.getStartTime());
				mEndTime.append(result.getEndTime());
				
				// One row for each step of the route. Row i uses station i's name and point and
				// gets the id "i", so ids run from "0" to count minus one.
				int count = result.getBusRoute().getNumSteps();
				for(int i = 0; i < count; i++){
					MKStep step = result.getStation(i);
					LineResultEntity entity = new LineResultEntity();
					entity.id = String.valueOf(i);
					entity.mStationName = step.getContent();
					entity.mPoint = step.getPoint();
					mListEntity.mList.add(entity);
				}
				
				// 刷新列表
				mAdapter.setResultAdapter(mListEntity.mList);
				// 保存数据
				LineResultMapEntity.setMapEntity(result);
			}
			else
			{
				showDialog.showAlertDialog("主人我迷路了，暂时无法为您提供服务");
			}
		}
		
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1)
		{
		}
	};
}
