/*
 * Renders blocked-call log rows. getView inflates or recycles a blocklog_row, caches its three
 * TextViews in a ViewHolder kept as the row's tag, stripes rows by position parity, and splits
 * each item on ';' into number, name and timestamp.
 */
package com.renbevik.blockincommingcall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbevik.blockincommingcall.R;

public class CallLogAdapter extends ArrayAdapter<String> {
	
	private final Activity context;
	private final String[] logitems;
	
	public CallLogAdapter(Activity context,
			String[] logitems) {		
		super(context, R.layout.blocklist_row, logitems);
		
		this.context = context;
		this.logitems = logitems;

	}
	

	static class ViewHolder {
		public TextView textViewNumber;
		public TextView textViewName;
		public TextView textViewTimestamp;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			convertView = inflator.inflate(R.layout.blocklog_row, null, true);
			
			viewHolder = new ViewHolder();
			
			try {		
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewLogName);						
				viewHolder.textViewNumber = (TextView) convertView.findViewById(R.id.textViewLogNumber);						
				viewHolder.textViewTimestamp = (TextView) convertView.findViewById(R.id.textViewLogTimestamp);
			}
			catch (NullPointerException ex) {
				ex.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			convertView.setTag(viewHolder);
			
		}
		else {
			// A recycled row already carries the ViewHolder from its first inflation, so no
			// lookups are repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Alternate row backgrounds; recycled rows must be re-striped for their new position
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.mipmap.strip);
		}
		else {
			convertView.setBackgroundResource(R.mipmap.strip_second);
		}

		// Each log item is stored as "number;name;timestamp"
		String[] tmp = logitems[position].split(";");
		String name = tmp[1];
		// For example "5551234;Bob;12:00" shows Bob, (5551234) and 12:00.
		String phoneno = "(" + tmp[0] + ")";
		viewHolder.textViewName.setText(name);
		viewHolder.textViewNumber.setText(phoneno);
		
		// An item with only two fields passes tmp[1] but throws ArrayIndexOutOfBoundsException
		// here.
		String timestamp = tmp[2];
		
		viewHolder.textViewTimestamp.setText(timestamp);
		return convertView;
	}
	
	
}
