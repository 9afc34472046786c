/*
 * Assembles the repository: it gets the database for the given context, hands its task DAO and a
 * new AppExecutors to the local source, and passes that local source with the remote source to the
 * repository's getInstance.
 */
package place.where.tesla;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.TeslaDatabase;
import place.where.tesla.data.source.local.TeslaLocalLocalDataSource;
import place.where.tesla.data.source.remote.TeslaRemoteDataSource;
import place.where.tesla.util.AppExecutors;

public class Injection {

    Injection() {}

    public static TeslaRepository provideTasksRepository(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        TeslaDatabase database = TeslaDatabase.getInstance(context);
        return TeslaRepository.getInstance(TeslaRemoteDataSource.getInstance(), TeslaLocalLocalDataSource.getInstance(new AppExecutors(),
                database.taskDao()));
    }
}
