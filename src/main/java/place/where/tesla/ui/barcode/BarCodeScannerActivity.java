package place.where.tesla.ui.barcode;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import place.where.tesla.base.BaseActivity;
import place.where.tesla.ui.builds.BuildsActivity;

/**
 * Opens the scanner's capture screen at once. A scanned code opens the builds list carrying it;
 * either way this screen then closes.
 */
public class BarCodeScannerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is already waiting for the scan it started.
        if (savedInstanceState == null) {
            new IntentIntegrator(this).initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan comes back without contents and only closes this screen.
        if (result != null && result.getContents() != null) {
            Intent intent = new Intent(this, BuildsActivity.class);
            intent.putExtra("isMcSettingCall", false);
            intent.putExtra(BuildsActivity.EXTRA_BARCODE, result.getContents());
            startActivity(intent);
        }
        finish();
    }

    /**
     * This screen registers no session-expiry listener.
     */
    @Override
    public void setAppSessionExpireListener() {
    }
}
