/*
 * Lets the user write a post with a line and a text body, optionally attach a cropped photo from
 * the camera or the gallery, and send it. A Handler on the main thread is the hub: the send button
 * and the done key call sendBBS, which posts SEND_BBS_JSON, and the handler then either starts
 * SendBbsThread for a text-only post or uploads the photo file with the text as header fields.
 * mTempFileName is the shared switch, and a non-null path means a photo is attached. The outcome
 * returns to the handler as SEND_BBS_SUCC or SEND_BBS_FAIL, and after a success, leaving the
 * screen sets result code 999.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.Constants;
import com.android.json.JsonBbsResultParserImpl;
import com.android.preference.DefaultPreference;
import com.android.shenyangbus.upload.OnTransmissionListener;
import com.android.shenyangbus.upload.UploadFileHandlerImpl;
import com.android.utils.FileUtils;
import com.android.utils.RemoteUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 描述：有话要说Activity类
 */
public class SendBbsActivity extends Activity {

	// 打开相册
	private static final int OPEN_ALBUMS = 5;
	// 打开照相机
	private static final int OPEN_CAMERA = 3;
	// 发表评论
	private static final int SEND_BBS_JSON = 0;
	// 发表成功
	private static final int SEND_BBS_SUCC = 1;
	// 发表失败
	private static final int SEND_BBS_FAIL = 2;
	// 显示照片
	private static final int SHOW_CAMERA = 4;

	// 上下文对象
	private Context mContext = null;
	// 标题栏
	private TextView mTitle = null;
	/**
	 * Title bar buttons set up in initView: mBack leaves through goBack and mSend starts sendBBS.
	 */
	private ImageButton mBack = null;
	private ImageButton mSend = null;
	// 线路Edit
	private EditText mLineEdit = null;
	// 内容Edit
	private EditText mContentEdit = null;
	// 弹出窗口视图
	private View mSheetView = null;
	/**
	 * Bottom sheet with the camera, album and cancel buttons. It is built once in initView and
	 * shown by showSheetWindow, which sizes it to mScreenWidth by mSheetHeight.
	 */
	private PopupWindow mSheetWindow = null;
	// 拍照按钮
	private Button mCameraBtn = null;
	// 相册按钮
	private Button mAlbumsBtn = null;
	// 取消按钮
	private Button mCancelBtn = null;
	// 是否显示popwindow
	private Boolean mSheetShow = false;
	// 屏幕的宽度
	private int mScreenWidth = 0;
	/**
	 * One third of the display height, used as the sheet height. For example, a 1920-pixel-tall
	 * display gives 640.
	 */
	private int mSheetHeight = 0;
	// 照片区域
	private RelativeLayout mImageLayout = null;
	/**
	 * In the photo area, the cancel button drops the attached photo and the camera button opens
	 * the picker sheet.
	 */
	private ImageButton mImageCancelBtn = null;
	private ImageView mImageView = null;
	private ImageButton mImageCameraBtn = null;
	// 照片缓存
	private Bitmap mPicBm = null;
	// 临时文件名
	private String mTempFileName = null;
	// 线路
	private String mLine = null;
	// 内容
	private String mContent = null;
	// 显示Dialog
	private ShowAlertDialog mDialog = null;
	// 昵称
	private String mNickname = null;
	// 获取数据线程类
	private SendBbsThread mSendBbsThread = null;
	// 图片上传
	private UploadFileHandlerImpl mUploadFileHandler = null;
	// 是否发表成功
	private Boolean isSendMessage = false;

	/**
	 * 方法名：onCreate 描述：无 参数：Bundle 返回值：无
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this call stays above
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard closed when the screen opens, even though the layout has edit
		// fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.send_bbs_view);

		// 初始化上下文对象
		mContext = this;

		// 初始化控件
		initView();
	}

	/**
	 * 方法名：onDestroy 描述：停止线程和上传 参数：无 返回值：无
	 */
	@Override
	protected void onDestroy() {
		// This calls the inner class's own interrupt, which only sets its mInterrupted flag and
		// does not call Thread.interrupt.
		if (mSendBbsThread != null && mSendBbsThread.isAlive()) {
			mSendBbsThread.interrupt();
		}
		// Asks a running photo upload to stop, so its listener is not expected to keep driving
		// this Activity.
		if (mUploadFileHandler != null)
			mUploadFileHandler.setCancel(true);
		super.onDestroy();
	}

