/*
 * Screen where an inspector records a QC result for one check item and attaches notes, photos,
 * videos or audio to it. setData reads the item and its upload settings from the launching intent.
 * addValue turns the build status into a defect status and a header line. Each capture flow ends
 * in onActivityResult, which hands the file's bytes to the presenter. The isMediaAttached flag
 * makes sure sendDefectCheckList runs once before the first attachment. responseHandle marks each
 * upload with a tick or cross, and onBackPressed returns FailStatus and isRodCheck to the caller.
 */
package place.where.tesla.ui.qcfail;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.util.IOUtils;
import com.google.common.base.Preconditions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.ui.audio.AudioRecordActivity;
import place.where.tesla.util.KeyboardUtils;
import place.where.tesla.util.NetworkUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as the view for QCFailContract and as the EasyPermissions callback for camera and storage.
 * It also serves as the session-expiry listener and as the showcase dismiss listener for the
 * on-screen tutorial.
 */
public class QCFailActivity extends BaseActivity implements QCFailContract.QCFailView, EasyPermissions.PermissionCallbacks, BaseActivity.AppSessionExpireListener, MaterialShowcaseSequence.OnSequenceItemDismissedListener {
    /**
     * Time stamp pattern used in photo and video file names: date digits, an underscore, then
     * hour, minute and second digits.
     */
    public static final String FORMAT = "yyyyMMdd_HHmmss";
    private static final String TAG = "QCFailActivity";

    /**
     * Request code for the full-size camera capture. Its result is cropped before upload, not
     * uploaded directly.
     */
    private static final int ACTION_TAKE_PHOTO = 333;
    private static final String EXCEPTION = "Exception";
    private static final int REQUEST_CODE_CAMERA_PICTURE_PERM = 222;
    private static final int REQUEST_CODE_CAMERA_VIDEO_PERM = 333;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Request codes for activity results. onActivityResult matches on these, so each started
     * activity must use a distinct value.
     */
    private static final int CAMERA_PHOTO_RC = 1001;
    private static final int CAMERA_VIDEO_RC = 1002;
    private static final int AUDIO_REQUEST_CODE = 1003;
    /**
     * Target file for the video being recorded. startCameraForVideo sets it and videoApiCall reads
     * it back once the camera returns.
     */
    File storeVideoFile;
    /**
     * status is true for a failed build and false for a passed one. isRodCheck decides whether the
     * rod-length line is shown.
     */
    boolean status, isRodCheck;
    String userGivenRodLength;
    @BindView(R.id.note_input)
    EditText noteEditText;
    @BindView(R.id.save_txt)
    TextView saveTextTv;
    TextView productTv;
    TextView productLengthTv;
    QCPoint selectedQcpoint;
    CheckItem selectedCheckItem;
    /**
     * True once the defect checklist has been sent for this screen. Every submission path sends
     * the checklist first while this is false, then sets it. errorHandling clears it so the next
     * submission sends the checklist again. addValue sets it up front for a pass, so a pass never
     * sends the checklist from here.
     */
    boolean isMediaAttached;
    /**
     * 1 for pass and 2 for fail, set in addValue and passed with the checklist.
     */
    int defectStatus;
    Uri videoUri;
    @BindView(R.id.qc_fail_layout)
    View mRootView;
    @BindView(R.id.camera_layout)
    LinearLayout cameraLayout;
    @BindView(R.id.camera_api_status)
    ImageView cameraApiStatusImg;
    @BindView(R.id.video_layout)
    LinearLayout videoLayout;
    @BindView(R.id.video_api_status)
    ImageView videoApiStatusImg;
    @BindView(R.id.audio_layout)
    LinearLayout audioLayout;
    @BindView(R.id.audio_api_status)
    ImageView audioApiStatusImg;
    /**
     * Absolute path of the file the camera app should write into. It is null when that file could
     * not be created, and the ACTION_TAKE_PHOTO result then skips cropping.
     */
    private String mCurrentPhotoPath;
    private QCFailContract.Presenter mPresenter;
    TextView cancelTextTv;
    TeslaRepository teslaRepository;
    /**
     * Bucket, access and secret strings read from the launching intent. They are handed unchanged
     * to the presenter constructor.
     */
    String bucketData;
    String accessData;
    String secretData;

