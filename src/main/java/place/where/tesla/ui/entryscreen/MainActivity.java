/*
 * Entry screen with a navigation drawer showing the user's name, a scan-barcode action and a
 * tutorial link; drawer choices route to other screens. onCreate builds a LogoutPresenter, whose
 * constructor hands itself back through setPresenter, so mPresenter is set before onStart calls
 * start(). Scanning first checks the camera permission through EasyPermissions and opens the
 * scanner once it is granted. Logout, from the confirm dialog or an expired session, calls the
 * repository's doLogout and returns to the launcher. When getSapPluging() is above zero, the menu
 * is reshaped.
 */
package place.where.tesla.ui.entryscreen;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;

import java.util.List;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.ui.barcode.BarCodeScannerActivity;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.defectlog.DefectLogActivity;
import place.where.tesla.util.AppWalkThrough;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, EasyPermissions.PermissionCallbacks, LogoutContract.View, BaseActivity.AppSessionExpireListener {
    /**
     * Request code that ties the camera permission request to the annotated method that re-runs on
     * grant.
     */
    private static final int RC_REQUEST_CAMERA = 100;
    private static final String EXCEPTION = "exception";
    NavigationView navigationView;
    TextView scanBarcodeTextView;
    /**
     * Set by the drawer just before the builds screen opens; it tells that screen whether the
     * machine-setting entry or the builds entry was chosen.
     */
    boolean isMcSettingCall;
    DrawerLayout drawerLayout;
    TeslaRepository teslaRepository;
    private LogoutContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(R.string.scan_text);
        teslaRepository = Injection.provideTasksRepository(this);
        // The presenter is not kept here: its constructor calls setPresenter on this activity,
        // which stores it in mPresenter.
        new LogoutPresenter(teslaRepository, this);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        TextView username = header.findViewById(R.id.user_name);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // With no name, the header keeps its layout text.
        String userFName = teslaRepository.getCurrentUser().getName();
        if (userFName != null) {
            username.setText(userFName);
        }
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.addDrawerListener(this);
        closeDrawer();
        scanBarcodeTextView = findViewById(R.id.scan_barcode);
        TextView tutorialText = findViewById(R.id.tutorial_tv);
        // The walkthrough's force-display flag: false on startup, true from the tutorial link.
        addTutorial(false);
        scanBarcodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermAndStartInspect();
            }
        });
        tutorialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTutorial(true);
            }
        });
        // Menu changes address items by position, so they depend on the menu's order.
        sapChanges();

    }

    private void sapChanges() {
        // Example: a value of 1 hides the item at index 2 and retitles indices 1 and 3; a value of
        // 0 or less leaves the menu as laid out.
        if (teslaRepository.getCurrentUser().getSapPluging()>0) {
            navigationView.getMenu().getItem(2).setVisible(false);
            navigationView.getMenu().getItem(1).setTitle(getResources().getString(R.string.worklist_title));
            navigationView.getMenu().getItem(3).setTitle(getResources().getString(R.string.sap_defect_log_text));
        }
    }

    private void addTutorial(boolean isForcedToDisplay) {
        AppWalkThrough appWalkThrough = new AppWalkThrough();
        appWalkThrough.appWalkThrough(this, scanBarcodeTextView, getResources().getString(R.string.scan_barcode_title), getResources().getString(R.string.scan_bar_uid), isForcedToDisplay);
    }

    // Screen ids: 1 = scanned list, 2 = builds, 3 = defect log
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Every branch ends with the drawer closing; returning true marks the chosen item as
        // selected.
        switch (item.getItemId()) {
            case R.id.scans:
                openFragment(1);
                break;

            case R.id.builds:
                // Both builds entries open the same screen, and only this flag tells them apart.
                isMcSettingCall = false;
                openFragment(2);
                break;
            case R.id.machineSetting:
                isMcSettingCall = true;
                openFragment(2);
                break;
            case R.id.defectLog:
                openFragment(3);

                break;
            case R.id.logout:
                // Logout asks for confirmation first; nothing is cleared until the positive button
                // is pressed.
                showLogoutDialog();
                break;

            case R.id.nav_term:
                Intent intent1 = new Intent(this, TermConditionActivity.class);
                // The flag picks the toolbar title on the terms screen, and the url extra is the
                // page it loads.
                intent1.putExtra("isPolicyLoad", false);
                intent1.putExtra("url", "https://company.example/terms-of-service/");
                startActivity(intent1);
                break;
            case R.id.nav_policy:
                Intent intent2 = new Intent(this, TermConditionActivity.class);
                intent2.putExtra("isPolicyLoad", true);
                intent2.putExtra("url", "https://company.example/privacy-policy/");
                startActivity(intent2);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showLogoutDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.logout_confirm)
                .positiveText(R.string.logout)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doLogout();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancelling moves the check back to the first item, since returning true from the
                // selection checked the logout item.
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        })
                .show();
    }

    /**
     * Clears the container for every tag. Tag 1 does only that, while tags 2 and 3 each start a
     * separate activity.
     */
    private void openFragment(int fragmentTag) {
        ViewGroup viewGroup = findViewById(R.id.container);
        viewGroup.removeAllViews();
        if (fragmentTag == 2) {
            Intent intent = new Intent(this, BuildsActivity.class);
            intent.putExtra("isMcSettingCall", isMcSettingCall);
            startActivity(intent);

        } else if (fragmentTag == 3) {
            startActivity(new Intent(this, DefectLogActivity.class));
        }

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        // Each resume re-checks the first item and clears the container, so coming back from
        // another screen shows the first entry as selected.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setCheckedItem(0);
        openFragment(1);

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * EasyPermissions calls this again once the camera permission is granted for
     * RC_REQUEST_CAMERA, so the scanner opens without a second tap.
     */
    @AfterPermissionGranted(RC_REQUEST_CAMERA)
    public void checkCameraPermAndStartInspect() {
        String cameraPermission = Manifest.permission.CAMERA;
        if (!EasyPermissions.hasPermissions(this, cameraPermission)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    RC_REQUEST_CAMERA, cameraPermission);
        } else {
            startBarCodeScanner();
        }
    }

    private void startBarCodeScanner() {
        Intent intent = new Intent(this, BarCodeScannerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on mPresenter having been set during onCreate; the presenter's start() only logs.
        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull LogoutContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);

    }

    /**
     * Left empty: a grant is handled by re-running the annotated method, and a denial leaves the
     * scanner closed.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * If the presenter throws, the exception is logged and the launcher jump is skipped, which
     * leaves the user on this screen.
     */
    public void doLogout() {
        try {
            mPresenter.doLogout();
            super.gotoLauncherActivity();
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void showExpiredDialog() {
        super.showExpireDialog();
    }

    @Override
    public void onAppSessionExpired() {
        // Session expiry calls the repository directly rather than the presenter, then returns to
        // the launcher without asking.
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void setAppSessionExpireListener() {
        // Registers this activity as the base class's expiry listener, so BaseActivity can reach
        // onAppSessionExpired through it.
        appSessionExpireListener = this;
    }
}
