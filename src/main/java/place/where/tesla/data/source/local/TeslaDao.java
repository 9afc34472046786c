/*
 * Declares the Room queries for the user, task, build, step, QC point and check item tables. Steps
 * are read by build ID, QC points by step ID and check items by QC point ID, so the data forms a
 * three-level tree under each build. Every insert uses REPLACE, so inserting a row whose primary
 * key already exists overwrites that row and does not fail.
 */
package place.where.tesla.data.source.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

import place.where.tesla.data.Task;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;

@Dao
public interface TeslaDao {

    /**
     * Queries for {@link User} table.
     */

    @Query("SELECT * FROM User")
    List<User> getUsers();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(User user);

    /**
     * Removes every user row, leaving the table empty for the next insertUser.
     */
    @Query("DELETE FROM User")
    void deleteUser();

    /**
     * Queries for {@link Task} table.
     */

    @Query("SELECT * FROM Tasks")
    List<Task> getTasks();

    /**
     * Room returns null here when no task has that ID.
     */
    @Query("SELECT * FROM Tasks WHERE entryid = :taskId")
    Task getTaskById(String taskId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTask(Task task);

    /**
     * Matches on the primary key and returns the count of changed rows, which is 0 when the task
     * is not stored.
     */
    @Update
    int updateTask(Task task);

    /**
     * Changes only the completed column; if no row has taskId, nothing changes and no error is
     * raised.
     */
    @Query("UPDATE tasks SET completed = :completed WHERE entryid = :taskId")
    void updateCompleted(String taskId, boolean completed);

    /**
     * Returns the number of deleted rows: 1 when the ID was present and 0 otherwise.
     */
    @Query("DELETE FROM Tasks WHERE entryid = :taskId")
    int deleteTaskById(String taskId);

    /**
     * Room stores a boolean as an integer column, so 1 selects the tasks marked completed.
     */
    @Query("DELETE FROM Tasks WHERE completed = 1")
    int deleteCompletedTasks();

    @Query("DELETE FROM Tasks")
    void deleteTasks();


    /**
     * Queries for {@link Build} table.
     */
    @Query("SELECT * FROM Build")
    List<Build> getBuilds();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBuild(Build build);

    /**
     * Deletes only build rows; steps for those builds stay until deleteStepsByBuildId runs for
     * each build ID.
     */
    @Query("DELETE FROM Build")
    void deleteBuilds();


    /**
     * Queries for {@link Step} table.
     */
    @Query("SELECT * FROM Step WHERE BUILD_ID = :buildID")
    List<Step> getSteps(long buildID);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStep(Step step);

    /**
     * Deletes every step belonging to the build.
     */
    @Query("DELETE FROM Step WHERE BUILD_ID = :buildID")
    void deleteStepsByBuildId(long buildID);

    /**
     * Queries for {@link QCPoint} table.
     */
    @Query("SELECT * FROM QCPoint WHERE STEP_ID = :stepId")
    List<QCPoint> getQCPoints(long stepId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertQCPoint(QCPoint qcPoint);

    /**
     * Queries for {@link CheckItem} table.
     */
    @Query("SELECT * FROM CheckItem WHERE QC_POINT_ID = :qcPointId")
    List<CheckItem> getCheckItems(long qcPointId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCheckItem(CheckItem checkItem);
}
