package com.renbevik.blockincommingcall.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.activity.Listitemclick;
import com.renbevik.blockincommingcall.adapter.BlockListAdapterNew;
import com.renbevik.blockincommingcall.storage.DbHelper;

/**
 * Shows the black list stored by DbHelper; a tap on a row deletes that number.
 */
public class BlackListFragment extends Fragment implements Listitemclick {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_black_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UpdateListView(getActivity());
    }

    /**
     * BlockListAdapterNew calls this on a new instance that is not attached, so the given context,
     * the activity that shows the list, is used rather than getActivity().
     */
    @Override
    public void deleteItem(Context context, int position, String name) {
        new DbHelper(context).deleteEntry(name);
        UpdateListView((Activity) context);
    }

    private void UpdateListView(Activity activity) {
        ListView listview = (ListView) activity.findViewById(R.id.listBlack);
        listview.setAdapter(new BlockListAdapterNew(activity, new DbHelper(activity).listBlockedNumbers()));
    }
}
