/*
 * Plays one bundled recitation track on a screen that shows a text resource, with play, pause,
 * repeat, volume, seek and share controls. onCreate wires everything in order. initControls binds
 * the volume bar to the music stream. getInit creates the MediaPlayer and sizes the position bar.
 * seekUpdation starts a 100 ms handler loop that moves the bar and fills the elapsed and total
 * time labels. All listeners share the player field, and the next button or the end of the track
 * opens ra2, while saved settings style the text and a ringing call pauses playback.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ra1 extends Activity implements OnClickListener{
	ImageView play_button,pause_button,nex,rep,esht,alarm,pre;
	
	/**
	 * Created in getInit from the raw track. Every listener below calls into it, so getInit must
	 * run before any of them can fire, and onDestroy releases it.
	 */
	private MediaPlayer player;
	SeekBar seek_bar;
	/**
	 * Built while the activity is constructed on the main thread, so the run callback it schedules
	 * executes there and may update views directly.
	 */
	Handler seekHandler = new Handler();
	TextView tv,tx1,tx2,taj1,taj2,taj3,taj4;
	private double startTime = 0;
   private  double finalTime = 0;

   private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ba1);
        
      String my_message = getString(R.string.string_ra1);
      TextView tv1=(TextView) findViewById(R.id.textView1);
        tx1=(TextView) findViewById(R.id.textVo);
        tx2=(TextView) findViewById(R.id.textVp);
        tv1.setText(my_message);
        taj1=(TextView) findViewById(R.id.taj1);
        taj1.setText(R.string.ra1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Order matters here: getInit assigns seek_bar and player, which seekUpdation reads at
        // once. tx1 and tx2 are already found above, ready for the first tick.
        initControls();
        getInit();
        seekUpdation();
        nex=(ImageView) findViewById(R.id.nexno);
        pre=(ImageView) findViewById(R.id.preno);
        esht=(ImageView) findViewById(R.id.esht);
        rep=(ImageView) findViewById(R.id.rep);
        rep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                              
				// Looping and isRepeat flip together so the icon and toast match the player. While
				// looping, MediaPlayer does not report completion, so the automatic move to ra2 is
				// held off.
				if(isRepeat==true) {
					player.setLooping(false);
					isRepeat = false;
			        Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
			        rep.setImageResource(R.drawable.repoff);
			        }
			        else{
			        	player.setLooping(true);
			        	isRepeat = true;
			        	Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
			        	rep.setImageResource(R.drawable.repon);
			        }
			}


		});

        esht.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	  // Copies the raw track to ra1.mp3 at the root of external storage in 1024-byte
		    	  // chunks, and both streams close when the block ends. On any IOException a toast
		    	  // is shown and the method returns before sharing.
		    	  try (InputStream in = getResources().openRawResource(
		    		      R.raw.ra1);
		    		    FileOutputStream out = new FileOutputStream(new File(
		    		      Environment.getExternalStorageDirectory(), "ra1.mp3"))) {
		    		    byte[] buff = new byte[1024];
		    		    int read = 0;
		    		    while ((read = in.read(buff)) > 0) {
		    		        out.write(buff, 0, read);
		    		    }
		    		} catch (IOException e) {
		    		    e.printStackTrace();
		    		    Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
		    		    return;
		    		}
				
					Uri audioUri = FileProvider.getUriForFile(getApplicationContext(),"qari.abdulbasit.tilawatquran.fileprovider",new File(Environment.getExternalStorageDirectory() ,"/"+"ra1"+ ".mp3"));
		       	 
		            Intent shareIntent = new Intent();
		            shareIntent.setAction(Intent.ACTION_SEND);
		            shareIntent.setType("audio/*");
		            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		                shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);


		            }else{
		            	shareIntent.putExtra(Intent.EXTRA_STREAM, 
		           			 Uri.parse("file://" +Environment.getExternalStorageDirectory()+ "/"+"ra1"+ ".mp3"));
		            }
		            ra1.this.startActivity(Intent.createChooser(shareIntent, "اشتراک صدا")); 

			}
		});


        
	    player.start();
		
		tv = (TextView) findViewById(R.id.txtStatee);
		tv.setText("playing...");
		nex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ra1.this,ra2.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		  // Fires only when a non-looping track reaches its end, and then takes the same path as
		  // the next button.
		  player.setOnCompletionListener(new OnCompletionListener() {
		        @Override
		        public void onCompletion(MediaPlayer mp) {
		        	Intent i = new Intent(ra1.this,ra2.class);
		        	startActivity(i);
		        	System.exit(0);
		        	player.pause();
		        }
		    });
			  
	  sp = getApplicationContext().getSharedPreferences("setting",Context.MODE_PRIVATE );
  	font=sp.getString("font?", "Iransans");
  	my_font = Typeface.createFromAsset(getAssets() , font+".ttf");
  	size=sp.getInt("size", 20);
  	space=sp.getInt("space", 2);
  	color=sp.getInt("color", Color.rgb(233, 244, 255));
  	colorha=sp.getInt("colorha", Color.BLACK);
  	taj1.setTextSize(size);
  	// space is extra pixels and 2 is the multiplier, so with the defaults each line is twice its
  	// normal height plus 2 pixels.
  	taj1.setLineSpacing(space,2);
  	taj1.setTypeface(my_font);
  	taj1.setTextColor(colorha);
  	taj1.setBackgroundColor(color);
  	rushan=sp.getBoolean("rushan?", true);
  	if(rushan){getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
  	
  	
    	 // Only the ringing state pauses the track; nothing resumes it when the call ends.
    	 phoneStateListener = new PhoneStateListener() {
    	     @Override
    	     public void onCallStateChanged(int state, String incomingNumber) {
    	         if (state==TelephonyManager.CALL_STATE_RINGING) {
    	             //Incoming call: Pause music
    	        	 player.pause();
    	         }
    	         super.onCallStateChanged(state, incomingNumber);
    	     }
    	 };
    	 TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
    	 if(mgr != null) {
    	     mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    	 }
    	  }
	
		private SharedPreferences sp;
    	String font;
    	public int size,space,color,colorha;
    	Typeface my_font;
    	boolean rushan;
	    private boolean isRepeat = false;
		@Override
		public void onBackPressed() { 
			
			player.stop();
			System.exit(0);
		}


		/**
		 * Ties the volume bar to the music stream. Its range is the stream's maximum and its start
		 * value the current level, so progress maps one-to-one to volume steps: with a maximum of
		 * 15, a drag to 7 sets step 7. Any exception is only logged, and the screen carries on
		 * with the bar unconfigured.
		 */
		private void initControls()
		{
		try
		{
		volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeSeekbar.setMax(audioManager
		.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekbar.setProgress(audioManager
		.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		volumeSeekbar
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
		
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		 audioManager.setStreamVolume(
		AudioManager.STREAM_MUSIC, progress, 0
		);
		}
		});
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
		}
		public void getInit()
    	{
    		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
    	// MediaPlayer.create returns a player that is already prepared, so getDuration below is
    	// valid and start needs no prepare call.
    	player = MediaPlayer.create(ra1.this, R.raw.ra1);
    	pause_button = (ImageView) findViewById(R.id.image44);
    	play_button = (ImageView) findViewById(R.id.image33);
    	// The bar's range is the track length in milliseconds, so any progress value is a position
    	// that seekTo accepts directly.
    	seek_bar.setMax(player.getDuration());
    	pause_button.setOnClickListener(this);
    	play_button.setOnClickListener(this);
    	}
		@Override
		public void onClick(View view) {
		    TextView tv = (TextView) findViewById(R.id.txtStatee);
		    switch(view.getId())
		    {
		      case R.id.image33 :
		        player.start();
		        tv.setText("playing...");
		      break;
		      case R.id.image44 :
		        player.pause();
		        tv.setText("pause");
		      break;
		      default :
		      break;
		    
		  }
		}
		/**
		 * One tick of the position loop. Calling seekUpdation first posts the next tick 100 ms
		 * later, so the loop keeps itself going until onDestroy removes it.
		 */
		Runnable run = new Runnable() {
	        @SuppressLint("NewApi")
			@Override
	        public void run() {
	            seekUpdation();
	                finalTime = player.getDuration();
	    	    startTime = player.getCurrentPosition();

	    	    // Shows minutes and leftover seconds without zero padding: 125000 ms gives 2
	    	    // minutes and 125 - 120 = 5 seconds, displayed as "2 : 5 ".
	    	    tx2.setText(String.format("%d : %d ",
	    	            
	    	            
	    	            TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
	    	            TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
	    	            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
	    	        );
	    	   
	    	  //display the elapsed time in tx1
	    	    tx1.setText(String.format("%d : %d ", 
	    	           
	    	            TimeUnit.MILLISECONDS.toMinutes((long) startTime),
	    	            TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
	    	            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
	    	        );
	        }
	    };




		/**
		 * Moves the position bar to the player's current millisecond and schedules run. It also
		 * installs the bar's listener again on each call.
		 */
		public void seekUpdation(){

			seek_bar.setProgress(player.getCurrentPosition());
			seekHandler.postDelayed(run, 100);

			seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			        {
			  
			@Override
			public void onStopTrackingTouch(SeekBar seek_bar)
			{
			}
			 
			@Override
			public void onStartTrackingTouch(SeekBar seek_bar)
			{
			}
			 
			@Override
			public void onProgressChanged(SeekBar seek_bar, 
			   int progress, boolean fromUser) 
			{
			// Only user drags seek. The timer's own setProgress calls arrive with fromUser false,
			// so they leave playback alone.
			if(fromUser)
			{
			player.seekTo(progress);
			seek_bar.setProgress(progress);
			}
			} 
			        });


		}
		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){

			if(fromUser){
				player.seekTo(progress);
				seekBar.setProgress(progress);
			}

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
		// Released only after the timer and the call listener are removed above, because both call
		// into the player and a released MediaPlayer no longer accepts those calls.
		player.release();
		super.onDestroy();
	}
}
