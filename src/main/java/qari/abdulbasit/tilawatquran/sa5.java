/*
 * Plays the bundled raw track sa5 on opening, using the same screen layout, controls and settings
 * as sa4. Setup order matters: initControls links the volume bar, getInit creates the player and
 * sizes the seek bar, and seekUpdation starts the 100 ms loop, all before player.start. A single
 * player field is shared by the buttons, the repeat toggle, the call listener and the timer, and
 * onDestroy frees it. When the track finishes, or the neighbour buttons are pressed, sa4 or sa6
 * opens and the process exits.
 */
package qari.abdulbasit.tilawatquran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class sa5  extends Activity implements View.OnClickListener{
	ImageView pause_button;
	ImageView play_button;
	ImageView pre;
	ImageView nex;
	ImageView esht;
	ImageView rep;
	ImageView alarm;
	SeekBar seek_bar;
	/**
	 * Created on the main thread during construction, so ticks posted here run where views can be
	 * touched.
	 */
	Handler seekHandler = new Handler(); // Handler to update the SeekBar
	TextView taj1;
	
	TextView tv;
	String font;
	Typeface my_font;
	public int size;
	public int space;
	public int color;
	public int colorha;
	private SharedPreferences sp;
	boolean rushan;
	private MediaPlayer player;
	private double startTime = 0;
	/**
	 * Playback position and length in milliseconds, truncated to long when formatted.
	 */
	private double finalTime = 0;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * Tracks whether the player is looping; the rep listener toggles this flag and setLooping
	 * together.
	 */
	private boolean isRepeat = false;
	TextView tx1,tx2,taj2,taj3,taj4;

	

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ba1);
	    String my_message = getString(R.string.string_sa5);
	    TextView tv1 = (TextView) findViewById(R.id.textView1);
	    tx1=(TextView)findViewById(R.id.textVo);
	   tx2=(TextView)findViewById(R.id.textVp);
	    tv1.setText(my_message);
	    taj1=(TextView)findViewById(R.id.taj1);
	    taj1.setText(R.string.sa5);


	    // Hardware volume keys then change the music stream, matching the volume bar.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    initControls();
	    getInit();
	    seekUpdation();
	     
	     
	    nex=(ImageView)findViewById(R.id.nexno);
	     pre=(ImageView)findViewById(R.id.preno);
	     esht=(ImageView)findViewById(R.id.esht);
	    rep=(ImageView)findViewById(R.id.rep);
	    rep.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	          // With looping on, the player restarts instead of firing onCompletion, so the move
	          // to sa6 is held back until repeat is turned off.
	          if(isRepeat) {
	              isRepeat=false;
	              Toast.makeText(getApplicationContext(),"تکرار خاموش شد",Toast.LENGTH_SHORT).show();
	              player.setLooping(false);
	              rep.setImageResource(R.drawable.repoff);
	          } else {
	              isRepeat=true;
	              Toast.makeText(getApplicationContext(),"تکرار روشن شد",Toast.LENGTH_SHORT).show();
	              player.setLooping(true);
	              rep.setImageResource(R.drawable.repon);
	          }      
	      }
	  });

	    esht.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  { try (InputStream myInput = getResources().openRawResource(R.raw.sa5);
	    	  		FileOutputStream myOutput = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sa5.mp3"))) { 
	    	        // Streams the raw track in 1024-byte blocks into sa5.mp3 at the external
	    	        // storage root, stopping when read returns 0 or -1; both streams close through
	    	        // try-with-resources.
	    	        byte[] buffer = new byte[1024];
	    	        int length;
	    	        while ((length = myInput.read(buffer)) > 0) {
	    	        myOutput.write(buffer, 0, length);
	    	        }
	    	        }
	    	        catch(IOException ioe)
	    	        { 
	    	        ioe.printStackTrace(); 
	    	        // Failure to write the copy ends the click here with a toast, so no share is
	    	        // attempted.
	    	        Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
	    	        return;
	    	        }
	    	        File addf = new File(Environment.getExternalStorageDirectory(), "/sa5.mp3");
					 
					// Builds the content URI from the provider authority; it is created on every
					// version but only used from N upward.
					Uri addfile = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", addf);
					 
					Intent shareIntent = new Intent(Intent.ACTION_SEND); 
					 
					shareIntent.setType("audio/*"); 
			 
					// Grants the chosen app read access to the content URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			            shareIntent.putExtra(Intent.EXTRA_STREAM, addfile);
			        } else {
			            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory()+"/sa5.mp3"));
			        }
					startActivity(Intent.createChooser(shareIntent, "اشتراک صدا" )); 
	    	  
	      }
	    }
			});  
	     

	  	  // getInit has already built the player, so playback can begin now.
	  	  player.start();
	      tv = (TextView) findViewById(R.id.txtStatee);
	        tv.setText("playing...");
	     

	        pre.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	              
	            	 Intent i = new Intent(sa5.this,sa4.class);
	                startActivity(i);
	                System.exit(0);
	                player.pause();
	                }
	            }  );
	        nex.setOnClickListener(	 new View.OnClickListener() {
	            public void onClick(View v) {
	                
	            	 Intent i = new Intent(sa5.this,sa6.class);
	                startActivity(i);
	                System.exit(0);
	                player.pause();
	                }
	    
	        } );
	        
	        // Called when the track ends while not looping; opens sa6.
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	                 
	            	Intent i = new Intent(sa5.this,sa6.class);
	                startActivity(i);
	                System.exit(0);
	                player.pause();
	 
	            }
	        });
	        

		    // Loads the "setting" preferences with defaults: font Iransans read as Iransans.ttf
		    // from assets, size 20 sp, line spacing 2, background rgb(233, 244, 255) and text
		    // colour black.
		    sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
			font = sp.getString("font?", "Iransans");
			color=sp.getInt("color", Color.rgb(233, 244, 255));
			size=sp.getInt("size", 20);
			space=sp.getInt("space", 2);
			colorha=sp.getInt("colorha", Color.BLACK);
			my_font=Typeface.createFromAsset(getAssets(), font+".ttf");
			taj1.setTextSize(size);
			// Adds space pixels and a 2x multiplier to line height; with defaults that is double
			// height plus 2 px.
			taj1.setLineSpacing(space, 2);
			taj1.setTypeface(my_font);
			taj1.setTextColor(colorha);
			taj1.setBackgroundColor(color);
			rushan= sp.getBoolean("rushan?", true);
			// Without a stored value the screen is kept on.
			if(rushan)
	    	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			phoneStateListener = new PhoneStateListener() {
	            @Override
	            public void onCallStateChanged(int state, String incomingNumber) {
	                // Only the ringing state pauses; other call states pass through to the
	                // superclass unchanged.
	                if (state == TelephonyManager.CALL_STATE_RINGING) {
	                    player.pause();
	                }
	                super.onCallStateChanged(state, incomingNumber);
	            }
	        };
	        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	        if(mgr != null) {
	            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	        }

	}
	/**
	 * Maps volumeSeekbar onto the music stream, with range 0 to the stream maximum and the current
	 * level as its start. Exceptions are printed and ignored, so the bar may stay unlinked.
	 */
	private void initControls()
	{
		try
		{
			volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));  
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	    	
		    volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					// Flag value 0 sets the level silently, with no on-screen volume panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);  
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					
				}
		    });
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Uses milliseconds as the seek bar unit: a track of 240000 ms gives a max of 240000, so any
	 * progress value is a valid seekTo target.
	 */
	public void getInit()
	{
		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
	    player= MediaPlayer.create(this, R.raw.sa5);
		pause_button =(ImageView) findViewById(R.id.image44);
		play_button =(ImageView) findViewById(R.id.image33);

		
		 seek_bar.setMax(player.getDuration());

		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);

	}

	    @Override
	    public void onClick(View view) {
	        TextView tv = (TextView) findViewById(R.id.txtStatee);

	        switch(view.getId()){ 
	        case R.id.image33: 
	        player.start();
	        tv.setText("playing...");
	        break;

	        case R.id.image44: 
	        player.pause();
	       
	        tv.setText("pause");
	        break;
	        

	        }
	    }
	    /**
	     * Each run calls seekUpdation, which posts it again after 100 ms, then updates the elapsed
	     * and total labels.
	     */
	    Runnable run=new Runnable() {

	    	@SuppressLint("NewApi")
			@Override
	    	public void run() {
	    		seekUpdation();
	    		finalTime = player.getDuration();
	            startTime = player.getCurrentPosition();
	            // Splits milliseconds into minutes and remaining seconds: 61000 ms gives 1 minute
	            // and 61 - 60 = 1 second, shown as "1 : 1 ".
	            tx2.setText(String.format(
	          		    "%d : %d ",
	          		    TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
	          		  TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
	          		

	          		            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)

	          		            		finalTime))));
	              
	              
	          	tx1.setText(String.format(
	          		    "%d : %d ",
	          		    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
	          		  TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
	          		

	          		            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)

	          		            		startTime))));
	    	 
	    	}
	    	};

	    /**
	     * Sets bar progress from the current position and queues run in 100 ms; run calling back
	     * here keeps the cycle going until onDestroy cancels it, replacing the bar listener each
	     * time.
	     */
	    public void seekUpdation(){
			seek_bar.setProgress(player.getCurrentPosition());
			seekHandler.postDelayed(run, 100);
			seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seek_bar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seek_bar) {
				}
				@Override
				public void onProgressChanged(SeekBar seek_bar, int progress, boolean fromUser) {
					// The fromUser check keeps timer-driven progress updates from seeking the
					// player.
					if(fromUser){
						player.seekTo(progress);
						seek_bar.setProgress(progress);
					}
				}
			});
		}

	/**
	 * Seeks the player to progress, in milliseconds, for user changes on whichever SeekBar is
	 * passed.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	if(fromUser){
	player.seekTo(progress);
	seekBar.setProgress(progress);
	}
	}

	@Override
	public void onBackPressed() {
		// Stops the track and terminates the process instead of finishing only this activity.
		player.stop();
		System. exit(0);
		
	}

	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(run);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Placed after removeCallbacks so a queued tick cannot reach the released player.
		player.release();
		super.onDestroy();
	}
}
