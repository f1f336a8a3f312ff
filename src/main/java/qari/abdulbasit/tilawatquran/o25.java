/*
 * Plays one bundled recitation, the raw audio o25, on a screen that shows its text, with play,
 * pause, seek, volume, repeat, share and previous/next controls. onCreate builds the player in
 * getInit, starts a 100 ms Handler loop in which seekUpdation and positionUpdater call each other
 * to move the seek bar and the "minutes : seconds" labels, styles the text from the "setting"
 * preferences, and starts playback. The previous button opens o24; the next button and the end of
 * the track open o26; each then ends the process, as back does after stopping playback. Every
 * control, callback and onDestroy share the one MediaPlayer field.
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

public class o25 extends Activity implements OnClickListener {
	
	/**
	 * Runs positionUpdater on the main thread; onDestroy removes its pending callbacks from this
	 * same Handler.
	 */
	Handler seekHandler = new Handler();
	private SharedPreferences prefs;
	SeekBar seekBar;
	ImageView pauseButton, playButton,nextButton,previousButton,repeatButton,shareButton,imageView;
	/**
	 * Created in getInit; the buttons, completion callback, call listener and refresh loop all act
	 * on this one instance, so getInit must run before any of them.
	 */
	private MediaPlayer player;
	/**
	 * Playback position and track length in milliseconds, refreshed on each tick just before they
	 * are formatted.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	TextView positionText,durationText, statusText,textView2,textView3,verseText,textView4;
	public int colorha;
	public int color;
	public int size;
	public int space;
	String fontName;
	Typeface typeface;
	boolean keepScreenOn;
	 private SeekBar volumeSeekbar = null;
	    private AudioManager audioManager = null;
	    /**
	     * Mirrors the player's looping flag, starting false like a freshly created MediaPlayer.
	     */
	    private boolean isRepeat = false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String txt = getString(R.string.string_o25);
		
		TextView textView =(TextView) findViewById(R.id.textView1);
		positionText = (TextView) findViewById(R.id.textVo);
        durationText = (TextView) findViewById(R.id.textVp);
		textView.setText(txt);
		verseText=(TextView) findViewById(R.id.taj1);
		verseText.setText(R.string.o25);
		 setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        // Order matters: getInit creates the seek bar and player that seekUpdation reads, and
	        // the listeners set below also use player.
	        initControls();
		getInit();
		// Starts the 100 ms refresh loop, which keeps running until onDestroy removes
		// positionUpdater.
		seekUpdation();
		nextButton =(ImageView) findViewById(R.id.nexno);
		previousButton =(ImageView) findViewById(R.id.preno);
		shareButton=(ImageView) findViewById(R.id.esht);
		 repeatButton=(ImageView) findViewById(R.id.rep);
		 repeatButton.setOnClickListener(new OnClickListener() {  
	            @Override  
	            public void onClick(View arg0) {  
	                // While looping is on, MediaPlayer restarts the track itself and does not call
	                // onCompletion, so the automatic move to o26 waits until repeat is switched
	                // off.
	                if (isRepeat) {  
	                    isRepeat = false;   
	                    Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();  
	                    player.setLooping(false);
	                    repeatButton.setImageResource(R.drawable.repoff);  
	                } else {  
	                    
	                    isRepeat = true;  
	                    Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();  
	                    player.setLooping(true);
	                    repeatButton.setImageResource(R.drawable.repon);  
	                }  
	            }  
	        });  
		 shareButton.setOnClickListener(new OnClickListener() {  
	            @Override  
	            public void onClick(View arg0) {  
	            	String filename = "o25.mp3";
					// Copies the raw audio to the root of external storage in 1024-byte chunks;
					// read returns -1 at the end, which stops the loop, and try-with-resources
					// closes both streams.
					try (InputStream ins = getResources().openRawResource(R.raw.o25);
							FileOutputStream fs = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),filename))) {


				int readLength = 1024; 
				  byte [] readBuffer = new byte[readLength];
				  int readResult;
				  while((readResult = ins.read(readBuffer)) > 0){
				    fs.write(readBuffer, 0, readResult);
				  }  
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
					}
					
					// An IOException during the copy is printed and shown, and nothing is shared.
					Intent share = new Intent();
						// File with the child "/o25.mp3" names the same file the copy has just
						// written.
						File sharedfile = new File(Environment.getExternalStorageDirectory(),"/o25.mp3");
				    
	            	Uri myUri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", sharedfile);
					share.setAction(Intent.ACTION_SEND);
					share.setType("audio/*");
					// Gives the app picked in the chooser read access to the content URI.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);   
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						share.putExtra(Intent.EXTRA_STREAM, myUri);
						} else {
							share.putExtra(
									Intent.EXTRA_STREAM,
									Uri.parse("file://"
									+ Environment
									.getExternalStorageDirectory() +"/o25.mp3"));  
							}
					startActivity(Intent.createChooser(share, "اشتراک صدا")); 
	            }  
	        });  
		 // The same "setting" file and keys are read by every recitation screen.
		 prefs = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
			// The font name is also an asset file name: the default loads Iransans.ttf from
			// assets, and a name with no matching .ttf asset makes createFromAsset throw.
			fontName = prefs.getString("font?","Iransans");
			typeface =Typeface.createFromAsset(getAssets(), fontName+".ttf");
			
			size = prefs.getInt("size", 20);
			space= prefs.getInt("space", 2);
			// Background defaults to rgb(233, 244, 255), and the text colour to black.
			color= prefs.getInt("color", Color.rgb(233, 244, 255));
			colorha= prefs.getInt("colorha", Color.BLACK);
			
			verseText.setTextSize(size);
			// Line height is the natural height times 2 plus space pixels; with the default 2,
			// each line is doubled and gets 2 px more.
			verseText.setLineSpacing(space, 2);
			verseText.setTypeface(typeface);
			verseText.setTextColor(colorha);
			verseText.setBackgroundColor(color);
			// Keeps the screen awake during recitation unless the setting is stored as false.
			keepScreenOn=prefs.getBoolean("rushan?", true);
			if (keepScreenOn){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
	  previousButton.setOnClickListener(new OnClickListener()
		{

		@Override
		public void onClick(View arg0) {
			// Opens the previous recitation screen, o24, then ends the whole process with
			// System.exit(0).
			Intent ish=new Intent(o25.this,o24.class);
			startActivity(ish);
			System.exit(0);
			player.pause();
			
		}
		});
	  nextButton.setOnClickListener(new OnClickListener()
		{

		@Override
		public void onClick(View arg0) {
			Intent ish=new Intent(o25.this,o26.class);
			startActivity(ish);
			System.exit(0);
			player.pause();
			
		}
		});
	  // When the track ends with looping off, the next screen, o26, opens in the same way as with
	  // the next button.
	  player.setOnCompletionListener(new OnCompletionListener(){

		@Override
		public void onCompletion(MediaPlayer arg0) {
			Intent ish=new Intent(o25.this,o26.class);
			startActivity(ish);
			System.exit(0);
			player.pause();
		}
	  });
	  // Playback begins as soon as the screen is built, and the status label is set to match.
	  player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");

		// listening to status
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only a ringing call pauses playback; nothing resumes it when the call ends, so
				// the user presses play again.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
			TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (mgr != null) {
				// With no telephony service the listener is not registered; onDestroy checks for
				// the same null.
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
	  
	}
	public void getInit() {
		seekBar = (SeekBar) findViewById(R.id.seekBar11);
		// MediaPlayer.create returns a prepared player, so getDuration is valid at once; the seek
		// bar's range is then the track length in milliseconds, and progress and position share
		// units.
		player = MediaPlayer.create(this, R.raw.o25);
		pauseButton = (ImageView) findViewById(R.id.image44);
		playButton = (ImageView) findViewById(R.id.image33);
		
		seekBar.setMax(player.getDuration());

		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

	}
	 private void initControls()
	    {
	        try
	        {
	            volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
	            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	            // The bar spans the stream's volume steps, so each position is one volume index: a
	            // maximum of 15, for example, gives positions 0 to 15.
	            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

	            volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
	            {
	                @Override
	                public void onStopTrackingTouch(SeekBar arg0)
	                {
	                        
	                }
	                 
	                @Override
	                public void onStartTrackingTouch(SeekBar arg0)
	                {
	                        
	                }
	                 
	                @Override
	                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
	                {
	                    // Flag 0 changes the volume without showing the system volume panel.
	                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);    
	                }
	            });
	        }
	        catch (Exception e)
	        {
	            // A failure here is only logged, and the rest of onCreate still runs.
	            e.printStackTrace();
	        }
	    }
	@Override
	public void onClick(View v) {

		// The play and pause images reach this method through getInit; any other view id falls
		// through the switch with no effect.
		TextView statusText = (TextView) findViewById(R.id.txtStatee);
		switch (v.getId()) {

		case R.id.image44:
			
			player.pause();
		
			statusText.setText("pause");
			
			break;

		case R.id.image33:
			
			player.start();

			statusText.setText("playing...");
		

			break;
		}
	}

	

	public void seekUpdation() {
		// Called once from onCreate and again on each tick: moves the bar to the current position,
		// queues the next tick 100 ms later and sets the bar's listener again.
		seekBar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(positionUpdater, 100);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				// Only a drag by the user seeks the player; the loop's own setProgress calls
				// arrive with fromUser false.
				if (fromUser) {
					player.seekTo(progress);	
					arg0.setProgress(progress);

				}
			}
		});
		

	}
	Runnable positionUpdater = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			seekUpdation();
			// Worked example: 125000 ms gives toMinutes 2 and toSeconds 125, and 125 − 120 = 5, so
			// the label reads "2 : 5 " with no leading zero on the seconds.
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			
            durationText.setText(String.format(
                    "%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
                            - TimeUnit.MINUTES
                                    .toSeconds(TimeUnit.MILLISECONDS
                                            .toMinutes((long) finalTime))));
        positionText.setText(String.format("%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime)
                                - TimeUnit.MINUTES
                                        .toSeconds(TimeUnit.MILLISECONDS
                                                .toMinutes((long) startTime))));
	}};
		
	


	public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
			arg0.setProgress(progress);

		}

	}
	@Override
	public void onBackPressed() {
		// Stops playback and ends the process without calling super, so back ends the app instead
		// of going to an earlier screen.
		player.stop();
		System.exit(0);

	}   

	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(positionUpdater);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Released last, after the updater is removed, so that no queued tick reads a released
		// player.
		player.release();
		super.onDestroy();
	}
}