	/**
	 * 方法名：onPause 描述：重写Activity的onPause方法，使用友盟添加时长统计 参数：无 返回值：无
	 */
	@Override
	protected void onPause() {
		// Pairs with the onResume call so the analytics agent can measure time spent on this
		// screen.
		MobclickAgent.onPause(this); // 友盟统计时长
		super.onPause();
	}

	/**
	 * 方法名：onResume 描述：重写Activity的onResume方法，使用友盟时长统计 参数：无 返回值：无
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this); // 友盟时长统计
		super.onResume();
	}

	/**
	 * 方法名：initView 描述：初始化视图 参数：无 返回值：无
	 */
	private void initView() {
		// 初始化Dialog
		mDialog = new ShowAlertDialog(mContext);
		// 标题栏
		mTitle = (TextView) this.findViewById(R.id.top_view_title);
		// 设置Title标题
		mTitle.setText("有话要说");
		// 返回键
		mBack = (ImageButton) this.findViewById(R.id.top_view_left);
		// 设置返回键可见
		mBack.setVisibility(View.VISIBLE);
		// 设置监听
		mBack.setOnClickListener(mOnClickListener);
		// 发送按钮
		mSend = (ImageButton) this.findViewById(R.id.top_view_right);
		// 设置发送按钮背景
		mSend.setBackgroundResource(R.drawable.send_btn_click);
		// 设置发送可见
		mSend.setVisibility(View.VISIBLE);
		// 设置监听
		mSend.setOnClickListener(mOnClickListener);
		// 路线Edit
		mLineEdit = (EditText) this.findViewById(R.id.send_bbs_line_edit);
		// 内容Edit
		mContentEdit = (EditText) this
				.findViewById(R.id.send_bbs_content_edit);
		// 设置点击
		mContentEdit.setOnEditorActionListener(mOnEditorAction);
		// 照片
		mImageLayout = (RelativeLayout) this
				.findViewById(R.id.send_bbs_imagebg_layout);
		// 设置不可见
		mImageLayout.setVisibility(View.GONE);
		// 照片取消按钮
		mImageCancelBtn = (ImageButton) this
				.findViewById(R.id.send_bbs_image_cancel);
		// 设置监听
		mImageCancelBtn.setOnClickListener(mOnClickListener);
		// 照片
		mImageView = (ImageView) this.findViewById(R.id.send_bbs_image);
		// 照片按钮
		mImageCameraBtn = (ImageButton) this.findViewById(R.id.send_bss_camera);
		// 照片按钮监听器
		mImageCameraBtn.setOnClickListener(mOnClickListener);

		// 获取屏幕的宽度
		Display display = getWindowManager().getDefaultDisplay();
		// Width and height come from the default display in pixels and are kept for sizing the
		// popup sheet.
		mScreenWidth = display.getWidth();
		mSheetHeight = display.getHeight() / 3;

		// 初始化图片选择窗口
		mSheetView = getLayoutInflater().inflate(
				R.layout.sendbbs_sheet_view, null);
		// The popup gets only its content view here; its size is applied later by update in
		// showSheetWindow.
		mSheetWindow = new PopupWindow(mSheetView);
		mCameraBtn = (Button) mSheetView.findViewById(R.id.sheet_camera_btn);
		mAlbumsBtn = (Button) mSheetView.findViewById(R.id.sheet_albums_btn);
		mCancelBtn = (Button) mSheetView.findViewById(R.id.sheet_chance_btn);
		// 设置取消监听、拍照监听、取相册监听
		mCameraBtn.setOnClickListener(mOnClickListener);
		mAlbumsBtn.setOnClickListener(mOnClickListener);
		mCancelBtn.setOnClickListener(mOnClickListener);

	}

