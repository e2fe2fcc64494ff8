/*
 * Renders the blocked-number list. getView inflates or recycles a blocklist_row and caches its two
 * TextViews in a ViewHolder kept as the row's tag. It stripes rows by position parity, splits each
 * "number;name" entry, and attaches a listener carrying that row's position and number. A click
 * hands those to BlackListFragment.deleteItem.
 */
package com.renbevik.blockincommingcall.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.fragment.BlackListFragment;

public class BlockListAdapterNew extends ArrayAdapter<String> {
	
	
	private final Activity context;
	private final String[] numbers;
	
	public BlockListAdapterNew (Activity context, String[] numbers) {		
		// getCount comes from the superclass built on this array, and getView indexes the same
		// array by position.
		super(context, R.layout.blocklist_row, numbers);
		
		this.context = context;
		this.numbers = numbers;

	}
	

	/**
	 * Lets a recycled row skip findViewById; it is stored as the row's tag and read back when
	 * convertView is reused.
	 */
	static class ViewHolder {
		public TextView textViewNumber;
		public TextView textViewName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if (convertView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			convertView = inflator.inflate(R.layout.blocklist_row, null, true);		
			
			viewHolder = new ViewHolder();
			
			try {
				viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
				viewHolder.textViewNumber = (TextView) convertView.findViewById(R.id.textViewNumber);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				ex.getLocalizedMessage();
				
			}
			convertView.setTag(viewHolder);
		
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
		
		// Each entry is stored as "number;name"
		String[] tmp = numbers[position].split(";");
		// An entry without ';' gives a one-element array, so tmp[1] throws
		// ArrayIndexOutOfBoundsException; "5551234;Bob" gives name Bob and number 5551234.
		String name = tmp[1];
		String phoneno = tmp[0];
		
		viewHolder.textViewName.setText(name);
		viewHolder.textViewNumber.setText(phoneno);
		// A new listener is set on every bind, so a recycled row deletes the entry it now shows,
		// not the one it was first inflated for.
		convertView.setOnClickListener(new OnItemClickListener(context, position, phoneno));
		
		return convertView;
	}
	
	/**
	 * Set on each row by getView with that row's position and number; a click deletes through a
	 * new BlackListFragment, using the adapter's activity as context.
	 */
	private class OnItemClickListener implements View.OnClickListener{				
		private int mPosition;
		private String mPhoneno;
		
		OnItemClickListener(Context context, int position, String phoneno){
			
			mPosition = position;
			mPhoneno = phoneno;
			
		}
 
		@Override
		public void onClick(View arg0) {
			BlackListFragment blackListFragment = new BlackListFragment();
			blackListFragment.deleteItem(context, mPosition, mPhoneno);
		}		   
	}
	

	
}
