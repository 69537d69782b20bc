/*
 * Binds a list of PinglunEntity items to rows of a list view, using cellindex to pick one of two
 * row styles. The second style can show a picture, loaded from pic_location and cached per
 * position under soft references. Tapping a row opens HuifuListActivity for a result with the
 * entity and its index. The caller replaces, appends to or clears the list through the public
 * methods, and refreshEntity adjusts one item's huifucount.
 */
package com.android.shenyangbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.entity.PinglunEntity;
import com.android.shenyangbus.HuifuListActivity;
import com.android.shenyangbus.R;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChengKeShuoAdapter extends BaseAdapter {
	private Activity mContext = null;
	private LayoutInflater mInflater = null;
	private List<PinglunEntity> mListEntity = null;
	/**
	 * Soft references let the garbage collector clear cached bitmaps under memory pressure;
	 * getView then reloads the picture from file.
	 */
	private Map<Integer, SoftReference<Bitmap>> mBitmapLists = null;
	private Bitmap mDefaultBm = null;

	/**
	 * Stored as the row's tag; position is rewritten on every bind so a click resolves to the item
	 * the recycled row currently shows.
	 */
	private class ViewHolder {
		public int position = -1;
		public ImageView mHead = null;
		public ImageView mTopBg = null;
		public ImageView mBottomBg = null;
		public TextView mContent = null;
		public TextView mTitle = null;
		public TextView mLine = null;
		public TextView mTime = null;
		public TextView mPingLun = null;
		public LinearLayout mImageLayout = null;
		public ImageView mImageView = null;
	}

	public ChengKeShuoAdapter(Activity context, List<PinglunEntity> entity) {
		mContext = context;
		mListEntity = entity;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapLists = new HashMap<Integer, SoftReference<Bitmap>>();
	}

	@Override
	public int getCount() {
		int size = 0;
		if (mListEntity != null)
			size = mListEntity.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Positions at or past the end give null; a negative position reaches List.get and throws.
		if (mListEntity != null && position < mListEntity.size())
			obj = mListEntity.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For an out-of-range position the view is returned unbound, and it may be null.
		if (mListEntity != null && position < mListEntity.size()) {
			PinglunEntity entity = (PinglunEntity) getItem(position);

			ViewHolder vh = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chengkeshuo_item, null);
				vh = new ViewHolder();
				convertView.setTag(vh);
				vh.position = position;

				vh.mHead = (ImageView) convertView
						.findViewById(R.id.cks_item_head);
				vh.mTopBg = (ImageView) convertView
						.findViewById(R.id.cks_item_bgtop);
				vh.mBottomBg = (ImageView) convertView
						.findViewById(R.id.cks_item_bgbottom);
				vh.mContent = (TextView) convertView
						.findViewById(R.id.cks_item_content);
				vh.mTitle = (TextView) convertView
						.findViewById(R.id.cks_item_title);
				vh.mLine = (TextView) convertView
						.findViewById(R.id.cks_item_line);
				vh.mTime = (TextView) convertView
						.findViewById(R.id.cks_item_time);
				vh.mPingLun = (TextView) convertView
						.findViewById(R.id.cks_item_pinglun);
				vh.mImageLayout = (LinearLayout) convertView
						.findViewById(R.id.cks_item_imagelayout);
				vh.mImageView = (ImageView) convertView
						.findViewById(R.id.cks_item_image);

			} else {
				vh = (ViewHolder) convertView.getTag();
				vh.position = position;
			}

			// cellindex 0 and 1 select the two row styles; any other value only gets the click
			// listener, leaving whatever a recycled row showed before.
			if (entity.cellindex == 0) {
				vh.mHead.setBackgroundResource(R.drawable.touxiang_news);
				vh.mTopBg.setBackgroundResource(R.drawable.pinglun_bg1);
				vh.mBottomBg.setBackgroundResource(R.drawable.pinglun_bg3);
				vh.mContent.setBackgroundResource(R.drawable.pinglun_bg2);

				vh.mContent.setText(entity.content);
				vh.mTitle.setText(entity.title);
				vh.mLine.setVisibility(View.GONE);
				vh.mTime.setText(entity.time);
				// A huifucount of "0" shows the plain label; for example "5" shows the label
				// followed by "(5)".
				if (entity.huifucount.equals("0")) {
					vh.mPingLun.setText("评论");
				} else {
					vh.mPingLun.setText("评论" + "(" + entity.huifucount + ")");
				}
				vh.mImageLayout.setVisibility(View.GONE);

			} else if (entity.cellindex == 1) {
				vh.mHead.setBackgroundResource(R.drawable.touxiang_user);
				vh.mTopBg.setBackgroundResource(R.drawable.pinglun_bg1);
				vh.mBottomBg.setBackgroundResource(R.drawable.pinglun_bg3);
				vh.mContent.setBackgroundResource(R.drawable.pinglun_bg2);

				vh.mContent.setText(entity.content);
				vh.mTitle.setText(entity.title);
				vh.mLine.setVisibility(View.VISIBLE);
				// An empty busline clears the text so a recycled row does not keep an earlier
				// line; otherwise the line is wrapped in angle brackets.
				if (entity.busline.equals("")) {

					vh.mLine.setText("");
				} else {
					vh.mLine.setText("<" + entity.busline + ">");
				}

				vh.mTime.setText(StringUtils.checkTime(entity.time));

				if (entity.huifucount.equals("0")) {
					vh.mPingLun.setText("评论");
				} else {
					vh.mPingLun.setText("评论" + "(" + entity.huifucount + ")");
				}

				// A non-blank pic shows the image area; the bitmap comes from the soft cache, else
				// from the file at pic_location.
				if (!StringUtils.isBlank(entity.pic)) {
					Bitmap bm = null;

					vh.mImageLayout.setVisibility(View.VISIBLE);
					SoftReference<Bitmap> softBm = mBitmapLists.get(position);

					if (softBm != null) {
						bm = softBm.get();
					}

					// load from file when not cached or already collected
					if (bm == null && !StringUtils.isBlank(entity.pic_location)) {
						bm = FileUtils.scaleBitmapFromFile(entity.pic_location);
						SoftReference<Bitmap> softBm1 = new SoftReference<Bitmap>(
								bm);
						// The cache is keyed by position, so setListEntity drops it when the list is
						// replaced.
						mBitmapLists.put(position, softBm1);
					}

					// When no bitmap can be loaded, the placeholder is shown instead of whatever a
					// recycled row showed before.
					if (bm != null) {
						vh.mImageView.setImageBitmap(bm);
					} else {
						vh.mImageView.setImageResource(R.drawable.photo_bg);
					}
				} else {
					vh.mImageLayout.setVisibility(View.GONE);
				}

			}

			// The single shared listener is attached on every bind and reads the position from the
			// tag.
			convertView.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			ViewHolder vh = (ViewHolder) v.getTag();
			int position = vh.position;

			PinglunEntity entity = (PinglunEntity) getItem(position);
			intent = new Intent();
			intent.setClass(mContext, HuifuListActivity.class);
			intent.putExtra("huifu", entity);
			intent.putExtra("index", position);
			// Request code 998 sends the answer to the hosting activity's onActivityResult, which
			// is why the context is held as an Activity.
			mContext.startActivityForResult(intent, 998);

		}
	};

	public void setListEntity(List<PinglunEntity> entity) {

		mListEntity = entity;
		// 位置缓存的图片属于旧列表
		mBitmapLists.clear();
		notifyDataSetChanged();
	}

	public void addListEntity(List<PinglunEntity> entity) {

		// Appending keeps existing positions unchanged, so the position-keyed bitmap cache stays
		// valid and is not cleared.
		mListEntity.addAll(entity);
		notifyDataSetChanged();
	}

	public void refreshEntity(int index, int count) {
		// For example huifucount "3" with count 2 becomes "5"; a negative count lowers it, and a
		// non-numeric huifucount throws NumberFormatException.
		mListEntity.get(index).huifucount = String.valueOf(Integer
				.parseInt(mListEntity.get(index).huifucount) + count);
		notifyDataSetChanged();
	}

	public List<PinglunEntity> getList() {
		return mListEntity;
	}

	public void clearEntity() {
		System.out.println("adapter 执行了清理工作");
		// Clears the list object itself, which is the same reference the caller passed to the
		// constructor or setListEntity.
		mListEntity.clear();

		mBitmapLists.clear();
		mDefaultBm = null;
		notifyDataSetChanged();
	}

	/**
	 * Unlike clearEntity, this recycles every cached bitmap still reachable and not yet recycled,
	 * then empties the cache; use it only once the rows are no longer drawn, because a recycled
	 * bitmap cannot be drawn.
	 */
	public void clearBitmapResources() {
		if (mBitmapLists != null) {
			Bitmap bm = null;
			for (SoftReference<Bitmap> softBm : mBitmapLists.values()) {

				if (softBm != null) {
					bm = softBm.get();

					if (bm != null && !bm.isRecycled()) {
						bm.recycle();

					}
				}
			}
			mBitmapLists.clear();
		}

		if (mDefaultBm != null && !mDefaultBm.isRecycled()) {
			mDefaultBm.recycle();
			mDefaultBm = null;
		}
	}
}
