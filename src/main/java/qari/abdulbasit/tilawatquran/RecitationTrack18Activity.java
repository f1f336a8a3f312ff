/*
 * Plays one bundled recitation track and shows its text, styled from saved settings, with play,
 * pause, seek, volume, repeat, share and previous/next controls. onCreate fixes the order:
 * initControls wires the volume bar, getInit creates the MediaPlayer and sizes the seek bar to it,
 * then seekUpdation starts a loop in which run re-posts itself every 100 ms to move the bar and
 * refresh both time labels. The player field is used by the listeners and by that loop, so it must
 * exist before any of them runs. Leaving by previous, next, track end or back ends the process
 * with System.exit(0).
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

public class RecitationTrack18Activity extends Activity implements View.OnClickListener
{
	
	/**
	 * Read from the "rushan?" setting; when true, which is also the default, the screen is kept on
	 * while this activity is in front.
	 */
	boolean rushan;
	/**
	 * Font asset name without its extension; ".ttf" is appended when the font is loaded.
	 */
	String font;
	/**
	 * space, color, colorha and size are loaded once from the "setting" preferences in onCreate
	 * and applied only to verseView.
	 */
	public int space;
	public int color;
	public int colorha;
	public int size;
	Typeface my_font;
	private SharedPreferences prefs;
    /**
     * elapsedTimeText and durationText are rewritten on every tick of run, and statusText shows
     * the state set by the last play or pause action.
     */
    TextView statusText,verseView,verseView2,verseView3,verseView4,elapsedTimeText,durationText;
/**
 * Created while the activity is being built, so it posts run to the main thread, where the views
 * can be touched.
 */
Handler seekHandler = new Handler();
/**
 * Playback position and track length in milliseconds, held as doubles and cast to long for
 * formatting.
 */
private double startTime = 0;
private double finalTime = 0;
ImageView previousButton, nextButton;
ImageView pause_button,play_button;
SeekBar seek_bar;
 private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
private MediaPlayer player;
 /**
  * Kept in step with the player's looping flag; playback starts with looping off.
  */
 private boolean isRepeat = false;
ImageView alarm,repeatButton;
ImageView esht;

