/*
 * Plans transit trips in Shenyang between a start and an end; each can be a typed name, a point
 * picked on the map, or the saved location. onResume starts the shared map manager and binds the
 * search listener to it; onPause stops the manager and closes the database helper. searchPlan
 * saves the trip as entered and calls transitSearch. The listener then fills the list with one row
 * per returned plan. Tapping a plan row stores that plan and the trip names in PlanResultEntity,
 * writes the trip to history and opens the result page. Tapping a history row refills both fields
 * and their points, then searches again.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.application.MyBaiduApplication;
import com.android.entity.LocationEntity;
import com.android.entity.PlanResultEntity;
import com.android.entity.SearchPlanEntity;
import com.android.entity.TabInMapEntity;
import com.android.preference.DefaultPreference;
import com.android.shenyangbus.adapter.SearchPlanAdapter;
import com.android.utils.DbHelper;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 换乘查询：起点和终点可以输入站名，也可以在地图上选取，或者使用保存的位置。
 */
public class SearchPlanActivity extends Activity{
	
	private static final String TAG = "SearchPlanActivity";
	//方案行和历史记录行的索引，与SearchPlanAdapter一致
	private static final int PLAN_CELL_INDEX = 3;
	private static final int HISTORY_CELL_INDEX = 4;
	
	//Activity
	private Activity mActivity = null;
	//Context
	private Context mContext = null;
	//ListView，头部View
	private View mListTopView = null;
	//ListView，头部View标题
	private TextView mListTopTitle = null;
	
	//搜索按钮
	private ImageButton mSearchBtn = null;
	//起点、终点输入框
	private EditText mStartEdt = null;
	private EditText mEndEdt = null;
	//地图选取按钮
	private ImageButton mStartMapBtn = null;
	private ImageButton mEndMapBtn = null;
	//清除按钮
	private ImageButton mStartChanceBtn = null;
	private ImageButton mEndChanceBtn = null;
	// A field filled from the map or the saved location keeps its point here; a typed name has
	// none (null), and the chance button clears both.
	private GeoPoint mStartPoint = null;
	private GeoPoint mEndPoint = null;
	
	//搜索结果ListView
	private ListView mResultList = null;
	//搜索结果的Adapter
	private SearchPlanAdapter mAdapter = null;
	//方案和历史记录
	private List<SearchPlanEntity> mListEntity = null;
	//正在查询的起点终点，点击方案时存入历史记录
	private SearchPlanEntity mTrip = null;
	//查询结果
	private MKTransitRouteResult mRouteResult = null;
	//对话框
	private ShowAlertDialog mShowDialog =null;
	//定义的全局应用程序
	private MyBaiduApplication mBaiduApp = null;
	//百度提供的类，实现搜索
	private MKSearch mMkSearch = null;
	//搜索结果数据库帮助类
	private DbHelper mPlanDbHelper = null; 
	
