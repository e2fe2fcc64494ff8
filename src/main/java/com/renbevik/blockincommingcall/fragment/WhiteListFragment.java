/*
 * Shows the allowed-number list kept in DbHelper in a ListView, and lets the user add contacts to
 * it and delete entries. Adding goes through the system contact picker: onActivityResult reads
 * each phone number of the picked contact, skips any that is already in the block list, stores the
 * rest and reloads the list. Tapping a row opens an options dialog that deletes that number or the
 * whole list. Every change ends in UpdateListView, which rebuilds the adapter from the database.
 * onActivityCreated wires the views once the layout is attached, then adds a banner ad and, on
 * some visits, an interstitial ad.
 */
package com.renbevik.blockincommingcall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renbevik.blockincommingcall.R;
import com.renbevik.blockincommingcall.activity.Listitemclick;
import com.renbevik.blockincommingcall.activity.SplashActivity;
import com.renbevik.blockincommingcall.adapter.BlockListAdapterNew;
import com.renbevik.blockincommingcall.adapter.WhiteListAdapter;
import com.renbevik.blockincommingcall.storage.DbHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Listens for clicks on the add button and on list rows, and implements Listitemclick, whose
 * deleteItem removes one number from the white list.
 */
public class WhiteListFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, Listitemclick {

    private ImageView btnAddContact;
    /**
     * Static, so every instance shares one result; CheckAvailability and CheckAvailabilitytoblack
     * each overwrite it before returning it.
     */
    private static boolean FLAG;
    /**
     * Holds the rows loaded last, each as "number;name". UpdateListView fills it from the white
     * list and UpdateListViewblack from the block list.
     */
    private String[] blocklist_array = new String[0];
    /**
     * Text of the row tapped last, in the same "number;name" form the list shows.
     */
    private String contactonclick = "";
    private AdView adView;
    private InterstitialAd interstitial;
    private boolean interstitialCanceled = false;
    DbHelper db;
    /**
     * Request code that onActivityResult matches to recognise the contact picker's reply.
     */
    static final int PICK_CONTACT_FOR_WHITE_LIST = 8;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created here so a helper exists before onActivityCreated runs; UpdateListView later
        // replaces it with a new one.
        db = new DbHelper(getActivity());

        return inflater.inflate(R.layout.activity_white_list_final, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // By this point the fragment's layout is part of the activity's views, so the lookups
            // through getActivity().findViewById can find the list and the button; a failure is
            // printed and setup goes on.
            UpdateListView();

        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
        }