@SuppressLint("NewApi")
@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Same layout as RecitationTrack19Activity; the two differ only in their string and raw
        // resources and in the neighbouring activities they open.
        setContentView(R.layout.ba1);
        
        
          String my_message = getString(R.string.string_o18);
        
        TextView tv1 = (TextView) findViewById(R.id.textView1);
        
        elapsedTimeText = (TextView) findViewById(R.id.textVo);
        durationText = (TextView) findViewById(R.id.textVp);
        tv1.setText(my_message);
        
        
        

       

    verseView = (TextView) findViewById(R.id.taj1);
   
    verseView.setText(R.string.o18);
      

    		

    // Makes the hardware volume keys change the music stream, which is the stream the volume bar
    // also controls.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	// Order matters: getInit must create player before seekUpdation reads its position and before
	// the listeners below use it, and seekUpdation schedules the first tick 100 ms later.
	initControls();
    getInit();
    seekUpdation();
    nextButton = (ImageView) findViewById(R.id.nexno);
    previousButton = (ImageView) findViewById(R.id.preno);
    esht=(ImageView)findViewById(R.id.esht);
    repeatButton = (ImageView) findViewById(R.id.rep); 
    
    
    
    repeatButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
         if(isRepeat){
          isRepeat=false;
          Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
          // While looping is on, the player restarts the track itself and does not call the
          // completion listener, so the move to the next track only happens with repeat off.
          player.setLooping(isRepeat);
          repeatButton.setImageResource(R.drawable.repoff);
         } else {
          isRepeat=true;
          Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
          player.setLooping(isRepeat);
          repeatButton.setImageResource(R.drawable.repon);
         }                                                                                                                                                                                                                                                            
        }
    });
    
    
    
    
    // Copies the raw track to o18.mp3 at the root of external storage, then offers that file to
    // other apps through a share chooser.
    esht.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          try (InputStream in = getResources().openRawResource(R.raw.o18);
                  FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "o18.mp3"))) {
                     // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends
                     // the loop.
                     byte[] buff = new byte[1024];
                     int l;
                   while ( (l = in.read(buff)) > 0 ){
                     out.write(buff, 0 , l);
                   }
                 
               } 
             catch (IOException e) 
             {
            
             e.printStackTrace();
             Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
             // After a failed copy, no chooser is opened.
             return;
            
              }   
             
              Uri audioUri =  null;
            	
                // The FileProvider registered under this authority must expose this path, or
                // getUriForFile throws an IllegalArgumentException.
                audioUri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(), "/o18.mp3"));
                
             Intent shareIntent = new Intent(Intent.ACTION_SEND);
             shareIntent.setType("audio/*");
             // Lets the receiving app read the content URI without needing storage permission of
             // its own.
             shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                 shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
             } else {

            	 
                 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/o18.mp3"));
             }

           
             startActivity(Intent.createChooser(shareIntent, "اشتراک صدا"));  
            
             
        }
    });
        
        // Reads the app-wide "setting" file; each default below applies when its key was never
        // saved.
        prefs = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        font=prefs.getString("font?", "Iransans");
    	// With the default font name this loads assets/Iransans.ttf.
    	my_font=Typeface.createFromAsset(getAssets(), font+".ttf");
    	size=prefs.getInt("size", 20);
    	space=prefs.getInt("space", 2);
    	color=prefs.getInt("color", Color.rgb(233,244,255));
    	colorha=prefs.getInt("colorha", Color.BLACK);
    	
    	// The size is in scaled pixels, so the default 20 gives 20sp text.
    	verseView .setTextSize(size);
    	// Each line's height becomes its normal height × 2 plus space pixels, so the defaults add
    	// 2 px after doubling.
    	verseView .setLineSpacing(space, 2);
    	verseView .setTypeface(my_font);
    	verseView .setTextColor(colorha);
    	verseView.setBackgroundColor(color);
    	rushan=prefs.getBoolean("rushan?", true);
    	if(rushan){
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
       
        // Opens o17 and then ends the process with System.exit(0).
        previousButton.setOnClickListener(new View.OnClickListener() 
        {
 
			@Override
			public void onClick(View arg0) 
			{
				Intent i = new Intent(RecitationTrack18Activity.this, o17.class);
				startActivity(i);
				System.exit(0);
				
					player.pause();
					
			}
        });
        
        nextButton.setOnClickListener(new View.OnClickListener() 
        {
 
			@Override
			public void onClick(View arg0) 
			{
				Intent i = new Intent(RecitationTrack18Activity.this, RecitationTrack19Activity.class);
				startActivity(i);
				System.exit(0);
				
					player.pause();
					
			}
        });
        
        // Listening if audio is finished
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
        	 @Override
             public void onCompletion(
                     MediaPlayer mp) 
        	 { 
				// When the track ends, this opens RecitationTrack19Activity and then ends the
				// process.
				Intent i = new Intent(RecitationTrack18Activity.this, RecitationTrack19Activity.class);
				startActivity(i);
				System.exit(0);
				
					player.pause();
             }
         });
        // Playback starts as soon as the screen is created, without a press on play.
        player.start();		
		
		
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
		
		// Pauses only when a call starts ringing; nothing resumes playback after the call, so the
		// user must press play again.
		phoneStateListener = new PhoneStateListener() 
		{
    		@Override
    		public void onCallStateChanged(int state, String incomingNumber) 
    		{
    			if (state == TelephonyManager.CALL_STATE_RINGING) 
    			{
    				player.pause();
    				
    			}
    			super.onCallStateChanged(state, incomingNumber);
    		}
    	};
    	// The null check skips registration when no telephony service is returned.
    	TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	if (mgr != null) {
    		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    	}
	
	}
	 /**
	  * Makes the seek bar's range equal the track length in milliseconds, so bar progress and
	  * player position share one unit, and routes both play and pause taps to this activity's
	  * onClick.
	  */
	 public void getInit() {
		 seek_bar = (SeekBar)findViewById(R.id.seekBar11);
		 
		 
		 player = MediaPlayer.create(this, R.raw.o18);
		 
		  pause_button = (ImageView) findViewById(R.id.image44);
		  play_button = (ImageView) findViewById(R.id.image33);
		  
		 seek_bar.setMax(player.getDuration());
		 pause_button.setOnClickListener(this);
		 play_button.setOnClickListener(this);
		 
		 
	    }
	 
	 
	 
	  /**
	   * The bar's range is the music stream's maximum volume index and its starting value is the
	   * current volume. Every change is written back with flags 0, so the system volume panel is
	   * not shown. Any exception is only printed, which leaves the bar unwired.
	   */
	  private void initControls() 
	    {
	    try {
	    volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    volumeSeekbar.setMax(audioManager    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));  
	    volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	    volumeSeekbar.setOnSeekBarChangeListener(
	    new SeekBar.OnSeekBarChangeListener() {
	    @Override
	    public void onStopTrackingTouch(SeekBar arg0) {   
	     
	       
	    }
	    @Override
	    public void onStartTrackingTouch(SeekBar arg0) {  
	    }
	    @Override
	    public void onProgressChanged(SeekBar arg0, int progress,  boolean arg2) {
	    audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress,0);
	    }
	    });

	    } catch (Exception e) {
	        e.printStackTrace();
	     }    
	    } 
	 
	 
	 // Handles the play and pause buttons
	    @Override
	    public void onClick(View v) 
	    {
	    	
	       // Status label that shows whether playback is running
	       TextView statusText = (TextView) findViewById(R.id.txtStatee);
	       
	       // Only the play and pause images are given this activity as their listener, so these
	       // two ids are the only ones that reach here.
	       switch(v.getId())
	       {
	       case R.id.image33:
	    	   player.start();
	    	   statusText.setText("playing...");
	       
		       break;
	       case R.id.image44:
	    	   player.pause();
	    	   statusText.setText("pause");
		       break;
	       }
	    }
	    /**
	     * Each call moves the bar to the current position, schedules run again in 100 ms and
	     * installs a fresh listener on the bar. Because run calls this method back, the two form a
	     * loop that lasts until onDestroy removes run.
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
	             public void onProgressChanged(SeekBar seek_bar, int progress,
	                     boolean fromUser) {
	                 // Updates made by the loop arrive with fromUser false, so only a user's drag
	                 // calls seekTo and the loop never seeks by itself.
	                 if (fromUser){
	                	 player.seekTo(progress);
	                	 seek_bar.setProgress(progress);
	                 }
	             }
	         });
	     }
	    Runnable run = new Runnable() {

	        @Override
	        @SuppressLint("NewApi")
	        public void run() {

	            seekUpdation();

	            finalTime = player.getDuration();
		        startTime = player.getCurrentPosition();
		        
		        

	            // Shown as minutes : seconds within the minute, without padding; for example
	            // 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, displayed as "2 : 5 ".
	            durationText.setText(String.format("%d : %d ", 
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
);
				elapsedTimeText.setText(String.format("%d : %d ", 
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
);
	           
		       
		        
	        }};
	         public void onProgressChanged(SeekBar seekBar, int progress,
	                 boolean fromUser) {
	             if (fromUser) {
	            	 player.seekTo(progress);
	            	 seekBar.setProgress(progress);
	             }
	         }
	         /**
	          * Stops playback and ends the whole process instead of only closing this screen.
	          */
	         @Override
	    public void onBackPressed()
	    {
	        {	player.stop();
				System.exit(0);
				
	    	
	    	    

	}}


	/**
	 * Kept as a field so that onDestroy can unregister the same instance onCreate registered.
	 */
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(run);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// Passing LISTEN_NONE with the same listener stops the call callbacks, which would
			// otherwise reach a player that has been released.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		player.release();
		super.onDestroy();
	}
}
