/*
 * Plays one bundled audio track on a screen that also shows its text, with play, pause, repeat,
 * seek, volume and share controls. onCreate wires things in a fixed order: the volume bar, then
 * getInit creates the player and sizes the seek bar, then seekUpdation starts a 100 ms loop
 * through the run field that keeps the seek bar and time labels in step with the player. Saved
 * settings style the text, and a phone listener pauses on ringing. Playback starts at the end of
 * onCreate, and onDestroy stops the loop, the listener and the player.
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

public class o29 extends Activity implements View.OnClickListener {

    ImageView pause_button,play_button,repeatButton,shareButton,alarm;
    ImageView nextButton,previousButton;
    SeekBar seek_bar;
    /**
     * Created with the activity on the main thread, so every posted tick touches views and the
     * player from the UI thread.
     */
    Handler seekHandler = new Handler();
    TextView statusText,verseText;
    TextView spareTextViewTwo,spareTextViewThree,spareTextViewFour;
    TextView currentTimeText,totalTimeText;
    /**
     * Positions in milliseconds that run reads from the player; they are cast back to long for
     * formatting.
     */
    private double startTime = 0;
    private double finalTime = 0;
    private MediaPlayer player;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    String font;
    Typeface my_font;
    /**
     * Mirrors the player's looping flag and starts off; the repeat button flips both together.
     */
    private boolean isRepeat = false;
    private SharedPreferences preferences;
    public int size;
    public int space;
    public int color,colorha;
    boolean rushan;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ba1);
        String my_message = getString(R.string.string_o29);
        TextView tv = (TextView) findViewById(R.id.textView1);
        currentTimeText = (TextView) findViewById(R.id.textVo);
        totalTimeText = (TextView) findViewById(R.id.textVp);
        tv.setText(my_message);

        verseText = (TextView) findViewById(R.id.taj1);
        verseText.setText(R.string.o29);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // seekUpdation reads seek_bar and player, which getInit assigns, so it must run after
        // getInit.
        initControls();
        getInit();
        seekUpdation();

        nextButton = (ImageView) findViewById(R.id.nexno);
        previousButton = (ImageView) findViewById(R.id.preno);
        shareButton = (ImageView) findViewById(R.id.esht);
        repeatButton = (ImageView) findViewById(R.id.rep);

        // Each click flips isRepeat, the player's looping and the button icon together, so the
        // three always agree.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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

        // Copies the track to o29.mp3 at the top of external storage, replacing any earlier copy,
        // and then offers it through the system chooser. If the copy throws, a failure toast is
        // shown and no intent is built.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try (InputStream fIn = getResources().openRawResource(R.raw.o29);
                        FileOutputStream save = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),"o29.mp3"))) {

                    // copy the raw recitation to external storage so it can be shared
                    // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buff = new byte[1024];
                    int read = 0;

                    while ((read = fIn.read(buff)) > 0)
                    {
                        save.write(buff, 0, read);
                    }


                } catch (IOException e) {
                    // Logging exception
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The authority must equal the one declared for the FileProvider in the manifest,
                // and the file must lie under its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(),"/o29.mp3"));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }else{
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/o29.mp3"));
            }
                startActivity(Intent.createChooser(intent, "اشتراک صدا"));

            }
        });

        // The keys, including the trailing "?" on "font?" and "rushan?",
        // must match whatever writes these settings.
        preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        font = preferences.getString("font?", "Iransans");
        my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
        // setTextSize takes scaled pixels, so the default gives 20sp. setLineSpacing doubles each
        // line's height and adds space pixels: with the defaults, twice the height plus 2 px.
        size = preferences.getInt("size", 20);
        space = preferences.getInt("space", 2);
        color = preferences.getInt("color", Color.rgb(233, 244, 255));
        colorha = preferences.getInt("colorha", Color.BLACK);
        verseText.setTextSize(size);
        verseText.setLineSpacing(space, 2);
        verseText.setTypeface(my_font);
        verseText.setTextColor(colorha);
        verseText.setBackgroundColor(color);
        // Keeps the screen awake while this screen is shown unless the setting is false; it
        // defaults to on.
        rushan = preferences.getBoolean("rushan?", true);
        if (rushan) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(o29.this, o28.class);
                startActivity(i);
                System.exit(0);
                player.pause();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Next does not navigate here; it only shows a long toast.
                Toast.makeText(getApplicationContext(), "آخرین صفحه", Toast.LENGTH_LONG).show();

            }
        });

        // Pauses only when a call starts ringing; nothing resumes playback afterwards, so the user
        // presses play again.
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    player.pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // The null check skips registration when no telephony service is returned.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        player.start();
        statusText = (TextView) this.findViewById(R.id.txtStatee);
        statusText.setText("playing...");


    }

    /**
     * The seek bar's maximum is the duration in milliseconds, so progress and player position
     * share one unit: progress 90000 is 1:30. MediaPlayer.create returns null when the resource
     * can't be prepared, and getDuration then throws NullPointerException.
     */
    public void getInit() {

        seek_bar = (SeekBar) findViewById(R.id.seekBar11);
        player = MediaPlayer.create(this, R.raw.o29);
        pause_button = (ImageView) findViewById(R.id.image44);
        play_button = (ImageView) findViewById(R.id.image33);
        seek_bar.setMax(player.getDuration());
        pause_button.setOnClickListener(this);
        play_button.setOnClickListener(this);

    }

    /**
     * One tick of the update loop: seekUpdation moves the seek bar and re-posts this runnable 100
     * ms later, so it repeats until onDestroy removes it.
     */
    Runnable run = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            seekUpdation();
            finalTime = player.getDuration();
            startTime = player.getCurrentPosition();
            // Shows whole minutes and leftover seconds without padding: 125000 ms gives 2 minutes
            // and 125 − 120 = 5 seconds, so "2 : 5 ".
            totalTimeText.setText(String.format("%d : %d ", TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            currentTimeText.setText(String.format("%d : %d ", TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
        }
    };

    /**
     * The bar's range runs from 0 to the music stream's maximum index and it starts at the current
     * volume, so each step is one volume step. If setup throws, the trace is printed and the
     * screen goes on.
     */
    private void initControls() {
        try {

            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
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
                        public void onProgressChanged(SeekBar arg0, int progress,
                                                      boolean arg2) {
                            // Flags 0 set the volume without showing the system volume panel.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the play (image33) and pause (image44) images registered in getInit; any other id
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        TextView statusText = (TextView) this.findViewById(R.id.txtStatee);

        switch (v.getId()) {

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
     * Runs once from onCreate and then on every tick. It sets the seek bar to the player's
     * position, schedules run again and attaches a fresh seek listener. A programmatic setProgress
     * reports fromUser false, so only the user's drags reach seekTo.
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

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        if (fromUser) {
            player.seekTo(progress);
            seekBar.setProgress(progress);

        }

    }

    @Override
    public void onBackPressed() {

        // Back stops the player and ends the whole process instead of returning to an earlier
        // screen.
        player.stop();
        System.exit(0);

    }


    PhoneStateListener callStateListener;

    @Override
    protected void onDestroy() {
        // A recreated screen (on a rotation, say) starts its own player: this one's player,
        // timer and call listener end with it.
        seekHandler.removeCallbacks(run);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // After LISTEN_NONE, call state changes no longer reach this screen's player.
            mgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Release comes after the loop and the listener are stopped, so neither can call into a
        // released player.
        player.release();
        super.onDestroy();
    }
}
