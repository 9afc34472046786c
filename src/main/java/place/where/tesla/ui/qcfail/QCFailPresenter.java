/*
 * Drives the QC-fail screen's network work: each call shows the loading dialog, then either posts
 * data straight through the repository or first uploads bytes with S3BitmapUploadTask and, on
 * success, reports the returned file key to the repository. Results reach the view through
 * QcFailApiResponseHandling, built with a per-kind number (video 1, photo 2, audio 3, note 4) that
 * the upload failure paths here reuse in showMessage. The auth token is read once in start and
 * cached, so start must run before any send or upload or the token sent is null.
 */
package place.where.tesla.ui.qcfail;

import android.os.AsyncTask;

import com.androidnetworking.error.ANError;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.QcFailApiResponseHandling;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.remote.S3BitmapUploadTask;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class QCFailPresenter implements QCFailContract.Presenter {

  private final TeslaRepository mTeslaRepository;
  private final QCFailContract.QCFailView mQCFailView;
  String authToken;
  /**
   * Storage bucket name and credentials, handed unchanged to each S3BitmapUploadTask.
   */
  String accessData, bucketData, secretData;

  public QCFailPresenter(TeslaRepository teslaRepository, QCFailContract.QCFailView qcFailView, String bucket, String access, String secret) {
    this.mTeslaRepository = teslaRepository;
    this.mQCFailView = qcFailView;
    accessData = access;
    bucketData = bucket;
    secretData = secret;
    // Registers itself on the view, so constructing the presenter is enough to connect the two.
    mQCFailView.setPresenter(this);
  }

  @Override
  public void start() {
    authToken = mTeslaRepository.getCurrentUser().getToken();
  }

  @Override
  public void sendDefectNote(String defectNote) {
    mQCFailView.showLoadingDialog(R.string.loading);
    mTeslaRepository.sendDefectNote(defectNote, authToken, new QcFailApiResponseHandling(mQCFailView, 4));
  }

  @Override
  public void uploadDefectPhoto(byte[] data, File file) {
    mQCFailView.showLoadingDialog(R.string.loading);
    // Runs on the thread-pool executor, so several uploads can proceed at once instead of queuing
    // on AsyncTask's serial default; the arguments are the file name, a path string and the raw
    // bytes.
    new S3BitmapUploadTask(bucketData, accessData, secretData, new S3BitmapUploadTask.S3BitmapUploadListener() {
      @Override
      public void onUploadSucceed(String fileKey) {
        mTeslaRepository.sendDefectPhoto(fileKey, authToken, new QcFailApiResponseHandling(mQCFailView, 2));

      }

      @Override
      public void onUploadFailed() {
        // An upload failure never reaches the repository, so the dialog is hidden here and the
        // message is flagged as not an API status.
        mQCFailView.hideLoadingDialog();
        mQCFailView.showMessage(R.string.upload_faild_text, 2, false);
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getName(), "inspector/photos", data);
  }

  @Override
  public void uploadDefectVideo(byte[] data, File file) {
    mQCFailView.showLoadingDialog(R.string.loading);

    new S3BitmapUploadTask(bucketData, accessData, secretData, new S3BitmapUploadTask.S3BitmapUploadListener() {
      @Override
      public void onUploadSucceed(String fileKey) {
        mTeslaRepository.sendDefectVideo(fileKey, authToken, new QcFailApiResponseHandling(mQCFailView, 1));

      }

      @Override
      public void onUploadFailed() {
        mQCFailView.hideLoadingDialog();
        mQCFailView.showMessage(R.string.upload_faild_text, 1, false);
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getName(), "inspector/videos", data);
  }

  @Override
  public void uploadDefectAudio(byte[] data, File file) {
    mQCFailView.showLoadingDialog(R.string.loading);

    new S3BitmapUploadTask(bucketData, accessData, secretData, new S3BitmapUploadTask.S3BitmapUploadListener() {
      @Override
      public void onUploadSucceed(String fileKey) {
        mTeslaRepository.sendDefectAudio(fileKey, authToken, new QcFailApiResponseHandling(mQCFailView, 3));

      }

      @Override
      public void onUploadFailed() {
        mQCFailView.hideLoadingDialog();
        mQCFailView.showMessage(R.string.upload_faild_text, 3, false);
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getName(), "inspector/audio", data);
  }

  @Override
  public void sendDefectCheckList(List<CheckItem> checkItems, QCPoint qcPoint, CheckItem checkItem, int qcStatus, String qualityIssue) {
    mQCFailView.showLoadingDialog(R.string.loading);
    // Every callback hides the loading dialog first so it is never left open. A successful
    // response does nothing further, an auth failure logs out, and both error variants go to
    // errorHandling.
    mTeslaRepository.sendDefectCheckList(checkItem, qcPoint, qcStatus, qualityIssue, authToken, new TeslaRemoteDataInterface.ApiCallback() {
      @Override
      public void onResponse(JSONObject response) {
        mQCFailView.hideLoadingDialog();

      }

      @Override
      public void onError(ANError anError) {
        mQCFailView.hideLoadingDialog();
        mQCFailView.errorHandling();
      }

      @Override
      public void authHandling(String error) {
        mQCFailView.hideLoadingDialog();
        mQCFailView.doLogout(error);

      }

      @Override
      public void onError(String error) {
        mQCFailView.hideLoadingDialog();
        mQCFailView.errorHandling();
      }
    });
  }
}
