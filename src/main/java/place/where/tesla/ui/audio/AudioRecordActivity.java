package place.where.tesla.ui.audio;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.List;

import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Records an audio note from the microphone into a file in the cache dir. Save returns the file's
 * path under AUDIO_PATH with RESULT_OK; leaving any other way returns no result.
 */
public class AudioRecordActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public static final String AUDIO_PATH = "AUDIO_PATH";
    private static final int RC_RECORD_AUDIO = 104;
    private static final String EXCEPTION = "exception";

    Button recordButton;
    Button saveButton;
    MediaRecorder mediaRecorder;
    String audioPath;
    boolean isRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        setupToolbar(R.string.audio_record_title);
        recordButton = findViewById(R.id.record_button);
        saveButton = findViewById(R.id.save_audio_button);
        // Save is enabled only once a recording has been stopped.
        saveButton.setEnabled(false);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording) {
                    stopRecording();
                } else {
                    checkAudioPermAndRecord();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra(AUDIO_PATH, audioPath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * EasyPermissions calls this again once the microphone request code is granted, so it must
     * stay public with no parameters.
     */
    @AfterPermissionGranted(RC_RECORD_AUDIO)
    public void checkAudioPermAndRecord() {
        String audioPerm = Manifest.permission.RECORD_AUDIO;
        if (!EasyPermissions.hasPermissions(this, audioPerm)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_audio),
                    RC_RECORD_AUDIO, audioPerm);
        } else {
            startRecording();
        }
    }

    /**
     * Each recording goes to a new file named by the millisecond timestamp, replacing the path a
     * save would return.
     */
    private void startRecording() {
        audioPath = new File(getCacheDir(), System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            recordButton.setText(R.string.stop_record_text);
            saveButton.setEnabled(false);
        } catch (IOException e) {
            Log.d(EXCEPTION, e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void stopRecording() {
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        isRecording = false;
        recordButton.setText(R.string.record_text);
        saveButton.setEnabled(true);
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends a running recording, so the microphone is not held in the
        // background.
        if (isRecording) {
            stopRecording();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * This screen registers no session-expiry listener.
     */
    @Override
    public void setAppSessionExpireListener() {
    }
}
