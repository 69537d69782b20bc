/*
 * Splash screen that refreshes remote splash data in the background, shows a splash image and then
 * opens the main bus screen. onCreate prepares cache directories and the shared map manager,
 * registers a listener that saves each location fix to preferences, then queues JSON_GET at once
 * and SPLASH_NEW_SHOW after 2000 ms. All steps meet in myHandler: JSON_GET starts
 * LoadRemoteSplash, whose JSON_SUCCESS starts DownloadIconThread, whose REFRESH_ICON saves the new
 * entity, while SPLASH_NEW_SHOW shows whatever splash is already saved and queues GO_AWAY 2000 ms
 * later. The two threads and the handler share mEntity.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.android.application.MyBaiduApplication;
import com.android.common.Constants;
import com.android.entity.LocationEntity;
import com.android.entity.SplashEntity;
import com.android.preference.DefaultPreference;
import com.android.preference.SplashPreferences;
import com.android.utils.FileUtils;
import com.android.utils.ImageLoadUtils;
import com.android.utils.RemoteUtils;
import com.android.utils.StringUtils;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoadingActivity extends InstrumentedActivity {
    // 初始化标志
    public static final int JSON_GET = 0;
    public static final int JSON_SUCCESS = 1;
    public static final int JSON_FAIL = 2;
    public static final int SPLASH_NEW_SHOW = 3;
    public static final int GO_AWAY = 4;
    private static final int REFRESH_ICON = 5;


    private TextView mTx = null;
    private TextView mTxU = null;
    private Animation mUpAnimation = null;
    private Activity mActivity = null;
    private Context mContext = null;
    private ImageView mSplashView = null;
    /**
     * Written by LoadRemoteSplash on its own thread, then read and updated by DownloadIconThread
     * and saved by the REFRESH_ICON case.
     */
    private SplashEntity mEntity = null;
    private LoadRemoteSplash mLoadSplash = null;
    private DownloadIconThread mDownloadIconThread = null;
    private MyBaiduApplication mBaiduApp = null;

    // 定位监听
    private LocationListener mLocationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);

        // 隐藏title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.loading_view);

        mContext = this;
        mActivity = this;

        //初始化本地存储目录
        initImageCacheDir();

        //初始化摄像头录像目录
        initCameraCacheDir();
        String udid = JPushInterface.getUdid(getApplicationContext());
        System.out.println("udid:" + udid);

        //初始化百度地图
        initBaiDuMap();

        // 初始化界面
        initView();

        // 初始化定位监听
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                /**经纬度 */
                LocationEntity entity = new LocationEntity();
                // Stored as integer microdegrees: a latitude of 41.805699 becomes 41805699, and
                // the cast truncates toward zero.
                entity.lat = (int) (location.getLatitude() * 1E6);
                entity.lng = (int) (location.getLongitude() * 1E6);
                DefaultPreference.saveLocation(mContext, entity);
            }
        };

        myHandler.sendMessage(myHandler.obtainMessage(JSON_GET));
        // SPLASH_NEW_SHOW does not wait for the fetch or download; a splash saved after it runs
        // appears only on a later launch.
        myHandler.sendMessageDelayed(myHandler.obtainMessage(SPLASH_NEW_SHOW), 2000);
    }

    /**
     * 初始化布局对象
     */
    private void initView() {
        mTx = (TextView) findViewById(R.id.loading_tx);
        mTxU = (TextView) findViewById(R.id.loading_txw);

        mUpAnimation = AnimationUtils.loadAnimation(this, R.anim.up_out);
        mSplashView = (ImageView) findViewById(R.id.loading_image);
    }

    /**
     * 隐藏起始页面的文字
     */
    private void hideTextView() {
        mTx.setVisibility(View.GONE);
        mTxU.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // 移除未触发的延时消息，离开后不再打开主界面
        myHandler.removeMessages(SPLASH_NEW_SHOW);
        myHandler.removeMessages(GO_AWAY);
        // Messages from the worker threads are not removed, so a late JSON_SUCCESS or REFRESH_ICON
        // can still start a download or save the splash after the screen closes.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // 移除定位监听
        MyBaiduApplication app = (MyBaiduApplication) this.getApplication();
        // Stops the shared map manager while this screen is paused; onResume and the next
        // screen's own init start it again.
        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
        app.mBMapMan.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 添加定位监听
        MyBaiduApplication app = (MyBaiduApplication) this.getApplication();
        app.mBMapMan.start();
        // mLocationListener was assigned in onCreate, which runs before the first onResume.
        app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        super.onResume();
    }

    private class LoadRemoteSplash extends Thread {
        private boolean mInterrupted = false; // 中断标志

        public LoadRemoteSplash() {
        }

        @Override
        public void run() {
            // The flag is read once before work begins; an interrupt that arrives during getData
            // affects neither the request nor the message posted.
            if (!mInterrupted) {
                Message msg = myHandler.obtainMessage(JSON_SUCCESS);
                if (!getData()) {
                    msg = myHandler.obtainMessage(JSON_FAIL);
                }
                myHandler.sendMessage(msg);
            }
        }

        /**
         * 中断后需要中断操作
         */
        @Override
        public void interrupt() {
            // Overrides Thread.interrupt without calling the base method, so only the flag changes
            // and a thread blocked in I/O is not woken.
            mInterrupted = true;
        }

        /**
         * 获得远程闪屏数据
         *
         * @return
         */
        public Boolean getData() {
            // Any exception from the remote call, or a null entity, yields false, which run turns
            // into JSON_FAIL.
            Boolean ret = true;
            try {
                RemoteUtils mRemote = new RemoteUtils();
                mEntity = mRemote.getSplash(mContext);
                if (null == mEntity) {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * 下载闪屏图片
     */
    private class DownloadIconThread extends Thread {
        private boolean mInterrupted = false; // 中断标志

        public DownloadIconThread() {
        }

        /**
         * 中断后需要中断操作
         */
        @Override
        public void interrupt() {
            mInterrupted = true;
        }

        @Override
        public void run() {
            // Started only from JSON_SUCCESS, which LoadRemoteSplash posts only after getData has
            // set a non-null mEntity.
            if (!mInterrupted) {
                ImageLoadUtils imageUtils = new ImageLoadUtils(mContext);
                // Downloads only when the fetched entity has no local path yet; loadImage receives
                // the url and R.drawable.splash, and REFRESH_ICON is posted only when a non-blank
                // path comes back.
                if (StringUtils.isBlank(mEntity.url_location)) {
                    mEntity.url_location = imageUtils.loadImage(mEntity.url, R.drawable.splash);
                    if (!StringUtils.isBlank(mEntity.url_location)) {
                        Message msg = myHandler.obtainMessage(REFRESH_ICON);
                        myHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * 初始化图片缓存目录
     */
    private void initImageCacheDir() {
        File sdcardDir = new File(Constants.SDCARD_STORAGE_PATH);
        // Nothing is created when the storage root is absent; otherwise the image cache path is
        // made through FileUtils.createParentPath only if it is missing.
        if (sdcardDir.exists()) {
            File imageCacheDir = new File(Constants.IMAGE_CACHE_PATH);
            if (!imageCacheDir.exists()) {
                FileUtils.createParentPath(Constants.IMAGE_CACHE_PATH);
            }
        }
    }

    /**
     * @Description 初始化摄像头录像目录
     */
    private void initCameraCacheDir() {
        File sdcardDir = new File(Constants.SDCARD_STORAGE_PATH);
        // Same check as initImageCacheDir, applied to the camera path.
        if (sdcardDir.exists()) {
            File cameraCacheDir = new File(Constants.IMAGE_CAMERA_PATH);
            if (!cameraCacheDir.exists()) {
                FileUtils.createParentPath(Constants.IMAGE_CAMERA_PATH);
            }
        }
    }

    /**
     * 初始化BaiDu地图
     */
    private void initBaiDuMap() {
        mBaiduApp = (MyBaiduApplication) mActivity.getApplication();
        // Same lazy creation as the map screen; this screen only starts the manager and binds no
        // map activity to it.
        if (mBaiduApp.mBMapMan == null) {
            mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
            mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
        }
        mBaiduApp.mBMapMan.start();
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case JSON_GET:// 获得闪屏数据
                    mLoadSplash = new LoadRemoteSplash();
                    mLoadSplash.start();
                    break;
                case JSON_SUCCESS://闪屏数据获取成功
                    //下载闪屏图片
                    mDownloadIconThread = new DownloadIconThread();
                    mDownloadIconThread.start();
                    break;
                case SPLASH_NEW_SHOW:
                    hideTextView();
                    //展示图片
                    SplashEntity entity = SplashPreferences.loadSplash(mContext);
                    // Reads the previously saved splash, not mEntity; a blank saved path falls
                    // back to the bundled image, otherwise the file is decoded through
                    // scaleBitmapFromFile with 400 and 800.
                    if (StringUtils.isBlank(entity.url_location)) {
                        mSplashView.setImageResource(R.drawable.splash);
                    } else {
                        Bitmap bm = FileUtils.scaleBitmapFromFile(entity.url_location, 400, 800);
                        mSplashView.setImageBitmap(bm);
                    }

                    // Keeps the splash up for another 2000 ms, so the main screen opens about 4 s
                    // after onCreate unless onDestroy has removed this message.
                    myHandler.sendMessageDelayed(myHandler.obtainMessage(GO_AWAY), 2000);
                    break;
                case GO_AWAY:
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShenyangBusActivity.class);
                    mContext.startActivity(intent);
                    // The transition is set right after startActivity and before finish, where
                    // Android applies it to this switch.
                    overridePendingTransition(R.anim.in_activity, R.anim.up_out);
                    finish();
                    break;
                case REFRESH_ICON:
                    // The old saved splash is deleted before mEntity is saved, and mEntity's
                    // url_location now holds the downloaded file path.
                    SplashPreferences.delSplash(mContext);
                    SplashPreferences.saveSplash(mContext, mEntity);
                    break;
                default:
                    break;
            }
        }
    };
}