    /**
     * Submits the typed note. Blank or whitespace-only text is ignored without any message, and
     * offline it only shows the network toast.
     */
    @OnClick(R.id.save_txt)
    void onClickNotes() {
        String notesString = noteEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(notesString)) {
            if (NetworkUtils.isNetworkConnected(this)) {
                // The checklist goes out before the first note, so the note has a defect to belong
                // to.
                if (!isMediaAttached) {
                    mPresenter.sendDefectCheckList(selectedQcpoint.getCheckitem(), selectedQcpoint, selectedCheckItem, defectStatus, userGivenRodLength);
                    isMediaAttached = !isMediaAttached;
                }
                mPresenter.sendDefectNote(notesString);
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.photos_layout)
    void onClickPhotos() {
        checkCameraAndStoragePermissionToTakePicture();
    }

    @OnClick(R.id.video_layout)
    void onClickVideos() {
        checkCameraAndStoragePermissionToVideo();
    }


    @OnClick(R.id.audio_layout)
    void onClickAudio() {
        startAudioRecord();
    }


    /**
     * Registers this activity as the listener BaseActivity calls when the session expires.
     * onAppSessionExpired is empty, so nothing extra happens on expiry.
     */
    @Override
    public void setAppSessionExpireListener() {
        appSessionExpireListener = this;
    }

    @Override
    public void onAppSessionExpired() {

    }

    /**
     * setContentView and ButterKnife.bind must come before any view is used. setData must come
     * before the presenter is built, because it fills the bucket, access and secret strings passed
     * to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcfail);
        // Set up the toolbar.
        ButterKnife.bind(QCFailActivity.this);
        setupToolbar(R.string.title_activity_qcfail);
        productTv = findViewById(R.id.productStatus);
        cancelTextTv = findViewById(R.id.cancel_txt);
        productLengthTv = findViewById(R.id.productLength);

        //get build information form intent
        setData();

        //setting up the presenter
        teslaRepository = Injection.provideTasksRepository(this);
        // mPresenter is only assigned through setPresenter. onStart calls mPresenter.start(), so
        // setPresenter has to be called before the activity starts.
        new QCFailPresenter(teslaRepository, this,bucketData,accessData,secretData);
        cancelTextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteEditText.setText("");
            }
        });

        // material tutorial
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the root view delays the tutorial until the layout pass, so the
                // target views have their size and position.
                addTutorial(false);
            }
        });

        TextView tutorial_tv = findViewById(R.id.tutorial_tv);
        tutorial_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTutorial(true);
            }
        });
    }

    /**
     * Builds the walkthrough over video, camera, audio and save, in that order. Automatic runs are
     * marked single use under the screen title, so they appear once. The tutorial button skips
     * that mark and always replays the sequence.
     */
    private void addTutorial(boolean isTutorialButtonClicked) {
        // These are functions that create views for each overall step
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(QCFailActivity.this);
        if (!isTutorialButtonClicked)
            sequence.singleUse(getResources().getString(R.string.title_activity_qcfail));

        sequence.setConfig(config);
        sequence.addSequenceItem(videoLayout, getResources().getString(R.string.video_text_walthrough), getResources().getString(R.string.got_it)); // walthrough
        sequence.addSequenceItem(cameraLayout, getResources().getString(R.string.camera_text_walthrough), getResources().getString(R.string.got_it));
        sequence.addSequenceItem(audioLayout, getResources().getString(R.string.audio_text_walthrough), getResources().getString(R.string.got_it));
        sequence.addSequenceItem(saveTextTv, getResources().getString(R.string.text_walkthrough), getResources().getString(R.string.got_it)); // submit
        sequence.start();

    }

    /**
     * Nothing is read when the intent has no extras. selectedQcpoint then stays null, and every
     * submission path calls selectedQcpoint.getCheckitem(), so callers must supply it.
     */
    private void setData() {
        if (getIntent().getExtras() != null) {
            String qcPointTitle = getIntent().getExtras().getString("QCPointTitle", "");
            String checkedItem = getIntent().getExtras().getString("checkItemTitle", null);
            status = getIntent().getExtras().getBoolean("BuildStatus", false);
            isRodCheck = getIntent().getExtras().getBoolean("rod", false);
            selectedQcpoint = (QCPoint) getIntent().getExtras().getSerializable("selectedQcpoint");
            selectedCheckItem = (CheckItem) getIntent().getExtras().getSerializable("selectedCheckItem");
            userGivenRodLength = getIntent().getExtras().getString("userGivenRodLength", "");
            bucketData = getIntent().getStringExtra("bucket");
            accessData = getIntent().getStringExtra("access");
            secretData = getIntent().getStringExtra("secret");

            addValue(qcPointTitle, checkedItem);
        }
    }

    /**
     * Fills the header line and the optional rod-length line. It also sets defectStatus, and for a
     * pass it presets isMediaAttached.
     */
    private void addValue(String qcPointTitle, String checkItem) {
        String status_s;
        // A false status means pass: defect status 1, and no media is required before leaving the
        // screen.
        if (!status) {
            status_s = this.getResources().getString(R.string.pass);
            defectStatus = 1;
            isMediaAttached = true;
        } else {
            status_s = this.getResources().getString(R.string.fail);
            defectStatus = 2;
        }
        if (isRodCheck) {
            productLengthTv.setVisibility(View.VISIBLE);
            // Requires at least three dot-separated parts, or this throws. A zero fraction is
            // dropped, so "12.0.mm" becomes "12 mm" while "12.5.mm" becomes "12.5 mm".
            String[] split = userGivenRodLength.split("\\.");

            if (split[1].equals("0")) {
                userGivenRodLength = split[0] + " " + split[2];
            } else {
                userGivenRodLength = split[0] + "." + split[1] + " " + split[2];
            }
            productLengthTv.setText(this.getResources().getString(R.string.thresold_text) + userGivenRodLength);
        } else {
            productLengthTv.setVisibility(View.GONE);
        }
        // Example: fail, point "Weld", item "Seam" gives "Fail | Weld | Seam". Without an item
        // title the last part is dropped.
        if (checkItem != null) {
            productTv.setText(status_s + " | " + qcPointTitle + " | " + checkItem);
        } else {
            productTv.setText(status_s + " | " + qcPointTitle);
        }
    }



    /**
     * Until media or a note has been sent, the back key opens the confirmation dialog instead of
     * leaving.
     */
    @Override
    public void onBackPressed() {
        if (!isMediaAttached) {
            showAddMediaDialog();
        } else {
            KeyboardUtils.hideSoftInput(this);
            // Only a failed build sets result code 1. It returns the launching intent with all its
            // extras, plus FailStatus true and isRodCheck. A pass leaves without setting a result.
            if (status) {
                Toast.makeText(this, this.getResources().getString(R.string.failed_toast), Toast.LENGTH_SHORT).show();
                Intent data = getIntent();
                data.putExtra("isRodCheck", isRodCheck);
                data.putExtra("FailStatus", true);
                setResult(1, data);
            }
            super.onBackPressed();
        }
    }

    /**
     * checkNotNull throws on a null presenter, so a missing presenter fails here instead of at the
     * first upload.
     */
    @Override
    public void setPresenter(QCFailContract.Presenter presenter) {
        this.mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.start();
    }

    /**
     * Routes each finished capture to its upload or crop step. Cancelled or failed results do
     * nothing, because only RESULT_OK is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PHOTO_RC:
                    try {
                        imageResponseHandling(data);
                    } catch (IOException e) {
                        Log.d(EXCEPTION, e.getMessage());
                    }
                    break;
                case CAMERA_VIDEO_RC:
                    try {
                        videoApiCall();
                    } catch (IOException e) {
                        Log.d(EXCEPTION, e.getMessage());
                        showMessage(R.string.upload_faild_text, 1, false);
                    }
                    break;
                // The camera wrote into mCurrentPhotoPath. That file goes to the crop step, and
                // the cropped copy is uploaded when UCrop.REQUEST_CROP returns.
                case ACTION_TAKE_PHOTO:
                    if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                        Uri capturePhotoUri = Uri.fromFile(new File(mCurrentPhotoPath));
                        performCropByLib(capturePhotoUri);
                    }
                    break;
                // UCrop result of the 640x640 square crop started by performCropByLib.
                case UCrop.REQUEST_CROP:
                    pictureApiCall(data);

                    break;
                case UCrop.RESULT_ERROR:
                    final Throwable cropError = UCrop.getError(data);
                    Log.d("loggerMsg", cropError.getMessage());
                    break;
                case AUDIO_REQUEST_CODE:
                    try {
                        audioApiCall(data);
                    } catch (IOException e) {
                        Log.d(EXCEPTION, e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the recording path from the AUDIO_PATH extra and uploads the whole file as bytes. A
     * missing file is only logged. Offline, the stream is opened and closed without being read.
     */
    private void audioApiCall(Intent data) throws IOException {
        String returnString = data.getStringExtra("AUDIO_PATH");
        try {
            File file = new File(returnString);
            InputStream inputStream = new FileInputStream(file);
            if (NetworkUtils.isNetworkConnected(this)) {
                if (!isMediaAttached) {
                    // Unlike the other paths, this one passes 2 as the defect status instead of
                    // defectStatus.
                    mPresenter.sendDefectCheckList(selectedQcpoint.getCheckitem(), selectedQcpoint, selectedCheckItem, 2, userGivenRodLength);
                    isMediaAttached = !isMediaAttached;
                }
                mPresenter.uploadDefectAudio(IOUtils.toByteArray(inputStream), file);

            } else {
                Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Decodes the cropped image fully, since inJustDecodeBounds is false, and recompresses it as
     * JPEG at quality 100. It uploads those bytes together with the cropped file. If the crop
     * output file does not exist, nothing is sent and no message is shown.
     */
    private void pictureApiCall(Intent data) {
        Uri imageUri = UCrop.getOutput(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        File file = new File(imageUri.getPath());

        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            if (NetworkUtils.isNetworkConnected(this)) {
                if (!isMediaAttached) {
                    mPresenter.sendDefectCheckList(selectedQcpoint.getCheckitem(), selectedQcpoint, selectedCheckItem, defectStatus, userGivenRodLength);
                    isMediaAttached = !isMediaAttached;
                }
                mPresenter.uploadDefectPhoto(outputStream.toByteArray(), file);
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the raw bytes of the file named by the result intent's data URI. The whole file is
     * read into memory by IOUtils.toByteArray.
     */
    private void imageResponseHandling(Intent data) throws IOException {
        try {
            File file = new File(data.getData().getPath());
            InputStream inputStream = new FileInputStream(file);
            if (NetworkUtils.isNetworkConnected(this)) {
                if (!isMediaAttached) {
                    mPresenter.sendDefectCheckList(selectedQcpoint.getCheckitem(), selectedQcpoint, selectedCheckItem, defectStatus, userGivenRodLength);
                    isMediaAttached = !isMediaAttached;
                }
                mPresenter.uploadDefectPhoto(IOUtils.toByteArray(inputStream), file);

            } else {
                Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Reads storeVideoFile into memory before checking the network. An IOException from the read
     * is raised to onActivityResult, which marks the video upload with a cross.
     */
    public void videoApiCall() throws IOException {
        InputStream videoStream = new FileInputStream(storeVideoFile);
        byte[] video = IOUtils.toByteArray(videoStream);
        videoStream.close();

        if (NetworkUtils.isNetworkConnected(this)) {
            if (!isMediaAttached) {
                mPresenter.sendDefectCheckList(selectedQcpoint.getCheckitem(), selectedQcpoint, selectedCheckItem, defectStatus, userGivenRodLength);
                isMediaAttached = !isMediaAttached;
            }
            mPresenter.uploadDefectVideo(video, storeVideoFile);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void gotoLauncherActivity() {
        super.gotoLauncherActivity();
    }

    /**
     * Shows the message, logs the user out through the repository, then returns to the launcher
     * screen.
     */
    @Override
    public void doLogout(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    /**
     * Both showMessage overloads update the status icon for the given response code before showing
     * the text.
     */
    @Override
    public void showMessage(int message, int responseCode, boolean isApiStatus) {
        responseHandle(isApiStatus, responseCode);
        super.showMessage(getString(message));
    }

    @Override
    public void showExpiredDialog() {

    }

    /**
     * The message id is not used; the base class's no-argument loading dialog is shown.
     */
    @Override
    public void showLoadingDialog(int messageId) {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    /**
     * Clearing the flag makes the next submission send the defect checklist again before its
     * attachment.
     */
    @Override
    public void errorHandling() {
        isMediaAttached = false;
    }

    @Override
    public void showMessage(String message, int responseCode, boolean isApiStatus) {
        responseHandle(isApiStatus, responseCode);
        super.showMessage(message);
    }

    // 1 = video, 2 = camera, 3 = audio, 4 = notes
    private void responseHandle(boolean isApiStatus, int responseCode) {
        // A true API status shows a tick and a false one a cross, on the icon of the media type
        // named by the response code. Code 4 only clears the note field, and any other code
        // changes nothing.
        switch (responseCode) {
            case 1: {
                videoApiStatusImg.setVisibility(View.VISIBLE);
                if (isApiStatus) {
                    videoApiStatusImg.setImageResource(R.drawable.ic_check);
                } else {
                    videoApiStatusImg.setImageResource(R.drawable.ic_expand_close);
                }
                break;
            }
            case 2: {
                cameraApiStatusImg.setVisibility(View.VISIBLE);
                if (isApiStatus) {
                    cameraApiStatusImg.setImageResource(R.drawable.ic_check);
                } else {
                    cameraApiStatusImg.setImageResource(R.drawable.ic_expand_close);
                }
                break;
            }
            case 3: {
                audioApiStatusImg.setVisibility(View.VISIBLE);
                if (isApiStatus) {
                    audioApiStatusImg.setImageResource(R.drawable.ic_check);
                } else {
                    audioApiStatusImg.setImageResource(R.drawable.ic_expand_close);
                }
                break;
            }
            case 4:
                noteEditText.setText("");
                break;
        }

    }

    /**
     * Results are forwarded to EasyPermissions, which calls the granted or denied callbacks. It
     * also re-runs the method annotated with the matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        Log.i(TAG, "onPermissionsGranted " + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i(TAG, "onPermissionsDenied " + perms);
    }

    /**
     * After the user grants the request, EasyPermissions calls this method again through the
     * annotation, so the capture starts without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CODE_CAMERA_PICTURE_PERM)
    public void checkCameraAndStoragePermissionToTakePicture() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permission, do the thing!
            dispatchTakePictureIntent(ACTION_TAKE_PHOTO);
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera),
                    REQUEST_CODE_CAMERA_PICTURE_PERM,
                    perms);
        }

    }

    /**
     * Same flow as the picture check, but with its own request code, so a grant resumes video
     * capture instead of photo capture.
     */
    @AfterPermissionGranted(REQUEST_CODE_CAMERA_VIDEO_PERM)
    public void checkCameraAndStoragePermissionToVideo() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permission, do the thing!
            startCameraForVideo();
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_camera),
                    REQUEST_CODE_CAMERA_VIDEO_PERM,
                    perms);
        }
    }

    /**
     * Starts the system video recorder with output to a VID_ file in the public Movies folder,
     * shared through the app's FileProvider. Any failure, including a missing folder, is only
     * logged, and no recording starts.
     */
    private void startCameraForVideo() {
        try {

            String timeStamp = new SimpleDateFormat(FORMAT).format(new Date());
            String imageFileName = "VID_" + timeStamp;

            File albumF = getAlbumDir(2);
            storeVideoFile = new File(albumF, imageFileName + ".mp4");
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", storeVideoFile);

            final Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // EXTRA_DURATION_LIMIT is in seconds, so recordings stop after 15 seconds.
            captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);//limits the recording to 15 seconds
            captureIntent.putExtra("EXTRA_VIDEO_QUALITY", 0);//this value from 0 ~ 1

            // Tell the camera to save the video to videoUri.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

            startActivityForResult(captureIntent, CAMERA_VIDEO_RC);
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * dispatch intent of take picture
     */
    private void dispatchTakePictureIntent(int actionCode) {
        // Creates the target image file and asks the camera app to write into it through a
        // FileProvider URI. If file creation throws IOException, the intent is still launched
        // without an output URI, and the path stays null.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File f = null;

        try {
            f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // On API 16 to 21 the URI also goes into ClipData with read and write grant flags, so
            // the camera app can write to the provider URI.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                // only for Android 4.1 to 5.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    takePictureIntent.setClipData(ClipData.newRawUri("", uri));
                }
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } catch (IOException e) {
            // Error occurred while creating the File
            mCurrentPhotoPath = null;
        }
        // The request code comes from the caller. Here it is always ACTION_TAKE_PHOTO, which leads
        // to the crop step.
        startActivityForResult(takePictureIntent, actionCode);
    }

    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * createTempFile inserts random characters between the IMG_<stamp>_ prefix and .jpg, so two
     * photos taken in the same second still get different names. A null album directory makes it
     * use the default temporary directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat(FORMAT).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir(1);
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Returns the public Movies folder for type 2 and Pictures for any other type, creating it if
     * needed. It returns null when external storage is not mounted or the folder cannot be
     * created.
     */
    private File getAlbumDir(int fileType) {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = getAlbumStorageDir(fileType);
            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists, so exists() decides
                // whether this is a real failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d(TAG, "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Only type 2 selects Movies; every other value, including 1 for photos, selects Pictures.
     */
    public File getAlbumStorageDir(int fileType) {
        File file = null;
        if (fileType == 2) {
            file = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES);
        } else {
            file = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        }
        return file;
    }

    /**
     * The recorder returns the file location in the AUDIO_PATH extra, which audioApiCall reads.
     */
    private void startAudioRecord() {
        Intent gotoAudioActivity = new Intent(this, AudioRecordActivity.class);
        startActivityForResult(gotoAudioActivity, AUDIO_REQUEST_CODE);
    }

    /**
     * Writes the crop to the cache directory under the current millisecond time. The crop is
     * square and at most 640 by 640 pixels, and the result comes back as UCrop.REQUEST_CROP.
     */
    private void performCropByLib(Uri imageUri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + ".jpg"));
        UCrop.of(imageUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(640, 640)
                .start(this);
    }

    /**
     * Yes leaves through openPreviousScreen without sending anything. No closes the dialog and
     * keeps the user on the screen.
     */
    public void showAddMediaDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(this.getResources().getString(R.string.confirm_text));
        alertDialog.setMessage(this.getResources().getString(R.string.failure_media_alert_msg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.yes_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QCFailActivity.this.openPreviousScreen(alertDialog);
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.no_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        // Tapping outside does not close the dialog, so the user must pick one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns result code 0 with FailStatus false and isRodCheck. It hides the keyboard before
     * finishing so it does not stay open over the previous screen.
     */
    private void openPreviousScreen(AlertDialog alertDialog) {
        alertDialog.dismiss();
        Intent data = getIntent();
        data.putExtra("FailStatus", false);
        data.putExtra("isRodCheck", isRodCheck);
        setResult(0, data);
        KeyboardUtils.hideSoftInput(this);
        QCFailActivity.this.finish();
    }

    /**
     * Shows a long "Dismiss" toast each time this callback is called for a tutorial item.
     */
    @Override
    public void onDismiss(MaterialShowcaseView showcaseView, int itemNumber) {
        Toast.makeText(this, "Dismiss", Toast.LENGTH_LONG).show();
    }

}