	/**
	 * initView runs only here, so history is read once per activity instance; coming back from
	 * another page does not reload it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search_view);
		mActivity = this;
		mContext = this;
		initView();
	}

	@Override
	protected void onPause() {
		//注销百度MAP
		MobclickAgent.onPause(this);
		// Stopping here pairs with start() in initBaiDuMap; the manager itself stays on the
		// application for other pages.
		destroyBaiDuMap();
		//关闭数据库
		mPlanDbHelper.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		//初始化百度Map
		MobclickAgent.onResume(this);
		// Runs before any search can start, so mMkSearch is bound when searchPlan uses it.
		initBaiDuMap();
		super.onResume();
	}

	//初始化BaiduMap
	private void initBaiDuMap(){
		Log.i(TAG, "初始化地图");
		mBaiduApp = (MyBaiduApplication) mActivity.getApplication();
		// The manager is created and initialised once per process, then shared through the
		// application; later resumes reuse it and only start it.
		if (mBaiduApp.mBMapMan == null) {
			mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
			mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		// start() runs on every resume because onPause stops the manager.
		mBaiduApp.mBMapMan.start();
		// One MKSearch is kept, but it is re-initialised on each resume so it stays bound to the
		// running manager and this listener.
		if (mMkSearch == null) {
			mMkSearch = new MKSearch();
		}
		mMkSearch.init(mBaiduApp.mBMapMan, mMkSearchListener);
	}
	
	//注销BaiduMap
	private void destroyBaiDuMap(){
		Log.i(TAG, "注销地图");
		MyBaiduApplication app = (MyBaiduApplication)mActivity.getApplication();
		// mBMapMan is non-null here because onResume, which always precedes onPause, runs
		// initBaiDuMap first.
		app.mBMapMan.stop();
	}
	
	//初始化View，包括了View和数据库
	private void initView() {
		mListTopView = getLayoutInflater().inflate(R.layout.listview_top_view,
				null);
		mListTopTitle = (TextView) mListTopView
				.findViewById(R.id.listview_top_text);
		
		//创建数据库助手
		mPlanDbHelper = new DbHelper(mContext);
		//创建对话框
		mShowDialog = new ShowAlertDialog(mContext);
		// Starts empty so the adapter has a list even when no history exists.
		mListEntity = new ArrayList<SearchPlanEntity>();
		
		TextView title = (TextView)findViewById(R.id.top_view_title);
		title.setText("换乘查询");
		// The title bar's shared right button serves as the search button on this page.
		mSearchBtn = (ImageButton)findViewById(R.id.top_view_right);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(mOnClickListener);
		
		mStartEdt = (EditText)findViewById(R.id.search_start_edt);
		mStartEdt.setOnEditorActionListener(mEditorAction);
		mEndEdt = (EditText)findViewById(R.id.search_end_edt);
		mEndEdt.setOnEditorActionListener(mEditorAction);
		mStartMapBtn = (ImageButton)findViewById(R.id.search_start_mapbtn);
		mStartMapBtn.setOnClickListener(mOnClickListener);
		mEndMapBtn = (ImageButton)findViewById(R.id.search_end_mapbtn);
		mEndMapBtn.setOnClickListener(mOnClickListener);
		mStartChanceBtn = (ImageButton)findViewById(R.id.search_chance_start_btn);
		mStartChanceBtn.setOnClickListener(mOnClickListener);
		mEndChanceBtn = (ImageButton)findViewById(R.id.search_chance_end_btn);
		mEndChanceBtn.setOnClickListener(mOnClickListener);
		
		// The start is the saved location when there is one (0,0 means nothing was saved).
		LocationEntity location = DefaultPreference.loadLocation(mContext);
		if (location.lat != 0 || location.lng != 0) {
			mStartEdt.setText("我的位置");
			// The search then sends both this label as the node name and the saved point.
			mStartPoint = new GeoPoint(location.lat, location.lng);
		}
		
		// The adapter starts on the empty list; any history replaces it below.
		mAdapter = new SearchPlanAdapter(mContext, mListEntity);
		mResultList = (ListView)findViewById(R.id.search_list);
		// The header takes list position 0, so adapter rows start at position 1.
		mResultList.addHeaderView(mListTopView);
		mResultList.setAdapter(mAdapter);
		mResultList.setOnItemClickListener(mOnItemClickListener);
		
		//取出存储记录，有历史数据显示清除按钮
		SQLiteDatabase mSDbase = mPlanDbHelper.getReadableDatabase();
		List<SearchPlanEntity> history = mPlanDbHelper.selectPlan(mSDbase);
		// With no history the list stays empty and no clear row is added.
		if (history.size() != 0) {
			SearchPlanEntity item = new SearchPlanEntity();
			item.index = HISTORY_CELL_INDEX;
			item.mStartStation = "清除历史记录";
			// The clear row goes after every history row and is told apart only by its text in the
			// click handler.
			history.add(item);
			// mListEntity now points at the history list, so the next result callback clears this
			// same list.
			mListEntity = history;
			mAdapter.setListEntity(mListEntity);
		}
	}
	
	//查询换乘方案
	private void searchPlan(){
		String start = mStartEdt.getText().toString();
		String end = mEndEdt.getText().toString();
		// A blank start toasts and returns without searching, even when the end is filled.
		if (start.equals("")) {
			Toast.makeText(mActivity, "请输入起点", Toast.LENGTH_SHORT).show();
		} else if (end.equals("")) {
			Toast.makeText(mActivity, "请输入终点", Toast.LENGTH_SHORT).show();
		} else {
			// The header switches to the search-result title as soon as a valid search starts.
			mListTopTitle.setText("搜索结果");
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("start", start);
			mMap.put("end", end);
			// Reports the searched pair to the analytics agent as a plan_name event.
			MobclickAgent.onEvent(mActivity, "plan_name", mMap);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Both fields share one window, so hiding by the start field's token closes the
			// keyboard whichever field had focus.
			imm.hideSoftInputFromWindow(mStartEdt.getWindowToken(), 0);
			
			// The trip is kept as searched, so a later tap on a plan records these names and points
			// even if the fields have changed since.
			mTrip = new SearchPlanEntity();
			mTrip.mStartStation = start;
			mTrip.mEndStation = end;
			MKPlanNode startNode = new MKPlanNode();
			startNode.name = start;
			// With a point, the node carries both name and point. Without one, mTrip's coordinates
			// stay 0, which history later reads back as a typed name.
			if (mStartPoint != null) {
				startNode.pt = mStartPoint;
				mTrip.mStartLat = mStartPoint.getLatitudeE6();
				mTrip.mStartLng = mStartPoint.getLongitudeE6();
			}
			MKPlanNode endNode = new MKPlanNode();
			endNode.name = end;
			if (mEndPoint != null) {
				endNode.pt = mEndPoint;
				mTrip.mEndLat = mEndPoint.getLatitudeE6();
				mTrip.mEndLng = mEndPoint.getLongitudeE6();
			}
			//显示进度条ProgressDlg
			mShowDialog.showProgressDlg("正在查询，请稍候......");
			// The city is fixed. The result arrives later in onGetTransitRouteResult, which also
			// closes the progress dialog shown above.
			mMkSearch.transitSearch("沈阳", startNode, endNode);
		}
	}
	
	//百度提供的搜索监听
	private MKSearchListener mMkSearchListener = new MKSearchListener() {

		// Only the transit callback does any work; this and the other empty callbacks exist only
		// to satisfy the interface.
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		// Example: a result with 3 plans gives list positions 1 to 3 under the header, each row
		// with its line titles, summed via stops and distance.
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			//关闭进度条
			mShowDialog.dismissProgressDlg();
			// History and earlier results are cleared, so the list holds only plan rows and the
			// n-th row is the result's n-th plan.
			mListEntity.clear();
			//error为0表示查询成功
			if (error == 0) {
				// Kept so a later tap can fetch the full plan by index; the rows hold only summary
				// fields.
				mRouteResult = res;
				for (int i = 0; i < res.getNumPlan(); i++) {
					MKTransitRoutePlan plan = res.getPlan(i);
					SearchPlanEntity item = new SearchPlanEntity();
					item.index = PLAN_CELL_INDEX;
					for (int j = 0; j < plan.getNumLines(); j++) {
						item.mLineList.add(plan.getLine(j).getTitle());
						// mStationNum starts at 0 and adds each line's via stops; for example,
						// lines with 5 and 7 stops give 12.
						item.mStationNum += plan.getLine(j).getNumViaStops();
					}
					item.mDistance = plan.getDistance();
					mListEntity.add(item);
				}
			} else {
				// On failure the list is left empty and mRouteResult keeps the previous result,
				// but no plan row remains that points at it.
				mShowDialog.showAlertDialog("主人我迷路了，暂时无法为您提供服务");
			}
			// Called on both paths, so a failed search still empties the visible list.
			mAdapter.setListEntity(mListEntity);
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	};
	
	//点击列表：方案行打开详情，历史记录行重新查询，清除行清空历史
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition skips the header offset and gives null for the header itself.
			SearchPlanEntity entity = (SearchPlanEntity) parent.getItemAtPosition(position);
			if (entity == null) {
				return;
			}
			if (entity.index == PLAN_CELL_INDEX) {
				// position counts the header, and after a result the list holds only plan rows, so
				// position - 1 is the plan index; for example, the second row at position 2 reads
				// getPlan(1).
				PlanResultEntity.setRoutePlan(mRouteResult.getPlan(position - 1));
				// Names come from mTrip, so field edits made after the search do not reach the
				// result page.
				PlanResultEntity.setStartStation(mTrip.mStartStation);
				PlanResultEntity.setEndStation(mTrip.mEndStation);
				//记录历史
				SQLiteDatabase mSDbase = mPlanDbHelper.getWritableDatabase();
				// The whole trip, including any E6 points, is stored so a history tap can rebuild
				// both fields.
				mPlanDbHelper.insertPlan(mSDbase, mTrip);
				Intent intent = new Intent(mContext, PlanResultActivity.class);
				startActivity(intent);
			} else if (entity.index == HISTORY_CELL_INDEX) {
				// The clear row is recognised only by this text.
				if (entity.mStartStation.equals("清除历史记录")) {
					SQLiteDatabase mSDbase = mPlanDbHelper.getWritableDatabase();
					mPlanDbHelper.delePlan(mSDbase);
					// After the database rows are deleted, the visible rows are cleared through
					// the adapter.
					mAdapter.clearAdapter();
				} else {
					// A stored 0,0 means the field was a typed name without a point.
					mStartEdt.setText(entity.mStartStation);
					mStartPoint = null;
					if (entity.mStartLat != 0 || entity.mStartLng != 0) {
						mStartPoint = new GeoPoint(entity.mStartLat, entity.mStartLng);
					}
					mEndEdt.setText(entity.mEndStation);
					mEndPoint = null;
					if (entity.mEndLat != 0 || entity.mEndLng != 0) {
						mEndPoint = new GeoPoint(entity.mEndLat, entity.mEndLng);
					}
					// Searching again with the refilled fields replaces the history rows with plan
					// rows when the result arrives.
					searchPlan();
				}
			}
		}
	};

	//点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.top_view_right:
				//搜索换乘方案
				searchPlan();
				break;
			case R.id.search_start_mapbtn:
				//地图选取起点
				intent = new Intent(mContext, PlanTabMapActivity.class);
				// Both the extra and the request code name the field, but onActivityResult decides
				// using the returned entity's mIndex.
				intent.putExtra("index", "1");
				startActivityForResult(intent, 1);
				break;
			case R.id.search_end_mapbtn:
				//地图选取终点
				intent = new Intent(mContext, PlanTabMapActivity.class);
				intent.putExtra("index", "2");
				startActivityForResult(intent, 2);
				break;
			case R.id.search_chance_start_btn:
				// Clearing the text also drops the point, so the next search sends a name only.
				mStartEdt.setText("");
				mStartPoint = null;
				break;
			case R.id.search_chance_end_btn:
				mEndEdt.setText("");
				mEndPoint = null;
				break;
			default:
				break;
			}
		}
	};
	
	//地图选取的结果：街道名放入输入框，保留选取的点
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or missing data, leaves both fields and points unchanged.
		if (resultCode == RESULT_OK && data != null) {
			TabInMapEntity entity = (TabInMapEntity) data.getSerializableExtra("tabmapview");
			GeoPoint point = new GeoPoint(entity.mLat, entity.mLng);
			// mIndex "1" fills the start and any other value fills the end; requestCode is not
			// read.
			if (entity.mIndex.equals("1")) {
				mStartEdt.setText(entity.mStreet);
				mStartPoint = point;
			} else {
				mEndEdt.setText(entity.mStreet);
				mEndPoint = point;
			}
		}
	}
	
	private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchPlan();
			}
			// Returning false also lets the editor run its default handling after the search.
			return false;
		}
	};
	
	//按下物理键重写，可以点击ButtonBack，提示退出对话框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press asks before quitting instead of finishing; repeated key events and
		// other keys get the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder alog = new AlertDialog.Builder(this);
			alog.setTitle("退出");
			alog.setMessage("是否确定退出");
			alog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming ends the whole process, not just this activity.
					System.exit(0);
				}
			});
			alog.create().show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
