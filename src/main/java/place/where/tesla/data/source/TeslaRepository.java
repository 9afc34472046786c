/*
 * Single shared repository in front of a remote API source and a local store for builds, steps, QC
 * points and check items; it also holds the current user, inspection session, step and QC point.
 * Build lists are fetched remotely, then copied into the local store and an in-memory cache keyed
 * by build id, plus one keyed by SAP transaction id when the user's SAP plugin value is above
 * zero. Step lists come from the local store first, and when that store has none they come from
 * the remote source, whose result replaces the stored rows. Searches read only the caches. A user
 * must be set before builds are cached, and a session started before defect and state calls.
 */
package place.where.tesla.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Session;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface.ApiCallback;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface.JsonArrayApiCallback;
import place.where.tesla.util.SessionIdentifierGenerator;

/**
 * <p/>
 * Repository will store data in local storage
 * <p/>
 * User information is kept directly in mCurrentUser
 */
public class TeslaRepository implements LocalDataInterface {

    private static final String EXCEPTION = "exception";
    /**
     * Created on the first getInstance call and cleared only by destroyInstance.
     */
    private static TeslaRepository instance = null;

    /**
     * Builds by id in insertion order. It is null until first written, and it is the source for
     * getBuild, step attachment and name search.
     */
    Map<Long, Build> mCachedBuilds;
    /**
     * The same builds keyed by their parsed SAP transaction id. It is filled only while the
     * current user's SAP plugin value is above zero, and only searchBuildsByFilters reads it.
     */
    Map<Long, Build> sapTransBuilds;
    /**
     * Set to false after each full cache refresh and to true by markCacheIsEmpty.
     */
    boolean mCacheIsDirty = false;

    private final TeslaRemoteDataInterface mTasksRemoteDataSource;
    private final LocalDataInterface mLocalDataSource;

    /**
     * The user comes from getLocalUser or saveUserInfo, the session from startInspectSession, and
     * the step and QC point from their setters; doLogout resets all four to null.
     */
    private User mCurrentUser;
    private Session mCurrentSession;
    private Step mCurrentStep;
    private QCPoint mCurrentQCPoint;

    private TeslaRepository(@NonNull TeslaRemoteDataInterface tasksRemoteDataSource, @NonNull LocalDataInterface localDataSource) {
        mTasksRemoteDataSource = Preconditions.checkNotNull(tasksRemoteDataSource);
        mLocalDataSource = Preconditions.checkNotNull(localDataSource);
    }

    /**
     * The arguments are used only when no instance exists; later calls return the existing
     * repository and ignore them until destroyInstance runs.
     */
    public static TeslaRepository getInstance(TeslaRemoteDataInterface tasksRemoteDataSource, LocalDataInterface tasksLocalDataSource) {
        if (instance == null) {
            instance = new TeslaRepository(tasksRemoteDataSource, tasksLocalDataSource);
        }
        return instance;
    }

    public static void destroyInstance(){
        instance = null;
    }





    /**
     * Empties the local store and leaves an empty, non-null build cache, so getBuild then reports
     * no data; the SAP transaction cache is left unchanged.
     */
    @Override
    public void deleteAllBuilds() {
        mLocalDataSource.deleteAllBuilds();

        if (mCachedBuilds == null) {
            mCachedBuilds = new LinkedHashMap<>();
        }
        mCachedBuilds.clear();
    }

    /**
     * Reads only the in-memory cache, never the local store or remote source, so a build is found
     * only after getBuilds or saveBuild has put it there.
     */
    @Override
    public void getBuild(long buildID, String token, @NonNull GetBuildCallback callback) {
        Preconditions.checkNotNull(callback);

        Build cachedBuild = getBuildWithId(buildID); //get the cache build instead of request to local database

        // Respond immediately with cache if available
        if (cachedBuild != null) {
            callback.onBuildLoaded(cachedBuild);
            return;
        }

        callback.onDataNotAvailable();
    }

    @Override
    public void getBuilds(long userID, final String token, boolean isMachineBuildList, @NonNull LoadBuildsCallback callback) {
        Preconditions.checkNotNull(callback);
        getBuildsFromRemoteDataSource(userID, token, isMachineBuildList, callback);
    }

