/*
 * Shows the list of items from the "result" array of the JSON passed in the launching intent,
 * under a title built from the build and assembly names. Tapping a row while a network connection
 * is present reads that row's "id" and "machine_name", asks MachinePresenter to fetch settings for
 * the id, and on success opens MachineSettingsActivity with the reply and the stored names and id.
 * machineId and clickedMcName are kept in fields between the tap and the presenter's callback. A
 * tutorial label rebinds the list so the adapter posts its walkthrough again.
 */
package place.where.tesla.ui.machines;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.ui.individualmachine.MachineSettingsActivity;
import place.where.tesla.util.NetworkUtils;

public class MachineActivity extends BaseActivity implements MachineAdapter.Callback, MachineContract.View {

    TeslaRepository teslaRepository;
    RecyclerView recyclerView;
    MachineAdapter mcAdapter;
    JSONArray mcList;
    String assemblyName, buildName, clickedMcName;
    long machineId;
    private MachineContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assembly_parent_layout);

        // The intent must carry extras; missing names default to empty strings, and a missing
        // response leaves mcList unset.
        assemblyName = getIntent().getExtras().getString("assemblyName", "");
        buildName = getIntent().getExtras().getString("buildName", "");
        String response = getIntent().getExtras().getString("response", null);
        // For example buildName "B1" and assemblyName "A2" give the title "B1 | A2".
        String title = buildName + " | " + assemblyName;

        recyclerView = findViewById(R.id.recylerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tutorialTv = findViewById(R.id.tutorial_tv);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        JSONObject jsonObject;

        if (response != null) {
            try {
                jsonObject = new JSONObject(response);
                // A reply without "result", or one that fails to parse, leaves mcList null; the
                // exception is only logged.
                if (jsonObject.has("result")) {
                    mcList = jsonObject.getJSONArray("result");
                }

            } catch (JSONException e) {
                Log.d("Exception", e.getMessage());
            }
        }

        teslaRepository = Injection.provideTasksRepository(this);
        // The presenter calls setPresenter in its constructor, so mPresenter is ready on the next
        // line.
        new MachinePresenter(teslaRepository, this);
        mPresenter.start();
        // The layout manager is set before the adapter, and the adapter receives mcList as it
        // stands after the parsing above.
        setupRecyclerView(recyclerView);
        setupRecyclerViewAdapter();

        tutorialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding every row reruns MachineAdapter's onBind, which posts the walkthrough
                // task again for the first row.
                mcAdapter.notifyDataChangeTutorial();
            }
        });
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }


    protected void setupRecyclerViewAdapter() {
        mcAdapter = new MachineAdapter(this, mcList, this);
        recyclerView.setAdapter(mcAdapter);
    }

    @Override
    public void setAppSessionExpireListener() {

    }

    @Override
    public void onMcItemClick(int position) {
        try {
            // Offline taps only show a toast; nothing is fetched.
            if (NetworkUtils.isNetworkConnected(this)) {
                JSONObject mcObject = (JSONObject) mcList.get(position);
                // A row without "id" is ignored; "machine_name" is optional, and when it is absent
                // clickedMcName keeps the name from any earlier tap.
                if (mcObject.has("id")) {
                    if (mcObject.has("machine_name")) {
                        clickedMcName = mcObject.getString("machine_name");
                    }
                    machineId = mcObject.getLong("id");
                    mPresenter.getMachineSettings(machineId);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any failure here, such as an index outside mcList, is logged and the tap does
            // nothing.
            Log.d("Exception", e.getMessage());
        }
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void openMachineInputScreen(JSONObject jsonObject) {
        Intent intent = new Intent(MachineActivity.this, MachineSettingsActivity.class);
        // machineId and clickedMcName come from the last tap, recorded in onMcItemClick before the
        // request was made.
        intent.putExtra("response", jsonObject.toString());
        intent.putExtra("machineId", machineId);
        intent.putExtra("assemblyName", assemblyName);
        intent.putExtra("clickedMcName", clickedMcName);
        startActivity(intent);
    }

    @Override
    public void showMessage(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void doLogout(String error) {
        // Shows the reason, clears the session through the repository, then leaves for the
        // launcher screen through BaseActivity.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void setPresenter(MachineContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
