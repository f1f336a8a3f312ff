/*
 * Plays one bundled recitation from a raw resource beside its text, offering play and pause,
 * seeking, volume, repeat, sharing and navigation to the previous and next track screens. Setup in
 * onCreate follows a set order: initControls binds the volume bar to the music stream, getInit
 * builds the MediaPlayer and sizes the position bar, and seekUpdation begins a 100 ms Handler loop
 * through run that refreshes the bar and the two time labels. Text appearance is read from the
 * shared "setting" preferences. Navigation, the back key and the end of a non-looping track all
 * end the process with System.exit, starting the target screen first where there is one.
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

public class o20 extends Activity implements
		View.OnClickListener {
	private MediaPlayer player;
	ImageView playButton;
	ImageView pauseButton;
	SeekBar seekBar;
	TextView statusText;
	/**
	 * Created while the activity is built on the main thread, so run executes there and may update
	 * views directly.
	 */
	Handler seekHandler = new Handler();
	ImageView shareButton;
	ImageView alarm;
	TextView textPanelTwo; // define object at top of class
	TextView textPanelThree; // define object at top of class
	TextView textPanelFour; // define object at top of class
	TextView quranText;
	public int size;
	public int space;
	public int colorha;
	public int color;
	String font;
	boolean keepScreenOn;
	Typeface my_font;
	ImageView prevButton;
	ImageView nextButton;
	ImageView repeatButton;
	private SharedPreferences preferences;
	TextView startTimeText;
	TextView durationText;
	private double startTime = 0;

	private double finalTime = 0;

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * getInit has to run before seekUpdation and before the player listeners and start call below,
	 * since all of them use the player it creates.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_o20); // selecting source of text from string file
		TextView tv1 = (TextView) findViewById(R.id.textView1); // selecting id of text from activity.xml
		startTimeText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);

		tv1.setText(my_message); // matching first id with source text
		
		quranText = (TextView) findViewById(R.id.taj1);

		quranText.setText(R.string.o20); // selecting source of text from string file
		
		// Makes the hardware volume keys act on the music stream, the same stream the volume bar
		// changes.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initControls();
		getInit();
		seekUpdation();
		nextButton = (ImageView) findViewById(R.id.nexno);
		prevButton = (ImageView) findViewById(R.id.preno);
		shareButton = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Repeat state is held only in isRepeat and the player's looping flag, so it
				// starts off on every new screen.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else {
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				File pathnew = Environment.getExternalStorageDirectory();
				File objnew = new File(pathnew, "o20" + ".mp3");
				try (InputStream inputStream = getResources().openRawResource(R.raw.o20);
						FileOutputStream fos = new FileOutputStream(objnew)) {
					byte[] buf = new byte[1024];
					int len;
					// A 1024-byte buffer is filled and written until read signals end of stream
					// with -1.
					while ((len = inputStream.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}

				} catch (IOException e) {

					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				// The authority must match a FileProvider declared for the app, or getUriForFile
				// throws.
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(), "/o20.mp3"));
				final Intent intent = new Intent(Intent.ACTION_SEND);

				intent.setType("audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/o20.mp3"));
				}
				startActivity(Intent.createChooser(intent, "اشتراک صدا"));
				
			}
		});
		// الگوی نمایش و سایز متن متن
		preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		// The saved font name is an asset file name without ".ttf"; "Iransans" is used when
		// nothing was saved.
		font = preferences.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
		size = preferences.getInt("size", 20);
		space = preferences.getInt("space", 2);
		color = preferences.getInt("color", Color.rgb(233, 244, 255));
		colorha = preferences.getInt("colorha", Color.BLACK);
		quranText.setTextSize(size);
		// space is added in pixels and 2 is the line height multiplier.
		quranText.setLineSpacing(space, 2);
		quranText.setTypeface(my_font);
		quranText.setTextColor(colorha);
		quranText.setBackgroundColor(color);
		// Defaults to true, so the screen stays on during playback unless the setting was turned
		// off.
		keepScreenOn = preferences.getBoolean("rushan?", true);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		prevButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(o20.this,RecitationTrack19Activity.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		nextButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(o20.this,o21.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// Not called while repeat is on, since a looping player never completes.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(o20.this,o21.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// Playback begins as soon as the screen is built, before any button press.
		player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
		
		phoneStateListener = new PhoneStateListener()
        {
                @Override
                public void onCallStateChanged(int state, String incomingNumber)
                {
                // Only a ringing call pauses playback, and nothing resumes it afterwards.
                if (state == TelephonyManager.CALL_STATE_RINGING)
                {
                player.pause();
                }

                super.onCallStateChanged(state, incomingNumber);
                }
        };

        TelephonyManager mgr = (TelephonyManager) 

        this.getSystemService(TELEPHONY_SERVICE);
        if(mgr != null)
        {
        // Only call state changes are requested; onDestroy unregisters with LISTEN_NONE.
        mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

            }
	}
	// اجرای فایل صوتی
	public void getInit() {
		seekBar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.o20);
		pauseButton = (ImageView) findViewById(R.id.image44);
		playButton = (ImageView) findViewById(R.id.image33);
		// MediaPlayer.create returns a prepared player, so its duration is known here and sets the
		// bar's range in milliseconds.
		seekBar.setMax(player.getDuration());
		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
	}
	// کنترل تنظیمات
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// One bar step equals one device volume step, from 0 to the music stream's maximum.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}
						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}
						@Override
						public void onProgressChanged(SeekBar arg0,
								int progress, boolean arg2) {
							// progress is already a stream volume index because of the range set
							// above.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves only the play and pause views registered in getInit; the status label is looked up
	 * again on each click.
	 */
	@Override
	public void onClick(View view) {
		TextView  tv = (TextView) findViewById(R.id.txtStatee);
		switch (view.getId()) {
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

	public void seekUpdation() {
		// Reattaches the seek listener and queues run on every tick; run calls this method again,
		// so the refresh continues until onDestroy removes it.
		seekBar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(run, 100);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onProgressChanged(SeekBar seek_bar, int progress,
					boolean fromUser) {
				// Programmatic setProgress from the timer also lands here; checking fromUser keeps
				// those updates from seeking.
				if (fromUser) {
					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});
	}
	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			// A duration of 61000 ms shows as "1 : 1 ": one minute, then 61 - 60 seconds, with no
			// zero padding.
			durationText.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) finalTime))

			));
			startTimeText.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) startTime))

			));
		}
	};

	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}

	private boolean isRepeat = false;

	/**
	 * Stops the player and exits the process rather than finishing only this screen.
	 */
	@Override
	public void onBackPressed() {
		player.stop();
		System.exit(0);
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
		// Comes after the callback removal so run never reaches a released player.
		player.release();
		super.onDestroy();
	}
}
