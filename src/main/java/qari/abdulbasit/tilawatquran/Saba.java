/*
 * Lists nine rows titled from string resources and starts a separate activity for whichever row is
 * tapped. The length of my_items sets the row count. getView derives each title from the row
 * position, and onListItemClick maps that same position to a class, so row n (counting from 1)
 * shows string_saN and opens saN; the two methods must stay in step.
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

public class Saba extends ListActivity{
	
			
	TextView tv;
Handler seekHandler = new Handler();

    /**
     * The entries' text is never displayed, because getView builds titles from the position, so
     * only the count of nine takes effect.
     */
    public String[] my_items = {"sa_1","sa_2","sa_3","sa_4","sa_5","sa_6","sa_7","sa_8","sa_9",
    		};
    public String number_of_keys;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    		setContentView(R.layout.activity_main);
    		
    		 // While this screen is in front, the volume keys adjust the music stream.
    		 setVolumeControlStream(AudioManager.STREAM_MUSIC);
    		
    		setListAdapter(new MyAdapter(this,android.R.layout.simple_list_item_1,R.id.musicName, my_items));
    		}
        
        
        @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
        	
        	// Each position from 0 to 8 starts one of sa1 to sa9; a position outside that range
        	// matches no branch and nothing happens.
        	if (position==0) {
        
        	Intent i =new Intent(this,sa1.class);startActivity(i);
        		}
        	else 	if (position==1) {
        	Intent i =new Intent(this,sa2.class);startActivity(i);	}
        	
      
        			else if(position == 2){
        				Intent i =new Intent(this,sa3.class);
        				startActivity(i);
        			}
        			else if(position == 3){
        				Intent i =new Intent(this,sa4.class);
        				startActivity(i);
        			}
        			else if(position == 4){
		        			Intent i =new Intent(this,sa5.class);
		        			startActivity(i);
        			}
        			else if(position == 5){
        				Intent i =new Intent(this,sa6.class);
        				startActivity(i);
        			}
        			else if(position == 6){
        			
        				Intent i =new Intent(this,sa7.class);startActivity(i);
        			}
        			else if(position == 7){
        			
        				Intent i =new Intent(this,sa8.class);startActivity(i);
        			}
        			else if(position == 8){
	        				
        				Intent i =new Intent(this,sa9.class);startActivity(i);
        			}
        	
        }
        
        private class MyAdapter extends ArrayAdapter<String> {

        	public MyAdapter(Context context, int resource, int textViewResourceId, String[] items) {
        		super(context, resource, textViewResourceId, items);
        		
        	}


        	/**
        	 * convertView is ignored and each call inflates a fresh row; the annotation silences
        	 * the lint warning about that.
        	 */
        	@SuppressLint("ViewHolder")
			@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		
        		LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        		// The row is not attached here (false), because the ListView attaches whatever
        		// getView returns.
        		View row = vi.inflate(R.layout.list_view_row, parent, false);
        		
        		
        		// row titles are looked up by name: string_sa1, string_sa2, ...
        		String stringName = "string_sa" + String.valueOf(position+1);
        		// For position 4 the name is string_sa5. A missing name makes getIdentifier return
        		// 0, and getString then throws Resources.NotFoundException, so string_sa1 to
        		// string_sa9 must all be defined.
        		int string_res_ID = getResources().getIdentifier(stringName,
        			  "string", getPackageName());  
        		String my_string = getResources().getString(string_res_ID);
        		
        		TextView tv = (TextView)row.findViewById(R.id.musicName);
        		
        		tv.setText(my_string);
        		
        		
        		// alternate the row background
        		
        		if( position % 2 == 0) {
        			
        			
        			// Position 0 gets lst1 and position 1 gets lst2, alternating down the list.
        			row.setBackgroundResource(R.drawable.lst1);
        			
        		}else{
        			
        			row.setBackgroundResource(R.drawable.lst2);
        			
        		}
        		
        		return row;
        	

}
        
        } 
        
        
        }
