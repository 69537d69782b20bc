/*
 * Shows one local news item as generated HTML in a WebView. initView reads the item from the
 * "locNews" extra, using its content field as the request address and its escaped title as a
 * heading, then shows a progress dialog and posts GET_LOCNEWS_INFO_JSON. myHandler starts
 * GetLocNewsInfoThread, which fetches the item's picture URLs and text paragraphs into picArray
 * and contentArray and posts success or failure back. On success the handler assembles and loads
 * the page, and on failure it shows an alert.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.entity.LocNewsEntity;
import com.android.entity.PinglunEntity;
import com.android.utils.RemoteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地新闻详情页面
 *
 */
public class LocNewsActivity extends Activity {

    // 初始化标志
    private static final int GET_LOCNEWS_INFO_JSON = 1;
    private static final int GET_LOCNEWS_INFO_SUCCESS = 2;
    private static final int GET_JSON_FAIL = 3;

    private Context mContext = null;
    private TextView mTitleView = null;
    private ImageButton mBack = null;

    private WebView mWebView = null;
    /**
     * Address passed to getLocNewsInfo; it comes from the extra's content field.
     */
    private String mURL = null;
    /**
     * Holds a finished HTML block whose title text is escaped once in initView, so the page
     * builder inserts it as is.
     */
    private String mTitle = null;
    /**
     * Filled on the worker thread by getData and read by the handler only after
     * GET_LOCNEWS_INFO_SUCCESS arrives.
     */
    private List<String> picArray = null;
    private List<String> contentArray = null;

    private GetLocNewsInfoThread mGetLocNewsInfoThread = null;
    private ShowAlertDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.loc_news_view);

        mContext = this;
        initView();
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

    @Override
    protected void onDestroy() {
        // Only sets the thread's flag; a running request still finishes and posts its result, which
        // myHandler drops once the thread is cleared here.
        if (null != mGetLocNewsInfoThread) {
            mGetLocNewsInfoThread.interrupt();
            mGetLocNewsInfoThread = null;
        }
        super.onDestroy();
    }

    /**
     * 设置布局界面对象
     */
    private void initView() {
        picArray = new ArrayList<String>();
        contentArray = new ArrayList<String>();
        mDialog = new ShowAlertDialog(mContext);
        mTitleView = (TextView) findViewById(R.id.top_view_title);
        mTitleView.setText("本地新闻");
        mBack = (ImageButton) findViewById(R.id.top_view_left);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBack.setVisibility(View.VISIBLE);

        // 获得目标URL地址
        PinglunEntity entity = (PinglunEntity) getIntent()
                .getSerializableExtra("locNews");
        // The extra must be a PinglunEntity, and its content field serves as the request address.
        mURL = entity.content;
        mTitle = "<div style='font-size: 20px;padding: 8px;color: rgb(45,45,45)'>"
                + TextUtils.htmlEncode(entity.title == null ? "" : entity.title) + "</div>";

        mWebView = (WebView) findViewById(R.id.locnews_webview);
        WebSettings mwebset = mWebView.getSettings();
        mwebset.setJavaScriptEnabled(true);
        mwebset.setDefaultTextEncodingName("utf-8");
        // The dialog stays up until the success or failure case dismisses it.
        mDialog.showProgressDlg("正在加载中,请稍后...");
        myHandler.sendMessage(myHandler.obtainMessage(GET_LOCNEWS_INFO_JSON));
    }

    /**
     * 获取本地新闻信息
     *
     */
    private class GetLocNewsInfoThread extends Thread {
        private boolean mInterrupted = false; // 中断标志

        public GetLocNewsInfoThread() {
        }

        @Override
        public void run() {
            // As in the other loaders, the flag is checked only before the request starts.
            if (!mInterrupted) {
                Message msg = myHandler
                        .obtainMessage(GET_LOCNEWS_INFO_SUCCESS);
                if (!getData()) {
                    msg = myHandler.obtainMessage(GET_JSON_FAIL);
                }
                myHandler.sendMessage(msg);
            }
        }

        /**
         * 中断后需要中断操作
         */
        @Override
        public void interrupt() {
            mInterrupted = true;
        }

        /**
         * 获得远程新闻数据
         *
         * @return
         */
        public Boolean getData() {
            Boolean ret = true;
            try {
                RemoteUtils mRemote = new RemoteUtils();
                LocNewsEntity mEntity = mRemote.getLocNewsInfo(
                        mContext, mURL);
                if (null != mEntity) {
                    // addAll appends, so the lists accumulate every successful result on this
                    // screen; a null picList or contentList makes addAll throw a
                    // NullPointerException, which is caught below and reported as failure.
                    picArray.addAll(mEntity.picList);
                    contentArray.addAll(mEntity.contentList);
                } else {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }
    }

    private static String htmlText(String value) {
        // Null-safe escape for values placed inside HTML: null yields an empty string, and "a<b"
        // becomes "a&lt;b".
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面关闭后到达的结果不再显示
            if (msg.what != GET_LOCNEWS_INFO_JSON && null == mGetLocNewsInfoThread) {
                return;
            }
            switch (msg.what) {
                case GET_LOCNEWS_INFO_JSON:
                    mGetLocNewsInfoThread = new GetLocNewsInfoThread();
                    mGetLocNewsInfoThread.start();
                    break;
                case GET_LOCNEWS_INFO_SUCCESS:
                    // 放入WebView中
                    mDialog.dismissProgressDlg();
                    String css = "<style type='text/css'> .hr1 {background-color: #CCCCCC;width: 100%;height: 1px;} </style>";
                    String line = "<div class='hr1'></div>";
                    // 拼接图片地址列表
                    StringBuilder pic = new StringBuilder();
                    // 拼接文字内容列表
                    StringBuilder content = new StringBuilder();
                    // Images come before paragraphs whatever their order in the source, so two
                    // URLs and three paragraphs give two centred 80%-wide image blocks followed by
                    // three text blocks.
                    for (int i = 0; i < picArray.size(); i++) {
                        // 加载图片地址
                        String item = "<div style='text-align: center'><img alt='' align='center' width='80%' src='"
                                + htmlText(picArray.get(i)) + "'/></div>";
                        pic.append(item);
                    }
                    for (int i = 0; i < contentArray.size(); i++) {
                        // 拼接文字段落
                        String item = "<div style='text-align: left;line-height:20px;font-size: 15px;margin:15px 10px 10px 10px;letter-spacing:1pt;color: rgb(80,80,80);'>"
                                + htmlText(contentArray.get(i)) + "</div>";
                        content.append(item);
                    }
                    // Page order is style block, escaped title, one-pixel rule, images, then text.
                    String html = "<html>" + css + "<body>" + mTitle + line
                            + pic.toString() + content.toString() + "</body></html>";
                    // Loads the string with no base URL and UTF-8 encoding, matching the default
                    // encoding set in initView.
                    mWebView.loadDataWithBaseURL(null, html, "text/html",
                            "utf-8", null);
                    break;
                case GET_JSON_FAIL:
                    mDialog.dismissProgressDlg();
                    mDialog.showAlertDialog("暂时未能与服务器联系，请稍候重试");
                    break;
                default:
                    break;
            }
        }
    };
}
