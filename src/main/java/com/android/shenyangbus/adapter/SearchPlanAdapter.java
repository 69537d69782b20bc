/*
 * Renders a mixed list of search entries and picks one of three row layouts from each entity's
 * index: a station name, a route plan summary, or a history pair of start and end stations. Plan
 * rows number themselves from the list position. Each plan describes either a direct ride or a
 * chain of transfers, with its distance and station count. convertView is never reused for these
 * types; a new row is inflated on every call, so a recycled row of another layout is never filled
 * with the wrong fields.
 */
package com.android.shenyangbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.entity.SearchPlanEntity;
import com.android.shenyangbus.R;

import java.util.List;

public class SearchPlanAdapter extends BaseAdapter{
	
	/**
	 * Values of SearchPlanEntity.index that choose the layout in getView; for any other index,
	 * convertView is returned exactly as passed in.
	 */
	private static final int STATION_CELL_INDEX = 2;
    private static final int PLAN_CELL_INDEX = 3;
    private static final int HISTORY_CELL_INDEX = 4;
    
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<SearchPlanEntity> mListEntity = null;
    
	public SearchPlanAdapter(Context context, List<SearchPlanEntity> entity){
		mContext = context;
		mListEntity = entity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if(null != mListEntity && position < mListEntity.size()){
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
		
		if(mListEntity != null && position < mListEntity.size()){
			SearchPlanEntity entity = (SearchPlanEntity)getItem(position);
			if( entity.index == STATION_CELL_INDEX ){
				convertView = mInflater.inflate(R.layout.main_search_item, null);
	            TextView mStation = (TextView)convertView.findViewById(R.id.main_search_station);
	            mStation.setText(entity.mStation);
			}else if (entity.index == PLAN_CELL_INDEX) {
				convertView = mInflater.inflate(R.layout.main_search_plan_items, null);
	            TextView mPlanIndex = (TextView)convertView.findViewById(R.id.search_plan_item_index);
	            TextView mPlanInfo = (TextView)convertView.findViewById(R.id.search_plan_item_info);
	            // The plan label counts from one, so position 0 shows 方案:1.
	            mPlanIndex.setText("方案:" + (position+1));
	            StringBuilder mBuilder = new StringBuilder();
	            int count = entity.mLineList.size();
	            // A single line means a direct route: line X with distance 3000 and 8 stations
	            // gives "X" and then, on a new line, " 直达, 约3000米    共8站".
	            if (count == 1) {
	            	String mLine = entity.mLineList.get(0);
	            	String info = " \n直达, 约" + entity.mDistance + "米" + "    共" + entity.mStationNum +"站";
	            	mPlanInfo.setText(mLine + info);
				}else {
					// The first line is prefixed 乘坐 (ride), and each later line 换乘 (transfer),
					// each on its own line.
					for(int i = 0; i < count; i ++){
						if(i == 0){
							mBuilder.append("乘坐:"+entity.mLineList.get(i));
						}else{
							mBuilder.append("\n换乘:"+entity.mLineList.get(i));
						}
					}
					// The transfer count is the number of lines minus one, so lines A, B and C
					// give 换乘2次 followed by the distance and station count.
					mBuilder.append("\n换乘" + (count -1) + "次" + ", 约" + entity.mDistance + "米" + "  共" + entity.mStationNum + "站");
					mPlanInfo.setText(mBuilder.toString());
				}
			}else if (entity.index == HISTORY_CELL_INDEX) {
				
				convertView = mInflater.inflate(R.layout.main_search_item, null);
	            TextView mStation = (TextView)convertView.findViewById(R.id.main_search_station);
	            // The entry whose start station is the clear-history label shows that text alone
	            // instead of a start----end pair.
	            if(entity.mStartStation.equals("清除历史记录") ){
	            	mStation.setText(entity.mStartStation);
		        }else {
					mStation.setText(entity.mStartStation + "----" + entity.mEndStation);
				}

			}
		}
		return convertView;
	}
    
	/**
	 * Empties the current list in place, which also clears the list object the caller passed in;
	 * the list must be non-null.
	 */
	public void clearAdapter(){
		mListEntity.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the new list by reference and redraws.
	 */
	public void setListEntity(List<SearchPlanEntity> entity){
		mListEntity = entity;
		notifyDataSetChanged();
	}

}
