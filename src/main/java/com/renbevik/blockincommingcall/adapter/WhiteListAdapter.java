/*
 * Renders white-list rows. getView inflates or recycles a whitelist_row and caches the name and
 * number TextViews in a ViewHolder set as the row's tag. It stripes rows by position parity and
 * fills them from a "number;name" entry. Parsing is wrapped so a malformed entry is printed and
 * the row is returned without new text. The nested listener, when set on a view, deletes its
 * position and number through a new WhiteListFragment.
 */
package com.renbevik.blockincommingcall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.fragment.WhiteListFragment;

public class WhiteListAdapter extends ArrayAdapter<String> {
	
	
	private final Activity context;
	private final String[] numbers;
	
	public WhiteListAdapter (Activity context, String[] numbers) {		
		super(context, R.layout.whitelist_row, numbers);
		
		this.context = context;
		this.numbers = numbers;

	}
	

	static class ViewHolder {
		public TextView textViewNumber;
		public TextView textViewName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			convertView = inflator.inflate(R.layout.whitelist_row, null, true);	
			viewHolder = new ViewHolder();
			
			try {
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.txtName);
				viewHolder.textViewNumber = (TextView) convertView.findViewById(R.id.txtSize);
				// The tag is set only if both lookups finish, because it sits inside the try.
				convertView.setTag(viewHolder);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				ex.getLocalizedMessage();
				
			}
			
		
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Alternate row backgrounds; recycled rows must be re-striped for their new position
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.mipmap.strip);
		}
		else {
			convertView.setBackgroundResource(R.mipmap.strip_second);
		}
		
		try {
		
			// Each entry is stored as "number;name"
			String[] tmp = numbers[position].split(";");
			String name = tmp[1];
			String phoneno = tmp[0];
		
			viewHolder.textViewName.setText(name);
			viewHolder.textViewNumber.setText(phoneno);
		
			return convertView;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			ex.getLocalizedMessage();
			
		}
		
		
		// Reached only when parsing threw; the row still has its stripe.
		return convertView;
	}
	
	private class OnItemClickListener implements View.OnClickListener{			
		private int mPosition;
		private String mPhoneno;
		
		OnItemClickListener(int position, String phoneno){			
			mPosition = position;
			mPhoneno = phoneno;			
		}

		@Override
		public void onClick(View arg0) {
			WhiteListFragment whiteListFragment = new WhiteListFragment();
			// The adapter's activity is reachable here because this inner class is not static.
			whiteListFragment.deleteItem(context,mPosition,mPhoneno);			
		}		   
	}
	

	
}