	/**
	 * 方法名：sendBBS 描述：发表评论 参数：无 返回值：无
	 */
	private void sendBBS() {
		// 获取线路编辑框内容
		mLine = mLineEdit.getText().toString();
		// 获取内容框内容
		mContent = mContentEdit.getText().toString();
		// Empty content stops here with an alert, while an empty line is allowed and replaced
		// below.
		if (mContent.equals("")) {
			mDialog.showAlertDialog("请您输入评论内容");
		} else {
			// 隐藏键盘
			hideKeyBoard();
			// 如果线路编辑框为空，设置缺省线路
			if (mLine.equals("")) {
				// Placeholder line text used when the user leaves the line field empty.
				mLine = "......";
			}
			// 提取昵称
			mNickname = DefaultPreference.loadNickname(mContext);
			// 昵称为空
			if (mNickname.equals("")) {
				// 给出名字输入框
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
				// With no saved nickname, a dialog asks for one first. In this branch the send
				// message is posted only from its confirm button.
				mAlertDialog.setTitle("有昵称，更精彩");
				// 增加一个输入框
				final EditText mEditTextAlert = new EditText(mContext);
				// 设置对齐方式
				mEditTextAlert.setGravity(Gravity.CENTER);
				// 增加一个布局管理器
				FrameLayout frameLayout = new FrameLayout(mContext);
				// The input box is wrapped in a FrameLayout with full width and wrapped height
				// before being set as the dialog view.
				LayoutParams layoutParam = 
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				frameLayout.addView(mEditTextAlert, layoutParam);
				mEditTextAlert.setHint("请输入昵称");
				mAlertDialog.setView(frameLayout);
				mAlertDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(DialogInterface dialog, int which) {
				        	// Empty input falls back to a default nickname. Either value is saved
				        	// through DefaultPreference before the send message is posted.
				        	String name = mEditTextAlert.getText().toString();
				        	if(name.equals(""))
				        		mNickname = "沈阳好市民";
				        	else
				        		mNickname = name;
				        	// 保存昵称
				        	DefaultPreference.saveNickname(mContext, mNickname);
							// 发送消息
							myHandler.sendMessage(myHandler
									.obtainMessage(SEND_BBS_JSON));
				        }
				});
				mAlertDialog.show();
		  }
			else {
				// 发送消息
				myHandler.sendMessage(myHandler.obtainMessage(SEND_BBS_JSON));
			}
		}
	}

	/**
	 * 方法名：hideKeyBoard 描述：隐藏键盘 参数：无 返回值：无
	 */
	private void hideKeyBoard() {
		// 输入服务
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏当前输入服务
		imm.hideSoftInputFromWindow(mLineEdit.getWindowToken(), 0);
		// Both fields are hidden because either one may hold the keyboard focus.
		imm.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
	}

	/**
	 * 方法名：获取数据线程类 描述：无
	 */
	private class SendBbsThread extends Thread {
		// 是否需要停止此线程
		private boolean mInterrupted = false;

		/**
		 * 方法名：SendBbsThread 描述：构造方法 参数：无 返回值：无
		 */
		public SendBbsThread() {

		}

		/**
		 * 方法名：run 描述：重写线程run方法 参数：无 返回值：无
		 */
		@Override
		public void run() {
			// 默认为发表成功
			Message msg = myHandler.obtainMessage(SEND_BBS_SUCC);
			// 获取数据
			Boolean mResult = this.getData();
			// run starts from a success message and swaps it for a failure message only when
			// getData returns false. Either way, exactly one message reaches myHandler.
			if (!mResult)
				msg = myHandler.obtainMessage(SEND_BBS_FAIL);

			myHandler.sendMessage(msg);
		}

		/**
		 * 方法名：interrupt 描述：设置是否需要停止线程 参数：无 返回值：无
		 */
		public void interrupt() {
			// This overrides Thread.interrupt and only records the request in mInterrupted.
			mInterrupted = true;
		}

		/**
		 * 方法名：getData 描述：获取数据 参数：无 返回值：是否获取成功
		 */
		public Boolean getData() {
			// 是否发表成功
			Boolean isSendSucc = true;
			// Any exception from the remote call counts as a failed send, so run still reports a
			// result.
			try {
				RemoteUtils mRemote = new RemoteUtils();
				// 远程发表评论
				isSendSucc = mRemote.sendBbs(mContext, mNickname, mContent, mLine);
			} catch (Exception e) {
				// 发生异常设置为失败
				isSendSucc = false;
			}

			// On success this holds whatever sendBbs returned, and on exception it is false.
			return isSendSucc;
		}
	};

	/**
	 * 方法名：myHandler 描述：使用Handler接收Message，进行UI操作 参数：Message msg 返回值：无
	 */
	private Handler myHandler = new Handler() {
		// The handler is created as a field of the Activity, so it is bound to the main thread's
		// looper. That lets the worker thread and upload callbacks change the UI only by sending
		// it messages.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 进度条对话框
			case SEND_BBS_JSON:
				// 显示进度条
				mDialog.showProgressDlg("正在查询，请稍候......");
				// A null mTempFileName means no photo is attached, so the text is sent by
				// SendBbsThread. Otherwise the photo file is uploaded.
				if(mTempFileName == null) {
					// 启动发表线程
					mSendBbsThread = new SendBbsThread();
					mSendBbsThread.start();
				}
				else {
					// For the upload, the text fields travel as header entries together with fixed
					// system and version values.
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("nickname", mNickname);
					header.put("content", mContent);
					header.put("line", mLine);
					header.put("system", "1");
					header.put("version", "1.6");
					mUploadFileHandler = new UploadFileHandlerImpl();
					// The upload handler is initialised with the endpoint, the local photo path
					// and the header map before the listener is set and execute is called.
					mUploadFileHandler.init("http://bbs-server.example/mobile/sendbbs.php", mTempFileName, header);
					// onStarted and onProgress are ignored. Only failure and completion post a
					// result message back to myHandler.
					OnTransmissionListener listener = new OnTransmissionListener() {
						
						@Override
						public void onStarted(int totalNum) {
						}

						@Override
						public void onProgress(int sentNum) {
						}

						@Override
						public void onFailed(int errno, String msg) {
							myHandler.sendMessage(myHandler.obtainMessage(SEND_BBS_FAIL));
						}
						
						@Override
						public void onCompleted(String response) {
							// The server response is parsed as JSON, and the parse result alone
							// decides between the success and failure messages.
							JsonBbsResultParserImpl perser = new JsonBbsResultParserImpl();
							perser.setJson(response);
							Boolean ret = perser.parse();
							if(ret)
								myHandler.sendMessage(myHandler.obtainMessage(SEND_BBS_SUCC));
							else
								myHandler.sendMessage(myHandler.obtainMessage(SEND_BBS_FAIL));
						}
					};
					mUploadFileHandler.setOnTransmissionListener(listener);
					mUploadFileHandler.execute();
				}
				break;
				
			case SEND_BBS_SUCC: // 发送成功
				// 关闭进度条
				mDialog.dismissProgressDlg();
				// Marks the post as sent so goBack and the back key return result code 999 to the
				// caller.
				isSendMessage = true;
				// 显示提示对话框
				AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);
				mAlert.setTitle("提示");
				mAlert.setMessage("发送成功");
				// The single button leaves the screen through goBack, which passes on the success
				// result.
				mAlert.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 返回主页面
								goBack();
							}
						});
				mAlert.create().show();
				break;

			case SEND_BBS_FAIL: // 发表失败
				// The progress dialog shown for SEND_BBS_JSON is closed before the failure alert
				// appears.
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("评论发表失败，请稍候重试");
				break;
				
			case SHOW_CAMERA:
	        	// 显示照片
	        	mImageLayout.setVisibility(View.VISIBLE);
	        	// The bitmap is handed to the ImageView and then cleared from the field, so the
	        	// view holds the only reference here.
	        	mImageView.setImageBitmap(mPicBm);
	        	mPicBm = null;
	        	break;
	        	
			case OPEN_CAMERA:
				// 打开照相机
				Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The target path is stored before the camera starts. The camera writes to it
				// through EXTRA_OUTPUT, and the result branch for 112 reads the same path back.
				mTempFileName = Constants.IMAGE_CAMERA_PATH + "/" 
						+ FileUtils.createFileName() + ".jpg";
				File cameraFile = new File(mTempFileName);
				// 传递创建的文件名
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				// 启动照相
				startActivityForResult(intentCamera, 112);
				break;
				
			case OPEN_ALBUMS:
				// Gallery pick. Its result comes back as 111, where a fresh target path is made
				// for the cropped copy.
				Intent intentImage = new Intent(Intent.ACTION_PICK, null);
				intentImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentImage, 111);
				break;
			}
		}
	};

	/**
	 * 描述：按钮点击监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every button in the screen and the sheet shares this listener and is routed by its
			// view id.
			switch (v.getId()) {

			case R.id.top_view_right: // 发表按钮
				sendBBS();
				break;

			case R.id.top_view_left: // 返回按钮
				goBack();
				break;

			case R.id.sheet_chance_btn: // 取消按钮
				hideSheetWindow();
				break;

			case R.id.send_bss_camera: // 添加图片按钮	
				showSheetWindow();
				break;

			case R.id.send_bbs_image_cancel: // 取消图片按钮
				mImageLayout.setVisibility(View.GONE);
				mImageView.setImageBitmap(null);
				// Clearing the path makes the next send take the text-only thread path. The file
				// on disk is left in place.
				mTempFileName = null;
				break;

			case R.id.sheet_camera_btn: // 选择照相按钮
				hideSheetWindow();
				// 发送消息，打开照相机
				myHandler.sendMessage(myHandler.obtainMessage(OPEN_CAMERA));
				break;

			case R.id.sheet_albums_btn: // 选择本地相册
				hideSheetWindow();
				// 发送消息打开相册
				myHandler.sendMessage(myHandler.obtainMessage(OPEN_ALBUMS));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 方法名：返回键监听器 描述： 参数：int keyCode, KeyEvent event 返回值：boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key press, with repeat count 0, is handled and consumed here. Other
		// keys go to the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The sheet is closed first if it is showing, and the Activity finishes either way.
			if(mSheetShow == true) {
				// 隐藏图片选取界面
				hideSheetWindow();
			}
			// Same result as goBack, so the caller learns a post was sent even when the user
			// leaves by the hardware key.
			if(isSendMessage) {
				Intent intent = new Intent(SendBbsActivity.this, ChengKeShuoActivity.class);
				setResult(999, intent);
			}
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * 方法名：OnEditorActionListener 描述：监听完成键，发表评论
	 */
	private TextView.OnEditorActionListener mOnEditorAction = new TextView.OnEditorActionListener() {
		/**
		 * 方法名：描述：执行按下完成键以响应的操作 参数：TextView v, int actionId, KeyEvent event
		 * 返回值：处理结果
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false lets the editor's default handling of the action still run after
			// sendBBS.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// 发表评论
				sendBBS();
			}
			return false;
		}
	};

	/**
	 * 方法名：onActivityResult 描述：从相册或照相返回系统调用此方法 参数：int requestCode, int resultCode, Intent
	 * data 返回值：无
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes tie each launch to its result: 111 is a gallery pick, 112 a camera shot
		// and 113 a crop.
		if (resultCode == RESULT_OK) { // 如果返回码是可以用的
			if (requestCode == 111) { // 相册的返回码
				// A gallery image lives outside the app's folder, so a new file path is made there
				// to receive the cropped copy.
				String fileName = FileUtils.createFileName() + ".jpg";
				mTempFileName = Constants.IMAGE_CAMERA_PATH + "/" + fileName;
				startPhotoCrop(data.getData());
			} else if (requestCode == 112) { // 拍照的返回码

				// The camera has already written the full photo to mTempFileName, and that file is
				// what gets cropped.
				File imgFile = new File(mTempFileName);
				startPhotoCrop(Uri.fromFile(imgFile));

			} else if (requestCode == 113) { // 裁剪的返回码

				// Because the crop was started with return-data set to true, the cropped image
				// arrives as a Bitmap under the "data" extra.
				Bundle imageData = data.getExtras();
				if (imageData != null) {
					if (mTempFileName
							.startsWith(Constants.SDCARD_STORAGE_PATH)) {

					}
					// If the storage directory is missing, the method returns early: no file is
					// written, no preview is shown and the post goes without a photo.
					File sdDIR = new File(Constants.SDCARD_STORAGE_PATH);
					if (!sdDIR.exists()) {
						mImageLayout.setVisibility(View.GONE);
						mTempFileName = null;
						return;
					}
					// Any file already at the path, such as the uncropped camera shot, is deleted
					// so the cropped JPEG replaces it.
					File cropFile = new File(mTempFileName);
					if (cropFile.exists()) {
						cropFile.delete();
					}
					try {
						// The cropped bitmap is written as a JPEG at quality 100, and SHOW_CAMERA
						// then shows the same bitmap.
						mPicBm = (Bitmap) imageData.getParcelable("data");
						// 创建新文件
						FileOutputStream fileOutStr = new FileOutputStream(
								cropFile);
						if (mPicBm.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutStr)) {
							fileOutStr.flush();
							fileOutStr.close();
						}
						
					} catch (FileNotFoundException e) {
						// 裁剪文件无法创建，不带照片
						mImageLayout.setVisibility(View.GONE);
						mTempFileName = null;
						return;
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// 发送消息显示图片
					myHandler.sendMessage(myHandler.obtainMessage(SHOW_CAMERA));
				}
			}
		} else if (requestCode == 112 || requestCode == 113) { // 取消拍照或裁剪，不带照片
			// Cancelling the camera or the crop drops the photo, while a cancelled gallery pick
			// leaves the current state unchanged.
			mImageLayout.setVisibility(View.GONE);
			mTempFileName = null;
		}
	}

	/**
	 * 方法名：startPhotoCrop
	 * 描述：裁剪图片
	 * 参数：Uri uri  图片路径
	 * 返回值：无
	 */
	public void startPhotoCrop(Uri uri) {
		// The crop is asked for a fixed 217 by 324 output with the same aspect ratio. Its result
		// returns under request code 113.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 217);
		intent.putExtra("aspectY", 324);
		// outputX,outputY是裁剪图片宽高
		intent.putExtra("outputX", 217);
		intent.putExtra("outputY", 324);
		intent.putExtra("return-data", true); // 将返回的data定为数据
		startActivityForResult(intent, 113);
	}

	/**
	 * 方法名：showSheetWindow
	 * 描述：显示窗口
	 * 参数：无
	 * 返回值：无
	 */
	private void showSheetWindow() {
		// The flag is set first so the back key knows to close the sheet.
		mSheetShow = true;
		if (mSheetWindow != null) {
			mSheetWindow.setAnimationStyle(R.style.sheet_anim_style);
			// The sheet is anchored to the window of the currently focused view and placed at the
			// bottom.
			mSheetWindow.showAtLocation(SendBbsActivity.this.getCurrentFocus(),
					Gravity.BOTTOM, 0, 0);
			// update then resizes the sheet to the full screen width and one third of the screen
			// height.
			mSheetWindow.update(0, 0, mScreenWidth, mSheetHeight);
		}
	}

	/**
	 * 方法名：hideSheetWindow
	 * 描述：隐藏窗口
	 * 参数：无
	 * 返回值：无
	 */
	private void hideSheetWindow() {
		// Clearing the flag keeps onKeyDown from trying to hide the sheet again.
		mSheetShow = false;
		mSheetWindow.dismiss();
	}

	/**
	 * 方法名：goBack()
	 * 描述：返回键功能，关闭窗口
	 */
	private void goBack() {
		// The 999 result is set only after a successful send, so the caller can tell a post was
		// made.
		if(isSendMessage) {
			Intent intent = new Intent(this, ChengKeShuoActivity.class);
			setResult(999, intent);
		}
		// 结束Activity
		finish();
	}
}
