/*
 * Binds a thread of comment entries to list rows, and picks one of three row styles from each
 * entry's cellindex. Style 0 is the head entry, style 1 is a user post that may carry a bus line
 * and a picture, and style 2 is a reply. Pictures in style-1 rows are decoded from a local file,
 * scaled, and cached by row position behind soft references, with one shared fallback bitmap;
 * clearBitmapResources recycles all of them. addEntity treats row 0 as the head: it bumps that
 * row's reply count and inserts the new entry directly below it.
 */
package com.android.shenyangbus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.entity.PinglunEntity;
import com.android.shenyangbus.R;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuifuListAdapter extends BaseAdapter
{
	private Context mContext									= null;
	private LayoutInflater mInflater							= null;
	private List<PinglunEntity> mListEntity						= null;
	/**
	 * Soft references let the system reclaim decoded pictures when memory is short; a cleared
	 * entry is decoded again the next time its row is bound.
	 */
	private Map<Integer, SoftReference<Bitmap>> mBitmapLists	= null;
	/**
	 * Fallback picture, loaded the first time it is needed and then shared by every picture row
	 * that has no decodable file.
	 */
	private Bitmap mDefaultBm									= null;
	
	public HuifuListAdapter(Context context, List<PinglunEntity> entity)
	{
		mContext = context;
		// The caller's list is kept by reference, not copied, so addListEntity and addEntity also
		// change the caller's list.
		mListEntity = entity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapLists = new HashMap<Integer, SoftReference<Bitmap>>();
	}

	@Override
	public int getCount()
	{
		int size = 0;
		// A null list gives zero rows instead of throwing.
		if (mListEntity != null)
		{
			size = mListEntity.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		Object obj = null;
		if (mListEntity != null && position < mListEntity.size())
		{
			obj = mListEntity.get(position);
		} 
		return obj;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mListEntity != null && position < mListEntity.size())
		{
			PinglunEntity entity = (PinglunEntity)getItem(position);
			ViewHolder vh;
			// Child views are looked up once per inflated row and kept in the holder stored as its
			// tag; a recycled row reuses them.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.huifu_item, null);
				vh = new ViewHolder();
				convertView.setTag(vh);

				vh.position = position;
				vh.mHead = (ImageView)convertView.findViewById(R.id.hf_item_head);
				vh.mTopBg = (ImageView)convertView.findViewById(R.id.hf_item_bgtop);
				vh.mBottomBg = (ImageView)convertView.findViewById(R.id.hf_item_bgbottom);
				vh.mContent = (TextView)convertView.findViewById(R.id.hf_item_content);
				vh.mTitle = (TextView)convertView.findViewById(R.id.hf_item_title);
				vh.mLine = (TextView)convertView.findViewById(R.id.hf_item_line);
				vh.mTime = (TextView)convertView.findViewById(R.id.hf_item_time);
				vh.mPingLun = (TextView)convertView.findViewById(R.id.hf_item_pinglun);
				vh.mImageLayout = (LinearLayout)convertView.findViewById(R.id.hf_item_imagelayout);
				vh.mImageView = (ImageView)convertView.findViewById(R.id.hf_item_image);
			}
			else
			{
				vh =(ViewHolder)convertView.getTag();
				vh.position = position;
			}

			// Each of the three branches sets the backgrounds or visibility of every holder view,
			// so a recycled row of another style shows nothing left over from its last binding.
			if (entity.cellindex == 0)
			{
				vh.mHead.setBackgroundResource(R.drawable.touxiang_news);
				vh.mTopBg.setBackgroundResource(R.drawable.pinglun_bg1);
				vh.mBottomBg.setBackgroundResource(R.drawable.pinglun_bg3);
				vh.mContent.setBackgroundResource(R.drawable.pinglun_bg2);
				vh.mContent.setText(entity.content);
				vh.mTitle.setText(entity.title);
				vh.mLine.setVisibility(View.GONE);
				vh.mTime.setText(entity.time);
				vh.mPingLun.setVisibility(View.VISIBLE);
				// huifucount must be non-null: "0" shows the bare label, and any other value is
				// appended in parentheses, so "3" shows the label followed by (3).
				if (entity.huifucount.equals("0"))
				{
					vh.mPingLun.setText("评论");
				}
				else
				{
					vh.mPingLun.setText("评论(" + entity.huifucount + ")");
				}
				vh.mImageLayout.setVisibility(View.GONE);
			}
			else if (entity.cellindex == 1)
			{
				vh.mHead.setBackgroundResource(R.drawable.touxiang_user);
				vh.mTopBg.setBackgroundResource(R.drawable.pinglun_bg1);
				vh.mBottomBg.setBackgroundResource(R.drawable.pinglun_bg3);
				vh.mContent.setBackgroundResource(R.drawable.pinglun_bg2);
				vh.mContent.setText(entity.content);
				vh.mTitle.setText(entity.title);
				vh.mLine.setVisibility(View.VISIBLE);
				// busline must be non-null: an empty one clears the text, and any other value is
				// wrapped in angle brackets.
				if (entity.busline.equals(""))
				{
					vh.mLine.setText("");
				}
				else
				{
					vh.mLine.setText("<" + entity.busline + ">");
				}
				// Unlike style 0, the time goes through StringUtils.checkTime before it is shown.
				vh.mTime.setText(StringUtils.checkTime(entity.time));
				vh.mPingLun.setVisibility(View.VISIBLE);
				if (entity.huifucount.equals("0"))
				{
					vh.mPingLun.setText("评论");
				}
				else
				{
					vh.mPingLun.setText("评论(" + entity.huifucount + ")");
				}
				
				// The picture area appears only when pic is not blank, but the file actually
				// decoded is the one at pic_location.
				if (!StringUtils.isBlank(entity.pic))
				{
					vh.mImageLayout.setVisibility(View.VISIBLE);
					// The cache is keyed by position; addEntity, which shifts rows, clears it.
					SoftReference<Bitmap> softBm = mBitmapLists.get(position);
					Bitmap bm = null;
					if (softBm != null)
					{
						bm = softBm.get();
					}
					// Decodes only on a cache miss or a cleared reference, and only when a local
					// path is present.
					if (bm == null && !StringUtils.isBlank(entity.pic_location))
					{
						bm = FileUtils.scaleBitmapFromFile(entity.pic_location, 308, 460);
						softBm = new SoftReference<Bitmap>(bm);
						mBitmapLists.put(position, softBm);
					}
					
					if (bm != null)
					{
						vh.mImageView.setImageBitmap(bm);
					}
					else
					{
						// Decoded once and reused for every picture row that could not get its own
						// bitmap.
						if (mDefaultBm == null)
						{
							mDefaultBm = FileUtils.scaleBitmapFromResource(mContext.getApplicationContext().getResources(), 0);
						}
						vh.mImageView.setImageBitmap(mDefaultBm);
					}
				}
				else
				{
					vh.mImageLayout.setVisibility(View.GONE);
				}
			}
			else if (entity.cellindex == 2)
			{
				vh.mHead.setBackgroundResource(R.drawable.touxiang_user);
				vh.mTopBg.setBackgroundResource(R.drawable.pinglun_huifubg1);
				vh.mBottomBg.setBackgroundResource(R.drawable.pinglun_huifubg3);
				vh.mContent.setBackgroundResource(R.drawable.pinglun_huifubg2);
				vh.mLine.setVisibility(View.GONE);
				vh.mPingLun.setVisibility(View.GONE);
				vh.mContent.setText(entity.content);
				vh.mTitle.setText(entity.title);
				// A time that already holds the literal relative label is shown as it is; any
				// other value is formatted by checkTime.
				if (entity.time.equals("刚刚"))
				{
					vh.mTime.setText(entity.time);
				}
				else
				{
					vh.mTime.setText(StringUtils.checkTime(entity.time));
				}
				vh.mImageLayout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
    /**
     * Holds a row's child views; position is rewritten on every bind.
     */
    private class ViewHolder
    {
	    public int 				position 	= -1;
	    public ImageView		mHead		= null;
	    public ImageView		mTopBg		= null;
	    public ImageView		mBottomBg	= null;
	    public TextView			mContent	= null;
	    public TextView			mTitle		= null;
	    public TextView			mLine		= null;
	    public TextView			mTime		= null;
	    public TextView			mPingLun	= null;
	    
	    public LinearLayout		mImageLayout = null;
	    public ImageView		mImageView	= null;
    }

    public void setListEntity(List<PinglunEntity> entity)
    {
    	mListEntity = entity;
    	this.notifyDataSetChanged();
    }
    
    public void addListEntity(List<PinglunEntity> entity)
    {
    	// Needs a non-null list. Appending moves no existing rows, so pictures cached by position
    	// stay correct.
    	mListEntity.addAll(entity);
    	this.notifyDataSetChanged();
    }
    
    public void addEntity(PinglunEntity entity)
    {
    	// Requires a non-empty list whose row 0 has a huifucount that parses as an int, or
    	// parseInt throws; for example "4" becomes "5".
    	mListEntity.get(0).huifucount = String.valueOf(Integer.parseInt(mListEntity.get(0).huifucount) + 1);
    	// Index 1 places the newest reply directly under the head row, ahead of older replies.
    	mListEntity.add(1, entity);
    	// 插入后各行位置后移，按位置缓存的图片不再对应
    	mBitmapLists.clear();
    	this.notifyDataSetChanged();
    }
    
    /**
     * Recycles every cached picture and the fallback, then empties the cache; binds after this
     * decode afresh.
     */
    public void clearBitmapResources()
    {
    	if (mBitmapLists != null)
    	{
    		// keys are list positions, not a contiguous range, so walk the values
    		for (SoftReference<Bitmap> softBm : mBitmapLists.values())
    		{
    			if (softBm != null)
    			{
    				Bitmap bm = softBm.get();
    				if (bm != null && !bm.isRecycled())
    				{
    					bm.recycle();
    				}
    			}
    		}
    		mBitmapLists.clear();
    	}
    	
    	if (mDefaultBm != null && !mDefaultBm.isRecycled())
    	{
    		mDefaultBm.recycle();
    		// Nulling the field makes the next row without a picture load a new fallback instead
    		// of drawing the recycled one.
    		mDefaultBm = null;
    	}
    }
}
