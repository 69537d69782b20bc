/*
 * Shows bus line search results, with each row keeping its line name and line id in a ViewHolder
 * stored as the row's tag. Tapping a row does one of two things. It can wipe the saved line
 * history through DbHelper and empty the list. Otherwise it saves the tapped line to that history
 * and opens LineResultActivity with the line id as the "uid" extra. setLineLists swaps in a new
 * list and redraws.
 */
package com.android.shenyangbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.entity.SearchLineItemEntity;
import com.android.shenyangbus.LineResultActivity;
import com.android.shenyangbus.R;
import com.android.utils.DbHelper;

import java.util.List;

public class SearchLineAdapter extends BaseAdapter{
	
	private Context mContext = null;
	/**
	 * Backing list, which may be null; getCount then reports zero. It is the caller's list object
	 * itself, so the clear() in the click handler empties the caller's list too.
	 */
	private List<SearchLineItemEntity> mListEntity = null;
	private LayoutInflater mInflater = null;
	
	public SearchLineAdapter(Context context, List<SearchLineItemEntity> entity){
		mContext = context;
		mListEntity = entity;
		mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int size = 0;
		if(mListEntity != null){
			size = mListEntity.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// A position past the end gives null instead of throwing.
		if(mListEntity != null && position < mListEntity.size()){
			obj = mListEntity.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(mListEntity != null && position <mListEntity.size()){
			SearchLineItemEntity entity = (SearchLineItemEntity)getItem(position);
			
			// A new row gets a fresh holder stored as its tag, and a recycled row takes its holder
			// back from the tag, so findViewById runs once per inflated row.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_search_line_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.position = position;
				holder.mLineName = (TextView)convertView.findViewById(R.id.line_item_name);
			}else {
				holder = (ViewHolder)convertView.getTag();
				holder.position = position;
			}
			holder.mLineName.setText(entity.mLineName);
			// The holder carries the line id so the click handler can read it straight from the
			// tapped view, without knowing the list position.
			holder.uid = entity.mLineId;
		}
		// A single shared listener serves every row; it relies on the tag being the ViewHolder set
		// above.
		convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder)v.getTag();
			
			// "-999999" marks the row that clears the history
			if(viewHolder.uid.equals("-999999")){
				DbHelper mLineDbHelper = new DbHelper(mContext);
				SQLiteDatabase mSDbase = mLineDbHelper.getWritableDatabase();
				// The stored history is deleted first, then the in-memory list is cleared and the
				// view notified so the rows disappear at once.
				mLineDbHelper.deleLine(mSDbase);
				mListEntity.clear();
				notifyDataSetChanged();
			}else {
				// A new entity is built from the row's displayed name and held id and saved to
				// history before the result screen opens.
				SearchLineItemEntity entity = new SearchLineItemEntity();
				entity.mLineName = viewHolder.mLineName.getText().toString();
				entity.mLineId = viewHolder.uid;
				
				DbHelper mLineDbHelper = new DbHelper(mContext);
                SQLiteDatabase mSDbase = mLineDbHelper.getWritableDatabase();
                mLineDbHelper.insertLine(mSDbase, entity);
				
				Intent intent = new Intent(mContext, LineResultActivity.class);
				intent.putExtra("uid", viewHolder.uid);
				mContext.startActivity(intent);
			}
		}
	};
	
	
	/**
	 * Per-row cache of the name view and the id that a click acts on.
	 */
	private class ViewHolder{
		public int position = -1;
		public TextView mLineName = null;
		public String uid = null;
	}
	
	/**
	 * Keeps the given list by reference, without copying it, and redraws.
	 */
	public void setLineLists(List<SearchLineItemEntity> entity){
		mListEntity = entity;
		notifyDataSetChanged();
	}

}
