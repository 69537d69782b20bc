/*
 * Feeds an expandable list in which each group row shows a line name from a group entity. Each
 * child row shows a line that opens its own result screen when tapped. Groups come from the
 * constructor or setGroupList. Children come from a single list set by setChildList, and every
 * child query ignores its group argument, so any group that is expanded shows the list last passed
 * in. Tapping a child reads the id stored as its view tag and starts LineResultActivity with it
 * under "uid".
 */
package com.android.shenyangbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.entity.StationBusLineChildEntity;
import com.android.entity.StationBusLineEntity;
import com.android.shenyangbus.LineResultActivity;
import com.android.shenyangbus.R;

import java.util.List;

public class StationResultAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private List<StationBusLineEntity> mListEntity =null;
	/**
	 * One child list shared by all groups, not one list per group; it is null until setChildList
	 * runs, and until then the child methods report no children.
	 */
	private List<StationBusLineChildEntity> mChildListEntity = null;
	private int groupPosition;
	
	public StationResultAdapter(Context context, List<StationBusLineEntity> listEntity){
		mContext = context;
		mListEntity = listEntity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		if(mChildListEntity != null){
			// groupPosition is ignored, and childPosition indexes the shared list directly.
			obj = mChildListEntity.get(childPosition);
		}
		return obj;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(mChildListEntity != null){
			// An existing row view is reused, but the name view is looked up again on every call
			// because no holder is kept.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.station_result_child_item, null);
			}
			TextView mLineName = (TextView)convertView.findViewById(R.id.station_result_child_linename);
			
			mLineName.setText(mChildListEntity.get(childPosition).mLineName);
			// The child's id is stored as the view tag, so the one shared listener can tell
			// children apart.
			convertView.setTag(mChildListEntity.get(childPosition).mid);
		}
		convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in getChildView is turned back into the id string that
			// LineResultActivity reads as "uid".
			String id = v.getTag().toString();
			Intent intent = new Intent(mContext,LineResultActivity.class);
			intent.putExtra("uid", id);
			mContext.startActivity(intent);
		}
	};

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the shared list regardless of which group is asked, so every group
		// reports the same number of children.
		int size = 0;
		if(mChildListEntity != null){
			size = mChildListEntity.size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		if(mListEntity != null){
			obj = mListEntity.get(groupPosition);
		}
		return obj;
	}

	@Override
	public int getGroupCount() {
		int size = 0;
		if(mListEntity != null){
			size = mListEntity.size();
		}
		return size;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group rows are filled from the group list by position, reusing convertView when one is
		// given.
		StationBusLineEntity entity = (StationBusLineEntity) getGroup(groupPosition);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.station_result_group_item, null);
		}
		TextView mLineName = (TextView)convertView.findViewById(R.id.station_result_group_linename);
		mLineName.setText(entity.mLineName);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids here are plain positions, so they are reported as unstable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; taps are handled by the click listener set on each
		// child view instead.
		return false;
	}
	
	/**
	 * Replaces the shared children by reference and redraws, so any expanded group then shows
	 * these children.
	 */
	public void setChildList( List<StationBusLineChildEntity> listEntity,int groupposition){
		groupPosition = groupposition;
		mChildListEntity = listEntity;
		notifyDataSetChanged();
	}
	
	public void setGroupList( List<StationBusLineEntity> listEntity){
		mListEntity = listEntity;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the child list in place, which also clears the caller's list, and does nothing
	 * before the first setChildList.
	 */
	public void clearChildList(){
		if(mChildListEntity !=null){
			mChildListEntity.clear();
			notifyDataSetChanged();
		}
	}

}
