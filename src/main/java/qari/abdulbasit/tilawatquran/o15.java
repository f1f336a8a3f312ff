/*
 * Plays one bundled recitation track beside its text, with play, pause, seek, loop, music volume
 * and sharing of the audio file, plus moves to o14 or o16. onCreate sets up the volume bar, then
 * getInit creates the MediaPlayer and seek bar, then seekUpdation starts a 100 ms loop that keeps
 * the seek bar and time labels in step with the player. Text size, spacing, font and colours come
 * from the "setting" preferences. The player, the handler loop and the call listener are shared
 * fields that onDestroy shuts down.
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

public class o15 extends Activity implements View.OnClickListener{

	/**
	 * Assigned in getInit and used by every listener and the timer until onDestroy releases it; it
	 * is null before getInit runs.
	 */
	private MediaPlayer player; 
	SeekBar seek_bar;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every view id looked up below belongs to the ba1 layout.
		setContentView(R.layout.ba1);


		String my_message = getString(R.string.string_o15);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		currentTimeText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		verseText = (TextView) findViewById(R.id.taj1);
		// Text and raw audio share the resource name o15, which is what pairs them.
		verseText.setText(R.string.o15);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// getInit has to come before seekUpdation and the listeners below, because they all read
		// player and seek_bar, which it assigns.
		initControls();



		//requesting reference to player and play button
		getInit();		

		//call update seekbar method
		seekUpdation();

		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton = (ImageView) findViewById(R.id.preno);


		esht = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);



		// isRepeat tracks the player's looping flag; a looping player restarts at the end without
		// calling the completion listener, so auto-advance to o16 needs repeat off.
		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle repeat
				if(isRepeat){
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				}

				else {
					// making repeat true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});



		// Start the share chooser
		esht.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Every tap rewrites o15.mp3 at the external storage root from the raw resource;
				// try-with-resources closes both streams even on a failed write.
				try (InputStream inputStream = getResources().openRawResource(R.raw.o15);
						FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),"o15.mp3")))
				{

					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// The loop stops when read returns -1 at end of stream and writes only the
					// bytes read, e.g. 1500 bytes go out as 1024 then 476.
					while ( (bufferLength = inputStream.read(buffer) )>0 )
					{
						fileOutputStream.write(buffer, 0, bufferLength);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					// Stops here so no share is offered for a copy that failed.
					return;
				}

				// The authority must match a FileProvider declared in the manifest whose paths
				// cover this file.
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(), "/o15.mp3"));

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
				// Lets the receiving app read the content URI for this share.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}

				else {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ Environment.getExternalStorageDirectory() +"/o15.mp3"));
				}
				startActivity(Intent.createChooser(intent, "اشتراک صدا"));

			}
		});

		// Keys must match their writer exactly, including the trailing "?"
		// in "font?" and "rushan?".
		sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		// Names a font asset without its extension, Iransans.ttf by default.
		font = sp.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(),font+".ttf");
		// Used as scaled pixels by setTextSize, 20 by default.
		size=sp.getInt("size", 20);
		space=sp.getInt("space", 2);
		color = sp.getInt("color", Color.rgb(233, 244, 255));
		colorha = sp.getInt("colorha", Color.BLACK);
		verseText.setTextSize(size);
		// Line height becomes twice the natural height plus space pixels, double spacing plus 2
		// with the defaults.
		verseText.setLineSpacing(space, (float) 2);
		verseText.setTypeface(my_font);
		verseText.setTextColor(colorha);
		verseText.setBackgroundColor(color);
		// Defaults to true, so the screen stays on unless a false was stored.
		rushan = sp.getBoolean("rushan?", true);

		if (rushan) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

		// Opens o14 and then ends the whole process with System.exit(0).
		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(o15.this, o14.class);
				startActivity(i);
				System.exit(0);
				player.pause();

			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(o15.this, o16.class);
				startActivity(i);
				System.exit(0);
				player.pause();

			}
		});
		// Called only when playback ends with looping off; it opens o16 like the next button.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override

			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(o15.this, o16.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		// No prepare call is needed because MediaPlayer.create hands back a prepared player.
		player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
		// Only ringing pauses playback; no call state here starts it again.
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

		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) {
			// Registration is skipped when the service is missing, and onDestroy checks the same
			// way before removing it.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}


	ImageView play_button, pause_button, nextButton, previousButton, repeatButton, alarm, esht;

	TextView verseText, verseText2, verseText3, verseText4;
	TextView statusText;
	TextView currentTimeText;
	TextView durationText;
	private SharedPreferences sp;
	Handler seekHandler = new Handler();

	/**
	 * Current position and total length in milliseconds, updated by run and cast to long for
	 * TimeUnit.
	 */
	private double startTime = 0.0;
	private double finalTime = 0.0;
	Typeface my_font;

	String font;
	public int size,  space;
	boolean rushan;
	public int color;
	public int colorha;
	private SeekBar volumeSeekbar = null;

	private AudioManager audioManager = null;

	/**
	 * False at start, matching a new MediaPlayer, which does not loop.
	 */
	private boolean isRepeat = false;

	//initiating Media Player
	public void getInit() {
		seek_bar = (SeekBar)findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.o15);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		// The range is the track length in milliseconds, the unit seekTo expects.
		seek_bar.setMax( player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);


	}

	//to initialize the volume seek bar
	private void initControls()
	{
		try
		{

			volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Range is 0 to the music stream's maximum step, starting at its current level.
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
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
				public void onProgressChanged(SeekBar volumeSeekbar_main, int progress, boolean arg2) {

					// Sets the volume index directly; flags 0 shows no system volume panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

				}
			});


		}
		catch(Exception e)
		{
			// Errors are only logged; playback does not depend on the volume bar.
			e.printStackTrace();
		}
	}



	/**
	 * Handles the play and pause buttons registered in getInit, told apart by view id; other views
	 * are ignored.
	 */
	public void onClick(View v) {
		TextView tv = (TextView) findViewById(R.id.txtStatee);
		switch(v.getId()){
			case R.id.image33:
				player.start();
				tv.setText("playing...");
				break;

			case R.id.image44:
				player.pause();
				tv.setText("pause");
				break;

			default:
				break;
		}
	}

	/**
	 * Reschedules itself through seekUpdation every 100 ms until onDestroy removes the callback.
	 */
	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			// Shows minutes and remaining seconds without padding: 61000 ms becomes 1 minute and
			// 61 - 60 = 1 second, "1 : 1 ".
			durationText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)finalTime))));
			currentTimeText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)startTime))));

		}
	};
	public void seekUpdation() {
		// Moves the bar to the current position, queues run again in 100 ms and installs a fresh
		// bar listener each time.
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
				// Progress set by the timer comes with fromUser false, so only the user's drags
				// cause a seek.
				if(fromUser){
					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});
	}
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		if(fromUser){
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}




	@Override

	public void onBackPressed() {
		// Stops playback and ends the whole process on back.
		player.stop();
		System.exit(0);

	}

	/**
	 * Held as a field so onDestroy can unregister the very instance onCreate registered.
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
		// Comes after the timer is removed so no pending run reads a released player.
		player.release();
		super.onDestroy();
	}
}
