/*
 * Uploads one in-memory JPEG to an S3 bucket on an AsyncTask worker thread, then reports the
 * object's URL, or a failure, to a listener on the main thread. doInBackground builds the object
 * key and URL. uploadToAmazonS3Server wraps the bytes with metadata, and upload sends them through
 * a TransferManager and waits for the transfer to end. The Boolean result carries success from the
 * worker to onPostExecute, which picks the listener method; fullImageUrl is the only other value
 * handed between the two threads.
 */
package place.where.tesla.data.source.remote;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class S3BitmapUploadTask extends AsyncTask<Object, Object, Boolean> {

    private static final String TAG = S3BitmapUploadTask.class.getSimpleName();
    private static final String EXCEPTION = "Exception";
    /** When set, uploads go to this endpoint with path-style access instead of the SDK's default. */
    private static final String S3_ENDPOINT = System.getProperty("s3.endpoint");

    /**
     * Called from onPostExecute without a null check, so it must be non-null.
     */
    S3BitmapUploadListener uploadListener;
    /**
     * Bucket and credentials are fixed at construction and used for each client that upload
     * builds. fullImageUrl is written in doInBackground and read in onPostExecute.
     */
    String accessData, bucketData, secretData, fullImageUrl;
    byte[] dataToUpload;

    public S3BitmapUploadTask(String bucket, String access, String secret,
                              S3BitmapUploadListener uploadListener) {
        this.uploadListener = uploadListener;
        this.accessData = access;
        this.bucketData = bucket;
        this.secretData = secret;
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        // params must hold, in order, the file name, the folder prefix and the byte[] payload;
        // these casts run before the try block.
        String imageUri = (String) params[0];
        // Example: folder "f" and name "x.jpg" give the key "f/x.jpg", since File.separator is "/"
        // on Android.
        String key = (String) params[1] + File.separator + imageUri;
        dataToUpload = (byte[]) params[2];

        try {
            // The URL is set before the upload so it is ready for onPostExecute; by default the
            // bucket name forms part of the host name.
            fullImageUrl = "https://" + bucketData
                    + ".s3.amazonaws.com/" +
                    key;
            if (S3_ENDPOINT != null) {
                // With a custom endpoint the bucket moves into the path, matching the path-style
                // access set in upload; endpoint E, bucket b and key f/x.jpg give "E/b/f/x.jpg".
                fullImageUrl = S3_ENDPOINT + "/" + bucketData + "/" + key;
            }
            uploadToAmazonS3Server(key, dataToUpload, bucketData);
            Log.i(TAG, "fullImageUrl " + fullImageUrl);
            return true;
        } catch (Exception e) {
            // Any failure, including a failed transfer or an interrupted wait, is only logged, and
            // control falls through to return false.
            Log.d(EXCEPTION, e.getMessage());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Unboxing is safe because doInBackground returns only true or false.
        if (aBoolean) {
            uploadListener.onUploadSucceed(fullImageUrl);
        } else {
            uploadListener.onUploadFailed();
        }
    }

    private void uploadToAmazonS3Server(String key, byte[] dataToUpload, String bucket)
            throws InterruptedException {

        InputStream imageStream = new ByteArrayInputStream(dataToUpload);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentEncoding("UTF-8");
        // The declared length comes from the same array the stream reads. The type is set to JPEG
        // whatever the bytes hold.
        metadata.setContentLength(dataToUpload.length);
        metadata.setContentType("image/jpeg");


        upload(key, bucket, imageStream, metadata);
    }

    private void upload(String key, String bucket, InputStream imageStream, ObjectMetadata metadata)
            throws InterruptedException {
        PutObjectRequest objectRequest = new PutObjectRequest(bucket, key, imageStream, metadata);

        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Retries are off, so one network failure ends the upload and the task reports failure.
        clientConfiguration.setMaxErrorRetry(0);
        // Each upload gets its own client and transfer manager; nothing is shared between runs.
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(
                accessData, secretData),
                clientConfiguration);
        if (S3_ENDPOINT != null) {
            s3Client.setEndpoint(S3_ENDPOINT);
            // Path-style access puts the bucket in the URL path rather than the host name, as
            // fullImageUrl does for the same endpoint.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        TransferManager transferManager = new TransferManager(s3Client);
        Upload upload = transferManager.upload(objectRequest);
        // Blocks this worker thread until the transfer ends. A failed transfer throws here, and
        // doInBackground turns that into false. Either way the manager's threads are shut down.
        try {
            upload.waitForCompletion();
        } finally {
            transferManager.shutdownNow();
        }
    }

    /**
     * Both methods run on the main thread from onPostExecute, and one of them runs per completed
     * task.
     */
    public interface S3BitmapUploadListener {

        void onUploadSucceed(String imageUrl);

        void onUploadFailed();
    }
}
