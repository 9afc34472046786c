/*
 * Builds a title-less dialog that loads the given url into its image with Glide and heads it with
 * the position and the point's title; every input comes from the constructor.
 */
package place.where.tesla.ui.builddescription;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import place.where.tesla.R;
import place.where.tesla.data.source.local.model.QCPoint;

/**
 * Shows the step picture of a QC point at the dialog's full width, under the point's numbered
 * title.
 */
public class ZoomImageDialog extends Dialog {
    Context context;
    QCPoint qcPoint;
    String url;
    int position;

    public ZoomImageDialog(@NonNull Context context, QCPoint qcPoint, String url, int position) {
        super(context);
        this.context = context;
        this.qcPoint = qcPoint;
        this.url = url;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zoom_image_dialog);
        // Set after the content so the dialog spans the window's width and grows only as tall as
        // the picture needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleTv = findViewById(R.id.zoom_title);
        ImageView zoomImage = findViewById(R.id.zoom_image);
        // position is already 1-based, as in the list titles.
        titleTv.setText(position + " | " + qcPoint.getTitle());
        // fitCenter scales the bitmap to fit inside the view while keeping its aspect ratio.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .fitCenter()
                .into(zoomImage);
    }
}
