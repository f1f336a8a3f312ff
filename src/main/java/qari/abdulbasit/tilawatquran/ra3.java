/*
 * Plays one bundled recitation track (raw resource ra3) on a screen that shows its text, with
 * play, pause, seek, volume, repeat, share, previous and next controls. onCreate wires things in a
 * fixed order: initControls sets up the volume bar, getInit creates the player and sizes the seek
 * bar, and seekUpdation starts a refresh loop in which it and run post each other every 100 ms to
 * keep the seek bar and the time labels current. Playback starts at once. When the track ends or
 * next is pressed, ra4 opens; previous opens ra2. Display settings come from the "setting"
 * preferences, a ringing call pauses playback, and onDestroy stops the loop, drops the call
 * listener and releases the player.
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
 * Implements OnClickListener itself, so the play and pause images share one handler, onClick,
 * which tells them apart by view id.
 */
public class ra3 extends Activity implements OnClickListener {

    ImageView pause_button,esht,alarm,nex,pre,rep;
    ImageView play_button;
    /**
     * Created in getInit from the raw track, and used by every control handler and by the refresh
     * loop, so none of them may run before getInit or after onDestroy releases it.
     */
    private MediaPlayer player;
    SeekBar seek_bar;
    TextView tx1,tx2,tv;
    private SharedPreferences sp;
    public int size,space,color,colorha;
    TextView taj1, taj2,taj3,taj4;

