/*
 * Shows one comment and its paged replies, and lets the user post a reply. The comment arrives as
 * the "huifu" intent extra and becomes the first row. myHandler is the hub. GET_HUIFU_JSON starts
 * GetHuifuListThread, whose result message hands the fetched page to the adapter and restarts
 * DownloadIconThread; SEND_HUIFU_JSON starts SendHuiFuThread, whose success appends the new reply
 * locally. The worker threads read and write the activity's shared fields (page counters,
 * mListEntity, nickname, content) and report back only by posting message codes. When the user
 * leaves after posting, the posted count goes back to the caller with result code 998.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.entity.PinglunEntity;
import com.android.entity.PinglunListEntity;
import com.android.preference.DefaultPreference;
import com.android.shenyangbus.adapter.HuifuListAdapter;
import com.android.utils.ImageLoadUtils;
import com.android.utils.RemoteUtils;
import com.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HuifuListActivity extends Activity
{
	private String TAG = "HuifuListActivity";
	
	private Context mContext = null;
	private ListView mListView = null;
	private EditText mEditText = null;
	private ImageButton mSendBtn = null;
	private HuifuListAdapter mAdapter = null;
	private List<PinglunEntity> mListEntity = null;
	/**
	 * Total reply count from the latest server page, plus one for each reply posted here; the
	 * scroll listener compares it with the adapter count minus the comment row.
	 */
	private int mTotalCount = 0;
	private int mPageCount = 0;
	/**
	 * Page number from the latest successful server reply, 0 before any reply arrives.
	 */
	private int mCurrPage = 0;
	/**
	 * One past the index of the last visible row, updated on every onScroll call.
	 */
	private int mVisibleLastIndex = 0;
	private String mID = null;
	/**
	 * The comment's cellindex plus one, sent with both the list request and the send request.
	 */
	private int mBiaoShi;
	private ShowAlertDialog mDialog = null;
	private GetHuifuListThread mGetHuiFuThread = null;
	private SendHuiFuThread mSendHuiFuThread = null;
	private DownloadIconThread mIconThread = null;
	private String mNickname = null;
	private String mContent = null;
	
	// 标题栏 返回按钮
	private TextView mTitle = null;
	private ImageButton mBack = null;
	
	private final static int GET_HUIFU_JSON 		= 0X00;
	private final static int GET_HUIFU_SUCCESS      = 0X01;
	private final static int GET_HUIFU_FAIL        	= 0X02;
	private final static int SEND_HUIFU_JSON        = 0X03;
	private final static int SEND_HUIFU_SUCCESS     = 0X04;
	private final static int SEND_HUIFU_FAIL		= 0X05;
	private final static int REFRESH_ICON			= 0X06;
	
	/**
	 * Set once a reply has been posted; together with huifuIndex it decides whether a result is
	 * returned on exit.
	 */
	private Boolean isHuifuMessage = false;
	private int huifuMessageCount = 0;
	/**
	 * -999 means the caller passed no "index" extra; in that case no result is set on exit.
	 */
	private int huifuIndex = -999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.huifu_view);
		mContext = this;
		
		// Must run before the intent is read, because it creates mListEntity and mAdapter, which
		// are used just below.
		initView();
		
		Intent intent = getIntent();
		PinglunEntity entity = (PinglunEntity)intent.getSerializableExtra("huifu");
		huifuIndex = intent.getIntExtra("index", -999);
		if (entity != null)
		{
			mID = entity.id;
			mBiaoShi = entity.cellindex + 1;
			mListEntity.add(entity);
			
			mAdapter.setListEntity(mListEntity);
			
			// Without an entity nothing is fetched and the list stays empty.
			myHandler.sendMessage(myHandler.obtainMessage(GET_HUIFU_JSON));
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mGetHuiFuThread != null && mGetHuiFuThread.isAlive())
		{
			// interrupt() is overridden in the worker threads and only sets a flag, so a request
			// already running still finishes and posts to the handler, which shows no alert once
			// the screen is finishing.
			mGetHuiFuThread.interrupt();
		}
		if (mSendHuiFuThread != null && mSendHuiFuThread.isAlive())
		{
			mSendHuiFuThread.interrupt();
		}
		if (mIconThread != null)
		{
			mIconThread.interrupt();
		}
		if (mListEntity != null)
		{
			mListEntity.clear();
		}
	}
	
	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initView()
	{
		mDialog = new ShowAlertDialog(mContext);
		mTitle = (TextView)findViewById(R.id.top_view_title);
		mTitle.setText("评论");
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setOnClickListener(mOnClickListener);
		mBack.setVisibility(View.VISIBLE);
		
		mEditText = (EditText)findViewById(R.id.huifu_send_edittext);
		mEditText.setOnEditorActionListener(mOnEditorAction);
		mSendBtn = (ImageButton)findViewById(R.id.huifu_send_button);
		mSendBtn.setOnClickListener(mOnClickListener);
		mListEntity = new ArrayList<PinglunEntity>();
		mListView = (ListView)findViewById(R.id.huifu_listview);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnScrollListener(mOnScrollListener);
		mAdapter = new HuifuListAdapter(mContext, mListEntity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				hideKeyBoard();
			}
		});
	}
	
	/**
	 * Empty text only shows an alert. Otherwise a saved nickname is used as is, or the user is
	 * asked for one first. Either way the send starts by posting SEND_HUIFU_JSON, so the handler
	 * starts the network thread.
	 */
	private void sendHuifu()
	{
		mContent = mEditText.getText().toString();
		if (mContent.equals(""))
		{
			mDialog.showAlertDialog("请您输入评论内容");
		}
		else
		{
			hideKeyBoard();
			// 获取昵称
			mNickname = DefaultPreference.loadNickname(mContext);
			if (mNickname.equals(""))
			{
				// 没有昵称
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
				mAlertDialog.setTitle("有昵称，更精彩");

				final EditText mEditTextAlert = new EditText(mContext);
				mEditTextAlert.setGravity(Gravity.CENTER);
				FrameLayout fl = new FrameLayout(mContext);
				fl.addView(mEditTextAlert, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

				mEditTextAlert.setHint("请输入昵称");
				mAlertDialog.setView(fl);

				// The dialog has only this button, so a reply is sent only after it is pressed. An
				// empty entry falls back to a default nickname, which is saved like a typed one so
				// the prompt does not appear again.
				mAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String name = mEditTextAlert.getText().toString();
						if (name.equals(""))
						{
							mNickname = "沈阳好市民";
						}
						else
						{
							mNickname = name;
						}
						DefaultPreference.saveNickname(mContext, mNickname);
						// 可以发消息了
						myHandler.sendMessage(myHandler.obtainMessage(SEND_HUIFU_JSON));
					}
				});

				mAlertDialog.show();
			}
			else
			{
				// 有昵称
				myHandler.sendMessage(myHandler.obtainMessage(SEND_HUIFU_JSON));
			}
		}
	}
	
	private void hideKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 隐藏键盘
	}
	
	/* 回复评论发送 回车键监听 */
	private TextView.OnEditorActionListener mOnEditorAction = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_SEND)
			{
				sendHuifu();
			}
			// Returning false leaves the editor's default handling of the action in place after
			// the send.
			return false;
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// 点击发送
			case R.id.huifu_send_button:
				sendHuifu();
				break;
				
			// 返回
			case R.id.top_view_left:
				// Same exit path as a hardware back press in onKeyDown: the result is set only if
				// a reply was posted and the caller gave an index.
				if(isHuifuMessage && huifuIndex != -999){
					Intent intent = new Intent(HuifuListActivity.this, ChengKeShuoActivity.class);
					intent.putExtra("index", huifuIndex);
					intent.putExtra("count", huifuMessageCount);
					setResult(998, intent);
				}
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case GET_HUIFU_JSON:
				mDialog.showProgressDlg("正在查询，请稍候......");
				mGetHuiFuThread = new GetHuifuListThread();
				mGetHuiFuThread.start();
				break;

			case GET_HUIFU_SUCCESS:
				mDialog.dismissProgressDlg();
				// By now getData has replaced mListEntity with the list of the page just fetched,
				// so only that page is passed to the adapter.
				mAdapter.addListEntity(mListEntity);
				// Any icon thread still running is flagged to stop, and a new one is started so
				// the rows just added also get their icons.
				if (mIconThread == null)
				{
					mIconThread = new DownloadIconThread();
				}
				else
				{
					mIconThread.interrupt();
					mIconThread = null;
					mIconThread = new DownloadIconThread();
				}
				mIconThread.start();
				break;

			case GET_HUIFU_FAIL:
				mDialog.dismissProgressDlg();
				// 页面已关闭时不再弹出提示框
				if (!isFinishing())
				{
					mDialog.showAlertDialog("暂时未能与服务器联系，请稍候重试");
				}
				break;

			case SEND_HUIFU_JSON:
				mDialog.showProgressDlg("正在查询，请稍候......");
				mSendHuiFuThread = new SendHuiFuThread();
				mSendHuiFuThread.start();
				break;

			case SEND_HUIFU_SUCCESS:
				mDialog.dismissProgressDlg();
				isHuifuMessage = true;
				huifuMessageCount = huifuMessageCount + 1;
				
				// The new reply is shown at once from the typed nickname and text instead of being
				// fetched again. mTotalCount grows by one so the scroll check, rows minus one
				// against the total, still matches.
				PinglunEntity entity = new PinglunEntity();
				entity.cellindex = 2;
				entity.title = mNickname;
				entity.content = mContent;
				entity.time = "刚刚";
				mAdapter.addEntity(entity);
				mTotalCount = mTotalCount + 1;
				break;

			case SEND_HUIFU_FAIL:
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("发送失败，请稍候重试");
				break;
				
			case REFRESH_ICON:
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Example: the comment plus 10 replies gives 11 rows. With the last row visible,
			// mVisibleLastIndex is 11 and the total is 25; 10 < 25, so the next page is requested.
			// At 26 rows, 25 equals the total and loading stops.
			int itemsLastIndex = mAdapter.getCount();
			// A new page loads only when scrolling stops with the last row on screen and fewer
			// replies are shown than the server total; the first row is the comment itself, not a
			// reply.
			if (itemsLastIndex >= 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& mVisibleLastIndex == itemsLastIndex && itemsLastIndex - 1 != mTotalCount)
			{
				// 滑到底部且还有未加载的回复时加载下一页
				if (itemsLastIndex - 1 < mTotalCount)
				{
					myHandler.sendMessage(myHandler.obtainMessage(GET_HUIFU_JSON));
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// This listener's own list has no header rows, so this sum is compared directly with
			// the adapter count.
			mVisibleLastIndex = firstVisibleItem + visibleItemCount;
		}
	};
	
	private class GetHuifuListThread extends Thread
	{
		private boolean mInterrupted = false;

		@Override
		public void run()
		{
			// Starts from the success message and swaps in the failure message only if getData
			// reports false.
			Message msg = myHandler.obtainMessage(GET_HUIFU_SUCCESS);
			if (!getData())
			{
				msg = myHandler.obtainMessage(GET_HUIFU_FAIL);
			}
			myHandler.sendMessage(msg);
		}

		public GetHuifuListThread()
		{
		}

		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}

		/**
		 * A null reply or any exception counts as failure and leaves the counters and mListEntity
		 * as they were.
		 */
		public Boolean getData()
		{
			Boolean ret = true;
			try
			{
				RemoteUtils mRemote = new RemoteUtils();
				// The next page is asked for, so the first fetch asks for page 1; only a reply
				// replaces the page number, so a failed page is asked for again.
				PinglunListEntity mEntity = mRemote.getHuiFuList(mContext, mCurrPage + 1, mBiaoShi, mID);
				if (mEntity != null)
				{
					mTotalCount = mEntity.total;
					mPageCount = mEntity.pagecount;
					mCurrPage = mEntity.page;
					// Written on this worker thread. The main thread reads it only after handling
					// the GET_HUIFU_SUCCESS message sent after this assignment.
					mListEntity = mEntity.mlist;
				}
				else
				{
					ret = false;
				}
			}
			catch (Exception e)
			{
				ret = false;
			}
			return ret;
		}
	}
	
	private class SendHuiFuThread extends Thread
	{
		private boolean mInterrupted = false;

		@Override
		public void run()
		{
			// The flag is checked once, before the request; if it is set while the request runs,
			// the result message is still sent.
			if (!mInterrupted)
			{
				Message msg = myHandler.obtainMessage(SEND_HUIFU_SUCCESS);
				if (!getData())
				{
					msg = myHandler.obtainMessage(SEND_HUIFU_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		public SendHuiFuThread()
		{
		}

		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}

		public Boolean getData()
		{
			Boolean ret = true;
			try
			{
				RemoteUtils mRemote = new RemoteUtils();
				// The request result decides success; an exception is treated the same as a false
				// return.
				ret = mRemote.sendHuifu(mContext, mBiaoShi, mID, mNickname, mContent);
			}
			catch (Exception e)
			{
				ret = false;
			}
			return ret;
		}
	}
	
	private class DownloadIconThread extends Thread
	{
		private boolean mInterrupted = false;
		
		public DownloadIconThread()
		{
		}
		
		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}
		
		@Override
		public void run()
		{
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext);
			
			// The count is read once, so rows added while this thread runs are not visited in this
			// pass.
			int count = mAdapter.getCount();
			for (int i = 0; i < count && !mInterrupted; i++)
			{
				PinglunEntity entity = (PinglunEntity)mAdapter.getItem(i);
				// Only rows without a stored local icon path are loaded. Each icon found triggers
				// a REFRESH_ICON, so rows appear as each icon arrives rather than all at the end.
				if(StringUtils.isBlank(entity.pic_location)){
					// The path is written from this thread onto the entity the adapter displays.
					entity.pic_location = imageUtils.loadImage(entity.pic, 0);
					// 更新adapter
					if (!StringUtils.isBlank(entity.pic_location))
					{
						Message msg = myHandler.obtainMessage(REFRESH_ICON);
						myHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Only the first press counts, not auto-repeats. It returns the same result as the title
		// bar's back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if(isHuifuMessage && huifuIndex != -999){
				Intent intent = new Intent(this, ChengKeShuoActivity.class);
				intent.putExtra("index", huifuIndex);
				intent.putExtra("count", huifuMessageCount);
				setResult(998, intent);
			}
			finish();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
