/*
 * Shows a paged news list with two feeds, bus news and local news, chosen by a banner on the list,
 * with pull-to-refresh and loading of the next page when scrolling stops at the end. Each fetch
 * runs on a fresh worker thread that stores its result in its own field and posts a message
 * carrying itself to myHandler. The handler runs on the main thread and merges a page only if the
 * sender is still the current thread field. initListCount nulls those fields, so pages from
 * fetches started before a refresh or feed switch are dropped. The first load fetches the home
 * page and weather, and only when the network is reachable. The footer view is added back only
 * while more pages are expected.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.entity.LocNewsEntity;
import com.android.entity.LocNewsListEntity;
import com.android.entity.PinglunEntity;
import com.android.entity.PinglunListEntity;
import com.android.entity.SYbusEntity;
import com.android.entity.WeatherEntity;
import com.android.shenyangbus.adapter.NewsAdapter;
import com.android.utils.CheckConnect;
import com.android.utils.NewsListView;
import com.android.utils.RemoteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity
{
	// handler标志位
	private static final int GET_SYBUS = 0;
	private static final int GET_SYBUS_SUCCESS = 1;    
	private static final int GET_LOCNEWS_JSON = 2;
	private static final int GET_LOCNEWS_SUCCESS = 3;
	private static final int GET_BUSNEWS_JSON = 4;
	private static final int GET_BUSNEWS_SUCCESS = 5;
	private static final int GET_LOCNEWS_INFO_JSON = 6;
	private static final int GET_LOCNEWS_INFO_SUCCESS = 7;
	private static final int GET_JSON_FAIL = 8;
	/**
	 * View tags share the values 0 and 1 with the message codes, but they are only compared
	 * against viewTag, never sent as messages.
	 */
	private static final int VIEW_BUSNEWS = 0;
	private static final int VIEW_LOCNEWS = 1;
	private int viewTag = VIEW_BUSNEWS;
	/**
	 * Paging state kept on the UI thread (the worker threads hand their pages to myHandler);
	 * initListCount resets it before each refresh or feed switch.
	 */
	private int mTotalCount = 0,mPageCount = 0,mCurrPage = 0,mVisibleLastIndex = 0;
	/**
	 * Set true when a fetch is dispatched and false on success or failure, so a scroll that stops
	 * at the end while a fetch is running starts no second one.
	 */
	private Boolean isLoading = false;
	private Context mContext = null;
	private TextView mTitle = null;
	private ImageView mRightButton = null;
	private RelativeLayout mFootView = null;
	private NewsListView mListView = null;
	private NewsAdapter mAdapter = null;
	private List<PinglunEntity> mListEntity = null;
	/**
	 * Written by GetSYBusThread on its worker thread and read by myHandler after that thread's
	 * message arrives.
	 */
	private WeatherEntity mWeatherEntity = null; 
	private LocNewsEntity mLocNewsInfoEntity= null;
	private GetSYBusThread mGetSYBusThread = null;
	private GetLocNewsThread mGetLocNewsThread = null;
	private GetNewsListThread mGetNewsListThread = null;
	private ShowAlertDialog mDialog = null;
	/**
	 * Cursor for the local feed: an empty string asks for the first page, and each success stores
	 * the server's next cursor here for the following request.
	 */
	private String nextPage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_view);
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
	
	
	private void initView()
	{
		mDialog = new ShowAlertDialog(mContext);
		mTitle = (TextView)findViewById(R.id.news_view_title);
		mTitle.setText("咱沈阳");
		mRightButton = (ImageButton)findViewById(R.id.news_view_right);
		mRightButton.setOnClickListener(mOnClickListener);
		mRightButton.setVisibility(View.VISIBLE);
		mListEntity = new ArrayList<PinglunEntity>();
		// Inflated with no parent; it is removed while a fetch runs and added back when more data
		// may follow.
		mFootView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.foot_loading_view, null); 
		mListView = (NewsListView)findViewById(R.id.news_listview);
		// Attached before setAdapter below; later code only removes and re-adds it.
		mListView.addFooterView(mFootView);
		mListView.setVerticalScrollBarEnabled(false);
		mListView
				.setonRefreshListener(new NewsListView.OnRefreshListener() {
					@Override
					public void onRefresh()
					{
						// A refresh clears the list and counters for the current feed and
						// refetches its first page.
						mListView.setHeaderImage();
						initListCount();
						if (viewTag == VIEW_BUSNEWS)
						{
							myHandler.sendMessage(myHandler.obtainMessage(GET_BUSNEWS_JSON));
						} else {
							// Without this reset the local feed would resume from the last cursor
							// instead of the first page.
							nextPage = "";
							myHandler.sendMessage(myHandler.obtainMessage(GET_LOCNEWS_JSON));
						}
					}					
					public void onListViewScrollStateChanged(AbsListView view, int scrollState)
					{
				    	int itemsLastIndex = mAdapter.getCount();
				    	if ( itemsLastIndex >= 0)
				    	{
							if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) && (mVisibleLastIndex == itemsLastIndex))
							{
								if (!isLoading)
								{
									if (viewTag == VIEW_LOCNEWS)
									{
										// 加载本地新闻
										myHandler.sendMessage(myHandler.obtainMessage(GET_LOCNEWS_JSON));
									}else {
										// 加载资讯
										int listSize = mListEntity.size();
										// Bus news pages only while fewer items are held than the
										// server's total, e.g. 20 of 35 fetches again and 35 of 35
										// does not; the local feed has no total, so it always asks
										// for the next cursor.
										if ((listSize != mTotalCount) && (listSize < mTotalCount)) 
										{
											myHandler.sendMessage(myHandler.obtainMessage(GET_BUSNEWS_JSON));
										}
									}
								}
							}
				    	}
					}					
					public void onListViewScroll(AbsListView view,int firstVisibleItem,
							int visibleItemCount, int totalItemCount)
					{
				    	// Subtracts 2 from the position past the last visible row; for example,
				    	// first visible 10 with 6 rows visible gives 14, which matches an adapter
				    	// holding 14 items and so counts as the end.
				    	mVisibleLastIndex = firstVisibleItem + visibleItemCount - 2;
					}
				});
		mListView.setonClickListener(new  NewsListView.OnClickListener()
		{
			@Override
			public void onBannerClick(int flag)
			{
				// Any flag other than VIEW_BUSNEWS takes the local news branch here and in the
				// refresh and scroll callbacks.
				viewTag = flag;
				initListCount();
				// The progress dialog is dismissed by the success and failure cases of myHandler.
				mDialog.showProgressDlg("正在加载中,请稍后...");
				if (viewTag == VIEW_BUSNEWS)
				{
					myHandler.sendMessage(myHandler.obtainMessage(GET_BUSNEWS_JSON));
				} else {
					nextPage = "";
					myHandler.sendMessage(myHandler.obtainMessage(GET_LOCNEWS_JSON));
				}
			}
		});
		mAdapter = new NewsAdapter(this,mListEntity);
		mListView.setAdapter(mAdapter);
		
		// 加载数据
		CheckConnect checkConnect = new CheckConnect(mContext);
		Boolean ret = checkConnect.checkConnectivity();
		// With no network, no fetch is started and the list stays empty until a refresh or banner
		// click.
		if (ret)
		{
			// 加载资讯
			mDialog.showProgressDlg("正在加载中,请稍后...");
			myHandler.sendMessage(myHandler.obtainMessage(GET_SYBUS));
		} else {
			mListView.removeFooterView(mFootView);
		}
	}
	/**
	 * Resets paging for a new first page; must run before the fetch for the new feed is
	 * dispatched, and the adapter keeps showing the cleared list until the next setListEntity.
	 */
	private void initListCount()
	{
		mCurrPage = 0;
		mTotalCount = 0;
		mPageCount = 0;
		mVisibleLastIndex = 0;
		mListEntity.clear();
		// 仍在加载的旧线程不再是当前线程，其结果到达时被丢弃
		mGetSYBusThread = null;
		mGetLocNewsThread = null;
		mGetNewsListThread = null;
	}
	
	// handler监听标志位
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The handler is created in a field initializer on the main thread, so every case here
			// runs on the UI thread and may touch views and the list.
			switch (msg.what)
			{
			case GET_BUSNEWS_JSON:
				isLoading = true;
				// Removing the footer now keeps the add on success from attaching it twice.
				mListView.removeFooterView(mFootView);
				if (mGetNewsListThread == null)
				{
					// A Java Thread can be started only once, so every fetch gets a new instance.
					mGetNewsListThread = new GetNewsListThread();
				} else {
					// interrupt only sets a flag that run checks before fetching; a thread
					// already past that check still posts its page, which is dropped as stale.
					mGetNewsListThread.interrupt();
					mGetNewsListThread = null;
					mGetNewsListThread = new GetNewsListThread();
				}
				mGetNewsListThread.start();
				break;
			case GET_BUSNEWS_SUCCESS:
				// 刷新或切换后旧线程的页不再并入列表
				if (msg.obj != mGetNewsListThread)
				{
					break;
				}
				isLoading = false;
				mDialog.dismissProgressDlg();
				mListView.onRefreshComplete();
				PinglunListEntity busNews = mGetNewsListThread.mEntity;
				// mPageCount sums pagecount across pages and is checked against total; e.g. total
				// 25 with pages of 10, 10 and 5 gives 10, 20, 25, and the footer is dropped on the
				// third page.
				mTotalCount = busNews.total;
				mPageCount = busNews.pagecount + mPageCount;
				mCurrPage = busNews.page;
				mListEntity.addAll(busNews.mlist);
				if (mPageCount == mTotalCount)
				{
					mListView.removeFooterView(mFootView);
				} else {	
					mListView.addFooterView(mFootView);
				}
				// Hands the adapter the same list so it redraws with the appended items.
				mAdapter.setListEntity(mListEntity);
				break;
			case GET_LOCNEWS_JSON:
				isLoading = true;
				mListView.removeFooterView(mFootView);
				if (mGetLocNewsThread == null)
				{
					mGetLocNewsThread = new GetLocNewsThread();
				} else {
					mGetLocNewsThread.interrupt();
					mGetLocNewsThread = null;
					mGetLocNewsThread = new GetLocNewsThread();
				}
				mGetLocNewsThread.start();
				break;
			case GET_LOCNEWS_SUCCESS:
				// 刷新或切换后旧线程的页不再并入列表
				if (msg.obj != mGetLocNewsThread)
				{
					break;
				}
				isLoading = false;
				mDialog.dismissProgressDlg();
				mListView.onRefreshComplete();
				// The local feed has no total, so the footer is always re-added and paging ends
				// only when the user stops scrolling.
				mListEntity.addAll(mGetLocNewsThread.mEntity.mlist);
				nextPage = mGetLocNewsThread.mEntity.nextPage;
				mListView.addFooterView(mFootView);
				mAdapter.setListEntity(mListEntity);
				break;
			// Failure messages carry no thread, so they are handled whichever fetch sent them.
			case GET_JSON_FAIL:
				isLoading = false;
				mDialog.dismissProgressDlg();
				mListView.onRefreshComplete();
				mDialog.showAlertDialog("暂时未能与服务器联系，请稍候重试");
				break;
			case GET_SYBUS:
				isLoading = true;
				// Unlike the other fetches, the previous home fetch is only flagged when it is
				// still running.
				if (mGetSYBusThread !=null && mGetSYBusThread.isAlive())
				{
					mGetSYBusThread.interrupt();
					mGetSYBusThread = null;
				}
				mListView.removeFooterView(mFootView);
				mGetSYBusThread = new GetSYBusThread();
				mGetSYBusThread.start();
				break;
			case GET_SYBUS_SUCCESS:
				// Loading state, dialog, footer and weather are updated even for a stale result;
				// only the list and counters are guarded by the identity check.
				isLoading = false;
				mDialog.dismissProgressDlg();
				// 刷新或切换后到达的首页结果只显示天气，不再并入列表和计数
				if (msg.obj == mGetSYBusThread)
				{
					SYbusEntity home = mGetSYBusThread.mEntity;
					mTotalCount = home.total;
					mPageCount = home.pagecount + mPageCount;
					mCurrPage = home.page;
					mListEntity.addAll(home.mlist);
				}
				if (mPageCount == mTotalCount)
				{
					mListView.removeFooterView(mFootView);
				} else {	
					mListView.addFooterView(mFootView);
				}
				// Weather stays unset until a home fetch has returned one.
				if (mWeatherEntity != null)
				{
					mListView.setWeather(mWeatherEntity);
				}
				mAdapter.setListEntity(mListEntity);
				break;
			}
		}
	};
	
	
	/*
	 * 获取资讯列表线程
	 */
	private class GetNewsListThread extends Thread
	{
		/**
		 * Overrides Thread.interrupt with a private flag, checked once when run starts; it does
		 * not stop a network call in progress.
		 */
		private boolean mInterrupted = false;
		private PinglunListEntity mEntity = null; // 本页，交由myHandler在主线程中并入
		
		public GetNewsListThread()
		{
		}
		
		@Override
		public void run()
		{
			if (!mInterrupted)
			{
				// The message is built with this thread as obj before fetching, so myHandler can
				// compare it with the current thread; on failure it is swapped for a failure
				// message without obj.
				Message msg = myHandler.obtainMessage(GET_BUSNEWS_SUCCESS, this);
				if (!getData())
				{
					msg = myHandler.obtainMessage(GET_JSON_FAIL);
				}
				myHandler.sendMessage(msg);
			}
			
		}
		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}
		/**
		 * 线程获取数据
		 * @return ret
		 */
		public Boolean getData()
		{
			// Returns false when the server result is null or any exception is thrown; mEntity is
			// left as the call set it.
			Boolean ret = true;
			try {
				RemoteUtils mRemote = new RemoteUtils();
				// The page after mCurrPage is requested; myHandler then sets mCurrPage to the page
				// the server reports.
				mEntity = mRemote.getNewsList(mContext,mCurrPage + 1);
				if (mEntity == null)
				{
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}
			return ret;
			
		}

		
	}
	/*
	 * 获取首页资讯及天气线程
	 */
	private class GetSYBusThread extends Thread
	{
		private boolean mInterrupted = false;
		private SYbusEntity mEntity = null; // 首页，交由myHandler在主线程中并入
		
		public GetSYBusThread()
		{
		}
		
		@Override
		public void run()
		{
			if (!mInterrupted)
			{
				Message msg = myHandler.obtainMessage(GET_SYBUS_SUCCESS, this);
				if (!getData())
				{
					msg = myHandler.obtainMessage(GET_JSON_FAIL);
				}
				myHandler.sendMessage(msg);
			}
			
		}
		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}
		/**
		 * 线程获取数据
		 * @return ret
		 */
		public Boolean getData()
		{
			Boolean ret = true;
			try {
				RemoteUtils mRemote = new RemoteUtils();
				// getSYbus takes no page number; the value advanced here is replaced by the page
				// the server reports once myHandler merges the result.
				mCurrPage = mCurrPage + 1;
				mEntity = mRemote.getSYbus(mContext);
				if (mEntity != null)
				{
					// Weather is copied to the activity before the message is sent, so it is in
					// place when myHandler reads it.
					mWeatherEntity = mEntity.weatherEntity;
				} else {
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}
			return ret;
			
		}

		
	}
	
	/*
	 * 获取本地新闻列表线程
	 */
	private class GetLocNewsThread extends Thread
	{
		private boolean mInterrupted = false;
		private LocNewsListEntity mEntity = null; // 本页及游标，交由myHandler在主线程中并入
		
		public GetLocNewsThread()
		{
		}
		
		@Override
		public void run()
		{
			if (!mInterrupted)
			{
				Message msg = myHandler.obtainMessage(GET_LOCNEWS_SUCCESS, this);
				if (!getData())
				{
					msg = myHandler.obtainMessage(GET_JSON_FAIL);
				}
				myHandler.sendMessage(msg);
			}
			
		}
		@Override
		public void interrupt()
		{
			mInterrupted = true;
		}
		
		/**
		 * 线程获取数据
		 * @return ret
		 */
		public Boolean getData()
		{
			Boolean ret = true;
			try {
				RemoteUtils mRemote = new RemoteUtils();
				// Passes the saved cursor, so an empty nextPage requests the first page of the
				// list.
				mEntity = mRemote.getLocNews(mContext,"list",nextPage);
				if (mEntity == null)
				{
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}
			return ret;			
		}
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret;
		// Only the first event of a back-key press shows the exit prompt and consumes it; repeats
		// from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			AlertDialog.Builder alog = new AlertDialog.Builder(this);
			alog.setTitle("退出");
			alog.setMessage("是否确定退出");
			alog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Confirming ends the whole process rather than finishing only this activity.
					System.exit(0);
				}				
			});
			alog.create().show();
			ret = true;
		} else {				
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
    		Intent intent = new Intent();  
    		// The right title button opens ChengKeShuoActivity without extras.
    		intent.setClass(mContext,ChengKeShuoActivity.class);  
			mContext.startActivity(intent);
		}
	};
}