    /**
     * Created on the main thread along with the activity, so run executes there and can update
     * views directly.
     */
    Handler seekHandler = new Handler();
    /**
     * Player positions in milliseconds, stored as double and cast back to long for formatting.
     */
    private double startTime = 0.0;
    private double finalTime = 0.0;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    String font;
    Typeface my_font;
    boolean rushan;
    /**
     * Mirrors the player's looping flag; it starts false, matching a freshly created player.
     */
    private boolean isRepeat = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ba1);
        String my_message = getString(R.string.string_ra3);
        TextView tv1 = (TextView) findViewById(R.id.textView1);
        tx1 = (TextView) findViewById(R.id.textVo);
        tx2 = (TextView) findViewById(R.id.textVp);
        tv1.setText(my_message);
        taj1 = (TextView) findViewById(R.id.taj1);
        taj1.setText(R.string.ra3);
        // Hardware volume keys then adjust the music stream, the same stream the volume bar
        // controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // getInit must run before seekUpdation, the listeners below and player.start, since all of
        // them dereference player or seek_bar.
        initControls();
        getInit();
        seekUpdation();
        nex = (ImageView) findViewById(R.id.nexno);
        pre = (ImageView) findViewById(R.id.preno);
        esht = (ImageView) findViewById(R.id.esht);
        rep = (ImageView) findViewById(R.id.rep);
        rep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles both the flag and the player's looping, and swaps the icon so it shows
                // the new state.
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(),"تکرار خاموش شد",Toast.LENGTH_SHORT).show();
                    player.setLooping(false);
                    rep.setImageResource(R.drawable.repoff);
                } else {
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(),"تکرار روشن شد",Toast.LENGTH_SHORT).show();
                    player.setLooping(true);
                    rep.setImageResource(R.drawable.repon);
                }
            }
        });
        esht.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Copies the raw track to the root of external storage in 1 KB chunks; the loop
                // ends when read returns 0 or -1, and try-with-resources closes both streams
                // whether or not the copy fails.
                try (InputStream in =getResources().openRawResource(R.raw.ra3);
                        FileOutputStream out =new FileOutputStream(new File( Environment.getExternalStorageDirectory(), "ra3.mp3"))) {
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                } catch (IOException e) {
                    // A failed copy is logged and shown, and no share intent is built.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Built only after a successful copy, pointing at the file just written.
                Uri soundFileUri = FileProvider.getUriForFile(getApplicationContext(),"qari.abdulbasit.tilawatquran.fileprovider",
                        new File( Environment.getExternalStorageDirectory(), "/ra3.mp3"));
                Intent shareAudioFileIntent = new Intent(Intent.ACTION_SEND);
                shareAudioFileIntent.setType("audio/*");
                // Lets the app that receives the share read the content URI.
                shareAudioFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // content URI from the FileProvider on API 24 and above
                    shareAudioFileIntent.putExtra(Intent.EXTRA_STREAM, soundFileUri);
                } else {
                    // plain file URI on older versions
                    shareAudioFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ Environment.getExternalStorageDirectory()+"/ra3.mp3"));
                }
                startActivity(Intent.createChooser(shareAudioFileIntent,"اشتراک صدا"));
            }
        });
        // Playback begins as soon as the screen opens, and the status label is set to match.
        player.start();
        tv = (TextView) findViewById(R.id.txtStatee);
        tv.setText("playing...");
        pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens ra2 and then ends the process with System.exit(0).
                Intent i=new Intent(ra3.this,ra2.class);
                startActivity(i);
                System.exit(0);
                player.pause();
            }
        });
        nex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i=new Intent(ra3.this,ra4.class);
                startActivity(i);
                System.exit(0);
                player.pause();
            }
        });
        // Fires when the track finishes without looping, and advances to ra4 the same way the next
        // button does; while repeat is on, the player restarts the track and this callback does
        // not run.
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent i=new Intent(ra3.this,ra4.class);
                startActivity(i);
                System.exit(0);
                player.pause();
            }
        });
        // Display settings; each read falls back to a default when the key is absent.
        sp=getApplicationContext().getSharedPreferences(("setting"), MODE_PRIVATE);
        font=sp.getString("font?","Iransans");
        // The font name maps to an asset file, so the default gives Iransans.ttf.
        my_font=Typeface.createFromAsset(getAssets(), font + ".ttf");
        size=sp.getInt("size", 20);
        space=sp.getInt("space", 2);
        color=sp.getInt("color", Color.rgb(233, 244, 255));
        colorha=sp.getInt("colorha", 0xff000000);
        // setTextSize takes sp units, so the default of 20 means 20 sp.
        taj1.setTextSize(size);
        // Adds space pixels on top of a 2x multiplier: with the default of 2, each line takes
        // twice its normal height plus 2 px.
        taj1.setLineSpacing(space, 2);
        taj1.setTypeface(my_font);
        taj1.setTextColor(colorha);
        taj1.setBackgroundColor(color);
        // Defaults to true, so the screen stays on during playback unless the setting is turned
        // off.
        rushan=sp.getBoolean("rushan?", true);
        if (rushan)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pauses only on ringing; playback does not resume when the call ends, so the user must
        // press play.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    player.pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registration is skipped when no telephony service is returned.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    /**
     * Sets up the volume bar. A failure in any step is caught and printed, which leaves the bar
     * unwired but lets onCreate continue.
     */
    private void initControls()
    {
        try
        {
            volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // The range matches the device's music stream steps (for example 0 to 15), so bar
            // progress maps one to one to a volume index.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    // Flags are 0, so no system volume panel appears while dragging.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Creates the player and wires the play and pause images to this activity's onClick.
     */
    public void getInit() {
        seek_bar = (SeekBar) this.findViewById(R.id.seekBar11);
        // MediaPlayer.create returns an already prepared player, so getDuration is valid just
        // below. The seek bar range is therefore in milliseconds, and a progress value can be
        // passed straight to seekTo.
        player = MediaPlayer.create(this, R.raw.ra3);
        pause_button = (ImageView) findViewById(R.id.image44);
        play_button = (ImageView) findViewById(R.id.image33);
        seek_bar.setMax(player.getDuration());
        pause_button.setOnClickListener(this);
        play_button.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        TextView tv = (TextView) findViewById(R.id.txtStatee);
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
    /**
     * One refresh tick. It calls seekUpdation first, which posts this same runnable again after
     * 100 ms, so the loop continues until onDestroy removes it. It then writes the total time to
     * tx2 and the elapsed time to tx1.
     */
    Runnable run = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            seekUpdation();
            finalTime = player.getDuration();
            startTime = player.getCurrentPosition();
            // Shows minutes and leftover seconds without padding: 125000 ms gives 2 minutes and
            // 125 - 120 = 5 seconds, displayed as "2 : 5 ".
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
     * Moves the seek bar to the current position, schedules the next tick, and installs the drag
     * listener again on each call.
     */
    public void seekUpdation() {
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
                // fromUser filters out the refresh loop's own setProgress calls, so only a drag by
                // the user moves the player.
                if (fromUser) {
                    player.seekTo(progress);
                    seek_bar.setProgress(progress);
                }
            }
        });
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
    boolean fromUser) {
        if (fromUser) {
            player.seekTo(progress);
            seekBar.setProgress(progress);
        }
    }


    /**
     * Stops playback and ends the process instead of calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        player.stop();
        System.exit(0);
    }

    /**
     * Kept as a field so onDestroy can unregister the same listener that onCreate registered.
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
        // Released last, after the pending tick is removed, so run does not query a released
        // player.
        player.release();
        super.onDestroy();
    }
}
