/*
 * Plays one bundled audio track on a screen that also shows its text, offering play, pause, seek,
 * volume, repeat, share, previous and next controls. onCreate builds the volume bar, creates the
 * MediaPlayer and wires the seek bar, then styles the text from the "setting" preferences and
 * starts playback. A Handler runnable runs every 100 ms to move the seek bar and update the
 * elapsed and total time labels. Ringing calls pause playback through a phone-state listener. With
 * repeat off, the end of the track opens RecitationTrack18Activity, as does next; previous opens
 * o16. onDestroy stops the timer, unregisters the call listener and releases the player.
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

public class o17 extends Activity implements OnClickListener{

	ImageView pause_button, previousButton, play_button, alarm,
			nextButton, shareButton, repeatButton;
	boolean rushan;
	/**
	 * Created by getInit, so listeners and start calls that use it must follow that call; released
	 * in onDestroy.
	 */
	private MediaPlayer player;
	SeekBar seek_bar;
	/**
	 * Made on the main thread, so the timer runnable runs on the UI thread and can update views.
	 */
	Handler seekHandler = new Handler();
	/**
	 * Milliseconds for the current position and total length, refreshed on each tick and cast to
	 * long when formatted.
	 */
	private double startTime = 0;
    private double finalTime = 0;
    String font;
    TextView verseText, verseText2, verseText3, verseText4, statusText;
    TextView currentTimeText, durationText;
    Typeface my_font;
   /**
    * Style values from preferences: text size, extra line spacing, background colour and text
    * colour.
    */
   public int size, space, color, colorha;
   private SharedPreferences prefs;
   private SeekBar volumeSeekbar = null;
   private AudioManager audioManager = null;
   private boolean isRepeat = false;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_o17);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		 currentTimeText = (TextView) findViewById(R.id.textVo);
		 durationText = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		verseText = (TextView) findViewById(R.id.taj1);
		// Title and verse text both come from string resources for this track.
		verseText.setText(R.string.o17);
		// Volume keys then adjust the music stream, the stream the volume bar also sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initControls();
		// Has to run before seekUpdation, the completion listener and player.start, because it
		// creates the player and the seek bar.
		getInit();
		// Started once here; each later run of the runnable calls this again, which posts the next
		// tick.
		seekUpdation();
		

		 nextButton = (ImageView) findViewById(R.id.nexno);
		 previousButton = (ImageView) findViewById(R.id.preno);
		 shareButton = (ImageView) findViewById(R.id.esht);
		 repeatButton = (ImageView) findViewById(R.id.rep);

	
		repeatButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The player loops on its own; while looping it reports no completion, so the
				// completion listener does not leave this screen.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(),
							"تکرار خاموش شد", Toast.LENGTH_SHORT)
							.show();
					player.setLooping(false);

					repeatButton
							.setImageResource(R.drawable.repoff);
				} else {
					// make repeat to true
					isRepeat = true;
					// showing the toast message
					Toast.makeText(getApplicationContext(),
							"تکرار روشن شد", Toast.LENGTH_SHORT)
							.show();
					player.setLooping(true);
					
					repeatButton
							.setImageResource(R.drawable.repon);

				}
			}
		});

	
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Copy the bundled recitation to external storage so it can be shared
				try (InputStream inputStream = getResources().openRawResource(R.raw.o17);
						FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "o17.mp3"))) {
				    // Copies 1024 bytes at a time until read returns -1 at the end of the
				    // resource.
				    byte[] buffer = new byte[1024];
				    int length = 0;
				    while ((length = inputStream.read(buffer)) > 0) {
				        fileOutputStream.write(buffer, 0, length);
				    }
				} catch (IOException e) {
				    e.printStackTrace();
				    // A failed copy returns here, so no share intent is built for a partial file.
				    Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
				    return;
				}
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(),"/o17.mp3"));
				Intent share = new Intent(Intent.ACTION_SEND);
			    share.setType("audio/*");
			    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    // API 24 and later share a FileProvider content URI with the read grant flag;
			    // earlier versions share a file URI for the same path.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			    {
			    share.putExtra(Intent.EXTRA_STREAM, uri);
			    
			    }else {
			    	share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/o17.mp3"));
			    }
			    startActivity(Intent.createChooser(share, "اشتراک صدا"));
			   
				
			}
		});
		prefs = getApplicationContext().getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		// The name selects an asset font file: the default becomes "Iransans.ttf".
		font =  prefs.getString ("font?", "Iransans");
		my_font = Typeface
				.createFromAsset(getAssets(), font
						+ ".ttf");
		 size = prefs.getInt("size", 20);
		 space = prefs.getInt("space", 2);
		 color = prefs.getInt("color", Color.rgb(233, 244, 255));
		 colorha = prefs.getInt("colorha", Color.BLACK);
		
			verseText.setTextSize(size);
			// Adds space pixels and multiplies line height by 2: the defaults add 2 px and double
			// each line.
			verseText.setLineSpacing(space, 2);
			verseText.setTypeface(my_font);
			verseText.setTextColor(colorha);
			verseText.setBackgroundColor(color);
		
			// Defaults to true, so the screen stays on unless the setting is off.
			rushan = prefs.getBoolean("rushan?", true);
		if(rushan) 
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
		    	// Opens the o16 screen, and System.exit then ends the process rather than just
		    	// this screen.
		    	Intent i= new Intent(o17.this,o16.class);
		    	startActivity(i);
		    	System.exit(0);
		    	player.pause();

			}
		});

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
		    	Intent i= new Intent(o17.this,RecitationTrack18Activity.class);
		    	startActivity(i);
		    	System.exit(0);
		    	player.pause();

			}
		});

		 
		// Chains to the next track's screen when playback ends; needs the player created by
		// getInit.
		player.setOnCompletionListener(new OnCompletionListener() {
			   
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		    	Intent i= new Intent(o17.this,RecitationTrack18Activity.class);
		    	startActivity(i);
		    	System.exit(0);
		    	player.pause();
		    }
		});
				
		// Pauses only on ringing; playback does not resume after the call.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					//Incoming call: Pause music
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
	
		// Registered for call state here and removed with LISTEN_NONE in onDestroy; skipped when
		// there is no telephony service.
		TelephonyManager mgr = (TelephonyManager) getSystemService (TELEPHONY_SERVICE);
        if (mgr != null)
        {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
		
	// Playback begins only after the seek bar, timer and listeners are set up.
	player.start();
	statusText =(TextView)findViewById(R.id.txtStatee);
	statusText.setText("playing...");
		
	}
      
  public void getInit(){
	seek_bar =(SeekBar) findViewById(R.id.seekBar11);
      player = MediaPlayer.create(this, R.raw.o17);
      pause_button =  (ImageView) findViewById(R.id.image44);
       play_button = (ImageView) findViewById(R.id.image33);
      // Seek bar units are milliseconds: maximum is the duration, progress the current position.
      seek_bar.setMax(player.getDuration());
      pause_button.setOnClickListener(this);
      play_button.setOnClickListener(this);
  }
	
	
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
			audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			
			// Matches the bar's range to the music stream's volume steps and starts it at the
			// current volume.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			
			volumeSeekbar
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(SeekBar arg0,
								int progress, boolean arg2) {
							// Passing 0 as flags sets the volume without showing the system volume
							// panel.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

						}
					});
		} catch (Exception e) {
			// Failures are printed only; the volume bar then stays unwired while the rest of the
			// screen still works.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		  TextView tv = (TextView)findViewById(R.id.txtStatee);
		// Handles the play and pause images only; other ids do nothing.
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
	 
	 public void seekUpdation(){

	        // Called on each tick, moving the bar about ten times a second.
	        seek_bar.setProgress(player.getCurrentPosition());

	        
			seekHandler.postDelayed(run, 100);

	        

	        // Re-registered on every tick; each call replaces the last listener.
	        seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seek_bar) {
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seek_bar) {
					
				}

				@Override
				public void onProgressChanged(SeekBar seek_bar, int progress,
						boolean fromUser) {
					// Progress set by the timer comes with fromUser false, so only the user's drag
					// seeks the player.
					if(fromUser){

	                    player.seekTo(progress);

	                    seek_bar.setProgress(progress);

	                }
				}});
	        
	 }

	 
	 /**
	  * Keeps itself going while the activity lives, since seekUpdation posts the next run 100 ms
	  * later.
	  */
	 Runnable run = new Runnable() {

         @SuppressLint("NewApi")
	     @Override 
	     public void run(){

             seekUpdation();

	           finalTime = player.getDuration();

	           startTime = player.getCurrentPosition();

	           // Minutes plus leftover seconds, unpadded: 65000 ms gives 1 minute and 65 - 60 = 5
	           // seconds, shown as "1 : 5 ".
	           durationText.setText(String.format("%d : %d ",
	        		   TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))
				));
	           currentTimeText.setText(String.format("%d : %d ",
                       TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                       TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
                       TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
						));

         }

	 };

	 
	 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		    if(fromUser){

		        player.seekTo(progress);

		        seekBar.setProgress(progress);

		    }


		}
	 @Override
		public void onBackPressed() {
			
			// Stops playback, then System.exit ends the process instead of going back to an
			// earlier screen.
			player.stop();
			System.exit(0);
		}



	/**
	 * Set in onCreate and passed again in onDestroy to unregister it.
	 */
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
		// Runs after the pending tick is removed, so the runnable never reads a released player.
		player.release();
		super.onDestroy();
	}
}