    /**
     * Wraps the caller's callback so a successful load first rebuilds both caches, then replaces
     * every build in the local store, and only then reports the list. Failure and auth errors pass
     * straight through.
     */
    private void getBuildsFromRemoteDataSource(long userIdentifier, final String token, boolean isMachineBuildList, final @NonNull LoadBuildsCallback loadBuildsCallback) {
        LoadBuildsCallback repoCallback = new LoadBuildsCallback() {
            @Override
            public void onBuildsLoaded(List<Build> builds) {
                refreshBuildCache(builds);
                refreshLocalDataSource(builds);
                loadBuildsCallback.onBuildsLoaded(builds);
            }

            @Override
            public void onDataNotAvailable() {
                loadBuildsCallback.onDataNotAvailable();
            }

            @Override
            public void authHandling(String error) {
                loadBuildsCallback.authHandling(error);
            }
        };

          mTasksRemoteDataSource.getBuilds(userIdentifier, token, isMachineBuildList, repoCallback);

    }

    /**
     * With forceUpdate the local store is skipped. Otherwise the local store is asked first: a hit
     * attaches the steps to the cached build and returns them without rewriting storage, and a
     * miss falls through to getStepsFromRemoteDataSource with the same callback.
     */
    @Override
    public void getStepsForBuild(final long buildId, boolean forceUpdate, final String token, final String transactionId, final @NonNull LoadStepsCallBack loadStepsCallBack) {
        if (forceUpdate) {
            getStepsFromRemoteDataSource(buildId, token, transactionId, loadStepsCallBack);

            return;
        }

        LoadStepsCallBack repoCallBack = new LoadStepsCallBack() {
            @Override
            public void onStepsLoaded(List<Step> steps, String json) {
                attachListStepToBuildOnMemory(buildId, steps);
                loadStepsCallBack.onStepsLoaded(steps, json);
            }

            @Override
            public void onDataNotAvailable() {
                getStepsFromRemoteDataSource(buildId, token, transactionId, loadStepsCallBack);
            }

            @Override
            public void authHandling(String error) {
                loadStepsCallBack.authHandling(error);
            }
        };
        mLocalDataSource.getStepsForBuild(buildId, forceUpdate, token, transactionId, repoCallBack);
    }

    /**
     * On success the steps are attached to the cached build, then the build's stored steps, QC
     * points and check items are deleted, and then the new tree is saved. Deleting first stops
     * rows that vanished remotely from surviving locally, and the caller is notified last.
     */
    public void getStepsFromRemoteDataSource(final long buildId, final String token, final String transactionId, final @NonNull LoadStepsCallBack loadStepsCallBack) {
        LoadStepsCallBack repoCallBack = new LoadStepsCallBack() {
            @Override
            public void onStepsLoaded(List<Step> steps, String json) {
                attachListStepToBuildOnMemory(buildId, steps);

                //Clear and save the data to local source
                mLocalDataSource.deleteSteps(buildId); //Remove old step, qcPoint and checkItem
                saveBuildDetailData(steps); //Save all new, step, qcPoint, checkItem

                loadStepsCallBack.onStepsLoaded(steps, json);
            }

            @Override
            public void onDataNotAvailable() {
                loadStepsCallBack.onDataNotAvailable();
            }

            @Override
            public void authHandling(String error) {
                loadStepsCallBack.authHandling(error);
            }
        };
        mTasksRemoteDataSource.getBuildDetail(buildId, token, transactionId, repoCallBack);
    }

