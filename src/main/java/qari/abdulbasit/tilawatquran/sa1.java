/*
 * Plays one bundled recitation track on a screen that shows its text, with play, pause, repeat,
 * seek, volume and share controls, and moves on to the sa2 screen when the next button is pressed
 * or the track finishes. In onCreate, initControls binds the volume bar to the music stream,
 * getInit creates the player and sizes the seek bar, and seekUpdation starts a 100 ms refresh loop
 * before playback begins. The display settings are read from the shared "setting" preferences. A
 * ringing call pauses playback, and onDestroy stops the loop, unregisters the call listener and
 * releases the player.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class sa1 extends Activity implements OnClickListener {
    private SharedPreferences sp;
    /**
     * Display settings loaded from preferences in onCreate and applied only to taj1.
     */
    public int size,space,color,colorha;
    boolean rushan;
    String font;
    Typeface my_font;
    ImageView rep,nex,pre,esht,alarm;
	Handler seekHandler = new Handler();
	/**
	 * Position and length in milliseconds, stored as doubles and cast back to long when formatted.
	 */
	private double startTime = 0;
     private double finalTime = 0;
    SeekBar seek_bar;
	private MediaPlayer player;
	 ImageView pause_button,play_button;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	TextView tv,taj1,tx1,tx2,taj2,taj3,taj4;
	/**
	 * Tracks whether the player loops; it starts false to match a new player and is changed only
	 * by the repeat button.
	 */
	private boolean isRepeat=false;

	@Override
	@SuppressLint("NewApi")
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ba1);
			String my_message =getString(R.string.string_sa1);
			final TextView tv1 = (TextView) findViewById(R.id.textView1);
			tx1=(TextView) findViewById(R.id.textVo);
			 tx2=(TextView) findViewById(R.id.textVp);
			tv1.setText(my_message);
			taj1 = (TextView) findViewById(R.id.taj1);
			 taj1.setText(R.string.sa1);
			 // Routes the hardware volume keys to the stream that the volume bar also controls.
			 setVolumeControlStream(AudioManager.STREAM_MUSIC);

			 // getInit must run before seekUpdation, because the loop reads player and seek_bar,
			 // which getInit assigns.
			 initControls();
			 getInit();
				seekUpdation();
				 nex=(ImageView) findViewById(R.id.nexno);
				  pre=(ImageView) findViewById(R.id.preno);
				    esht=(ImageView) findViewById(R.id.esht);
				  rep=(ImageView) findViewById(R.id.rep);
				    rep.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (isRepeat ) {
								isRepeat=false;
								 Toast.makeText(getApplicationContext(),
							                "تکرار خاموش شد",
							                Toast.LENGTH_SHORT).show();
								 // Turning looping off also lets the completion listener below
								 // fire when the track ends.
								 player.setLooping(false);

								 rep.setImageResource(R.drawable.repoff);
								}  
							else { 
								isRepeat=true;
								 Toast.makeText(getApplicationContext(),
							                "تکرار روشن شد",
							                Toast.LENGTH_SHORT).show();
								 // While looping, MediaPlayer does not call onCompletion, so the
								 // automatic move to sa2 is held back.
								 player.setLooping(true);
								 rep.setImageResource(R.drawable.repon);

							}
						}

				    });
					    esht.setOnClickListener(new OnClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View arg0) {

								// Copies the raw track to external storage as sa1.mp3 so that a
								// real file can be shared; try-with-resources closes both streams
								// on every path.
								try (InputStream in = getResources().openRawResource(R.raw.sa1);
										FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sa1.mp3"))) {
									byte[] buff = new byte[1024];
									int read = 0;
									// The loop stops when read returns -1, and each write covers
									// only the bytes just read.
									while ((read = in.read(buff)) > 0) {
									    out.write(buff, 0, read);
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
									// On a failed copy the user sees a toast and nothing is
									// shared.
									return;
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
									return;
								}
								// getUriForFile throws unless the authority matches a provider
								// declared for this app; "/sa1.mp3" resolves to the file written
								// above.
								Uri uri=FileProvider.getUriForFile(getApplicationContext(),"qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(),"/sa1.mp3"));
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("audio/*");
								share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// File URIs in intents throw from Android N onward, hence the
								// content URI there and the raw path on older versions.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									share.putExtra(Intent.EXTRA_STREAM, uri);
								} else {
									share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/sa1.mp3"));
								}
								startActivity(Intent.createChooser(share, "اشتراک صدا"));
							}
					    	});
					    // Playback begins on open, before any button is pressed.
					    player.start();
					    tv = (TextView) findViewById(R.id.txtStatee);
				        tv.setText("playing...");
				    nex.setOnClickListener(new OnClickListener() {

				        public void onClick(View arg0) {
				        	// Opens the sa2 screen, then exits the process.
				        	Intent i = new Intent(sa1.this, sa2.class);
				            startActivity(i);
				            System.exit(0);
				            player.pause(); 
				        }

				        
				    });
				    // When the track ends without looping, the same move to sa2 happens
				    // automatically.
				    player.setOnCompletionListener(new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer arg0) {
							Intent i = new Intent(sa1.this, sa2.class);
				            startActivity(i);
				            System.exit(0);
				            player.pause(); 
						}
					});
					 
				    
				    //getting settings from before

					sp = getApplicationContext().getSharedPreferences("setting",MODE_PRIVATE);	  
				    font = sp.getString("font?","Iransans");//Iransans is the default setting for start time
				   // The stored font name is turned into an asset path by adding ".ttf"; a name
				   // with no matching asset makes createFromAsset throw.
				   my_font = Typeface.createFromAsset(getAssets(), font+".ttf");
				  size = sp.getInt("size", 20);//20 is the default setting for start time
				  space = sp.getInt("space", 2);//2 is the default setting for start time 
				  color = sp.getInt("color",Color.rgb(233, 244, 255));//0xffe9f4ff is the default setting for start time
				  colorha = sp.getInt("colorha",Color.BLACK);//Color.BLACK is the default setting for start time
				  taj1.setTextSize(size);
				  // The line spacing adds `space` pixels and doubles the height; the default of 2
				  // gives double-height lines plus 2 px.
				  taj1.setLineSpacing(space, 2F);
				  taj1.setTypeface(my_font);
				  taj1.setTextColor(colorha);
				  taj1.setBackgroundColor(color);
				  // When the setting has never been saved, the screen stays on.
				  rushan = sp.getBoolean("rushan?",true);
				  if(rushan){
					  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				  }
				  	  // Pauses on ringing only; playback stays paused after the call.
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

				TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
				    // The telephony service may be null on devices without it, in which case calls
				    // are not watched.
				    if(mgr != null) {
				        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				    }

		}
		/**
		 * Gives the volume bar a range from 0 to the stream maximum and applies each change
		 * directly with flags 0, so no system volume UI is shown. Exceptions are printed and
		 * ignored, leaving the bar inert.
		 */
		private void initControls() {
			try {
				volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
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
								audioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC, progress, 0);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 /**
	  * The player from MediaPlayer.create is already prepared, so getDuration is valid here, and
	  * the seek bar counts in the same milliseconds as the player.
	  */
	 public  void getInit() {
		 seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		 player = MediaPlayer.create(this, R.raw.sa1);
		 pause_button = (ImageView) findViewById(R.id.image44);
		 play_button = (ImageView) findViewById(R.id.image33);
		 seek_bar.setMax(player.getDuration());
		 pause_button.setOnClickListener(this);
		 play_button.setOnClickListener(this);
		 }

		 /**
		  * One handler serves both play and pause, choosing by view id and updating the status
		  * text to match.
		  */
		 @Override
		 public void onClick(View view){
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
		  * Sets the bar to the playback position and posts run again after 100 ms; run calls back
		  * here, so this loops until onDestroy removes the callback. The seek listener is set
		  * again on each tick.
		  */
		 public  void seekUpdation() {
		 seek_bar.setProgress(player.getCurrentPosition());
		 seekHandler.postDelayed(run, 100);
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
		 // Only user drags move the player, so the timer's own progress updates (fromUser false)
		 // do not cause seeks.
		 if (fromUser) {
		 player.seekTo(progress);
		 seek_bar.setProgress(progress);
		 }
		 }
		 });
		 }
		 public  void onProgressChanged(SeekBar seekBar, int progress,
		 boolean fromUser) {
		 if (fromUser) {
		 player.seekTo(progress);
		 seekBar.setProgress(progress);
		 }
		 }
		 /**
		  * Formats the length and position as whole minutes and the remaining seconds; for example
		  * 61500 ms gives 1 minute and 61 - 60 = 1 second, shown as "1 : 1 ".
		  */
		 Runnable run = new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
				seekUpdation();

				finalTime = player.getDuration();
				startTime = player.getCurrentPosition();

				tx2.setText(String.format("%d : %d ",
				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

				tx1.setText(String.format("%d : %d ",
				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
				TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes ((long) startTime))));
				}
		 };
		 
		 @Override
		 public void onBackPressed() 
		 {
		 // Stops the player and ends the process instead of returning to an earlier screen.
		 player.stop();
		   System.exit(0);
		 }

	/**
	 * Held so that onDestroy can unregister the exact listener created in onCreate.
	 */
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(run);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// LISTEN_NONE stops call-state callbacks to this listener.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		player.release();
		super.onDestroy();
	}
	}
