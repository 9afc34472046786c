/*
 * Provides one process-wide Room database that holds the task, build, check item, QC point,
 * session, session log, step and user tables, reached through the DAO that taskDao() returns.
 * getInstance creates the database on its first call and returns that same object on every later
 * call.
 */
package place.where.tesla.data.source.local;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import place.where.tesla.data.Task;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Session;
import place.where.tesla.data.source.local.model.SessionLog;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;

/**
 * Any schema change to these entities needs this version raised, because Room compares the stored
 * schema against it. A database at another version is dropped and created again.
 */
@Database(entities = {Task.class , Build.class , CheckItem.class , QCPoint.class , Session.class , SessionLog.class , Step.class , User.class}, version =3)
public abstract class TeslaDatabase extends RoomDatabase {

    // Stays null until the first getInstance call, then holds the database for the life of the
    // process.
    private static TeslaDatabase INSTANCE;

    private static final Object sLock = new Object();

    public abstract TeslaDao taskDao();

    public static TeslaDatabase getInstance(Context context) {
        // Holding the lock for both the null check and the build stops two threads that call at
        // once from each creating a database.
        synchronized (sLock) {
            if (INSTANCE == null) {
                // Keeps the application context, not the caller's, so an activity passed in is not
                // held by the static instance.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        TeslaDatabase.class, "TeslaInspect.db")
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return INSTANCE;
        }
    }
}
