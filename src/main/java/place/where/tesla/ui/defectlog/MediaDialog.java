/*
 * Lets the user choose which media attached to a defect to open. The media string is split on
 * "--". The first part decides the video option, and the leading digit of each later part picks
 * audio or image, which sets the matching URL and shows its layout. Tapping a visible option opens
 * the matching player or viewer dialog and closes this one.
 */
package place.where.tesla.ui.defectlog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import place.where.tesla.R;

public class MediaDialog extends Dialog {
    DefectLogActivity context;
    @BindView(R.id.video_layout)
    LinearLayout videoDefectLayout;
    @BindView(R.id.camera_layout)
    LinearLayout cameraDefectLayout;
    @BindView(R.id.audio_layout)
    LinearLayout audioDefectLayout;
    /**
     * Raw media descriptor from the constructor; it is parsed only in onCreate.
     */
    String media;
    String audioUrl;
    String videoUrl;
    String imageUrl;

    public MediaDialog(@NonNull DefectLogActivity context, String media) {
        super(context);
        this.context = context;
        this.media = media;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_dialog);
        ButterKnife.bind(this);
        // '\0' marks "no type"; both stay that way when the split yields one part or more than
        // three.
        char media1 = '\0';
        char media2 = '\0';
        // Format: video--<1>audio--<2>image, each extra part prefixed by its media type
        String[] parts = media.split("--");
        // Example: "v.mp4--1a.mp3--2i.jpg" splits into three parts, so media1 is '1' and media2 is
        // '2'; "null--2i.jpg" splits into two, giving media1 '2'.
        if (parts.length==2) {
            media1 = (parts[1].charAt(0));
        }else if (parts.length==3){
            media1 = (parts[1].charAt(0));
            media2 = (parts[2].charAt(0));
        }
        // Audio is looked for only in the first extra part, so an audio part placed second is not
        // shown. substring(1) drops the type digit, e.g. "1a.mp3" gives "a.mp3".
        if (String.valueOf(media1).equals("1")) {
            audioDefectLayout.setVisibility(View.VISIBLE);
            audioUrl = parts[1].substring(1).trim();
        }
        if (String.valueOf(media1).equals("2") || String.valueOf(media2).equals("2")) {
            cameraDefectLayout.setVisibility(View.VISIBLE);
            // An image may sit in either extra part; when both carry '2', the second part wins.
            String imagePart = String.valueOf(media2).equals("2") ? parts[2] : parts[1];
            imageUrl = imagePart.substring(1).trim();

        }
            // Without a video the first part is the text "null", and the video option stays hidden.
            if (!parts[0].equals("null")) {
                // The video part is used as is, with no type digit to strip and no trim.
                videoUrl = parts[0];
                videoDefectLayout.setVisibility(View.VISIBLE);
            }
        videoDefectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDefectDialog(3);
            }
        });
        audioDefectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDefectDialog(2);
            }
        });
        cameraDefectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDefectDialog(1);
            }
        });
    }

    // 1 = image, 2 = audio, 3 = video
    private void openDefectDialog(int type) {
        switch (type) {
            case 2:
                new DefectAudioDialog(context, audioUrl).show();
                break;
            case 3:
                new DefectVideoDialog(context, videoUrl).show();
                break;
            case 1:
                new DefectImageDialog(context, imageUrl).show();
                break;
        }
        // The chooser closes after any code, including one that matches no case.
        dismiss();
    }
}
