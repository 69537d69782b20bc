/*
 * Lists station search results, with each row keeping the station name and an id in a ViewHolder
 * tag. Tapping a row can delete the saved station history through DbHelper and empty the list.
 * Otherwise it records the station in that history and opens StationResultActivity with the id
 * under "line" and the name under "station". It then sends a "line_station" analytics event
 * through MobclickAgent. setStationList swaps the list and clearAdapter empties it in place; both
 * trigger a redraw.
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

import com.android.entity.SearchStationEntity;
import com.android.shenyangbus.R;
import com.android.shenyangbus.StationResultActivity;
import com.android.utils.DbHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStationAdapter extends BaseAdapter {
	
	private Context mContext = null;
	/**
	 * Backing list, which may be null, in which case getCount reports zero; it is shared by
	 * reference with the caller.
	 */
	private List<SearchStationEntity> mListEntity = null;
	private LayoutInflater mInflater = null;
	
	public SearchStationAdapter(Context context, List<SearchStationEntity> entity){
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
		// An out-of-range position gives null instead of throwing.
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
		if(mListEntity != null && position < mListEntity.size()){
			SearchStationEntity entity = (SearchStationEntity)getItem(position);
			
			// A new row gets a holder stored as its tag, and a recycled row reuses the holder from
			// its tag, so the name view is looked up only once per inflated row.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_search_station_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.position = position;
				holder.mLineName = (TextView)convertView.findViewById(R.id.station_item_name);
			}else {
				holder = (ViewHolder)convertView.getTag();
				holder.position = position;
			}
			// The name is shown and the id kept in the holder; the click handler reads both back
			// from the tapped view, not from the list.
			holder.mLineName.setText(entity.mStationName);
			holder.uid = entity.id;
		}
		// A single listener serves all rows and expects each row's tag to be a ViewHolder.
		convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder)v.getTag();
			
			// "-999999" marks the row that clears the history
			if(viewHolder.uid.equals("-999999")){
				DbHelper mDbHelper = new DbHelper(mContext);
				SQLiteDatabase mDbase = mDbHelper.getWritableDatabase();
				// The history rows are deleted before the in-memory list is cleared and redrawn.
				mDbHelper.deleStation(mDbase);
				mListEntity.clear();
				notifyDataSetChanged();
			}else{
				// An entity is rebuilt from the displayed name and held id so insertStation can
				// record the tapped station in history.
				SearchStationEntity entity = new SearchStationEntity();
				entity.mStationName = viewHolder.mLineName.getText().toString();
				entity.id = viewHolder.uid;
				
				DbHelper mDbHelper = new DbHelper(mContext);
				SQLiteDatabase mDbase = mDbHelper.getReadableDatabase();
				mDbHelper.insertStation(mDbase, entity);
				
				Intent intent = new Intent();
				intent.setClass(mContext, StationResultActivity.class);
				// StationResultActivity receives the id under "line" and the station name under
				// "station".
				intent.putExtra("line", viewHolder.uid);
				intent.putExtra("station", viewHolder.mLineName.getText().toString());
				mContext.startActivity(intent);
				// The analytics event carries the station name under the key "station" and is sent
				// after the activity start is requested.
				Map<String, String> mMap = new HashMap<String,String>();
				mMap.put("station", viewHolder.mLineName.getText().toString());
				MobclickAgent.onEvent(mContext, "line_station", mMap);
			}
		}
	};
	
	public void setStationList(List<SearchStationEntity> entity){
		mListEntity = entity;
		notifyDataSetChanged();
	}
	
	/**
	 * Per-row cache of the name view and the id that a click needs.
	 */
	private class ViewHolder {
		public int position = -1;
		public TextView mLineName = null;
		public String uid = null;
	}

	/**
	 * Clears the list in place, so the caller's list is emptied too; the list must be non-null.
	 */
	public void clearAdapter() {
		mListEntity.clear();
		notifyDataSetChanged();
	}
	
	

}
