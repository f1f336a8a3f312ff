/*
 * Shows one text from the string resources and plays the raw audio of the same name, o21, with
 * play, pause, seek, volume, repeat, share and previous/next controls. onCreate sets things up in
 * a fixed order: the volume bar, then the player and seek bar in getInit, then the repeating seek
 * timer, then the buttons and the text style from the "setting" preferences, and last it starts
 * playback. A Handler reposts seekRunnable every 100 ms to move the seek bar and refresh the
 * elapsed and total times. When the audio ends without repeat, the o22 screen opens. onDestroy
 * stops the timer, the call listener and the player.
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

/**
 * Each instance owns one MediaPlayer created in getInit. Every handler below uses it without a
 * null check, so getInit must run before anything touches player.
 */
public class o21 extends Activity implements OnClickListener
{

	
	String fontName ;
	Typeface typeface ;
	TextView verseText ,verseTextTwo,verseTextThree,verseTextFour;
	ImageView repeatButton,shareButton,nextButton,alarmButton,previousButton;
	/**
	 * space is extra line spacing in pixels, size is the text size in sp, colorha is the text
	 * colour and color is the background. All four are read from preferences in onCreate.
	 */
	public int space ;
	public int  size ;
	public int colorha,color;
	boolean keepScreenOn ;
	private SharedPreferences preferences ; 
	
	private MediaPlayer player;
	SeekBar seekBar;
	TextView statusText;
	ImageView pauseButton, playButton;
	TextView startTimeText,endTimeText;
	/**
	 * Created with the activity on the main thread, so seekRunnable runs there and can update
	 * views directly.
	 */
	Handler seekHandler = new Handler();


	/**
	 * These hold milliseconds from the player as doubles. They are cast back to long for
	 * formatting.
	 */
	private double startTime = 0;
	private double finalTime = 0;

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// o22 uses the same layout ba1; only the title, text and audio resources differ.
		setContentView(R.layout.ba1);

		String title = getString(R.string.string_o21);
		TextView titleTextView = (TextView) findViewById(R.id.textView1);
		startTimeText=(TextView) findViewById(R.id.textVo);
		endTimeText=(TextView) findViewById(R.id.textVp);
		titleTextView.setText(title);


		verseText = (TextView)findViewById(R.id.taj1) ;
		verseText.setText(R.string.o21) ;



		// The hardware volume keys then change the music stream, the same stream the volume bar
		// drives.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Order matters here. getInit creates player and seekBar, and seekUpdation reads both at
		// once, so calling it earlier would hit null fields.
		initControls();
		getInit();

		seekUpdation();
		
		
		nextButton = (ImageView)findViewById(R.id.nexno) ;
		previousButton = (ImageView)findViewById(R.id.preno) ;
		shareButton=(ImageView)findViewById(R.id.esht);
		repeatButton =(ImageView)findViewById(R.id.rep) ;


		repeatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isRepeat mirrors the player's looping flag. While looping, MediaPlayer reports
				// no completion, so the automatic move to o22 is held off until repeat is turned
				// off.
				if(isRepeat){
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				}
				else {

					// make repeat to true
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
	    	  
	  		// Copies the raw audio to a file on external storage so another app can read it. The
	  		// loop ends when read returns -1 at end of stream. If the copy fails, the error is
	  		// printed and shown, and nothing is shared.
	  		try (InputStream in = getResources().openRawResource(R.raw.o21);
	  				FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "o21.mp3"))) {

				// Each pass writes only the count just read, so a short last chunk is copied
				// without stale buffer bytes.
				byte[] buff = new byte[1024];
				int read ;

				while ((read = in.read(buff)) > 0){
					out.write(buff, 0, read);
				}

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			//////intent
			Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider",
					new File(Environment.getExternalStorageDirectory(), "/o21.mp3"));
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("audio/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/o21.mp3"));
			}
			startActivity(Intent.createChooser(shareIntent, "اشتراک صدا"));
	    	  

	     
	      }
		  });		


		// o22 reads the same "setting" file, so a style change shows on the next screen too.
		preferences = getApplicationContext().getSharedPreferences("setting",  MODE_PRIVATE);;	
		fontName =  preferences.getString("font?",  "Iransans") ;
        // The font name is an asset base name; with the default, the asset Iransans.ttf is loaded.
        typeface = Typeface.createFromAsset(getAssets(), fontName + ".ttf");
        size =  preferences.getInt("size",  20 ) ;
    	space =  preferences.getInt("space", 2) ;
    	color = preferences.getInt("color", Color.rgb(233, 244, 255));
    	colorha = preferences.getInt("colorha", Color.rgb(0, 0, 0));
    	verseText.setTextSize(size);
    	// space pixels are added and the height is multiplied by 2. With the default space of 2,
    	// each line takes twice its normal height plus 2 px.
    	verseText.setLineSpacing(space, 2);
    	verseText.setTypeface(typeface);
    	verseText.setTextColor(colorha);
    	verseText.setBackgroundColor(color);
        // The screen stays on by default, unless "rushan?" was saved as false.
        keepScreenOn = preferences.getBoolean("rushan?", true) ;
		if (keepScreenOn==true) 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {


				// Previous opens o20 and next opens o22, and each then ends the process with
				// System.exit(0).
				Intent i = new Intent(o21.this,o20.class);  
				startActivity(i);  
				System.exit(0);
				player.pause();
			}
		});	 
		nextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {


					Intent i = new Intent(o21.this,o22.class);  
			        startActivity(i);  
			        System.exit(0);
					player.pause();
				}
			});
				// Completion opens o22 just as the next button does, so the screens chain in
				// sequence.
				player.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {

						Intent i = new Intent(o21.this,o22.class);
						startActivity(i);
						System.exit(0);
						player.pause();
					}
				});
			// Playback starts only after the completion listener is set, so even a very short clip
			// reaches it.
			player.start();
			statusText = (TextView) findViewById(R.id.txtStatee);
			statusText.setText("playing...");

			// Only the ringing state pauses playback; nothing here resumes it after the call.
			phoneStateListener = new PhoneStateListener() {
				public void onCallStateChanged(int state, String incomingNumber) {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						player.pause();
					}

					super.onCallStateChanged(state, incomingNumber);
				}
			};
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// If no telephony manager is returned, no call listener is registered.
			if(mgr != null) {
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
	}

	/**
	 * Creates the player from raw/o21 ready to play and sets the seek bar maximum to its duration
	 * in milliseconds, so bar progress and player position share one unit. For example, a 125000
	 * ms clip gives a maximum of 125000.
	 */
	public void getInit(){

		seekBar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.o21);

		pauseButton = (ImageView) findViewById(R.id.image44);
		playButton = (ImageView) findViewById(R.id.image33);
		seekBar.setMax(player.getDuration());

		pauseButton.setOnClickListener (this);
		playButton.setOnClickListener(this);
	}

	/**
	 * Binds the volume bar to the music stream: its maximum is the stream's top volume index and
	 * its start is the current volume. Any exception is printed and the bar is left unbound.
	 */
	private void initControls()
	{
		try
		{
			volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);

			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {

				}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress,
						boolean arg2) {
					// Each move sets the volume index directly; flag 0 shows no system volume
					// panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

				}

			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Handles play (image33) and pause (image44) for both buttons. start resumes from the paused
	 * position. The status view is looked up again here instead of using the field.
	 */
	@Override
	public void onClick(View view){
		TextView statusText = (TextView) findViewById(R.id.txtStatee);
		switch (view.getId()) {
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
	 * Moves the bar to the current position and schedules seekRunnable in 100 ms. seekRunnable
	 * calls this method again, so the two loop until onDestroy removes the callback. The bar
	 * listener is replaced on each pass.
	 */
	public void seekUpdation(){
		seekBar.setProgress(player.getCurrentPosition());		
		seekHandler.postDelayed(seekRunnable, 100);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				// Only user drags seek the player. Progress set by the timer arrives with fromUser
				// false, so it never feeds back into seekTo.
				if(fromUser){
					player.seekTo(progress);
					seekBar.setProgress(progress);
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




	Runnable seekRunnable = new Runnable() {	
		@SuppressLint("NewApi")
		@Override
		public void run() {		
			seekUpdation();
			finalTime = player.getDuration(); 
			startTime = player.getCurrentPosition(); 
			// Shows minutes and then the seconds left over. For 125000 ms that is 2 minutes and
			// 125 − 120 = 5 seconds, shown as "2 : 5 " with no zero padding.
			endTimeText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
			)
			;
			startTimeText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
			)
			;


		}		
	};
	/**
	 * Starts false, which matches the player's default of no looping.
	 */
	private boolean isRepeat = false;

	@Override
	public void onBackPressed() {
		// Back stops playback and ends the process instead of returning to an earlier screen.
		player.stop();
		System.exit(0);

	}

	/**
	 * Set in onCreate and unregistered in onDestroy with LISTEN_NONE.
	 */
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(seekRunnable);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Released only after the timer callback is removed, so seekRunnable cannot reach a
		// released player.
		player.release();
		super.onDestroy();
	}
}
