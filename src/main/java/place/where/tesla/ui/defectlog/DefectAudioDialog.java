/*
 * Streams one audio URL through a MediaPlayer that onCreate prepares asynchronously. The prepared
 * callback swaps the spinner for the button and starts playback. From then on, the button and the
 * completion callback keep its icon in step with the player. A player error closes the dialog, and
 * onStop releases the player.
 */
package place.where.tesla.ui.defectlog;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;

import place.where.tesla.R;

/**
 * Plays one defect audio from its URL, with a play/pause button. Playback stops when the dialog
 * closes.
 */
public class DefectAudioDialog extends Dialog {
    /**
     * Log tag used when setting the data source fails.
     */
    private static final String EXCEPTION = "exception";
    DefectLogActivity context;
    String url;
    /**
     * Made in onCreate and released in onStop, so it serves one showing of the dialog.
     */
    MediaPlayer mediaPlayer;
    ProgressBar progressBar;
    ImageView playPauseImg;

    public DefectAudioDialog(@NonNull DefectLogActivity context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.defect_audio_dialog);
        progressBar = (ProgressBar) findViewById(R.id.audio_progressbar);
        playPauseImg = (ImageView) findViewById(R.id.play_pause_img);
        // The button appears once the player is prepared, as playback starts.
        progressBar.setVisibility(View.VISIBLE);
        playPauseImg.setVisibility(View.GONE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                playPauseImg.setVisibility(View.VISIBLE);
                mediaPlayer.start();
                playPauseImg.setImageResource(android.R.drawable.ic_media_pause);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion the icon returns to play, and a later tap calls start, which
                // MediaPlayer takes as a restart from the beginning.
                playPauseImg.setImageResource(android.R.drawable.ic_media_play);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                dismiss();
                return true;
            }
        });
        playPauseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPlaying is false both when paused and after completion, so a tap then either
                // resumes or restarts playback.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseImg.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mediaPlayer.start();
                    playPauseImg.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once, and the spinner stays until onPrepared fires.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On an IOException, prepareAsync is never reached, so only this log entry follows and
            // the spinner stays shown.
            Log.e(EXCEPTION, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        // Runs when the dialog is dismissed, so the audio never outlives it.
        mediaPlayer.release();
        super.onStop();
    }
}
