/*
 * Tracks user inactivity across activities and offers shared UI helpers. Every touch stamps
 * lastActiveTime, and onPause writes it to the package-named preferences. onStart reads it back;
 * if more than fifteen minutes have passed, it marks the session expired and asks the listener to
 * show its dialog. Subclasses set appSessionExpireListener in setAppSessionExpireListener, which
 * onCreate calls. The expire dialog's logout button stores the current time and calls the
 * listener's onAppSessionExpired.
 */
package place.where.tesla.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import place.where.tesla.R;
import place.where.tesla.ui.login.LoginActivity;

/**
 * Parent Activity contains all views and values common for all child's Activity
 *
 */

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 15 * 60 * 1000 = 900000 ms; onStart expires the session only when elapsed time is strictly
     * greater than this.
     */
    public final static long FIFTEEN_MINUTE = 15 * 60 * 1000; // in milliSecond
    private static final String TAG = BaseActivity.class.getSimpleName();
    protected boolean isAppSessionExpired; // determined in onStart() base on last active time and FIFTEEN_MINUTE constant
    //this delegate is used to define the action for child Activity when the session is timeout.
    protected AppSessionExpireListener appSessionExpireListener;
    /**
     * The editor is created once in onCreate and reused for every write to the package-named
     * preferences file.
     */
    SharedPreferences.Editor mEditor;
    MaterialDialog mLoadingDialog;
    SharedPreferences mPref;
    /**
     * Updated on every touch and overwritten by getLastActiveTime in onStart; it stays 0 until one
     * of those runs.
     */
    long lastActiveTime;
    private static final String LAST_ACTIVE_TIME = "LAST_ACTIVE_TIME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before mPref is assigned, so a subclass implementation must not touch the
        // preferences.
        setAppSessionExpireListener();

        mPref = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With nothing saved, getLastActiveTime falls back to now, so a first launch never
        // expires. Example: stored time t and now t + 901000 gives 901000 > 900000, so the session
        // is expired.
        if (isPassedARangeTime(getLastActiveTime(), FIFTEEN_MINUTE)) {
            isAppSessionExpired = true;
            if (BaseActivity.this.appSessionExpireListener != null) {
                BaseActivity.this.appSessionExpireListener.showExpiredDialog();
            }
        } else {
            isAppSessionExpired = false;

        }
    }

    public static boolean isPassedARangeTime(long someTime, long milliSecondRange) {
        return System.currentTimeMillis() - someTime > milliSecondRange;
    }

    public abstract void setAppSessionExpireListener();

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the latest touch time, or the value loaded in onStart if no touch happened since.
        saveLastActiveTime(lastActiveTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideLoadingDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stamped before the event is dispatched, so any touch on the screen counts as activity.
        lastActiveTime = System.currentTimeMillis();

        return super.dispatchTouchEvent(ev);
    }

    private long getLastActiveTime() {
        // Also overwrites the in-memory field, so an untouched activity re-saves the same stored
        // time in onPause instead of extending the session.
        lastActiveTime = mPref.getLong(LAST_ACTIVE_TIME, System.currentTimeMillis());
        Log.i(TAG, "getLastActiveTime " + lastActiveTime);

        return lastActiveTime;
    }

    protected void gotoLauncherActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes the activities on the back stack, so back from login cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    protected void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    protected void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void saveLastActiveTime(long lastActiveTime) {
        // Zero means no time is known yet; skipping it keeps the stored value from being reset to
        // 0.
        if (lastActiveTime != 0) {
            mEditor.putLong(LAST_ACTIVE_TIME, lastActiveTime).apply();
        }
    }

    protected void setupToolbar(@StringRes int title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void setupRecyclerView(RecyclerView rv) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
    }

    protected void showExpireDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.expire_confirm)
                .positiveText(R.string.logout)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Stores now so the next onStart does not find the session expired again.
                        saveLastActiveTime(System.currentTimeMillis());
                        if (BaseActivity.this.appSessionExpireListener != null) {
                            BaseActivity.this.appSessionExpireListener.onAppSessionExpired();
                        }
                    }
                })
                .show();
    }

    protected void showLoadingDialog() {
        // One dialog is reused per activity until hideLoadingDialog drops it; the next call then
        // builds a new one.
        if (mLoadingDialog == null) {
            mLoadingDialog = new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .build();
        }

        mLoadingDialog.show();
    }

    public interface AppSessionExpireListener {
        // this event is called when user confirm the session is expired.
        void onAppSessionExpired();

        //This event is called in onStart() when the session has expired. It should show the Dialog to confirm user.
        void showExpiredDialog();
    }
}
