/*
 * Lays out news entries two per row, left and right, and opens a detail screen when either half is
 * tapped. Row r shows entries 2r and 2r+1. Each half's layout carries its entity as its tag, and
 * one shared listener picks the target activity from that entity's cellindex. The adapter keeps
 * its own copy of the list given to the constructor or to setListEntity, so later changes to the
 * caller's list do not appear until one of those is called again.
 */
package com.android.shenyangbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.entity.PinglunEntity;
import com.android.shenyangbus.BusNewsActivity;
import com.android.shenyangbus.LocNewsActivity;
import com.android.shenyangbus.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter
{
	private Activity mContext						= null;
	private LayoutInflater mInflater				= null;
	private List<PinglunEntity> mListEntity			= null;
	
	public NewsAdapter(Activity context, List<PinglunEntity> entity)
	{
		mContext = context;
		// Copies the argument; a null list throws here.
		mListEntity = new ArrayList<PinglunEntity>(entity);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		int size = 0;
		if (mListEntity != null)
		{
			// The row count rounds up: 5 entries give 3 rows, the last with only a left half, and
			// 4 entries give 2 rows.
			if (mListEntity.size() % 2 != 0)
			{
				size = ((mListEntity.size() + 1) / 2);
			}
			else
			{
				size = (mListEntity.size() / 2);
			}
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
			// Row 1 is always inflated fresh and never reuses a recycled view.
			if (position == 1)
			{
				convertView = null;
			}
			
			ViewHolder vh;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.news_item, null);
				vh = new ViewHolder();
				convertView.setTag(vh);

				vh.position = position;
				vh.mTextLeft = (TextView)convertView.findViewById(R.id.news_item_tx_left);
				vh.mTextRight = (TextView)convertView.findViewById(R.id.news_item_tx_right);
				vh.mLayoutLeft = (RelativeLayout)convertView.findViewById(R.id.news_item_layout_left);
				vh.mLayoutRight = (RelativeLayout)convertView.findViewById(R.id.news_item_layout_right);
				
				// Fake bold is set once on each new row's text paints, and recycled rows keep it.
				TextPaint leftTp = vh.mTextLeft.getPaint();
				leftTp.setFakeBoldText(true);
				TextPaint rightTp = vh.mTextRight.getPaint();
				rightTp.setFakeBoldText(true);
			}
			else
			{
				vh =(ViewHolder)convertView.getTag();
				vh.position = position;
			}

			// For example, row 2 shows entries 4 and 5.
			int leftPosition = position * 2;
			int rightPosition = position * 2 + 1;
			PinglunEntity leftEntity = mListEntity.get(leftPosition);
			vh.mTextLeft.setText(leftEntity.title);
			vh.mLayoutLeft.setTag(leftEntity);
			// With an odd entry count, the final row's right index runs past the end: with 5
			// entries, row 2 has right index 5, which is greater than 4.
			if (rightPosition > mListEntity.size() - 1)
			{
				vh.mTextRight.setText("");
				// Disabling the empty half stops taps on it, even though its tag may still hold an
				// entity from an earlier bind.
				vh.mLayoutRight.setEnabled(false);
			}
			else
			{
				PinglunEntity rightEntity = mListEntity.get(rightPosition);
				vh.mTextRight.setText(rightEntity.title);
				vh.mLayoutRight.setTag(rightEntity);
				vh.mLayoutRight.setEnabled(true);
			}
			// Both halves share one listener, which finds the entry through the tag set just
			// above.
			vh.mLayoutLeft.setOnClickListener(mOnClickListener);
			vh.mLayoutRight.setOnClickListener(mOnClickListener);
		}
		
		return convertView;
	}
	
	private class ViewHolder
	{
		public int 				position 		= -1;
		
		public TextView			mTextLeft		= null;
		public TextView			mTextRight		= null;
		public RelativeLayout	mLayoutLeft		= null;
		public RelativeLayout	mLayoutRight	= null;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PinglunEntity entity = (PinglunEntity)v.getTag();
			// Only cellindex 0 and 3 open a screen; a tap on any other entry does nothing. The
			// entity goes into the intent whole, under a key that depends on its kind.
			int tag = entity.cellindex;
			if (tag == 0)
			{
				Intent mIntent = new Intent();
				mIntent.putExtra("busNews", entity);
				mIntent.setClass(mContext, BusNewsActivity.class);
				mContext.startActivity(mIntent);
			}
			else if (tag == 3)
			{
				Intent mIntent = new Intent();
				mIntent.putExtra("locNews", entity);
				mIntent.setClass(mContext, LocNewsActivity.class);
				mContext.startActivity(mIntent);
			}
		}
	};
	
	public void setListEntity(List<PinglunEntity> entity)
	{
		mListEntity = new ArrayList<PinglunEntity>(entity);
		this.notifyDataSetChanged();
	}
	
	public void addListEntity(List<PinglunEntity> entity)
	{
		// Appends to the adapter's private copy, not to the caller's list.
		mListEntity.addAll(entity);
		this.notifyDataSetChanged();
	}
}
