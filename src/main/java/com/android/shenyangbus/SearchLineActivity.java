/*
 * Screen for searching bus lines in Shenyang by name, showing the results in a list. On create it
 * builds the views and loads saved history rows from the local database. On resume it starts the
 * shared Baidu map manager and registers a listener, and on pause it stops the manager. A search
 * comes from the title button or the keyboard's search action: it sends a city POI query, shows a
 * progress dialog, and the listener later fills the list from the result. Back asks for
 * confirmation before ending the process.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.application.MyBaiduApplication;
import com.android.entity.SearchLineItemEntity;
import com.android.entity.SearchLineListEntity;
import com.android.shenyangbus.adapter.SearchLineAdapter;
import com.android.utils.DbHelper;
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

import java.util.HashMap;
import java.util.Map;

public class SearchLineActivity extends Activity{
	
	private static final String TAG = "SearchLineActivity";
	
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
	//输入框
	private EditText mLineEdt = null;
	
	//搜索结果ListView
	private ListView mResultList = null;
	//搜索结果的Adapter
	private SearchLineAdapter mAdapter = null;
	//查询公交车相关信息的Entity
	private SearchLineListEntity mListEntity = null;
	//对话框
	private ShowAlertDialog mShowDialog =null;
	//定义的全局应用程序
	private MyBaiduApplication mBaiduApp = null;
	//百度提供的类，实现搜索
	private MKSearch mMkSearch = null;
	//搜索结果数据库帮助类
	private DbHelper mLineDbHelper = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search_line_view);
		mActivity = this;
		mContext = this;
		// Runs after setContentView because initView looks up views in the inflated layout.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		//注销百度MAP
		MobclickAgent.onPause(this);
		// Paired with initBaiDuMap in onResume, so the manager runs only while this screen is in
		// the foreground.
		destroyBaiDuMap();
		//关闭数据库
		mLineDbHelper.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		//初始化百度Map
		MobclickAgent.onResume(this);
		initBaiDuMap();
		super.onResume();
	}

	//初始化BaiduMap
	private void initBaiDuMap(){
		Log.i(TAG, "初始化地图");
		mBaiduApp = (MyBaiduApplication) mActivity.getApplication();
		// The manager is stored on the application object, so it is created and initialised once
		// and reused by later resumes.
		if (mBaiduApp.mBMapMan == null) {
			mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
			mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		mBaiduApp.mBMapMan.start();
		if (mMkSearch == null) {
			mMkSearch = new MKSearch();
		}
		// Init runs on every resume, binding the search to the current manager and to this
		// screen's listener.
		mMkSearch.init(mBaiduApp.mBMapMan, mMkSearchListener);
	}
	
	//注销BaiduMap
	private void destroyBaiDuMap(){
		Log.i(TAG, "注销地图");
		MyBaiduApplication app = (MyBaiduApplication)mActivity.getApplication();
		// Only stops the manager; the instance stays on the application so that onResume can start
		// it again.
		app.mBMapMan.stop();
	}
	
	//初始化View，包括了View和数据库
	private void initView() {
		mListTopView = getLayoutInflater().inflate(R.layout.listview_top_view,
				null);
		mListTopTitle = (TextView) mListTopView
				.findViewById(R.id.listview_top_text);
		
		//创建数据库助手
		mLineDbHelper = new DbHelper(mContext);
		//创建对话框
		mShowDialog = new ShowAlertDialog(mContext);
		//创建查询公交车信息的Entity
		mListEntity = new SearchLineListEntity();
		
		TextView title = (TextView)findViewById(R.id.top_view_title);
		title.setText("线路查询");
		mSearchBtn = (ImageButton)findViewById(R.id.top_view_right);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(mOnClickListener);
		
		mLineEdt = (EditText)findViewById(R.id.search_line_edit);
		mLineEdt.setOnEditorActionListener(mEditorAction);
		
		mAdapter = new SearchLineAdapter(mContext, mListEntity.mLinelist);
		mResultList = (ListView)findViewById(R.id.search_line_list);
		// The header is added before setAdapter; older Android versions reject addHeaderView after
		// an adapter has been set.
		mResultList.addHeaderView(mListTopView);
		mResultList.setAdapter(mAdapter);
		
		
		//对搜索结果数据库的操作
		//创建一个可以读取的数据库
		SQLiteDatabase mSDbase = mLineDbHelper.getReadableDatabase();
		//取出存储记录，刷新Adapter
		mListEntity = mLineDbHelper.selectLine(mSDbase);
		//Check，有历史数据显示清除按钮
		if ((mListEntity != null) && (mListEntity.mLinelist.size() != 0)) {
			SearchLineItemEntity item = new SearchLineItemEntity();
			item.mLineName = "清除历史记录";
			// This fixed id marks the row as the clear action rather than a real line.
			item.mLineId = "-999999";
			mListEntity.mLinelist.add(item);
			mAdapter.setLineLists(mListEntity.mLinelist);
		}
		
	}
	
	//查询公交车信息
	private void searchLine(){
		String linename = mLineEdt.getText().toString();
		// Only an exact empty string is rejected; input made only of spaces is still sent as a
		// query.
		if (linename.equals("")) {
			Toast.makeText(mActivity, "请输入线路名", Toast.LENGTH_SHORT).show();
        } else {
        	mListTopTitle.setText("搜索结果");
        	Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("linename", linename);
			// Logs an analytics event named line_name whose data holds the typed text.
			MobclickAgent.onEvent(mActivity, "line_name", mMap);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard so that it does not cover the results list.
			imm.hideSoftInputFromWindow(mLineEdt.getWindowToken(), 0);
			//显示进度条ProgressDlg
			mShowDialog.showProgressDlg("正在查询，请稍候......");
			mMkSearch.poiSearchInCity("沈阳", linename);
        }
	}
	
	//百度提供的搜索监听
	 private MKSearchListener mMkSearchListener = new MKSearchListener() {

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
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			SearchLineItemEntity item = null;
			//关闭进度条
			mShowDialog.dismissProgressDlg();
			if (mListEntity == null) {
				mListEntity = new SearchLineListEntity();
			}
			// Clearing the list drops earlier results, including the history rows and the clear
			// row, before the new results are added.
			mListEntity.mLinelist.clear();
			//error为0表示查询成功
			if (error == 0) {
				for (MKPoiInfo pInfo:res.getAllPoi()) {
					System.out.println(pInfo.name+"and"+pInfo.ePoiType);
					// Only POIs whose ePoiType equals 2 become list rows; every other POI is
					// skipped, so a successful query can still leave the list empty.
					if (pInfo.ePoiType == 2) {
						item = new SearchLineItemEntity();
						item.mLineName = pInfo.name;
						item.mLineId = pInfo.uid;
						mListEntity.mLinelist.add(item);
					}
				}
				// The adapter refreshes only on success; on error the cleared list is not pushed
				// to it, so the old rows stay visible.
				mAdapter.setLineLists(mListEntity.mLinelist);
			} else {
				mShowDialog.showAlertDialog("主人我迷路了，暂时无法为您提供服务");
			}
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	}; 

	//点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the title's right button starts a search; clicks from any other view are
			// ignored.
			switch (v.getId()) {
			case R.id.top_view_right:
				//搜索公交车信息
				searchLine();
				break;

			default:
				break;
			}
		}
	};
	
	
	private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action triggers a search, and returning false lets the
			// editor run its default handling too.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchLine();
			}
			return false;
		}
	};
	
	//按下物理键重写，可以点击ButtonBack，提示退出对话框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The dialog opens only on the first back event; key repeats and other keys go to the
		// default handling.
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
					// Ends the whole process, not just this activity.
					System.exit(0);
				}
			});
			alog.create().show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		// Returns true for the first back press, so the default back behaviour does not also
		// finish the activity.
		return ret;
	}

}
