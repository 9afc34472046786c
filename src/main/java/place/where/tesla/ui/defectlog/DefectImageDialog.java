/*
 * Loads one image URL into a dialog as wide as the screen. Glide fetches and decodes the bitmap
 * off the main thread and fits it centred in the view.
 */
package place.where.tesla.ui.defectlog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import place.where.tesla.R;

/**
 * Shows one defect image from its URL.
 */
public class DefectImageDialog extends Dialog {
    DefectLogActivity context;
    String url;

    public DefectImageDialog(@NonNull DefectLogActivity context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.defect_image_dialog);
        // Set after setContentView, so the window spans the full width while its height follows
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView defectImage = (ImageView) findViewById(R.id.defect_image);
        // With an activity as its context, Glide ties the load to that activity's lifecycle.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .fitCenter()
                .into(defectImage);
    }
}
