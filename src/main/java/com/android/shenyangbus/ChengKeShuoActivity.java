/*
 * Shows a paged list of posts under two tabs, news (mCurrView 0) and passenger messages (mCurrView
 * 1), fetching each page on a worker thread and applying it on the UI thread through myHandler. A
 * fetch request message starts GetNewsListThread or GetBbsListThread, which asks RemoteUtils for
 * page mCurrPage + 1 and posts either a success message carrying the page or GET_JSON_FAIL.
 * Pull-to-refresh resets the counters and starts again from page 1. Scrolling to the end asks for
 * the next page while fewer items are shown than the server's total. Switching tabs saves the
 * current tab's counters and list into a holder object, then either restores the other tab's
 * holder or loads that tab afresh. After each messages page, DownloadIconThread fills in missing
 * avatar paths and asks the adapter to redraw.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.entity.BBSArrayEntity;
import com.android.entity.NewArrayEntity;
import com.android.entity.PinglunEntity;
import com.android.entity.PinglunListEntity;
import com.android.shenyangbus.adapter.ChengKeShuoAdapter;
import com.android.utils.DropDownListView;
import com.android.utils.ImageLoadUtils;
import com.android.utils.RemoteUtils;
import com.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChengKeShuoActivity extends Activity{
	
	private static final int GET_NEWS_JSON = 0;             // 得到城事资讯数据
	private static final int GET_BBS_JSON = 1;              // 得到城客说数据
	private static final int GET_NEWS_SUCCESS = 2;          // 获取城事资讯数据成功
	private static final int GET_BBS_SUCCESS = 3;           // 获取城客说数据成功
	private static final int GET_JSON_FAIL = 4;			    // 获取数据失败
	private static final int REFRESH_ICON = 5;              // 刷新头像
	private int mCurrView = 1;                              // 当前显示的是资讯还是留言，资讯为0，留言为1
	/**
	 * Total item count reported by the last page received; loading more stops once the adapter
	 * holds this many items.
	 */
	private int mTotalCount = 0;
	/**
	 * Running sum of pagecount over every page received since the last reset; when it equals
	 * mTotalCount the loading footer is hidden.
	 */
	private int mPageCount = 0;
	/**
	 * Number of the last page received, 0 after a reset; each fetch asks for mCurrPage + 1, so a
	 * reset restarts from page 1.
	 */
	private int mCurrPage = 0;
	/**
	 * Last visible row as worked out in onListViewScroll, compared with the adapter count to
	 * detect the end of the list.
	 */
	private int mVisibleLastIndex = 0;
	private Context mContext = null;
	private TextView mTitle = null;
	private ImageButton mSendBbsBtn = null;
	private ImageButton mBackBtn = null;
	private ImageButton mBusnewsBtn = null;
	private ImageButton mBbsMessagesBtn = null;
	private RelativeLayout mFootView = null;                               // 底部加载
	private DropDownListView mListView = null;                             // 列表控件
	private ChengKeShuoAdapter mAdapter = null;
	private List<PinglunEntity> mListEntity = null;
	private GetNewsListThread mGetNewsThread = null;                       // 获取城事资讯线程
	private GetBbsListThread mGetBbsThread = null;                         // 获取城客说线程
	private DownloadIconThread mIconThread = null;                         // 下载头像线程
	private ShowAlertDialog mDialog = null;                                // 对话框
	/**
	 * True from the moment a fetch is queued until its success or failure is handled, which keeps
	 * the end-of-list check from starting a second fetch.
	 */
	private Boolean isLoading = false;
	/**
	 * Saved counters and list of the news tab while the messages tab is shown; null until the user
	 * first leaves the news tab.
	 */
	private NewArrayEntity mNewArrayEntity = null;
	/**
	 * Saved counters and list of the messages tab while the news tab is shown; null until the user
	 * first leaves the messages tab.
	 */
	private BBSArrayEntity mBBSArrayEntity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chengkeshuo_view);
		mContext = this;
		initView();
	}
	
	@Override
	protected void onPause() {
		// Umeng session tracking; the onPause and onResume calls are paired so each visit is
		// counted.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	// 初始化界面
	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		mTitle = (TextView)this.findViewById(R.id.cks_view_title);
		mTitle.setText("乘客说");
		mSendBbsBtn = (ImageButton)this.findViewById(R.id.cks_view_right);
		mSendBbsBtn.setVisibility(View.VISIBLE);
		mSendBbsBtn.setOnClickListener(mOnClickListener);
		mBackBtn = (ImageButton)this.findViewById(R.id.cks_view_left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(mOnClickListener);
		mBusnewsBtn = (ImageButton)this.findViewById(R.id.busnews_btn);
		mBbsMessagesBtn = (ImageButton)this.findViewById(R.id.bbsmessges_btn);
		mBusnewsBtn.setOnClickListener(mOnClickListener);
		mBbsMessagesBtn.setOnClickListener(mOnClickListener);
		// The messages tab starts selected to match mCurrView = 1 and the first GET_BBS_JSON sent
		// at the end of this method.
		mBbsMessagesBtn.setSelected(true);
		mListEntity = new ArrayList<PinglunEntity>();
		// The loading footer starts hidden and is shown by the success handlers only while more
		// items remain.
		mFootView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.foot_loading_view,null);
		mFootView.setVisibility(View.GONE);
		mListView = (DropDownListView)this.findViewById(R.id.chengkeshuo_listview);
		mListView.addFooterView(mFootView);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setonRefreshListener( new DropDownListView.OnRefreshListener() {            // 刷新监听函数
			@Override
			public void onRefresh() {
				System.out.println("刷新啦");
				// Resetting the counters first makes the fetch below ask for page 1 of whichever
				// tab is shown.
				initListCount();
				mAdapter.clearEntity();
				if (mCurrView == 0) {
					myHandler.sendMessage(myHandler.obtainMessage(GET_NEWS_JSON));
				} else {
					myHandler.sendMessage(myHandler.obtainMessage(GET_BBS_JSON));
				}
			}
			@Override
			public void onListViewScrollStateChanged(AbsListView view,int scrollState) {
				int itemsLastIndex = mAdapter.getCount();      // 数据集最后一项的索引
				if (itemsLastIndex < 0) {
					return;
				}
				// Loads more only when scrolling has stopped and the last visible row matches the
				// adapter count; for example, with 20 items and a total of 45, page mCurrPage + 1
				// is fetched, while 45 of 45 fetches nothing.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mVisibleLastIndex == itemsLastIndex) {    //是当前窗口可见项的最后一项的索引
					if (!isLoading && itemsLastIndex != mTotalCount && itemsLastIndex < mTotalCount ) {
						System.out.println("开始加载");
						if (mCurrView == 0) {
							myHandler.sendMessage(myHandler.obtainMessage(GET_NEWS_JSON));
						} else {
							myHandler.sendMessage(myHandler.obtainMessage(GET_BBS_JSON));
						}
					}
					
				}
			}
			@Override
			public void onListViewScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 3 and visibleItemCount 8 give 9; the idle check
				// above reads this value.
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 2;
			}
		});
		mAdapter = new ChengKeShuoAdapter(this, mListEntity);
		mListView.setAdapter(mAdapter);
		mDialog.showProgressDlg("正在查询，请稍候......");
		myHandler.sendMessage(myHandler.obtainMessage(GET_BBS_JSON));
	}
	
	// 清空列表计数
	private void initListCount() {
		// Also clears mListEntity, the list handed to the adapter; callers follow this with
		// mAdapter.clearEntity.
		mFootView.setVisibility(View.GONE);
		mCurrPage = 0;
		mTotalCount = 0;
		mPageCount = 0;
		mVisibleLastIndex = 0;
		mListEntity.clear();
	}
	
	/**
	 * 活动返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: 999 is the code the send screen is started
		// with, and 998 carries a vote update.
		switch(resultCode) {
			case 999:      // 新发布留言命令，需要刷新列表
				// A new message only changes the messages list, so nothing is reloaded while the
				// news tab is shown; otherwise the list restarts at page 1.
				if (mCurrView == 1) {
					initListCount();
					mAdapter.clearEntity();
					mListView.setSelection(0);
					mCurrView = 1;
					myHandler.sendMessage(myHandler.obtainMessage(GET_BBS_JSON));
				}
				break;
			case 998:      // 顶踩，重新显示顶踩数
				int index = data.getExtras().getInt("index");
				int count = data.getExtras().getInt("count");
				// An index of -999 means there is no row to update; otherwise the adapter updates
				// the count on the row at that index.
				if (index != -999) {
					mAdapter.refreshEntity(index, count);
				}
				break;
		}
	}
	
	/**
	 * Adds a fetched page, which comes in msg.obj, to the list on the UI thread. A page that
	 * arrives after the user switched to the other tab is dropped (false); a restored tab sends
	 * no page.
	 */
	private boolean addPage(Object obj, int view) {
		if (obj != null) {
			if (mCurrView != view) {
				return false;
			}
			PinglunListEntity page = (PinglunListEntity)obj;
			mTotalCount = page.total;
			// pagecount is added, not assigned, so after two pages of 20 mPageCount is 40; with a
			// total of 40 the footer is then hidden.
			mPageCount = page.pagecount + mPageCount;
			mCurrPage = page.page;
			mListEntity.addAll(page.mlist);
		}
		return true;
	}

	// 消息处理器
	private Handler myHandler = new Handler() {
		// Runs on the main thread, because the no-argument Handler binds to the looper of the
		// thread that creates the activity; workers therefore hand every list and counter change
		// to this method.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case GET_NEWS_JSON:                    // 获取城事资讯
					// isLoading is set on the UI thread before the worker starts, so the scroll
					// listener cannot queue a second fetch for the same page. Success and failure
					// both clear it, except a page dropped because its tab is no longer shown.
					isLoading = true;
					// interrupt only sets the other worker's flag, and addPage drops any page that
					// worker still posts for the other tab.
					if (mGetBbsThread != null && mGetBbsThread.isAlive()) {
						mGetBbsThread.interrupt();
					}
					mGetNewsThread = new GetNewsListThread();
					mGetNewsThread.start();
					break;
				case GET_BBS_JSON:                     // 获取城客说
					isLoading = true;
					if (mGetNewsThread != null && mGetNewsThread.isAlive()) {
						mGetNewsThread.interrupt();
					}
					mGetBbsThread = new GetBbsListThread();
					mGetBbsThread.start();
					break;
				case GET_NEWS_SUCCESS:                       // 获取城事资讯成功
					// A null obj comes from a tab restore; addPage keeps the restored counters,
					// and the rest of this case refreshes the adapter with the restored list.
					if (!addPage(msg.obj, 0)) {
						break;
					}
					mListView.onRefreshComplete();
					mDialog.dismissProgressDlg();
					isLoading = false;
					if (mPageCount == mTotalCount) {
						mFootView.setVisibility(View.GONE);
					} else {
						mFootView.setVisibility(View.VISIBLE);
					}
					mAdapter.setListEntity(mListEntity);
					break;
				case GET_BBS_SUCCESS:                        // 获取城客说成功
					if (!addPage(msg.obj, 1)) {
						break;
					}
					mListView.onRefreshComplete();
					mDialog.dismissProgressDlg();
					isLoading = false;
					if (mPageCount == mTotalCount) {
						mFootView.setVisibility(View.GONE);
					} else {
						mFootView.setVisibility(View.VISIBLE);
					}
					mAdapter.setListEntity(mListEntity);
					// A new icon thread starts after every messages page so it works over a fresh
					// copy of the adapter list; the old one is only flagged to stop after its
					// current item.
					if (mIconThread == null) {
						mIconThread = new DownloadIconThread();
					} else {
						mIconThread.interrupt();
						mIconThread = null;
						mIconThread = new DownloadIconThread();
					}
					mIconThread.start();
					break;
				// The counters are left unchanged, so the next refresh or scroll asks for the same
				// page again.
				case GET_JSON_FAIL:
					mListView.onRefreshComplete();
					isLoading = false;
					mDialog.dismissProgressDlg();
					mDialog.showAlertDialog("暂时未能与服务器联系，请稍候重试");
					break;
				case REFRESH_ICON:
					// Redraws rows whose pic_location the icon thread has just filled in.
					mAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	
	// 获取留言列表线程
	private class GetBbsListThread extends Thread {
		private boolean mInterrupted = false;
		public GetBbsListThread() {
			super();
		}
		
		public void run() {
			// The flag is checked once here, so an interrupt after this point does not stop the
			// fetch.
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(GET_BBS_SUCCESS);
				if (!getData(msg)) {
					msg = myHandler.obtainMessage(GET_JSON_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}
		
		/**
		 * This only sets a flag, and run checks it once before fetching. A thread already inside
		 * getData still posts its success or failure; the handler drops a page of a tab no longer
		 * shown.
		 */
		public void interrupt() {
			mInterrupted = true;
		}
		
		/**
		 * Returns false when the request throws or returns null; run then posts GET_JSON_FAIL
		 * instead of the success message.
		 */
		public Boolean getData(Message msg) {
			Boolean ret = true;
			try {
				RemoteUtils mRemote = new RemoteUtils();
				// The next page is asked for. The page number, counters and list change only when
				// the success message is handled on the UI thread, so a failed request leaves them
				// as they were and the next try asks for the same page.
				PinglunListEntity mEntity = mRemote.getBbsList(mContext, mCurrPage + 1);
				if (mEntity != null) {
					msg.obj = mEntity;
				} else {
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}
			return ret;
		}
	}
	
	// 获取城事资讯线程
	private class GetNewsListThread extends Thread {
		private boolean mInterrupted = false;
		public GetNewsListThread() {
			super();
		}
		
		public void run() {
			if (!mInterrupted) {
				Message msg = myHandler.obtainMessage(GET_NEWS_SUCCESS);
				if (!getData(msg)) {
					msg = myHandler.obtainMessage(GET_JSON_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}
		
		public void interrupt() {
			mInterrupted = true;
		}
		
		public Boolean getData(Message msg) {
			Boolean ret = true;
			try {
				RemoteUtils mRemote = new RemoteUtils();
				// Works like GetBbsListThread.getData but asks for the news page; mCurrPage is
				// read on this worker thread, while the UI thread makes all updates to it.
				PinglunListEntity mEntity = mRemote.getNewsList(mContext, mCurrPage + 1);
				if (mEntity != null) {
					msg.obj = mEntity;
				} else {
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}
			return ret;
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.cks_view_left:           // 点击头部左按钮事件，此处为返回
					finish();
					break;
				case R.id.cks_view_right:          // 点击头部右按钮，为跳转到发布城客说
					Intent intent = new Intent();
		            intent.setClass(mContext, SendBbsActivity.class);
		            // Request code 999 matches the resultCode that onActivityResult treats as a
		            // new message.
		            ChengKeShuoActivity.this.startActivityForResult(intent, 999);
					break;
				case R.id.busnews_btn:             // 点击公交资讯按钮
					mBusnewsBtn.setSelected(true);
					mBbsMessagesBtn.setSelected(false);
					// Sending is offered only on the messages tab.
					mSendBbsBtn.setVisibility(View.GONE);
					// Tapping the tab already shown changes nothing beyond the button states.
					if (mCurrView == 0) {
						break;
					}
					mCurrView = 0;
					if (mBBSArrayEntity == null) {
						mBBSArrayEntity = new BBSArrayEntity();
					}
					// The messages tab's counters and list are stored before the shown list is
					// replaced, so returning to that tab can restore them without a fetch.
					mBBSArrayEntity.mCurrPage = mCurrPage;
					mBBSArrayEntity.mPageCount = mPageCount;
					mBBSArrayEntity.mTotalCount = mTotalCount;
					mBBSArrayEntity.clearList();
					mBBSArrayEntity.setListe(mListEntity);
					// A null holder means the news tab has never been shown: the counters reset,
					// the old icon thread is flagged to stop, and page 1 is fetched under the
					// progress dialog.
					if (mNewArrayEntity == null) {
						initListCount();
						mAdapter.clearEntity();
						mListView.setSelection(0);
						if (mIconThread != null) {
							mIconThread.interrupt();
							mIconThread = null;
						}
						mDialog.showProgressDlg("正在查询，请稍候......");
						myHandler.sendMessage(myHandler.obtainMessage(GET_NEWS_JSON));
					} else {
						mCurrPage = mNewArrayEntity.mCurrPage;
						mTotalCount = mNewArrayEntity.mTotalCount;
						mPageCount = mNewArrayEntity.mPageCount;
						mListEntity.clear();
						mListEntity.addAll(mNewArrayEntity.mListEntity);
						mListView.setSelection(0);
						// The success message has no obj, so addPage leaves the restored counters
						// as they are and the handler just redraws the list and sets the footer.
						myHandler.sendMessage(myHandler.obtainMessage(GET_NEWS_SUCCESS));
					}
					break;
				case R.id.bbsmessges_btn:           // 点击城客说按钮
					mBusnewsBtn.setSelected(false);
					mBbsMessagesBtn.setSelected(true);
					mSendBbsBtn.setVisibility(View.VISIBLE);
					if (mCurrView == 1) {
						break;
					}
					mCurrView = 1;
					if (mNewArrayEntity == null) {
						mNewArrayEntity = new NewArrayEntity();
					}
					mNewArrayEntity.mCurrPage = mCurrPage;
					mNewArrayEntity.mPageCount = mPageCount;
					mNewArrayEntity.mTotalCount = mTotalCount;
					mNewArrayEntity.clearList();
					mNewArrayEntity.setListe(mListEntity);
					if (mBBSArrayEntity == null) {
						initListCount();
						mAdapter.clearEntity();
						mListView.setSelection(0);
						if (mIconThread != null) {
							mIconThread.interrupt();
							mIconThread = null;
						}
						mDialog.showProgressDlg("正在查询，请稍候......");
						myHandler.sendMessage(myHandler.obtainMessage(GET_BBS_JSON));
					} else {
						mCurrPage = mBBSArrayEntity.mCurrPage;
						mTotalCount = mBBSArrayEntity.mTotalCount;
						mPageCount = mBBSArrayEntity.mPageCount;
						mListEntity.clear();
						mListEntity.addAll(mBBSArrayEntity.getList());
						mListView.setSelection(0);
						// Restoring the messages tab this way also restarts the icon thread
						// through GET_BBS_SUCCESS.
						myHandler.sendMessage(myHandler.obtainMessage(GET_BBS_SUCCESS));
					}
					break;
			}
		}
	};
	
	// 下载头像线程
	private class DownloadIconThread extends Thread {
		private boolean mInterrupted = false;
		// 在界面线程上取的列表副本，刷新清空列表时不受影响
		private List<PinglunEntity> mItems = new ArrayList<PinglunEntity>(mAdapter.getList());
		public DownloadIconThread() {
			super();
		}
		
		public void interrupt() {
			mInterrupted = true;
		}
		
		public void run() {
			ImageLoadUtils imageUtils = new ImageLoadUtils(mContext);
			// The thread works over the copy made when it was created, so items added later are
			// covered by the next restart, and a refresh that clears the shown list does not
			// take items from under it.
			int count = mItems.size();
			for (int i = 0; i < count; i++) {
				if (mInterrupted) {
					break;
				}
				PinglunEntity entity = mItems.get(i);
				// Only rows without a cached picture path are loaded; the path is written into the
				// PinglunEntity itself, because the copied list holds the same entity objects as
				// the adapter.
				if (StringUtils.isBlank(entity.pic_location)) {
					entity.pic_location = imageUtils.loadImage(entity.pic, 0);
					if (!StringUtils.isBlank(entity.pic_location)) {
						// One redraw message is posted per icon that loaded, and none when
						// loadImage returns a blank path.
						Message msg = myHandler.obtainMessage(REFRESH_ICON);
						myHandler.sendMessage(msg);
					}
				}
			}
		}
	}
}
