/*
 * Lists the assembly lines of one build and opens the machine screen for the line the user taps.
 * The caller passes the build title and the server's JSON response in the intent; the "result"
 * array in that response fills the list. A tap sends the assembly id to the presenter, which calls
 * back with openMachineScreen, showMessage or doLogout. The presenter registers itself with the
 * activity through setPresenter while it is being constructed.
 */
package place.where.tesla.ui.assemblylist;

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
import place.where.tesla.ui.machines.MachineActivity;
import place.where.tesla.util.NetworkUtils;

public class AssemblyActivity extends BaseActivity implements AssemblyContract.View,
        AssemblyAdapter.Callback {


    /**
     * Key of the array in both the incoming assembly response and the machine response that the
     * presenter returns.
     */
    private static final String JSONRESULT = "result";
    private static final String EXCEPTION = "exception";

    AssemblyAdapter assemblyAdapter;

    RecyclerView recyclerView;
    JSONArray assemblyList;
    TeslaRepository teslaRepository;
    String buildName;
    String clickedAssemblyName;

    private AssemblyContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assembly_parent_layout);

        // Defaults to an empty title when the caller sent none; it is shown in the toolbar and
        // passed on to the machine screen.
        buildName = getIntent().getExtras().getString("buildTitle", "");
        String response = getIntent().getExtras().getString("response", null);

        recyclerView = (RecyclerView) findViewById(R.id.recylerView);

        String title = this.getResources().getString(R.string.machine_setting_text) + " | " + buildName;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // With no response, no "result" key or bad JSON, assemblyList stays null and is handed to
        // the adapter as it is.
        if (null != response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has(JSONRESULT)) {
                    assemblyList = jsonObject.getJSONArray(JSONRESULT);
                }

            } catch (JSONException e) {
                Log.d(EXCEPTION, e.getMessage());
            }
        }


        // The presenter constructor calls setPresenter on this activity, which sets mPresenter, so
        // it must run before mPresenter.start().
        teslaRepository = Injection.provideTasksRepository(this);
        new AssemblyPresenter(teslaRepository, this);
        mPresenter.start();
        // The adapter is created only after assemblyList is parsed, because it keeps a reference
        // to that array.
        setupRecyclerView(recyclerView);
        setupRecyclerViewAdapter();
        // A tap on the tutorial text rebinds every row, which runs the walkthrough on the first
        // row again.
        TextView tutorialTv = (TextView) findViewById(R.id.tutorial_tv);
        tutorialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assemblyAdapter.notifyDataChangeTutorial();
            }
        });
    }


    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void setupRecyclerViewAdapter() {
        // The activity is passed twice: once as the click callback and once as the context used
        // for the walkthrough.
        assemblyAdapter = new AssemblyAdapter(this, assemblyList, this);
        recyclerView.setAdapter(assemblyAdapter);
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
    public void openMachineScreen(JSONObject jsonObject) {
        // The machine screen opens only when the response has a non-empty "result" array; an empty
        // or missing one shows a not-found toast instead.
        try {
            if (jsonObject.has(JSONRESULT) && jsonObject.getJSONArray(JSONRESULT).length() > 0) {
                Intent intent = new Intent(this, MachineActivity.class);
                // Sends the name saved when the row was tapped, along with the build name and the
                // whole response as a string.
                intent.putExtra("assemblyName", clickedAssemblyName);
                intent.putExtra("buildName", buildName);
                intent.putExtra("response", jsonObject.toString());
                this.startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.mc_not_found), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            Log.e(EXCEPTION, e.getMessage());
        }

    }


    @Override
    public void showMessage(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void doLogout(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // The repository clears the session first, and then the user is sent back to the launcher
        // activity.
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void setPresenter(AssemblyContract.Presenter presenter) {
        // A null presenter throws a NullPointerException here rather than failing later.
        this.mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onAssemblyItemClick(int posistion) {
        try {
            // The network is checked before anything else, so nothing is requested while offline
            // and a toast is shown instead.
            if (NetworkUtils.isNetworkConnected(this)) {
                JSONObject jsonObject = (JSONObject) assemblyList.get(posistion);
                // A row with no "id" key does nothing; the name is stored only when that row also
                // has "assembly_name", and otherwise the name from an earlier tap stays.
                if (jsonObject.has("id")) {
                    long assemblyId = jsonObject.getLong("id");
                    mPresenter.getMachineList(assemblyId);
                    if (jsonObject.has("assembly_name")) {
                        clickedAssemblyName = jsonObject.getString("assembly_name");
                    }
                }
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d("Exception", e.getMessage());
        }
    }

    @Override
    public void setAppSessionExpireListener() {
    }
}
