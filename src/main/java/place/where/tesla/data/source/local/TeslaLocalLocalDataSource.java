/*
 * Serves locally stored builds, steps, QC points, check items and the signed-in user by wrapping a
 * TeslaDao behind one shared instance. Every DAO call here is queued on the AppExecutors disk
 * executor, so no database work runs on the caller's thread. The reading methods that query the
 * DAO then hop to the main-thread executor and report through a callback, choosing
 * onDataNotAvailable when the query returns no rows. Saves and deletes are fire-and-forget:
 * nothing tells the caller when they have finished.
 */
package place.where.tesla.data.source.local;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.List;

import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.util.AppExecutors;

public class TeslaLocalLocalDataSource implements LocalDataInterface {
    private AppExecutors mAppExecutors;
    private TeslaDao mTasksDao;
    /**
     * Shared instance, created by the first getInstance call and kept in this static field from
     * then on.
     */
    private static TeslaLocalLocalDataSource instance;

    private TeslaLocalLocalDataSource(@NonNull AppExecutors appExecutors,
                                      @NonNull TeslaDao tasksDao) {
        mAppExecutors = appExecutors;
        mTasksDao = tasksDao;
    }

    /**
     * The arguments are used only when no instance exists yet; once one is stored, later calls
     * return it and the executors and DAO they pass are dropped.
     */
    public static TeslaLocalLocalDataSource getInstance(@NonNull AppExecutors appExecutors,
                                                        @NonNull TeslaDao teslaDao) {
        if (instance == null) {
            synchronized (TeslaLocalLocalDataSource.class) {

                instance = new TeslaLocalLocalDataSource(appExecutors, teslaDao);
            }
        }


        return instance;
    }

    @Override
    public void deleteAllBuilds() {
        // Runs on the disk executor because Room rejects database access on the main thread by
        // default; the caller gets no signal when the rows are gone.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mTasksDao.deleteBuilds();
            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * Only the stored Build table is read; userId, token and isMachineBuildList do not change the
     * result. An empty table is reported through onDataNotAvailable, never as an empty list.
     */
    @Override
    public void getBuilds(final long userId, final String token,
                          final boolean isMachineBuildList, final LoadBuildsCallback loadBuildsCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Queried on the disk thread; the list is final so the main-thread runnable below
                // can capture it.
                final List<Build> builds = mTasksDao.getBuilds();
                // Posting the result through mainThread() means the callback runs where UI may be
                // updated.
                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (builds.isEmpty()) {
                            // This will be called if the table is new or just empty.
                            loadBuildsCallback.onDataNotAvailable();
                        } else {
                            loadBuildsCallback.onBuildsLoaded(builds);

                        }
                    }
                });
            }
        };
        mAppExecutors.diskIO().execute(runnable);
    }


    @Override
    public void logUserOut() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Logging out here only calls deleteUser; builds and steps are left in their
                // tables.
                mTasksDao.deleteUser();
            }
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void getBuild(long buildId, String accessToken, GetBuildCallback getBuildCallback) {

    }

    /**
     * Only buildID selects what is read; forceUpdate, token and transactionId do not change the
     * result here.
     */
    @Override
    public void getStepsForBuild(final long buildID, boolean forceUpdate, String token,
                                 String transactionId, final LoadStepsCallBack loadStepsCallBack) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Builds the whole tree on the disk thread with one DAO query per step and per QC
                // point. For example, a build with 2 steps of 3 QC points each costs 1 + 2 + 6 = 9
                // queries.
                final List<Step> steps = mTasksDao.getSteps(buildID);
                for (Step step : steps) {
                    List<QCPoint> qcPoints = mTasksDao.getQCPoints(step.getId());
                    // The list is attached before its points are filled, and both refer to the
                    // same list object, so the check items set below still show through the step.
                    step.setQcPointList(qcPoints);
                    for (QCPoint qcPoint : qcPoints) {
                        qcPoint.setCheckitem(mTasksDao.getCheckItems(qcPoint.getId()));
                    }
                }


                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (steps.isEmpty()) {
                            loadStepsCallBack.onDataNotAvailable();
                        } else {
                            // This source always passes an empty string as the second argument.
                            loadStepsCallBack.onStepsLoaded(steps, "");

                        }
                    }
                });
            }
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void getLocalUser(final GetUserCallback getUserCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                final List<User> users = mTasksDao.getUsers();
                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (users.isEmpty()) {
                            getUserCallback.onDataNotAvailable();
                        } else {
                            // When several user rows exist, only the first one in the order
                            // getUsers returns is reported.
                            getUserCallback.onUserLoaded(users.get(0));
                        }

                    }
                });
            }
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void saveBuild(final Build build) {
        // Checked on the caller's thread so a null build throws NullPointerException at once, not
        // later on the disk executor. The other save methods do the same.
        Preconditions.checkNotNull(build);
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                // The Build's step list is ignored by Room, so its steps are not written here;
                // each needs its own saveStep call.
                mTasksDao.insertBuild(build);
            }
        };
        mAppExecutors.diskIO().execute(saveRunnable);
    }

    @Override
    public void deleteSteps(final long buildId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mTasksDao.deleteStepsByBuildId(buildId);
            }
        };
        mAppExecutors.diskIO().execute(runnable);
    }

    @Override
    public void saveUserInfo(@NonNull final User user) {
        Preconditions.checkNotNull(user);
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                mTasksDao.insertUser(user);
            }
        };
        mAppExecutors.diskIO().execute(saveRunnable);
    }

    @Override
    public void saveStep(final Step step) {
        Preconditions.checkNotNull(step);
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                // Stores only the Step's own columns; its qcPointList is not persisted, so QC
                // points need separate saveQCPoint calls.
                mTasksDao.insertStep(step);
            }
        };
        mAppExecutors.diskIO().execute(saveRunnable);
    }

    @Override
    public void saveQCPoint(final QCPoint qcPoint) {
        Preconditions.checkNotNull(qcPoint);
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                mTasksDao.insertQCPoint(qcPoint);
            }
        };
        mAppExecutors.diskIO().execute(saveRunnable);
    }

    @Override
    public void saveCheckItem(final CheckItem checkItem) {
        Preconditions.checkNotNull(checkItem);
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                mTasksDao.insertCheckItem(checkItem);
            }
        };
        mAppExecutors.diskIO().execute(saveRunnable);
    }
}
