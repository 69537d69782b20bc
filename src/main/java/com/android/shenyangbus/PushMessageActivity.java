/*
 * Shows a post and its replies page by page, and lets the user add a reply. Network work runs on
 * short-lived threads that report through myHandler with message codes. The handler then shows
 * dialogs and updates the adapter on the main thread. onCreate reads the post id from the "push"
 * extra and posts GET_HUIFU_JSON. Each successful fetch gives the fetched page to the adapter and
 * restarts the avatar download thread. Scrolling to the bottom asks for the next page while fewer
 * replies are shown than the server total. Sending first asks for a nickname if none is saved,
 * then posts the reply and appends it locally without fetching again.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.entity.PinglunEntity;
import com.android.entity.PushMessageEntity;
import com.android.preference.DefaultPreference;
import com.android.shenyangbus.adapter.HuifuListAdapter;
import com.android.utils.ImageLoadUtils;
import com.android.utils.RemoteUtils;
import com.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 类    名：PushMessageActivity
 * 功能说明：我的消息列表页面
 */
public class PushMessageActivity extends Activity {
	private String TAG = "PushMessageActivity";
	
	//常量
	private static final int GET_HUIFU_JSON    = 0;
	/**
	 * These are message codes for myHandler. Fetch and send each have a start code posted from the
	 * UI, plus success and failure codes posted by their worker threads.
	 */
	private static final int GET_HUIFU_SUCCESS = 1;
	private static final int GET_HUIFU_FAIL    = 2;
	private static final int SEND_HUIFU_JSON    = 3;
	private static final int SEND_HUIFU_SUCCESS = 4;
	private static final int SEND_HUIFU_FAIL    = 5;
	
	/**
	 * Posted by DownloadIconThread each time an avatar is fetched, so the list redraws with it.
	 */
	private static final int REFRESH_ICON = 6;
	
	private Context        mContext    = null;
	private ListView       mListView   = null;
	private EditText       mEditText   = null;
	private ImageButton    mSendBtn    = null;
	
	private HuifuListAdapter       mAdapter    = null;
	
	//数据元素
	private List<PinglunEntity> mListEntity = null;
	/**
	 * The reply total reported by the server. SEND_HUIFU_SUCCESS adds one locally, so the paging
	 * check stays in step with the appended row.
	 */
	private int mTotalCount = 0;
	private int mPageCount = 0;
	/**
	 * The last page loaded; it is 0 before the first fetch, so the first request asks for page 1.
	 */
	private int mCurrPage = 0;
	/**
	 * Position just past the last visible row, kept by onScroll and compared with the adapter
	 * count when scrolling stops.
	 */
	private int mVisibleLastIndex = 0;
	
	//评论使用元素
	private String mID = null;
	/**
	 * Sent along with mID in every fetch and send request.
	 */
	private int    mBiaoShi = 2;
	
	//对话框
	private ShowAlertDialog mDialog = null;
	
	//线程
	private GetHuifuListThread   mGetHuiFuThread   = null;
	private SendHuiFuThread mSendHuiFuThread = null;
	private DownloadIconThread mIconThread = null;
	
