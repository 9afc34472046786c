/*
 * Plays one defect video from a URL in a title-less dialog. onCreate shows the progress bar, hands
 * the parsed URI to the VideoView and registers listeners. Once the player is prepared, playback
 * starts and the bar hides. Playback controls are attached when the video reports its size, and
 * the dialog closes on completion or on error.
 */
package place.where.tesla.ui.defectlog;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import place.where.tesla.R;

public class DefectVideoDialog extends Dialog {
    /**
     * The defect-log screen that opened the dialog; it is also the context for the playback
     * controls.
     */
    DefectLogActivity context;
    String url;
    @BindView(R.id.defectVideo)
    VideoView videoView;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    public DefectVideoDialog(@NonNull DefectLogActivity context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.defect_video_dialog);
        // Binds videoView and progressBar; both stay null until this runs, so every view access
        // below depends on it.
        ButterKnife.bind(this);
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dismiss();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                progressBar.setVisibility(View.GONE);
                // Controls are attached on the size callback rather than on prepare. A new
                // MediaController is built on each size change and replaces the previous one on
                // the VideoView.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
                        MediaController mediaControls = new MediaController(context);
                        videoView.setMediaController(mediaControls);
                        mediaControls.setAnchorView(videoView);
                    }
                });
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returns false, which reports the error as not handled by this listener; the
                // dialog is dismissed either way.
                progressBar.setVisibility(View.VISIBLE);
                dismiss();
                return false;
            }
        });
    }
}
