/*
 * Shows a note field for an SAP status change and submits it with the status, transaction id and
 * session passed in by the launching Intent. Saving requires a non-empty trimmed note and a
 * network connection, then packs the values into a JSON object and hands it to the presenter. On
 * success the presenter calls sapSuccessResponse, which picks the next screen from the status and
 * whether a form exists. Session expiry and auth errors both log out through the repository and
 * return to the launcher.
 */
package place.where.tesla.ui.sapnote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.form.FormActivity;
import place.where.tesla.util.NetworkUtils;

public class SapNoteActivity extends BaseActivity implements BaseActivity.AppSessionExpireListener, SapNoteContract.SapNoteView {

    /**
     * Log tag used when building the request JSON fails.
     */
    private static final String EXCEPTION = "exception";
    @BindView(R.id.note_input)
    EditText noteEditText;
    private SapNoteContract.Presenter mPresenter;
    @BindView(R.id.save_txt)
    TextView saveNoteTv;
    @BindView(R.id.cancel_txt)
    TextView clearNoteTv;
    TeslaRepository teslaRepository;
    String appSession;
    long buildId;
    String status,transactionId;
    boolean isFormAvailable;

    @Override
    public void setAppSessionExpireListener() {
        appSessionExpireListener = this;
    }

    @Override
    public void showExpiredDialog() {
        super.showExpireDialog();
    }

    @Override
    public void onAppSessionExpired() {
        // Clears the stored session through the repository before returning to the launcher, the
        // same path doLogout takes.
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter is set during onCreate, so it is non-null by the time onStart runs.
        mPresenter.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sap_notes);
        ButterKnife.bind(this);
        setupToolbar(R.string.add_notes_title);
        teslaRepository = Injection.provideTasksRepository(this);
        // the presenter registers itself with this view through setPresenter
        new SapNotePresenter(teslaRepository, this);
        transactionId = getIntent().getStringExtra("transactionId");
        appSession = getIntent().getStringExtra("appSession");
        status = getIntent().getStringExtra("status");
        // buildId falls back to 0 and isFormAvailable to false when the Intent lacks them.
        buildId = getIntent().getLongExtra("buildId", 0);
        isFormAvailable = getIntent().getBooleanExtra("isFormAvailable", false);

        saveNoteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSapStatusApi();
            }
        });

        clearNoteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteEditText.setText("");
            }
        });
    }

    private void callSapStatusApi() {
        String note = noteEditText.getText().toString().trim();
        // The inner else pairs with the network check and the outer else with the empty-note
        // check. An empty note shows add_notes_error; a non-empty note without network shows
        // error_network.
        if (!TextUtils.isEmpty(note))
            if (NetworkUtils.isNetworkConnected(this)) {
                JSONObject statusDataJson = new JSONObject();
                try {
                    statusDataJson.put("app_session", appSession);
                    statusDataJson.put("user", teslaRepository.getCurrentUser().getId());
                    statusDataJson.put("status", status);
                    statusDataJson.put("transactionid", transactionId);
                    statusDataJson.put("note", note);
                    // qc_point is always sent as 0 from this screen.
                    statusDataJson.put("qc_point", 0);
                } catch (JSONException jsonException) {
                    // A JSONException is only logged; the object built so far is still sent.
                    Log.d(EXCEPTION, jsonException.getMessage());
                }
                mPresenter.sendSapStatus(statusDataJson);
            } else
                Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, getResources().getString(R.string.add_notes_error), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showLoadingDialog(int message) {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void sapSuccessResponse() {
        // With no form, or with status "C", the user returns to BuildsActivity and finishAffinity
        // clears this task's activities. With a form and status "A" or "R", FormActivity opens for
        // buildId. Any other status with a form available leaves the screen as it is. status must
        // be non-null whenever isFormAvailable is true, since equals is then called on it.
        if(!isFormAvailable || status.equals("C")){
            Intent intent = new Intent(this, BuildsActivity.class);
            intent.putExtra("isMcSettingCall", false);
            intent.putExtra("isSapReturn", true);
            intent.putExtra("sapStatus", status);
            startActivity(intent);
            finishAffinity();
        }else if(status.equals("A") || status.equals("R")){
            Intent intent = new Intent(this, FormActivity.class);
            intent.putExtra("buildId", buildId);
            intent.putExtra("isSapReturn", true);
            intent.putExtra("sapStatus", status);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void doLogout(String errorMessage) {
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void setPresenter(@NonNull SapNoteContract.Presenter presenter) {
        // Rejects a null presenter with NullPointerException.
        mPresenter = Preconditions.checkNotNull(presenter);

    }
}