    /**
     * Stores the loaded user in mCurrentUser before forwarding it; the SAP checks in saveBuild and
     * refreshBuildCache and the session start read that field.
     */
    @Override
    public void getLocalUser(final GetUserCallback getUserCallback) {
        mLocalDataSource.getLocalUser(new GetUserCallback() {
            @Override
            public void onUserLoaded(User user) {
                mCurrentUser = user;
                getUserCallback.onUserLoaded(user);
            }
            @Override
            public void onDataNotAvailable() {
                getUserCallback.onDataNotAvailable();
            }
        });
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public Session getCurrentSession() {
                return mCurrentSession;
    }

    /**
     * Writes to the local store, then puts the build in the id cache, replacing any entry with the
     * same id. A current user must be set. If its SAP plugin value is above zero, the build is
     * also indexed by its SAP transaction id, which must parse as a long or Long.parseLong throws
     * NumberFormatException after the earlier writes.
     */
    @Override
    public void saveBuild(Build build) {
        Preconditions.checkNotNull(build);
        mLocalDataSource.saveBuild(build);

        // Update the in-memory cache
        if (mCachedBuilds == null) {
            mCachedBuilds = new LinkedHashMap<>();
        }
        mCachedBuilds.put(build.getId(), build);

        if(getCurrentUser().getSapPluging() > 0) {
            if (sapTransBuilds == null) {
                sapTransBuilds = new LinkedHashMap<>();
            }
            Long transId = Long.parseLong(build.getSapTransId());
            sapTransBuilds.put(transId, build);
        }
    }

    /**
     * Sets the step list on the cached build object itself, so later reads through the cache see
     * the steps; a build not in the cache is skipped.
     */
    private void attachListStepToBuildOnMemory(long buildId, List<Step> step) {
        Build build = getBuildWithId(buildId);
        if(build != null){
            build.setStepList(step);
        }
    }

    /**
     * Replaces rather than merges: the id cache is cleared and refilled from this list, so builds
     * missing from it disappear. For a SAP user the transaction cache is rebuilt the same way, and
     * two builds with one transaction id leave only the later. A current user must be set.
     */
    private void refreshBuildCache(List<Build> builds) {
        if (mCachedBuilds == null) {
            mCachedBuilds = new LinkedHashMap<>();
        }
        mCachedBuilds.clear();
        for (Build build : builds) {
            mCachedBuilds.put(build.getId(), build);
        }

        if(getCurrentUser().getSapPluging() > 0) {
            if (sapTransBuilds == null) {
                sapTransBuilds = new LinkedHashMap<>();
            }
            sapTransBuilds.clear();
            for (Build build : builds) {
                Long transId = Long.parseLong(build.getSapTransId());
                sapTransBuilds.put(transId, build);
            }
        }

        mCacheIsDirty = false;
    }

    /**
     * Saves each step, then its QC points, then their check items, depth first in list order. A
     * null QC-point or check-item list makes checkNotNull throw at that point, leaving earlier
     * items saved and the rest unsaved.
     */
    private void saveBuildDetailData(List<Step> steps){
        Preconditions.checkNotNull(steps);

        for(Step step : steps) {
            mLocalDataSource.saveStep(step);
            Preconditions.checkNotNull(step.getQcPointList());
            for (QCPoint point : step.getQcPointList()) {
                mLocalDataSource.saveQCPoint(point);
                Preconditions.checkNotNull(point.getCheckitem());
                for (CheckItem item : point.getCheckitem()) {
                    mLocalDataSource.saveCheckItem(item);
                }
            }
        }
    }

    /**
     * In-memory state is reset before the local deletes, so it is cleared even if the local store
     * throws; any exception is only logged.
     */
    public void doLogout(){
        try {
            mCurrentUser = null;
            mCurrentSession = null;
            mCurrentStep = null;
            mCurrentQCPoint = null;

            mCachedBuilds = null;
            sapTransBuilds = null;

            // Clear local builds and user
            mLocalDataSource.deleteAllBuilds();
            mLocalDataSource.logUserOut();

        } catch (Exception e) {
            Log.e(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Deletes every stored build and saves the given ones, so the local store mirrors the latest
     * remote list.
     */
    private void refreshLocalDataSource(List<Build> builds) {
        mLocalDataSource.deleteAllBuilds();
        for (Build build : builds) {
            mLocalDataSource.saveBuild(build);
        }
    }

    @Nullable
    private Build getBuildWithId(@NonNull long id) {
        Preconditions.checkNotNull(id);

        // Returns null when the cache was never created or is empty; otherwise the map lookup,
        // which is also null for an unknown id.
        if (mCachedBuilds == null || mCachedBuilds.isEmpty()) {
            return null;
        } else {
            return mCachedBuilds.get(id);
        }
    }

    @Override
    public void saveUserInfo(User user){
        // The in-memory user is set before the local write, so it is current even if persisting
        // fails.
        this.mCurrentUser = user;
        mLocalDataSource.saveUserInfo(user);
    }

    public void doServerLogin(String user, String pass , ApiCallback apiCallback){
        mTasksRemoteDataSource.doServerLogin(user, pass, apiCallback);
    }

    public void markCacheIsEmpty() {
        // Only sets mCacheIsDirty; both caches keep their contents.
        mCacheIsDirty = true;
    }

    public void startInspectSession(String barcode, long buildID, @Nullable String transactionId, String buildTitle, String token, ApiCallback callBack){
        // The new session gets a fresh id, the current time and the current user's id, so a user
        // must be set. It is stored in mCurrentSession before the remote call, so later state and
        // defect calls use it whatever the remote outcome.
        String sessionId = SessionIdentifierGenerator.nextSessionId();
        if(transactionId != null) {
            mCurrentSession = new Session(sessionId, barcode,
                    System.currentTimeMillis(), buildID, mCurrentUser.getId(), transactionId);
        }else{
            mCurrentSession = new Session(sessionId, barcode,
                    System.currentTimeMillis(), buildID, mCurrentUser.getId(), null);
        }
        mTasksRemoteDataSource.startInspectSession(mCurrentSession, token, buildTitle, callBack);
    }


    /**
     * Case-insensitive substring match over the cached builds, so "abc" matches a title "My ABC
     * build". Lowercasing uses the default locale. A null title throws NullPointerException; with no
     * builds ever loaded nothing matches.
     */
    public void searchBuildsByName(String title, SearchBuildsCallback callBack){
        //Perform SEARCH
        String lowerSearch = title.toLowerCase();
        if (mCachedBuilds == null) {
            callBack.onResults(new ArrayList<Build>());
            return;
        }
        // An empty search term returns every cached build in cache order instead of matching.
        if(TextUtils.isEmpty(lowerSearch)){
            callBack.onResults(new ArrayList<>(mCachedBuilds.values()));
            return;
        }

        List<Build> resultBuilds = new ArrayList<>();
        for (Map.Entry<Long, Build> entry : mCachedBuilds.entrySet()) {
            if (entry.getValue().getTitle().toLowerCase().contains(lowerSearch)) {
                resultBuilds.add(entry.getValue());
            }
        }
        callBack.onResults(resultBuilds);
    }

    /**
     * Searches only sapTransBuilds, so it sees only builds cached while the current user had a SAP
     * plugin value above zero. dateRange, when given, has the form dd-MM-yyyy//dd-MM-yyyy. A value
     * without the separator splits into one element, and reading the second throws
     * ArrayIndexOutOfBoundsException.
     */
    public void searchBuildsByFilters(boolean MM, boolean PP, boolean SD, @Nullable String dateRange, SearchBuildsCallback callBack) {
        Map<Long, Build> builds = sapTransBuilds;
        List<Build> resultBuilds = new ArrayList<>();
        long fromDateInMilis = 0;
        long toDateInMilis = 0;

        //Validating date parameter
        if (dateRange != null) {
            String[] dateRangeArr = dateRange.split("//");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            // An unparseable date yields 0 from getDateInMilis, so that bound falls back to the
            // epoch; for the to-date this puts the upper bound one calendar day after the epoch.
            fromDateInMilis = getDateInMilis(dateRangeArr[0], sdf);
            // The range ends at midnight after the to-date, so builds synced on that day count.
            Calendar toDay = Calendar.getInstance();
            toDay.setTimeInMillis(getDateInMilis(dateRangeArr[1], sdf));
            toDay.add(Calendar.DATE, 1);
            toDateInMilis = toDay.getTimeInMillis();
        }

        // Without a date range, a build is kept only if a selected module's code occurs in its
        // module flag string, so with all three flags false nothing is returned. Matching is by
        // substring, so a flag string containing both "MM" and "SD" passes when either is
        // selected.
        for (Map.Entry<Long, Build> entry : builds.entrySet()) {
            if (dateRange == null) {
                //No date filter, filter with sap modules
                if (MM && entry.getValue().getSapModuleFlag().contains("MM") ||
                        PP && entry.getValue().getSapModuleFlag().contains("PP") ||
                        SD && entry.getValue().getSapModuleFlag().contains("SD")) {
                    resultBuilds.add(entry.getValue());
                }
            } else {
                //With date filter
                filterWithDateRange(entry, fromDateInMilis, toDateInMilis, MM, PP, SD, resultBuilds);
            }
        }

        callBack.onResults(resultBuilds);
    }

    /**
     * Keeps the build when its sync time lies inside the range and, if any module is selected, one
     * selected code occurs in its flag string. With no module selected, every build in range is
     * kept. The sync_at value must parse as a long; a missing value counts as 0, which never
     * passes when the from-date is at or after the epoch.
     */
    private void filterWithDateRange(Map.Entry<Long, Build> entry, long fromDate, long toDate,
                                     boolean MM, boolean PP, boolean SD, List<Build> resultBuilds) {
        // Has time filter
        // Get real time from sync_at field
        Long resultTime;
        if (entry.getValue().getSyncAt() != null) {
            resultTime = Long.parseLong(entry.getValue().getSyncAt());
        } else {
            resultTime = 0l;
        }

        if(!MM && !PP && !SD){ //If not filter any sap module as below
            // Both bounds are exclusive; the upper one is midnight at the end of the to-date in the
            // default time zone.
            if(resultTime > fromDate && resultTime < toDate)
                resultBuilds.add(entry.getValue());
        }else {

            if(resultTime > fromDate && resultTime < toDate){
                //With each sap module
                if(MM && entry.getValue().getSapModuleFlag().contains("MM") ||
                        PP && entry.getValue().getSapModuleFlag().contains("PP") ||
                        SD && entry.getValue().getSapModuleFlag().contains("SD")){
                    resultBuilds.add(entry.getValue());
                }
            }
        }

    }

    /**
     * Parses in the format's default time zone, so the result is local midnight of that day; a
     * ParseException is printed and 0 is returned.
     */
    private long getDateInMilis(String strDate, SimpleDateFormat sdf) {
        Date date;
        long dateInMilis = 0;
        try {
            date = sdf.parse(strDate);
            dateInMilis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMilis;
    }

    public void setCurrentStep(Step step){
        this.mCurrentStep = step;
    }

    public Step getCurrentStep(){
        return mCurrentStep;
    }

    public QCPoint getCurrentQCPoint(){
        return mCurrentQCPoint;
    }

    /**
     * The QC point set here is the one that sendDefectNote, sendDefectPhoto, sendDefectVideo and
     * sendDefectAudio attach their data to.
     */
    public void setCurrentQCPoint(QCPoint qcPoint){
        this.mCurrentQCPoint = qcPoint;
    }

    /**
     * Passes the held session and user, so a user load and startInspectSession must come first for
     * them to be non-null.
     */
    public void logQCPointState (QCPoint qcPoint, int defectCodeStateValue, @Nullable final String transactionId, String token, @Nullable final ApiCallback callBack){
        mTasksRemoteDataSource.logQCPointState(mCurrentSession, mCurrentUser,  qcPoint,  defectCodeStateValue, transactionId, token, callBack);

    }

    /**
     * Unlike the media calls, the QC point is passed in explicitly; only the session comes from
     * repository state.
     */
    public void sendDefectCheckList(CheckItem checkItem, QCPoint qcPoint, int status, final String qcValue, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.sendDefectCheckList(checkItem, qcPoint, status, qcValue, mCurrentSession, token, apiCallback);

    }

    public void sendDefectNote(String noteMetaData, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.sendDefectNote(noteMetaData, mCurrentSession, mCurrentQCPoint, token, apiCallback);

    }

    public void sendDefectPhoto(String imageString, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.sendDefectPhoto(imageString, mCurrentSession, mCurrentQCPoint, token, apiCallback);
    }

    public void sendDefectVideo(String videoString, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.sendDefectVideo(videoString, mCurrentSession, mCurrentQCPoint, token, apiCallback);
    }

    public void sendDefectAudio(String audioString, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.sendDefectAudio(audioString, mCurrentSession, mCurrentQCPoint, token, apiCallback);
    }

    /**
     * This and the following calls forward straight to the remote source, with no caching or local
     * storage.
     */
    public void getAssemblyLines(long buildId, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.getAssemblyLines(buildId, token, apiCallback);
    }


    public void getMachines(long assemblyLineId, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.getMachines(assemblyLineId, token, apiCallback);
    }

    public void getMachineSettings(long machineId, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.getMachineSettings(machineId, token, apiCallback);
    }

    public void postMachineSettings(long machineId, String token, JSONObject object, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.postMachineSettings(machineId, token, object, apiCallback);
    }

    public void getInspectionData(long userId, String token, boolean isInspectionData, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.getInspectionData(userId, token, isInspectionData, apiCallback);
    }

    public void getDefectLogData(long userId, String fromDate, String toDate, String token, boolean isDefectsData, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.getDefectLogData(userId, fromDate, toDate, token, isDefectsData,apiCallback);
    }

    public void getFormApi(long buildId, int formType, long userId, String token, final JsonArrayApiCallback apiCallback) {
        mTasksRemoteDataSource.getFormApi(buildId, formType, userId, token, apiCallback);
    }

    public void submitFormApi(long buildId, JSONArray object, String token, final ApiCallback apiCallback) {
        mTasksRemoteDataSource.submitFormApi(buildId, object, token, apiCallback);
    }

    public void submitSapStatus(JSONObject object, String token, final ApiCallback apiCallback){
        mTasksRemoteDataSource.submitSapStatus(object, token, apiCallback);

    }

    /**
     * Step, QC point and check-item writes and step deletes go through mLocalDataSource directly
     * in getStepsFromRemoteDataSource; these overrides take no action.
     */
    @Override
    public void saveStep(Step step) {
    }

    @Override
    public void saveQCPoint(QCPoint qcPoint) {

    }

    @Override
    public void saveCheckItem(CheckItem checkItem) {

    }

    @Override
    public void deleteSteps(long buildId) {

    }

    @Override
    public void logUserOut() {

    }



}