        try {

            btnAddContact = (ImageView) getActivity().findViewById(R.id.btnWhite);
            btnAddContact.setOnClickListener(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Banner ad
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner));

        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.add_layout2);
        layout.addView(adView);

        Bundle extras = new Bundle();
        // The banner is requested with a G maximum content rating, passed to AdMob as network
        // extras.
        extras.putString("max_ad_content_rating", "G");

        AdRequest adRequest_main = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        adView.loadAd(adRequest_main);

        // Interstitial on every fifth visit
        if (SplashActivity.logscreenAdscount % 5 == 0) {
            callFulladd();
        }

        // The counter is raised after the check, so a count of 0 shows the interstitial; counts 1
        // to 4 skip it and 5 shows it again.
        SplashActivity.logscreenAdscount++;

    }

    @Override
    public void deleteItem(Context context, int position, String name) {
        // The name argument is used as the number to delete; position is not consulted.
        try {
            DeleteEnty(context, name);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWhite:
                // Starts the contact picker; despite the method name, the result goes into the
                // white list.
                addBlockedNumber();
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from listWhiteList as "number;name", so the part before ';' is the number and
        // the part after it is the name.
        String name = parent.getItemAtPosition(position).toString();
        contactonclick = name;
        String[] items = name.split(";");

        String contactnumber = items[0];
        String contactname = items[1];
        // Only the number goes to the dialog, because deletions match on the number column.
        DelteShowBox(contactnumber);
    }

    public void addBlockedNumber() {
        // The chosen contact comes back to onActivityResult with PICK_CONTACT_FOR_WHITE_LIST as
        // the request code.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, PICK_CONTACT_FOR_WHITE_LIST);
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == PICK_CONTACT_FOR_WHITE_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                // Reads the picked contact's single row: its display name, its id and whether it
                // has any phone number.
                if (c.moveToFirst()) {
                    String contactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String HAS_PHONE = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    int hasPhone = Integer.parseInt(HAS_PHONE);
                    if (hasPhone > 0) {
                        // Fetches the contact's phone rows by contact id, one row per number, so a
                        // contact with two numbers is handled twice.
                        Cursor p = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (p.moveToNext()) {
                            int column = p.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String phoneNumber = p.getString(column);
                            // Each number is checked on its own. For a contact with two numbers
                            // where one is in the block list, only the other is stored, and a
                            // toast names the contact for the blocked one.
                            if (!CheckAvailability(phoneNumber)) {
                                db.addWhiteList(phoneNumber, displayName);
                                showSelectedNumber(phoneNumber, displayName);
                                // The list is reloaded after each insert, so it shows the rows as
                                // they are added.
                                UpdateListView();
                            } else {
                                Toast.makeText(getActivity(), displayName + "already exits", Toast.LENGTH_LONG).show();
                            }
                        }
                        p.close();
                    } else {
                        ToastMessage("No no available");
                    }

                }
            }
        }
        // Also runs for other request codes and for a cancelled pick, so the list always matches
        // the database afterwards.
        UpdateListView();
    }

    /**
     * Displays only its second argument, which onActivityResult passes as the contact's display
     * name; the first argument is not shown.
     */
    public void showSelectedNumber(String type, String number) {
        Toast.makeText(getActivity(), number + " ", Toast.LENGTH_LONG).show();
    }

    private void UpdateListView() /*DISPLAY THE LIST INFO FROM DATABASE INTO LISTVIEW */ {
        // A new helper is made on every refresh, and all white list rows are read again into
        // blocklist_array.
        db = new DbHelper(getActivity());
        ListView listview = (ListView) getActivity().findViewById(R.id.listWhite);
        listview.setOnItemClickListener(this);
        blocklist_array = db.listWhiteList();
        listview.setAdapter(new WhiteListAdapter(getActivity(), blocklist_array));
    }

    private void UpdateListViewblack() {
        try{
            DbHelper db2 = new DbHelper(getActivity());
            // Fills the listBlack view with block list rows through BlockListAdapterNew. Taps on
            // those rows also arrive at this fragment's onItemClick.
            ListView listview = (ListView) getActivity().findViewById(R.id.listBlack);
            listview.setOnItemClickListener(this);
            blocklist_array = db2.listBlockedNumbers();
            listview.setAdapter(new BlockListAdapterNew(getActivity(), blocklist_array));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void DeleteEnty(Context context,String number) {
        // Uses a helper built from the given context and closes it after the delete, which removes
        // every white list row whose number matches exactly.
        DbHelper db = new DbHelper(context);
        db.deleteEntryWhiteList(number);
        db.close();

        UpdateListView();
    }

    //TO CHECK IF THE NUMBER IS ALREADY EXIST IN THE BLOCK LIST
    public boolean CheckAvailability(String key) {
        // Looks the key up in the block list, not the white list. The text before ';' is compared
        // ignoring case but otherwise exactly, so "+15551234" and "15551234" do not match.
        String blocklist[] = new DbHelper(getActivity()).listBlockedNumbers();
        // An empty block list returns false without entering the loop.
        if (blocklist.length == 0) {
            FLAG = false;
        } else if (blocklist.length > 0) {
            for (String number : blocklist) {
                String[] value = number.split(";");
                String valuemain = value[0];
                // The first match stops the loop with true. With no match, each pass sets false,
                // so the result is false.
                if (valuemain.equalsIgnoreCase(key)) {
                    FLAG = true;
                    break;
                } else {
                    FLAG = false;
                }
            }
        }
        return FLAG;
    }

    public void DelteShowBox(final String phoneNO) {
        final CharSequence[] items = {"Delete", "Delete All",};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Option").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is found by comparing the tapped label. "Delete All" clears the whole
                // white list at once, with no confirmation step.
                if (items[which].equals("Delete All")) {
                    db = new DbHelper(getActivity());

                    db.deleteAllEntryWhiteList();
                    db.close();

                    UpdateListView();


                }
                // "Delete" asks again first; answering Yes removes every row with this number and
                // refreshes the list.
                if (items[which].equals("Delete")) {

                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                    dialog1.setTitle("Do you want to Delete?");
                    dialog1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            db = new DbHelper(getActivity());
                            db.deleteEntryWhiteList(phoneNO);
                            db.close();

                            UpdateListView();
                        }
                    });
                    dialog1.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog1.create().show();

                }

            }
        });
        builder.show();

    }

    //TO CHECK IF THE NUMBER IS ALREADY EXIST IN THE BLOCK LIST
    public boolean CheckAvailabilitytoblack(String key) {
        // Does the same block-list check as CheckAvailability and gives the same results, writing
        // the same shared FLAG.
        String blocklist[] = new DbHelper(getActivity()).listBlockedNumbers();
        if (blocklist.length == 0) {
            FLAG = false;
        } else if (blocklist.length > 0) {
            for (String number : blocklist) {
                String[] value = number.split(";");
                String valuemain = value[0];
                if (valuemain.equalsIgnoreCase(key)) {
                    FLAG = true;
                    break;
                } else {
                    FLAG = false;
                }
            }
        }
        return FLAG;
    }


    public void ToastMessage(String s) {
        // Adding the argument to "" means a null argument shows as the text "null".
        Toast.makeText(getActivity(), "" + s, Toast.LENGTH_LONG).show();

    }

    // Loads an interstitial ad and shows it as soon as it is loaded
    private void callFulladd() {
        interstitial = new InterstitialAd(getActivity());
        // The interstitial is built again on each call and loads in the background; a failed load
        // is silently ignored.
        interstitial.setAdUnitId(getResources().getString(R.string.inerstitial));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {

                // Shown as soon as loading finishes, but only while interstitialCanceled is false.
                if (!interstitialCanceled) {
                    interstitial.show();
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }
}
