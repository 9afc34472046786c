/*
 * Declares the contract of a local data source for users, builds, steps, QC points and check
 * items, where reads hand their results to callback interfaces instead of returning them. Loading
 * builds, steps or a single build ends in one of three callback methods: data, no data, or an
 * authentication message; the user lookup has only the first two. Saves and deletes return
 * nothing, so callers get no result from them.
 */
package place.where.tesla.data.source.local;

import android.support.annotation.NonNull;

import java.util.List;

import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;

public interface LocalDataInterface {

    interface LoadBuildsCallback {

        void onBuildsLoaded(List<Build> builds);

        void onDataNotAvailable();

        void authHandling(String message);
    }

    interface LoadStepsCallBack {

        /**
         * The server's response JSON comes with the loaded steps; the local source passes "".
         */
        void onStepsLoaded(List<Step> steps, String json);

        void onDataNotAvailable();

        void authHandling(String message);
    }

    interface SearchBuildsCallback {
        void onResults(List<Build> builds);
    }

    interface GetBuildCallback {

        void onBuildLoaded(Build build);

        void onDataNotAvailable();

        void authHandling(String message);
    }

    interface GetUserCallback {

        void onUserLoaded(User user);

        void onDataNotAvailable();
    }

    void saveUserInfo(@NonNull User model);

    void getLocalUser(@NonNull GetUserCallback callback);

    void getBuilds(long userId, @NonNull String token, boolean isMachineBuildList, LoadBuildsCallback callback);

    /**
     * The build ID, the fetch flag, the token and the transaction ID all go to one call, and its
     * outcome comes back only through the callback.
     */
    void getStepsForBuild(long buildID, boolean shouldFetchSteps, @NonNull String token, @NonNull String transactionId, @NonNull LoadStepsCallBack callback);

    void saveStep(@NonNull Step step);

    void saveQCPoint(@NonNull QCPoint qcPoint);

    void saveCheckItem(@NonNull CheckItem checkItem);

    void getBuild(long buildID, @NonNull String token, @NonNull GetBuildCallback callback);

    void saveBuild(@NonNull Build model);

    void deleteSteps(@NonNull long buildID);

    void deleteAllBuilds();

    void logUserOut();
}
