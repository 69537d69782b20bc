/*
 * Shows the bus lines that pass a station and, for each line the user expands, searches for
 * matching bus line entries. The station name and a semicolon-separated line list come in as
 * intent extras. initView turns the list into expandable groups. Expanding a group starts an
 * MKSearch city POI search, and mMkSearchListener attaches the answer as that group's children.
 * The Baidu map manager is kept on the application object; onResume starts it and onPause stops
 * it, so searches are bound to it only between those calls. A Handler and worker thread can also
 * replace the group list from RemoteUtils.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.application.MyBaiduApplication;
import com.android.entity.StationBusLineChildEntity;
import com.android.entity.StationBusLineEntity;
import com.android.entity.StationBusLineListEntity;
import com.android.shenyangbus.adapter.StationResultAdapter;
import com.android.utils.RemoteUtils;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StationResultActivity extends Activity {
	/**
	 * Message codes for myHandler: GET_BUSLINE starts a GetBusLineThread, which replies with
	 * GET_BUSLINE_SUCC or GET_BUSLINE_FAIL.
	 */
	private final static int GET_BUSLINE = 0;
	private final static int GET_BUSLINE_SUCC = 1;
	private final static int GET_BUSLINE_FAIL = 2;
	private Context mContext = null;
	private Activity mActivity = null;
	private String mStation = null;
	private String mLine = null;
	private GetBusLineThread mThread = null;
	private TextView mTitle = null;
	private TextView mBusLineInfo = null;
	private ExpandableListView mResultList = null;
	private StationResultAdapter mAdapter = null;
	private StationBusLineListEntity mListEntity = null;
	private ShowAlertDialog mDialog = null;
	private MyBaiduApplication mBaiduApp = null;
	private MKSearch mMkSearch = null;
	/**
	 * Group whose expansion started the pending POI search; onGetPoiResult attaches its results to
	 * this index, so if another group is expanded before the answer arrives the results go to that
	 * later group.
	 */
	private int groupposition = 0;
	/**
	 * One child list reused for every search; it is cleared at the start of each POI result before
	 * being refilled.
	 */
	private List<StationBusLineChildEntity> mChildEntity = null;
	private ImageButton mBack = null;
	private View mListTopView = null;
	private TextView mListTopTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.station_result_view);

		mContext = this;
		mActivity = this;

		Intent intent = getIntent();
		mStation = intent.getStringExtra("station");
		mLine = intent.getStringExtra("line");

		// Both extras must be non-empty; otherwise initView is skipped and no views, dialog,
		// adapter or list are set up.
		if (mStation != null && !mStation.equals("") && mLine != null
				&& !mLine.equals("")) {
			initView();
			System.out.println(mStation);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// Pairs with initBaiDuMap in onResume, which starts the same shared manager again.
		destroyBaiDuMap();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		initBaiDuMap();
		super.onResume();
	}

	/**
	 * The BMapManager is created and initialised only once, when the application has none, and is
	 * then shared; each resume starts it and re-binds mMkSearch to it with mMkSearchListener, so
	 * POI results come back to this activity's listener.
	 */
	private void initBaiDuMap() {
		mBaiduApp = (MyBaiduApplication) mActivity.getApplication();

		if (mBaiduApp.mBMapMan == null) {
			mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
			mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}

		mBaiduApp.mBMapMan.start();

		if (mMkSearch == null) {
			mMkSearch = new MKSearch();
		}

		mMkSearch.init(mBaiduApp.mBMapMan, mMkSearchListener);

	}

	private void destroyBaiDuMap() {

		MyBaiduApplication app = (MyBaiduApplication) mActivity
				.getApplication();
		// Only stops the shared manager; it stays on the application object for the next onResume
		// to start.
		app.mBMapMan.stop();

	}

	private void initView() {
		mListTopView = getLayoutInflater().inflate(R.layout.listview_top_view,
				null);
		mListTopTitle = (TextView) mListTopView
				.findViewById(R.id.listview_top_text);
		mListTopTitle.setText("站点详情");
		mBack = (ImageButton) findViewById(R.id.top_view_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mDialog = new ShowAlertDialog(mContext);
		mListEntity = new StationBusLineListEntity();
		mChildEntity = new ArrayList<StationBusLineChildEntity>();
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mTitle.setText("站点详情");
		mBusLineInfo = (TextView) findViewById(R.id.station_result_info_text);
		// Text without a count until the line list is parsed; it is replaced at the end of this
		// method.
		mBusLineInfo.setText("经过'" + mStation + "'," + "共" + "条线路");
		mAdapter = new StationResultAdapter(mContext,
				mListEntity.mListEntity);
		mResultList = (ExpandableListView) findViewById(R.id.station_result_listview);
		mResultList.addHeaderView(mListTopView);
		mResultList.setAdapter(mAdapter);
		mResultList.setGroupIndicator(null);
		mResultList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// keep only the expanded group open
						for (int i = 0; i < mAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								mResultList.collapseGroup(i);
							}
						}

						// Children are fetched fresh on every expansion: old children are cleared,
						// the group index is saved for onGetPoiResult, and a city POI search on
						// the group's line name is started; the listener closes the progress
						// dialog when the answer arrives.
						mAdapter.clearChildList();

						groupposition = groupPosition;

						String linename = mListEntity.mListEntity
								.get(groupPosition).mLineName;

						mDialog.showProgressDlg("正在查询，请稍候......");
						mMkSearch.poiSearchInCity("沈阳", linename);

					}
				});

		// For example "a;b;c" gives three groups; String.split drops trailing empty parts, so
		// "a;b;" gives two, while ";a" gives an empty first line name.
		String[] mLines = mLine.split(";");

		for (int i = 0; i < mLines.length; i++) {
			StationBusLineEntity entity = new StationBusLineEntity();
			entity.mLineName = mLines[i];
			mListEntity.mListEntity.add(entity);
		}

		mBusLineInfo.setText("经过'" + mStation + "'," + "共"
				+ String.valueOf(mLines.length) + "条线路");
		// The count shown above equals mLines.length, the number of groups handed to the adapter
		// here.
		mAdapter.setGroupList(mListEntity.mListEntity);

	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// GET_BUSLINE shows progress and starts the worker; GET_BUSLINE_SUCC closes the dialog
			// and rebinds the count and groups from mListEntity, which the worker has replaced.
			switch (msg.what) {
			case GET_BUSLINE:
				mDialog.showProgressDlg("正在查询，请稍候......");
				mThread = new GetBusLineThread();
				mThread.start();
				break;

			case GET_BUSLINE_SUCC:
				mDialog.dismissProgressDlg();
				int count = mListEntity.mListEntity.size();
				mBusLineInfo.setText("经过'" + mStation + "'," + "共"
						+ String.valueOf(count) + "条线路");
				mAdapter.setGroupList(mListEntity.mListEntity);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Does the remote fetch off the UI thread and reports through myHandler, so views are only
	 * touched in handleMessage.
	 */
	private class GetBusLineThread extends Thread {
		private boolean mInterrupted = false;

		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(GET_BUSLINE_SUCC);

				if (!getBusLine()) {
					msg = myHandler.obtainMessage(GET_BUSLINE_FAIL);
				}

				myHandler.sendMessage(msg);
			}
		}

		/**
		 * Overrides Thread.interrupt to set a flag only; run reads it once at its start, so it
		 * prevents the work only if set before run begins.
		 */
		public void interrupt() {
			mInterrupted = true;
		}

		public Boolean getBusLine() {
			Boolean ret = true;
			RemoteUtils mRemoteUtils = new RemoteUtils();

			try {
				// Replaces the whole mListEntity with the remote list for mStation; a null result
				// or any exception makes the method return false.
				mListEntity = mRemoteUtils.getStationName(mContext, mStation);

				if (mListEntity == null) {
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}
	}

	private MKSearchListener mMkSearchListener = new MKSearchListener() {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			mDialog.dismissProgressDlg();
			mChildEntity.clear();
			if (error == 0) {
				ArrayList<MKPoiInfo> alllist = res.getAllPoi();

				// keep only bus line results
				for (MKPoiInfo info : alllist) {
					if (info.ePoiType == 2) {
						StationBusLineChildEntity entity = new StationBusLineChildEntity();
						entity.mLineName = info.name;
						entity.mid = info.uid;
						mChildEntity.add(entity);
					}
				}

			} else {
				StationBusLineChildEntity entity = new StationBusLineChildEntity();
				entity.mLineName = "服务器暂时没有该线路数据，请稍候";
				entity.mid = "-9999";
				mChildEntity.add(entity);
			}

			mAdapter.setChildList(mChildEntity, groupposition);

		}

		// The remaining search callbacks are empty, as this screen only issues POI searches.
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}

	};
}
