/*
 * Shows a numbered list of station names, and opens LineResultMapActivity for the tapped row with
 * that row's id in the "id" extra. Each row's holder, set as the view's tag, carries the id, and
 * the shared click listener reads it back from there.
 */
package com.android.shenyangbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.entity.LineResultEntity;
import com.android.entity.LineResultMapEntity;
import com.android.shenyangbus.LineResultMapActivity;
import com.android.shenyangbus.R;

import java.util.List;

public class LineResultAdapter extends BaseAdapter 
{
	private Context mContext				= null;
	private List<LineResultEntity> mListEntity	= null;
	private LayoutInflater mInflater		= null;

	public LineResultMapEntity mMapEntity	= null;

	public LineResultAdapter(Context context , List<LineResultEntity> listEntity)
	{
		mContext = context;
		// The list is stored by reference, so the caller must call setResultAdapter or otherwise
		// notify the adapter after changing it.
		mListEntity = listEntity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		int size = 0;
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
			LineResultEntity entity = (LineResultEntity)getItem(position);
			ViewHolder vh;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.line_result_item, null);
				vh = new ViewHolder();
				convertView.setTag(vh);

				vh.position = position;
				vh.mStationName = (TextView)convertView.findViewById(R.id.line_result_station);
			}
			else
			{
				vh = (ViewHolder)convertView.getTag();
				vh.position = position;
			}
			
			// Numbering starts at 1: position 0 with station X shows "1", four spaces, then X.
			vh.mStationName.setText((position + 1) + "    " + entity.mStationName);
			// The id is rewritten on every bind, so a click on a recycled row opens the entry that
			// row currently shows.
			vh.id      = entity.id;
		}
		// A single listener instance serves every row and tells rows apart only by their tag.
		convertView.setOnClickListener(mOnClickListener);

		return convertView;
	}

	private class ViewHolder
	{
		public int 			position 		= -1;
		public TextView		mStationName	= null;
		public String		id              = null;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The tag is the ViewHolder set when the row was inflated, so the cast holds for any
			// row that getView built.
			ViewHolder vh = (ViewHolder)v.getTag();
			Intent intent = new Intent();
			// The application context is used only to resolve the class; startActivity is called
			// on the adapter's own context.
			intent.setClass(mContext.getApplicationContext(), LineResultMapActivity.class);
			intent.putExtra("id", vh.id);
			mContext.startActivity(intent);
		}
	};

	public void setResultAdapter(List<LineResultEntity> listEntity)
	{
		mListEntity = listEntity;
		this.notifyDataSetChanged();
	}
}