	private String mNickname = null;
	private String mContent = null;
	private TextView mTitle = null;
	private ImageButton mBack = null;
	private Boolean isHuifuMessage = false;
	private int huifuMessageCount = 0;
	private int huifuIndex = -999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.pushmessage_view);
		mContext = this;
		
		initView();
		
		// The post id is set before GET_HUIFU_JSON is handled, because the fetch thread sends it
		// with the request.
		mID = getIntent().getStringExtra("push");
		myHandler.sendMessage(myHandler.obtainMessage(GET_HUIFU_JSON));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These thread classes override interrupt to set their own flag only; DownloadIconThread
		// checks it before each row, and SendHuiFuThread checks it once before sending.
		if(mGetHuiFuThread != null && mGetHuiFuThread.isAlive())
			mGetHuiFuThread.interrupt();
		
		if(mSendHuiFuThread != null && mSendHuiFuThread.isAlive())
			mSendHuiFuThread.interrupt();
		
		if(mIconThread != null)
			mIconThread.interrupt();
		
		if(mListEntity != null)
			mListEntity.clear();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initView(){
		mDialog = new ShowAlertDialog(mContext);
		
		mTitle = (TextView)findViewById(R.id.top_view_title);
		mTitle.setText("评论");
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setOnClickListener(mOnClickListener);
		mBack.setVisibility(View.VISIBLE);
		mEditText = (EditText)findViewById(R.id.push_send_edittext); 
		mEditText.setOnEditorActionListener(mOnEditorAction);
		mSendBtn = (ImageButton)findViewById(R.id.push_send_button);
		mSendBtn.setOnClickListener(mOnClickListener);
		
		// The list starts empty and is given to the adapter; each fetch later replaces this field
		// with a new list holding just that page.
		mListEntity = new ArrayList<PinglunEntity>();
		mListView   = (ListView)findViewById(R.id.push_listview); 
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnScrollListener(mOnScrollListener);
		
		mAdapter = new HuifuListAdapter(mContext,mListEntity);
		mListView.setAdapter(mAdapter);
		// Tapping a row only hides the keyboard.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hideKeyBoard();
				
			}
		});
	}
	
	/**
	 * 发送回复消息
	 */
	private void sendHuifu(){
		// An empty reply shows a prompt and sends nothing; the text is not trimmed, so spaces
		// alone are sent.
		mContent = mEditText.getText().toString();
		if(mContent.equals("")){
			mDialog.showAlertDialog("请您输入评论内容");
		}else{
			hideKeyBoard();
			mNickname = DefaultPreference.loadNickname(mContext);
			// With no saved nickname, a dialog asks for one first; the send is posted only from
			// its OK button, so dismissing the dialog sends nothing.
			if(mNickname.equals("")){
				final AlertDialog.Builder mAlertDialog=new AlertDialog.Builder(mContext);
				mAlertDialog.setTitle("有昵称，更精彩");
				final EditText mEditTextAlert=new EditText(mContext);
				mEditTextAlert.setGravity(Gravity.CENTER);
				FrameLayout fl=new FrameLayout(mContext);
				fl.addView(mEditTextAlert,new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				mEditTextAlert.setHint("请输入昵称");
				//给对话框添加view控件
				mAlertDialog.setView(fl);
				//添加对话框的各种属性
				mAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						String name = mEditTextAlert.getText().toString();
						// An empty entry falls back to a default nickname, which is saved so this
						// dialog is skipped next time.
						if(name.equals("")){
							mNickname = "沈阳好市民";
						}else{
							mNickname = name;
						}
						DefaultPreference.saveNickname(mContext, mNickname);
						myHandler.sendMessage(myHandler.obtainMessage(SEND_HUIFU_JSON));
					}
				});
				
				mAlertDialog.show();
			}else{
				myHandler.sendMessage(myHandler.obtainMessage(SEND_HUIFU_JSON));
			}
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0); 
	}
	
	/**
	 * 按钮点击事件触发
	 */
	private android.view.View.OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.top_view_left:
				finish();
				break;
			case R.id.push_send_button:
				sendHuifu();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * ListView滚动监听
	 */
	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			
			int itemsLastIndex = mAdapter.getCount();//数据集条目数  
              
	        // More is loaded only when scrolling stops with the last row visible and the adapter
	        // holds fewer replies than the server total; the first row is the post, not a reply.
	        // For example, 20 rows (19 replies) shown out of a total of 35 asks for the next page;
	        // 36 rows asks for nothing.
	        if(itemsLastIndex >= 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE)  
	        {  
	            // This holds only when the last adapter row is on screen.
	            if(mVisibleLastIndex == itemsLastIndex)  
	            {  
	            	if(itemsLastIndex - 1 != mTotalCount){
	            		if(itemsLastIndex - 1 < mTotalCount){
	                		myHandler.sendMessage(myHandler.obtainMessage(GET_HUIFU_JSON));
	            		}
	            	}
                    
	            }  
	        } 
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// For example, a first visible row of 12 with 8 rows visible gives 20, which matches a
			// 20-row adapter when its last row shows.
			mVisibleLastIndex = firstVisibleItem + visibleItemCount;  
		}
	};
	
	private Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case GET_HUIFU_JSON:
				mDialog.showProgressDlg("正在查询，请稍候......");
				mGetHuiFuThread = new GetHuifuListThread();
				mGetHuiFuThread.start();
				break;
			case GET_HUIFU_SUCCESS:
				mDialog.dismissProgressDlg();
				// The page just fetched is passed to the adapter, because mListEntity holds only
				// that page.
				mAdapter.addListEntity(mListEntity);
				
				// Any running icon thread is flagged to stop, and a new one walks every adapter
				// row, so rows from all pages get their avatars.
				if(mIconThread == null){
					mIconThread = new DownloadIconThread();
				}else{
					mIconThread.interrupt();
					mIconThread = null;
					mIconThread = new DownloadIconThread();
				}
				
				mIconThread.start();
				
				break;
			case GET_HUIFU_FAIL:
				mDialog.dismissProgressDlg();
				// 页面已关闭时不再弹出提示框
				if(!isFinishing())
					mDialog.showAlertDialog("暂时未能与服务器联系，请稍候重试");
				break;
			case SEND_HUIFU_JSON:
				mDialog.showProgressDlg("正在查询，请稍候......");
				mSendHuiFuThread = new SendHuiFuThread();
				mSendHuiFuThread.start();
				break;
			case SEND_HUIFU_SUCCESS:
				mDialog.dismissProgressDlg();
				// The sent reply is added to the adapter locally with a fixed time text, without
				// fetching the list again.
				isHuifuMessage = true;
				huifuMessageCount = huifuMessageCount+1;
				PinglunEntity entity = new PinglunEntity();
				entity.cellindex = 2;
				entity.title = mNickname;
				entity.content = mContent;
				entity.time = "刚刚";
				mAdapter.addEntity(entity);
				mTotalCount = mTotalCount+1;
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
	
	/**
	 * 按下键盘上发送键触发，可替代发送按钮
	 */
	private OnEditorActionListener mOnEditorAction = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEND){
				sendHuifu();
			}
			
			// Returning false leaves the editor's default handling of the action in place.
			return false;
		}
	};
	
	/**
	 * 获取评论回复数据线程
	 */
	private class GetHuifuListThread extends Thread
	{
		private boolean mInterrupted = false;
		
		public GetHuifuListThread(){
			
		}
		
		@Override
		public void interrupt() {
			mInterrupted = true;
		}
		
		@Override
		public void run() {
			// Success is assumed and replaced by failure when getData returns false, so exactly
			// one result message is posted.
			Message msg = myHandler.obtainMessage(GET_HUIFU_SUCCESS);
			
			if(!getData())
				msg = myHandler.obtainMessage(GET_HUIFU_FAIL);
			
			myHandler.sendMessage(msg);
		}
		
		public Boolean getData(){
			Boolean ret = true;
			
			try{
				RemoteUtils mRemote = new RemoteUtils();
				// The next page is asked for; on success the page number is replaced by the page
				// the server reports, and on failure it stays, so the next try asks for the same
				// page.
				int page = mCurrPage + 1;
				PushMessageEntity mEntity = mRemote.getPushMessage(mContext,page, mBiaoShi, mID);
				if(mEntity != null){
					List<PinglunEntity> list = new ArrayList<PinglunEntity>();
					// Only page 1 puts the post itself at the head of the list, ahead of its
					// replies.
					if(page == 1){
						list.add(mEntity.bbsEntity);
					}
					mTotalCount = mEntity.total;
					mPageCount  = mEntity.pagecount;
					mCurrPage   = mEntity.page;
					
					list.addAll(mEntity.mlist);
					// The field is replaced on this worker thread and read by the handler on the
					// main thread after GET_HUIFU_SUCCESS.
					mListEntity = list;
				}else{
					ret = false;
				}
			}catch(Exception e){
				ret = false;
			}
			return ret;
		}
	}
	
	/**
	 * 发送评论回复数据线程
	 */
	private class SendHuiFuThread extends Thread
	{
		private boolean mInterrupted = false;
		
		public SendHuiFuThread(){
			
		}
		
		@Override
		public void interrupt() {
			mInterrupted = true;
		}
		
		@Override
		public void run() {
			// A send flagged before it starts posts no result message.
			if(!mInterrupted){
				Message msg = myHandler.obtainMessage(SEND_HUIFU_SUCCESS);
				
				if(!getData())
					msg = myHandler.obtainMessage(SEND_HUIFU_FAIL);
				
				myHandler.sendMessage(msg);
			}
		}
		
		public Boolean getData(){
			Boolean ret = true;
			
			try{
				RemoteUtils mRemote = new RemoteUtils();
				ret = mRemote.sendHuifu(mContext,mBiaoShi, mID,mNickname,mContent);
			}catch(Exception e){
				ret = false;
			}
			return ret;
		}
	}
	
	/**
	 * Walks the adapter rows on a worker thread and fetches each missing avatar, posting
	 * REFRESH_ICON after each one so the list redraws.
	 */
	private class DownloadIconThread extends Thread
	{
		private boolean mInterrupted = false;
		
		public DownloadIconThread(){
			
		}
		
		@Override
		public void interrupt() {
			mInterrupted = true;
		}
		
		@Override
		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext);
			Message rmsg = null;
				
			// The count is read once, so rows added while the thread runs are left to the next
			// thread.
			int count = mAdapter.getCount();
				
			for(int i=0;i<count;i++){
				if(mInterrupted)
					break;
				PinglunEntity entity = (PinglunEntity)mAdapter.getItem(i);
				// Rows that already have pic_location are skipped, so a restarted thread fetches
				// only what is still missing. A load that returns blank leaves the row for the
				// next thread to try again.
				if(StringUtils.isBlank(entity.pic_location)){
					entity.pic_location = imageUtils.loadImage(entity.pic, 0);
					if(!StringUtils.isBlank(entity.pic_location)){
						rmsg = myHandler.obtainMessage(REFRESH_ICON);
						myHandler.sendMessage(rmsg);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A first back press finishes the activity; back with repeats, and every other key, goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
}
