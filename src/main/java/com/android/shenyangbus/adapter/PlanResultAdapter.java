/*
 * Turns one transit route plan into step rows: start, a walk to the first boarding stop, a ride or
 * transfer row for each line, the final ride to the alighting stop, and the end. A plan with n
 * lines gives n + 4 rows. getView inflates a new row on every call and picks its text from the
 * position alone. The start and end names come from the constructor, and everything else is read
 * from the plan's lines.
 */
package com.android.shenyangbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shenyangbus.R;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKTransitRoutePlan;

public class PlanResultAdapter extends BaseAdapter
{
	private String mStartStation				= null;
	private String mEndStation					= null;
    private MKTransitRoutePlan    mPlan			= null;
    private Context mContext					= null;
	private LayoutInflater mInflater    		= null;
    
	public PlanResultAdapter(Context context, MKTransitRoutePlan plan, String start, String end)
	{
		mStartStation = start;
		mEndStation = end;
		mPlan = plan;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		int size = 0;
		// A plan with no lines gives no rows, since getView builds none for it.
		if (mPlan != null && mPlan.getNumLines() > 0)
		{
			size = mPlan.getNumLines() + 4;
		}
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		// Rows have no backing item, so this returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Assumes a non-null plan; for a plan with no lines it hands convertView back unchanged.
		int mListCount = mPlan.getNumLines();
	    if (mListCount == 0)
	    {
	    	return convertView;
	    }
		// convertView is never reused; each call inflates a fresh row.
		convertView = mInflater.inflate(R.layout.plane_result_item, null);
		
		ImageView icon = (ImageView)convertView.findViewById(R.id.plane_result_icon);
		TextView info = (TextView)convertView.findViewById(R.id.plane_result_info);
		
		if (position == 0)
		{
			icon.setBackgroundResource(R.drawable.icon_nav_start);
			icon.setVisibility(View.VISIBLE);
			info.setText("起点:" + mStartStation);
		}
		else if (position == getCount() - 1)
		{
			icon.setBackgroundResource(R.drawable.icon_nav_end);
			icon.setVisibility(View.VISIBLE);
			info.setText("终点:" + mEndStation);
		}
		else if (position == 1)
		{
			MKLine startLine = mPlan.getLine(0);
			MKPoiInfo startInfo = startLine.getGetOnStop();
			info.setText("步行至 " + startInfo.name + " 站");
		}
		else if (position == getCount() - 2)
		{
			MKLine endLine = mPlan.getLine(mListCount - 1);
			MKPoiInfo endInfo = endLine.getGetOffStop();
			info.setText("经过:" + endLine.getNumViaStops() + "站 到" + endInfo.name + " 站下车即可");
		}
		else if (mListCount == 1)
		{
			MKLine mLine = mPlan.getLine(0);
			info.setText("乘:" + mLine.getTitle());
		}
		else if (mListCount == 2)
		{
			if (position == 2)
			{
				MKLine mLine = mPlan.getLine(0);
				info.setText("乘:" + mLine.getTitle());
			}
			else
			{
				for (int i = 0;i < mListCount;i++)
				{
					StringBuilder builder = new StringBuilder();
					if (i != 0)
					{
						for (int j = 0;j < i;j++)
						{
							builder.append("经过:" + mPlan.getLine(j).getNumViaStops() + "站" + "  到 " + mPlan.getLine(j).getGetOffStop().name + " 站下车\n" + "在 " + mPlan.getLine(i).getGetOnStop().name + " 站\n" + "换乘 " + mPlan.getLine(i).getTitle());
						}
					}
				    info.setText(builder.toString());
				}
			}
		}
		else if (mListCount == 3)
		{
			if (position == 2)
			{
				MKLine mLine = mPlan.getLine(0);
				info.setText("乘:" + mLine.getTitle());
			}
			else if (position == 3)
			{
				for (int i = 0;i < mListCount - 1;i++)
				{
					StringBuilder builder = new StringBuilder();
					if (i != 0)
					{
						for (int j = 0;j < i;j++)
						{
							builder.append("经过:" + mPlan.getLine(j).getNumViaStops() + "站" + "  到 " + mPlan.getLine(j).getGetOffStop().name + " 站下车\n" + "在 " + mPlan.getLine(i).getGetOnStop().name + " 站\n" + "换乘 " + mPlan.getLine(i).getTitle());
						}
					}
				    info.setText(builder.toString());
				}
			}
			else
			{
				for (int i = 1;i < mListCount;i++)
				{
					StringBuilder builder = new StringBuilder();
					if (i != 1)
					{
						for (int j = 1;j < i;j++)
						{
							builder.append("经过:" + mPlan.getLine(j).getNumViaStops() + "站" + "  到 " + mPlan.getLine(j).getGetOffStop().name + " 站下车\n" + "在 " + mPlan.getLine(i).getGetOnStop().name + " 站\n" + "换乘 " + mPlan.getLine(i).getTitle());
						}
					}
				    info.setText(builder.toString());
				}
			}
		}
		else if (position == 2)
		{
			MKLine mLine = mPlan.getLine(0);
			info.setText("乘:" + mLine.getTitle());
		}
		else
		{
			// 四条及以上线路: 每行为换乘到下一条线路
			MKLine mLine = mPlan.getLine(position - 3);
			info.setText("经过:" + mLine.getNumViaStops() + "站" + "  到 " + mLine.getGetOffStop().name + " 站下车\n" + "在 " + mPlan.getLine(position - 2).getGetOnStop().name + " 站\n" + "换乘 " + mPlan.getLine(position - 2).getTitle());
		}
		
		return convertView;
	}
}
