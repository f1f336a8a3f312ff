/*
 * Shows a nine-row list whose titles come from string resources, and opens a separate screen for
 * the tapped row. onCreate installs MyAdapter over my_items, so that array sets the row count.
 * MyAdapter.getView builds each row from its position, and onListItemClick maps the same position
 * to a target activity, so row n (counting from 1) shows string_raN and opens raN.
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

public class Rast extends ListActivity{
	
			
	TextView tv;
Handler seekHandler = new Handler();

    /**
     * Only the length of this array matters to the list: its nine entries set the row count, and
     * getView never reads their text.
     */
    public String[] my_items = {"ra_1","ra_2","ra_3","ra_4","ra_5","ra_6","ra_7","ra_8","ra_9",
    		};
    public String number_of_keys;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    		setContentView(R.layout.activity_main);
    		
    		 // The hardware volume keys change the music stream while this screen is in front.
    		 setVolumeControlStream(AudioManager.STREAM_MUSIC);
    		
    		setListAdapter(new MyAdapter(this,android.R.layout.simple_list_item_1,R.id.musicName, my_items));
    		}
        
        
        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
        	
        	// Positions 0 to 8 open ra1 to ra9 in order; any other position falls through every
        	// branch and does nothing.
        	if (position==0) {
        
        		Intent i =new Intent(this,ra1.class);
				startActivity(i);
        		}
        	else 	
        		if (position==1) {
        		 Intent i =new Intent(this,ra2.class);
				startActivity(i);	}
        	
        	
        			else if(position == 2){
        				Intent i =new Intent(this,ra3.class);
        				startActivity(i);
        			}
        			else if(position == 3){
        			 Intent i =new Intent(this,ra4.class);
        				startActivity(i);
        			}
        			else if(position == 4){
        			 Intent i =new Intent(this,ra5.class);
        				startActivity(i);
        			}
        			else if(position == 5){
        			 Intent i =new Intent(this,ra6.class);
        				startActivity(i);
        			}
        			else if(position == 6){
        			
        				 Intent i =new Intent(this,ra7.class);
        					startActivity(i);
        			}
        			else if(position == 7){
        			
        			 Intent i =new Intent(this,ra8.class);
        				startActivity(i);
        			}
        			else if(position == 8){
	        				
        			  Intent i =new Intent(this,ra9.class);
        				startActivity(i);
        			}
        	
        }
        
        private class MyAdapter extends ArrayAdapter<String> {

        	public MyAdapter(Context context, int resource, int textViewResourceId, String[] items) {
        		super(context, resource, textViewResourceId, items);
        		
        	}


        	/**
        	 * A new row is inflated on every call instead of reusing convertView, and the
        	 * annotation keeps lint from flagging that.
        	 */
        	@SuppressLint("ViewHolder")
			@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		
        		LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        		// Passing false takes layout parameters from parent without attaching the row,
        		// since the ListView adds the returned view itself.
        		View row = vi.inflate(R.layout.list_view_row, parent, false);
        		
        		
        		// row titles are looked up by name: string_ra1, string_ra2, ...
        		String stringName = "string_ra" + String.valueOf(position+1);
        		// Position 0 gives string_ra1 and position 8 gives string_ra9. Each of these must
        		// exist, because getIdentifier returns 0 for an unknown name and getString then
        		// throws Resources.NotFoundException.
        		int string_res_ID = getResources().getIdentifier(stringName,
        			  "string", getPackageName());  
        		String my_string = getResources().getString(string_res_ID);
        		
        		TextView tv = (TextView)row.findViewById(R.id.musicName);
        		
        		tv.setText(my_string);
        		
        		
        		// alternate the row background
        		
        		if( position % 2 == 0) {
        			
        			
        			// Even positions (0, 2, 4, ...) get lst1 and odd positions get lst2.
        			row.setBackgroundResource(R.drawable.lst1);
        			
        		}else{
        			
        			row.setBackgroundResource(R.drawable.lst2);
        			
        		}
        		
        		return row;
        	

}
        
        } 
        
        
        }
