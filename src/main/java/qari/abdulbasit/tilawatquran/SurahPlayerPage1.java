/*
 * Plays the raw track o1 while showing its title and its text, styled from the "setting"
 * preferences, together with play/pause, seek, volume, repeat and share controls. onCreate has to
 * call initControls, then getInit, which creates the player, then seekUpdation, which starts a 100
 * ms refresh loop. Every listener works on the single player field. Both the next button and the
 * natural end of the track start o2 and exit the process. A ringing call pauses playback.
 * onDestroy stops the loop, drops the call listener and releases the player.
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

/**
 * Plays raw track o1 with seek, volume, repeat and share controls, then moves on to
 * o2.
 */
public class SurahPlayerPage1 extends Activity implements View.OnClickListener {
	ImageView shareButton;
	ImageView alarm;
	Handler seekHandler = new Handler();
	TextView durationText, elapsedText, statusText, labelTwo, labelThree, labelFour;
	/**
	 * Set in milliseconds on each refresh tick and used only to format the two time labels.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	SeekBar seek_bar;
	private MediaPlayer player;
	ImageView pause_button, play_button, nextButton, previousButton;
	ImageView repeatButton;
	private boolean isRepeat = false;
	TextView verseText;
	//Font settings
	private SharedPreferences preferences;
	/**
	 * Read from preferences in onCreate: text size, extra line spacing in pixels, background color
	 * and text color.
	 */
	public int size, space, color, colorha ;
    Typeface my_font;
    String font;
    boolean  rushan;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);

		String my_message = getString(R.string.string_o1);

		TextView messageText = (TextView) findViewById(R.id.textView1);
		elapsedText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);
		messageText.setText(my_message);

		verseText = (TextView) findViewById(R.id.taj1);
		String allAyeh = getString(R.string.o1);
		verseText.setText(allAyeh);

		//set to have enabled control of volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Establish controls of SeekBar
		initControls();
		// getInit has to run before seekUpdation and before any listener touches player, because
		// seekUpdation reads player's position right away.
		getInit();
		seekUpdation();

		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton= (ImageView) findViewById(R.id.preno);
		shareButton = (ImageView)findViewById(R.id.esht);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the raw track into o1.mp3 at the root of external storage in 1024-byte
				// chunks, stopping when read returns -1 at the end of the stream. On an
				// IOException it shows a toast and returns without offering the share.
				try (InputStream inputStream = getResources().openRawResource(R.raw.o1);
						FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "o1.mp3"))) {
					byte[] buffer = new byte[1024];
					int length = 0;

					while ((length = inputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, length);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				}

				// The authority string must match a FileProvider declared in the manifest, or
				// getUriForFile throws.
				Uri audioUri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(), "/o1.mp3"));
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("audio/*");
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					share.putExtra(Intent.EXTRA_STREAM, audioUri);
				} else {
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/o1.mp3"));
				}
				startActivity(Intent.createChooser(share, "اشتراک صدا"));
			}
		});

		repeatButton = (ImageView)findViewById(R.id.rep);
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles isRepeat and the player's looping together. While looping, MediaPlayer
				// restarts at the end and does not call the completion listener, so the move to o2
				// waits until repeat is off.
				if (isRepeat){
					isRepeat=false;
					Toast.makeText(getApplicationContext(),"تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else{
					isRepeat=true;
					Toast.makeText(getApplicationContext(),"تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});
		
		// Getting the user sharedpreferences
		preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        // The font name plus ".ttf" must name a file in assets, or createFromAsset throws.
        font = preferences.getString("font?", "Iransans");
	    my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
	    size = preferences.getInt("size", 20);
        space = preferences.getInt("space", 2);
        color = preferences.getInt("color", Color.rgb(233, 244, 255));
        colorha = preferences.getInt("colorha", Color.BLACK);
    	
		verseText.setTextSize(size);
		// The first argument is added in pixels and the second multiplies the normal height. With
		// the default space of 2, each line is twice its normal height plus 2 px.
		verseText.setLineSpacing(space, 2.0f);
	    verseText.setTypeface(my_font);
	    verseText.setTextColor(colorha);
	    verseText.setBackgroundColor(color);

	    // Check to see if you have to keep the screen on.
		rushan = preferences.getBoolean("rushan?", true);
		if (rushan){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// Takes the same steps as the completion listener below, so skipping ahead and reaching
		// the end of the track both lead to o2.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new
						Intent(SurahPlayerPage1.this,
						o2.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		
		// This only fires when repeat is off, since a looping player never completes.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Intent i = new
						Intent(SurahPlayerPage1.this,
						o2.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		//Start playing when you open the app
		player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");

		//Pause playing when a call rings
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// The listener registered here is removed in onDestroy with LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}	
	}

	 //Set up the player and its buttons
	public void getInit() {
		// MediaPlayer.create returns an already prepared player. Because the seek bar's maximum is
		// the duration in milliseconds, each progress value is a position that seekTo can take
		// directly.
		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.o1);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		seek_bar.setMax(player.getDuration());
		
        pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	//Controls for AudioManager
	private void initControls() {
		// The volume bar runs from 0 to the stream's maximum and starts at the current volume.
		// Each change sets the media volume with flags 0, so no system volume panel appears. Any
		// exception is printed and swallowed, so startup continues.
		try {		
			volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			// Defines a new listener for volume change
			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); 	
				}
			});
		} catch (Exception e) {	e.printStackTrace();}
	}

	//Pause or start
	public void onClick(View v) {
		// Handles only the two buttons registered in getInit, telling them apart by view id.
		TextView statusText = (TextView) findViewById(R.id.txtStatee);
		switch (v.getId()) {
		case R.id.image33:
			player.start();
			statusText.setText("playing...");
			break;
		case R.id.image44:
			player.pause();
			statusText.setText("pause");
			break;
		default:break;
		}
	}

	//Updates the seek bar and the time labels every 100 ms
	 Runnable run = new Runnable() {
		@SuppressLint("NewApi")
		public void run() {
			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();	
			durationText.setText(String.format("%d : %d ", TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
			elapsedText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) startTime)))); 
		}
	};

	/**
	 * Runs on every tick, moving the bar to the current position and setting its listener again.
	 * The fromUser check keeps these programmatic updates from calling seekTo; only drags made by
	 * the user seek the player.
	 */
	public void seekUpdation() {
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
				if (fromUser) {
					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});
	}	
	/**
	 * Applies the same rule as the seek bar listener: seek only when the change came from the
	 * user.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}
	
	/**
	 * Stops playback and then ends the whole process.
	 */
	public void onBackPressed() {
		player.stop();
		System.exit(0);
	}

	/**
	 * Set in onCreate and read again in onDestroy to unregister it.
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
		player.release();
		super.onDestroy();
	}
}
