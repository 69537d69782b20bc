/*
 * Looks up stations by name on a worker thread and lists the results; each row handles its own
 * clicks. searchStation checks the field, shows a progress dialog and starts GetStationThread.
 * That thread calls RemoteUtils and posts success or failure to myHandler, which closes the dialog
 * and swaps the adapter's list. On create the list shows stored history followed by a clear row,
 * and a map button opens nearby stations.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.android.entity.SearchStationEntity;
import com.android.entity.SearchStationListEntity;
import com.android.shenyangbus.adapter.SearchStationAdapter;
import com.android.utils.DbHelper;
import com.android.utils.RemoteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 站点查询：按站名查询站点，点击站点行(由SearchStationAdapter处理)打开站点详情。
 */
public class SearchStationActivity extends Activity{
	
	/**
	 * Message codes for myHandler: success carries the result list in obj, failure carries
	 * nothing.
	 */
	private static final int GET_STATION_SUCC = 0;
	private static final int GET_STATION_FAIL = 1;
	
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
	//附近站点地图按钮
	private ImageButton mMapBtn = null;
	//清除按钮
	private ImageButton mChanceBtn = null;
	//输入框
	private EditText mStationEdt = null;
	
	//搜索结果ListView
	private ListView mResultList = null;
	//搜索结果的Adapter
	private SearchStationAdapter mAdapter = null;
	//站点列表Entity
	private SearchStationListEntity mListEntity = null;
	//对话框
	private ShowAlertDialog mShowDialog =null;
	//搜索结果数据库帮助类
	private DbHelper mStationDbHelper = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search_station_view);
		mActivity = this;
		mContext = this;
		initView();
	}

	@Override
	protected void onPause() {
		// The helper is closed on every pause; history is read only in initView, so a resume does
		// not reload it.
		MobclickAgent.onPause(this);
		//关闭数据库
		mStationDbHelper.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	//初始化View，包括了View和数据库
	private void initView() {
		mListTopView = getLayoutInflater().inflate(R.layout.listview_top_view,
				null);
		mListTopTitle = (TextView) mListTopView
				.findViewById(R.id.listview_top_text);
		
		//创建数据库助手
		mStationDbHelper = new DbHelper(mContext);
		//创建对话框
		mShowDialog = new ShowAlertDialog(mContext);
		// Starts empty so the adapter gets a non-null list before history loads.
		mListEntity = new SearchStationListEntity();
		
		TextView title = (TextView)findViewById(R.id.top_view_title);
		title.setText("站点查询");
		mSearchBtn = (ImageButton)findViewById(R.id.top_view_right);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(mOnClickListener);
		mMapBtn = (ImageButton)findViewById(R.id.search_station_mapbtn);
		mMapBtn.setOnClickListener(mOnClickListener);
		mChanceBtn = (ImageButton)findViewById(R.id.search_chance_btn);
		mChanceBtn.setOnClickListener(mOnClickListener);
		
		mStationEdt = (EditText)findViewById(R.id.search_station_edit);
		mStationEdt.setOnEditorActionListener(mEditorAction);
		
		// The adapter sets its own click listener on each row, so the header offset of the list
		// positions does not matter here.
		mAdapter = new SearchStationAdapter(mContext, mListEntity.mlistEntity);
		mResultList = (ListView)findViewById(R.id.search_station_list);
		mResultList.addHeaderView(mListTopView);
		mResultList.setAdapter(mAdapter);
		
		//取出存储记录，有历史数据显示清除按钮
		SQLiteDatabase mSDbase = mStationDbHelper.getReadableDatabase();
		// The helper's result replaces the empty entity; only its list is handed to the adapter.
		mListEntity = mStationDbHelper.selectStation(mSDbase);
		if (mListEntity.mlistEntity.size() != 0) {
			SearchStationEntity item = new SearchStationEntity();
			item.mStationName = "清除历史记录";
			// "-999999" marks the clear-history row for the adapter.
			item.id = "-999999";
			// The clear row is added last, and only when history exists.
			mListEntity.mlistEntity.add(item);
			mAdapter.setStationList(mListEntity.mlistEntity);
		}
	}
	
	//查询站点
	private void searchStation(){
		String station = mStationEdt.getText().toString();
		// An empty name shows a toast and starts no thread.
		if (station.equals("")) {
			Toast.makeText(mActivity, "请输入站点名", Toast.LENGTH_SHORT).show();
		} else {
			mListTopTitle.setText("搜索结果");
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("station", station);
			// Reports each searched name to the analytics agent as a station_name event.
			MobclickAgent.onEvent(mActivity, "station_name", mMap);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mStationEdt.getWindowToken(), 0);
			//显示进度条ProgressDlg
			mShowDialog.showProgressDlg("正在查询，请稍候......");
			// Each search starts its own thread; if two overlap, whichever result reaches the
			// handler last sets the list.
			new GetStationThread(station).start();
		}
	}
	
	// handler监听标志位
	private Handler myHandler = new Handler() {
		
		// The handler is built during activity construction on the main thread, so messages run
		// there and may touch views.
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed before either branch, so it closes on both success and
			// failure.
			super.handleMessage(msg);
			//关闭进度条
			mShowDialog.dismissProgressDlg();
			switch (msg.what) {
			case GET_STATION_SUCC:
				// The result replaces the whole list, including any history and clear row.
				mListEntity = (SearchStationListEntity) msg.obj;
				mAdapter.setStationList(mListEntity.mlistEntity);
				break;
			case GET_STATION_FAIL:
				mShowDialog.showAlertDialog("主人我迷路了，暂时无法为您提供服务");
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * 查询站点线程，结果随消息交给myHandler
	 */
	private class GetStationThread extends Thread {
		/**
		 * The name is captured when the search starts, so later edits to the field do not affect
		 * this thread.
		 */
		private String mKeyWords = null;
		
		public GetStationThread(String keywords) {
			mKeyWords = keywords;
		}
		
		@Override
		public void run() {
			SearchStationListEntity entity = null;
			// Any exception from the remote call counts the same as a null result: both become
			// failure.
			try {
				entity = new RemoteUtils().getStationList(mContext, mKeyWords);
			} catch (Exception e) {
				entity = null;
			}
			// The success message is built first and replaced when entity is null, so
			// GET_STATION_SUCC never carries a null obj.
			Message msg = myHandler.obtainMessage(GET_STATION_SUCC, entity);
			if (entity == null) {
				msg = myHandler.obtainMessage(GET_STATION_FAIL);
			}
			myHandler.sendMessage(msg);
		}
	}

	//点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_right:
				//搜索站点信息
				searchStation();
				break;
			case R.id.search_station_mapbtn:
				//附近站点
				Intent intent = new Intent(mContext, StationNearMapActivity.class);
				startActivity(intent);
				break;
			case R.id.search_chance_btn:
				// Clears only the text; the results already shown stay.
				mStationEdt.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	private TextView.OnEditorActionListener mEditorAction = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchStation();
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
