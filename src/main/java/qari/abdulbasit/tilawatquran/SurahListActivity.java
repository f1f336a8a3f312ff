/*
 * Shows a 29-row list whose row text comes from the string resources string_o1 to string_o29,
 * looked up by row position, with stripes that alternate by row. Tapping a row opens the activity
 * class fixed for that position by onListItemClick. The adapter's array sets only the row count,
 * so that array, the string resources and the click branches have to stay the same length. Back
 * ends the whole process.
 */
package qari.abdulbasit.tilawatquran;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SurahListActivity extends ListActivity{
	public String number_of_keys;
	TextView tv;
	Handler seekHandler = new Handler();
	/**
	 * getView never shows these values, because it replaces each row's text with a string
	 * resource. The array's length of 29 is what sets how many rows the list has.
	 */
	public String[] my_items = { "o_1", "o_2", "o_3", "o_4", "o_5", "o_6", "o_7", "o_8", "o_9", "o_10", "o_11", "o_12", "o_13", "o_14", "o_15", "o_16", "o_17", "o_18", "o_19", "o_20", "o_21", "o_22", "o_23", "o_24", "o_25", "o_26", "o_27", "o_28", "o_29"
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // While the list is on screen, the volume keys change the media stream instead of the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		// getView below inflates list_view_row itself, so the simple_list_item_1 layout passed
		// here does not shape the rows it draws.
		this.setListAdapter(new MyAdapter(SurahListActivity.this,
				android.R.layout.simple_list_item_1, R.id.musicName, my_items));
	}

	private class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] strings) {
			super(context, resource, textViewResourceId, strings);
		}

/**
 * A new row is inflated on every call and convertView is ignored, which is why the ViewHolder lint
 * warning is suppressed. Position is zero-based and the resource name is one-based: position 0
 * looks up "string_o1" and position 28 looks up "string_o29". If a name has no resource,
 * getIdentifier gives 0 and getString throws Resources.NotFoundException.
 */
@SuppressLint("ViewHolder") public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)SurahListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.list_view_row, parent, false);
			String stringName = "string_o" + String.valueOf(position + 1);
			int string_res_ID = getResources().getIdentifier(stringName,"string", getPackageName());
			String my_string = getResources().getString(string_res_ID);
			TextView tv = (TextView) row.findViewById(R.id.musicName);
			tv.setText(my_string);
			// Even positions (the 1st, 3rd, 5th row) get lst1 and odd positions get lst2, which
			// gives alternating stripes.
			if ((position % 2 == 0))
				row.setBackgroundResource(R.drawable.lst1);
			else
				row.setBackgroundResource(R.drawable.lst2);
			return row;
		}
	}
	/**
	 * Each position from 0 to 28 starts one fixed activity class. Any other position matches no
	 * branch, so the tap does nothing. The branches must stay in step with the 29 entries in
	 * my_items.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {
			Intent i = new Intent(SurahListActivity.this, SurahPlayerPage1.class);
			startActivity(i);
		}   else if (position == 1) {
			Intent i = new Intent(SurahListActivity.this, o2.class);
			startActivity(i);
		}	else if (position == 2) {
			Intent i = new Intent(SurahListActivity.this, o3.class);
			startActivity(i);
		}	else if (position == 3) {
			Intent i = new Intent(SurahListActivity.this, o4.class);
			startActivity(i);
		}	else if (position == 4) {
			Intent i = new Intent(SurahListActivity.this, o5.class);
			startActivity(i);
		}	else if (position == 5) {
			Intent i = new Intent(SurahListActivity.this, o6.class);
			startActivity(i);
		}	else if (position == 6) {
			Intent i = new Intent(SurahListActivity.this, o7.class);
			startActivity(i);
		}	else if (position == 7) {
			Intent i = new Intent(SurahListActivity.this, o8.class);
			startActivity(i);
		}	else if (position == 8) {
			Intent i = new Intent(SurahListActivity.this, o9.class);
			startActivity(i);
		}	else if (position == 9) {
			Intent i = new Intent(SurahListActivity.this, o10.class);
			startActivity(i);
		}	else if (position == 10) {
			Intent i = new Intent(SurahListActivity.this, o11.class);
			startActivity(i);
		}	else if (position == 11) {
			Intent i = new Intent(SurahListActivity.this, o12.class);
			startActivity(i);
		}	else if (position == 12) {
			Intent i = new Intent(SurahListActivity.this, o13.class);
			startActivity(i);
		}	else if (position == 13) {
			Intent i = new Intent(SurahListActivity.this, o14.class);
			startActivity(i);
		}	else if (position == 14) {
			Intent i = new Intent(SurahListActivity.this, o15.class);
			startActivity(i);
		}	else if (position == 15) {
			Intent i = new Intent(SurahListActivity.this, o16.class);
			startActivity(i);
		}	else if (position == 16) {
			Intent i = new Intent(SurahListActivity.this, o17.class);
			startActivity(i);
		}	else if (position == 17) {
			Intent i = new Intent(SurahListActivity.this, RecitationTrack18Activity.class);
			startActivity(i);
		}	else if (position == 18) {
			Intent i = new Intent(SurahListActivity.this, RecitationTrack19Activity.class);
			startActivity(i);
		}	else if (position == 19) {
			Intent i = new Intent(SurahListActivity.this, o20.class);
			startActivity(i);
		}	else if (position == 20) {
			Intent i = new Intent(SurahListActivity.this, o21.class);
			startActivity(i);
		}	else if (position == 21) {
			Intent i = new Intent(SurahListActivity.this, o22.class);
			startActivity(i);
		}	else if (position == 22) {
			Intent i = new Intent(SurahListActivity.this, o23.class);
			startActivity(i);
		}	else if (position == 23) {
			Intent i = new Intent(SurahListActivity.this, o24.class);
			startActivity(i);
		}	else if (position == 24) {
			Intent i = new Intent(SurahListActivity.this, o25.class);
			startActivity(i);
		}	else if (position == 25) {
			Intent i = new Intent(SurahListActivity.this, o26.class);
			startActivity(i);
		}	else if (position == 26) {
			Intent i = new Intent(SurahListActivity.this, o27.class);
			startActivity(i);
		}	else if (position == 27) {
			Intent i = new Intent(SurahListActivity.this, o28.class);
			startActivity(i);
		}	else if (position == 28) {
			Intent i = new Intent(SurahListActivity.this, o29.class);
			startActivity(i);
		}
	}
    /**
     * System.exit(0) ends the entire process rather than only finishing this activity, so nothing
     * beneath it on the back stack is shown.
     */
    public void onBackPressed() {
        System.exit(0);
    } 
 }
