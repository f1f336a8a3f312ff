/*
 * Plays one bundled recitation track on a screen that also shows its text, with play and pause, a
 * seek bar, a volume bar, repeat, sharing the audio, and jumps to the sa1 and sa3 screens.
 * onCreate must call getInit before seekUpdation and the listeners, because every one of them
 * reads the player that getInit creates. The Runnable run calls seekUpdation again on each tick,
 * so the 100 ms refresh loop keeps going until onDestroy removes it. The click handlers, the
 * completion listener and the call listener all share the player and the repeat flag.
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

public class sa2 extends Activity implements View.OnClickListener 
{
	/**
	 * Created in getInit and released in onDestroy; each handler below reads it without a null
	 * check, so getInit has to run first.
	 */
	private MediaPlayer player;
	SeekBar seek_bar;
	ImageView  pause_button,play_button,alarm,nex,pre,rep,esht;

	TextView tv,tx1,tx2,taj1,taj2,taj3,taj4;
	String font;
	private SharedPreferences sp;
	Typeface my_font;
	public int size;    
	public int space;
	public int color;
	public int colorha;
	boolean rushan;

	/**
	 * Built while the activity is constructed on the main thread, so the ticks it posts run on
	 * that thread and may update views.
	 */
	Handler seekHandler = new Handler();

	/**
	 * Both values are in milliseconds, stored as doubles and cast back to long before formatting.
	 */
	private double startTime = 0;
	private double finalTime = 0;


	 private SeekBar volumeSeekbar = null;
     private AudioManager audioManager = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_sa2);

		TextView tv1 = (TextView) findViewById(R.id.textView1);

		tx1 = (TextView) findViewById(R.id.textVo);
		tx2 = (TextView) findViewById(R.id.textVp);


		tv1.setText(my_message);
		taj1 = (TextView) findViewById(R.id.taj1);

		taj1.setText(R.string.sa2);
		 // The hardware volume keys then change the music stream, the same stream the volume bar
		 // sets.
		 this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        this.initControls();

		// getInit creates the player and sets the seek bar maximum; seekUpdation reads both right
		// away, so this order is required.
		getInit();	
		seekUpdation();       


		nex = (ImageView) findViewById(R.id.nexno);
		pre = (ImageView) findViewById(R.id.preno);
		esht = (ImageView) findViewById(R.id.esht);
		rep = (ImageView) findViewById(R.id.rep);


		rep.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// With looping on, the player replays the track itself and does not report
				// completion, so the completion listener does not move on to the next screen.
				if(isRepeat)
				{
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					rep.setImageResource(R.drawable.repoff);

				}
				else
				{
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					rep.setImageResource(R.drawable.repon);

				}

			}
		});


		esht.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Copies the raw track to sa2.mp3 at the root of external storage so another app
				// can read it; try-with-resources closes both streams, even on failure.
				try (InputStream in = getResources().openRawResource(R.raw.sa2);
						FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),"sa2.mp3")))
				{

					// The buffer holds 1024 bytes: a 3000-byte track is copied in reads of 1024,
					// 1024 and 952 bytes, then read returns -1 and the loop stops.
					byte[]buff=new byte[1024];
					int read = 0;
					try 
					{
						while((read=in.read(buff))>0)
						{
							out.write(buff,0,read);
						}
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
						return;
					}
				} 
				catch (IOException e) 
				{
					// Either failure shows a toast and returns before any share intent is built.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				}
				// getUriForFile throws IllegalArgumentException if no path set up for this
				// authority covers the file.
				Uri U = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(),"/sa2.mp3"));
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.putExtra(Intent.EXTRA_STREAM, U);
				} else {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ Environment.getExternalStorageDirectory()+"/" + "sa2.mp3"));
				}

				startActivity(Intent.createChooser(intent, "اشتراک صدا"));
			}
		});

		// Playback starts as soon as the screen opens.
		player.start();
		tv = (TextView) findViewById(R.id.txtStatee);
		tv.setText("playing...");



		pre.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				// Starts the sa1 screen, then ends the process with System.exit(0).
				Intent i = new Intent(sa2.this,sa1.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		nex.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				// Starts the sa3 screen, then ends the process with System.exit(0).
				Intent i = new Intent(sa2.this,sa3.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});


		// When the track ends with repeat off, opens sa3 just as the next button does, so playback
		// carries on to the following screen.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{		
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				Intent i = new Intent(sa2.this,sa3.class);
				startActivity(i);
				System.exit(0);
				player.pause();


			}
		});
		// Missing keys fall back to the defaults below.
		sp = getApplicationContext().getSharedPreferences("setting",MODE_PRIVATE); 

		// The stored name gets ".ttf" added and is loaded from assets, so the default loads
		// Iransans.ttf; createFromAsset throws if that asset is missing.
		font = sp.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
		size = sp.getInt("size", 20);
		space = sp.getInt("space", 2);
		// color is used as the background and colorha as the text colour.
		color =sp.getInt("color", Color.rgb(233,244,255));
		colorha =sp.getInt("colorha", Color.BLACK);
		// An int text size is taken in sp; setLineSpacing(space, 2) adds space pixels and doubles
		// each line's height, so the defaults give 2 extra pixels with double spacing.
		taj1.setTextSize(size);
		taj1.setLineSpacing(space, 2);
		taj1.setTypeface(my_font);
		taj1.setTextColor(colorha);
		taj1.setBackgroundColor(color);


		rushan =sp.getBoolean("rushan?",true);


		// rushan defaults to true, so the screen stays on while this window is visible unless the
		// setting turns it off.
		if (rushan){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} 
		// Only a ringing call pauses playback; when the call ends or is answered, playback is not
		// resumed.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Stays registered until onDestroy calls listen again with LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}



	}
	 /**
	  * The bar runs from 0 to the music stream's maximum and starts at the current level; each
	  * change sets that volume directly, and flag 0 shows no system volume UI. Any exception while
	  * binding is printed and the bar is left as it is.
	  */
	 private void initControls()
	    {
	        try
	        {
	            volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
	            audioManager = (AudioManager)
	                    getSystemService(Context.AUDIO_SERVICE);
	            volumeSeekbar.setMax(audioManager
	                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	            volumeSeekbar.setProgress(audioManager
	                    .getStreamVolume(AudioManager.STREAM_MUSIC));

	            volumeSeekbar
	                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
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
	                        public void onProgressChanged(SeekBar arg0, int progress,
	                                                      boolean arg2)
	                        {
	                            audioManager.setStreamVolume(
	                                    AudioManager.STREAM_MUSIC,
	                                    progress, 0);
	                        }
	                    });
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }


	/**
	 * MediaPlayer.create returns a prepared player. The seek bar maximum equals the duration in
	 * milliseconds, so progress maps one to one onto positions: progress 90000 is 1:30.
	 */
	public void getInit()
	{		
		seek_bar = (SeekBar) findViewById(R.id.seekBar11);   

		player = MediaPlayer.create(this, R.raw.sa2);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);	
		seek_bar.setMax(player.getDuration());

		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	/**
	 * Play and pause share this handler and are told apart by view id; the status text follows the
	 * player's state.
	 */
	@Override
	public void onClick(View view)
	{
		TextView tv = (TextView) findViewById(R.id.txtStatee);
		switch (view.getId()) 
		{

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
	 * Each tick calls seekUpdation, which moves the seek bar and posts the next tick 100 ms later.
	 * Then both times are shown as minutes and leftover seconds: 125000 ms gives 2 minutes and 125
	 * - 120 = 5 seconds, shown as "2 : 5 " with no zero padding.
	 */
	Runnable run = new Runnable() 
	{

		@SuppressLint("NewApi")
		@Override
		public void run() 
		{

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
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));


		}
	};


	/**
	 * Called once from onCreate and then again from every tick; each call also sets the seek
	 * listener again.
	 */
	public void seekUpdation() 
	{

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
				// The tick's own setProgress reports fromUser as false, so only a user's drag
				// seeks the player.
				if(fromUser){

					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});

	}


	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		if(fromUser)
		{				
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}






	/**
	 * Starts false to match a new player, which does not loop.
	 */
	boolean isRepeat = false;

	@Override
	public void onBackPressed() {

		// Stops playback and ends the process instead of going back to an earlier screen.
		player.stop();

		System.exit(0);
	}









	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(run);
		// The pending tick is removed before release, since a tick reads the player's duration and
		// position.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		player.release();
		super.onDestroy();
	}
}
