/*
 * Implements TeslaDao on a Room database by turning each interface call into SQL on the User,
 * tasks, Build, Step, QCPoint or CheckItem tables. The constructor builds each insert, update and
 * delete statement holder once, and the methods borrow one, bind arguments by 1-based position,
 * run it and give it back. Writes run inside a transaction that commits only when
 * setTransactionSuccessful is reached, so an exception rolls the change back. Reads take a pooled
 * query, walk the cursor row by row into new model objects, and close the cursor and release the
 * query in a finally block.
 */
package place.where.tesla.data.source.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;
import place.where.tesla.data.Task;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;

/**
 * Needed because the adapter fields are declared with raw types while each adapter is built for
 * one entity type.
 */
@SuppressWarnings("unchecked")
public class TeslaDao_Impl implements TeslaDao {
  /**
   * Database that every statement, query and transaction in this class runs against; set once in
   * the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Each insertion adapter pairs one INSERT OR REPLACE string with a bind method for one entity
   * type; the fields are raw-typed, so the object passed to insert must be of the type the adapter
   * was built for.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  private final EntityInsertionAdapter __insertionAdapterOfTask;

  private final EntityInsertionAdapter __insertionAdapterOfBuild;

  private final EntityInsertionAdapter __insertionAdapterOfStep;

  private final EntityInsertionAdapter __insertionAdapterOfQCPoint;

  private final EntityInsertionAdapter __insertionAdapterOfCheckItem;

  /**
   * Update adapter for tasks; its handle call returns how many rows changed, which updateTask
   * passes back to the caller.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTask;

  /**
   * Each SharedSQLiteStatement holds one fixed SQL string; acquire hands out a reusable compiled
   * statement, and release must follow so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCompleted;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTaskById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCompletedTasks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTasks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBuilds;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStepsByBuildId;

  /**
   * Only builds the statement holders; their createQuery methods return SQL strings, and the
   * database is touched only when a DAO method later acquires or inserts through them.
   */
  public TeslaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts with a stored row on a primary key or unique
        // column replaces that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `User`(`ID`,`EMAIL`,`password`,`NAME`,`TOKEN`,`ROLE`,`COMPANY_ID`,`SAP_PLUGING`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Positions follow the column list above, counting from 1: ID is 1 and SAP_PLUGING is 8;
        // reordering either the list or these binds shifts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable strings bind as SQL NULL when absent; the primitive fields are bound directly
        // with no null case.
        if (value.getEmail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToken());
        }
        // Role, company id and SAP_PLUGING are read back with getInt in getUsers and are bound
        // here with bindLong.
        stmt.bindLong(6, value.getRole());
        stmt.bindLong(7, value.getCompanyID());
        stmt.bindLong(8, value.getSapPluging());
      }
    };
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // entryid is the primary key, so inserting a task whose id is already stored overwrites
        // that task, which lets insertTask act as an upsert.
        return "INSERT OR REPLACE INTO `tasks`(`entryid`,`title`,`description`,`completed`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false; deleteCompletedTasks relies on this
        // by matching completed = 1.
        _tmp = value.isCompleted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // The id is bound both as the new value and in the WHERE clause, so this update never
        // changes a task's entryid; OR ABORT makes a constraint conflict fail the statement
        // instead of replacing rows.
        return "UPDATE OR ABORT `tasks` SET `entryid` = ?,`title` = ?,`description` = ?,`completed` = ? WHERE `entryid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        final int _tmp;
        _tmp = value.isCompleted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // Position 5 is the WHERE key and repeats the id bound at position 1.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
      }
    };
    this.__insertionAdapterOfBuild = new EntityInsertionAdapter<Build>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns and eleven placeholders; a build that conflicts with a stored one on its
        // key replaces it.
        return "INSERT OR REPLACE INTO `Build`(`ID`,`TITLE`,`SUB_TITLE`,`DESCRIPTION`,`URL`,`THUMBNAIL`,`NUMBER_STEP`,`NUMBER_QC_POINT`,`SAP_MODULE_FLAG`,`SAP_TRANS_ID`,`SYNC_AT`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Build value) {
        // Positions: ID is 1, strings 2 to 6, the two counts 7 and 8, then three nullable strings
        // 9 to 11, with SYNC_AT bound as text.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrl());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnail());
        }
        stmt.bindLong(7, value.getNumberOfStep());
        stmt.bindLong(8, value.getNumberOfQcpoint());
        if (value.getSapModuleFlag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSapModuleFlag());
        }
        if (value.getSapTransId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSapTransId());
        }
        if (value.getSyncAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSyncAt());
        }
      }
    };
    this.__insertionAdapterOfStep = new EntityInsertionAdapter<Step>(__db) {
      @Override
      public String createQuery() {
        // BUILD_ID at position 7 ties the step to a build; getSteps and deleteStepsByBuildId both
        // filter on that column.
        return "INSERT OR REPLACE INTO `Step`(`ID`,`TITLE`,`SUB_TITLE`,`DESCRIPTION`,`CREATED_TIME`,`UPDATED_TIME`,`BUILD_ID`,`PICTURE_URL`,`BAD_PICTURE_URL`,`ORDER_STEP`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Step value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getCreatedTime());
        stmt.bindLong(6, value.getUpdatedTime());
        stmt.bindLong(7, value.getBuildId());
        if (value.getPictureUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPictureUrl());
        }
        if (value.getBadPictureUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBadPictureUrl());
        }
        // ORDER_STEP is bound last here, while the Step constructor used in getSteps takes the
        // order value before the bad picture URL.
        stmt.bindLong(10, value.getOrder());
      }
    };
    this.__insertionAdapterOfQCPoint = new EntityInsertionAdapter<QCPoint>(__db) {
      @Override
      public String createQuery() {
        // Sixteen columns and sixteen placeholders; a replaced row is rewritten whole, so a stored
        // userInput takes whatever the new object holds, null included.
        return "INSERT OR REPLACE INTO `QCPoint`(`ID`,`STEP_ID`,`USER_ID`,`TITLE`,`SUB_TITLE`,`DESCRIPTION`,`COORDINATE_X`,`COORDINATE_Y`,`CREATED_TIME`,`UPDATED_TIME`,`ORDER_QCPOINT`,`PASS_MIN_RANGE`,`PASS_MAX_RANGE`,`MEASUREMENT`,`UNIT`,`userInput`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QCPoint value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStepId());
        stmt.bindLong(3, value.getUserId());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getSubTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        // Coordinates are bound with bindDouble; getQCPoints reads them back with getFloat.
        stmt.bindDouble(7, value.getCoordinateX());
        stmt.bindDouble(8, value.getCoordinateY());
        stmt.bindLong(9, value.getCreatedTime());
        stmt.bindLong(10, value.getUpdatedTime());
        stmt.bindLong(11, value.getOrder());
        // Pass range bounds are bound as doubles; MEASUREMENT is bound with bindLong and read back
        // with getInt.
        stmt.bindDouble(12, value.getPassMinRange());
        stmt.bindDouble(13, value.getPassMaxRange());
        stmt.bindLong(14, value.getMeasurement());
        if (value.getUnit() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUnit());
        }
        if (value.getUserInput() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUserInput());
        }
      }
    };
    this.__insertionAdapterOfCheckItem = new EntityInsertionAdapter<CheckItem>(__db) {
      @Override
      public String createQuery() {
        // QC_POINT_ID at position 2 is the column getCheckItems filters on.
        return "INSERT OR REPLACE INTO `CheckItem`(`ID`,`QC_POINT_ID`,`USER_ID`,`TITLE`,`DESCRIPTION`,`CREATED_TIME`,`UPDATED_TIME`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getQcPointId());
        stmt.bindLong(3, value.getUserId());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getCreatedTime());
        stmt.bindLong(7, value.getUpdatedTime());
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every User row goes and the table is left empty.
        final String _query = "DELETE FROM User";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCompleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the completed flag of the row whose entryid matches, leaving title and
        // description as stored; bound as the flag first, then the id.
        final String _query = "UPDATE tasks SET completed = ? WHERE entryid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTaskById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Tasks here and tasks in the entity name the same table, because SQLite matches table
        // names without regard to case.
        final String _query = "DELETE FROM Tasks WHERE entryid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCompletedTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches only rows holding exactly 1, the value the adapters write for a completed task.
        final String _query = "DELETE FROM Tasks WHERE completed = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the table; no argument is bound.
        final String _query = "DELETE FROM Tasks";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBuilds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the Build table; no argument is bound.
        final String _query = "DELETE FROM Build";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStepsByBuildId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the steps of one build; an id with no steps deletes nothing.
        final String _query = "DELETE FROM Step WHERE BUILD_ID = ?";
        return _query;
      }
    };
  }

  /**
   * Reads all users with no ORDER BY, so list order is whatever SQLite returns; an empty table
   * yields an empty list, not null.
   */
  @Override
  public List<User> getUsers() {
    final String _sql = "SELECT * FROM User";
    // acquire takes a query object from a shared pool, sized for zero bound arguments here; the
    // release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop, and getColumnIndexOrThrow throws if a
      // named column is absent from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("EMAIL");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("NAME");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("TOKEN");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("ROLE");
      final int _cursorIndexOfCompanyID = _cursor.getColumnIndexOrThrow("COMPANY_ID");
      final int _cursorIndexOfSapPluging = _cursor.getColumnIndexOrThrow("SAP_PLUGING");
      // Capacity is taken from the row count so the list does not grow while it fills.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final int _tmpRole;
        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
        final int _tmpCompanyID;
        _tmpCompanyID = _cursor.getInt(_cursorIndexOfCompanyID);
        final int _tmpSapPluging;
        _tmpSapPluging = _cursor.getInt(_cursorIndexOfSapPluging);
        // Values go to the User constructor in the same order as the insert's column list.
        _item = new User(_tmpId,_tmpEmail,_tmpPassword,_tmpName,_tmpToken,_tmpRole,_tmpCompanyID,_tmpSapPluging);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even when reading a row throws, so neither
      // is left open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertUser(User user) {
    // The single insert runs in its own transaction; if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser() {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it returns to its holder whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public List<Task> getTasks() {
    // Tasks come back in whatever order SQLite yields; the list is never null and is empty when no
    // task is stored.
    final String _sql = "SELECT * FROM Tasks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("entryid");
      final int _cursorIndexOfMTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMCompleted = _cursor.getColumnIndexOrThrow("completed");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        final String _tmpMId;
        _tmpMId = _cursor.getString(_cursorIndexOfMId);
        final String _tmpMTitle;
        _tmpMTitle = _cursor.getString(_cursorIndexOfMTitle);
        final String _tmpMDescription;
        _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
        final boolean _tmpMCompleted;
        final int _tmp;
        // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfMCompleted);
        _tmpMCompleted = _tmp != 0;
        // The constructor takes title and description before the id, matching Task's signature
        // rather than the column order.
        _item = new Task(_tmpMTitle,_tmpMDescription,_tmpMId,_tmpMCompleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Task getTaskById(String taskId) {
    // Returns the task whose entryid equals taskId, or null when none matches.
    final String _sql = "SELECT * FROM Tasks WHERE entryid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null taskId binds NULL, and entryid = NULL is never true in SQL, so the method then
    // returns null.
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("entryid");
      final int _cursorIndexOfMTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfMDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMCompleted = _cursor.getColumnIndexOrThrow("completed");
      final Task _result;
      // Only the first row is read; entryid is the primary key, so at most one row can match.
      if(_cursor.moveToFirst()) {
        final String _tmpMId;
        _tmpMId = _cursor.getString(_cursorIndexOfMId);
        final String _tmpMTitle;
        _tmpMTitle = _cursor.getString(_cursorIndexOfMTitle);
        final String _tmpMDescription;
        _tmpMDescription = _cursor.getString(_cursorIndexOfMDescription);
        final boolean _tmpMCompleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMCompleted);
        _tmpMCompleted = _tmp != 0;
        _result = new Task(_tmpMTitle,_tmpMDescription,_tmpMId,_tmpMCompleted);
      } else {
        // No match is reported as null rather than by an exception, so callers must check the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertTask(Task task) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed: 1 when a task with that id is stored, 0 when none is, in
   * which case nothing is written.
   */
  @Override
  public int updateTask(Task task) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // _total starts at 0 and takes the one handle result; it is returned from inside try, and
      // endTransaction still runs in finally after the commit is marked.
      _total +=__updateAdapterOfTask.handle(task);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets only the completed flag; if no task has taskId, the update matches nothing and no error
   * is raised.
   */
  @Override
  public void updateCompleted(String taskId, boolean completed) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCompleted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // true binds 1 and false binds 0, the same encoding the insert and update adapters use.
      _tmp = completed ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (taskId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, taskId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCompleted.release(_stmt);
    }
  }

  /**
   * Returns how many rows were removed, 0 or 1 since entryid is the primary key; a null id matches
   * nothing and returns 0.
   */
  @Override
  public int deleteTaskById(String taskId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTaskById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (taskId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, taskId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTaskById.release(_stmt);
    }
  }

  /**
   * Returns the count of deleted completed tasks, 0 when none are marked completed.
   */
  @Override
  public int deleteCompletedTasks() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCompletedTasks.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCompletedTasks.release(_stmt);
    }
  }

  /**
   * Removes all tasks; unlike deleteTaskById and deleteCompletedTasks it discards the row count.
   */
  @Override
  public void deleteTasks() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTasks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTasks.release(_stmt);
    }
  }

  /**
   * Each Build starts from a no-argument instance and is filled through setters, one column at a
   * time, rather than through a constructor.
   */
  @Override
  public List<Build> getBuilds() {
    final String _sql = "SELECT * FROM Build";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // No argument is bound, so the pooled query was acquired with a count of zero.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
      final int _cursorIndexOfSubtitle = _cursor.getColumnIndexOrThrow("SUB_TITLE");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("URL");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("THUMBNAIL");
      final int _cursorIndexOfNumberOfStep = _cursor.getColumnIndexOrThrow("NUMBER_STEP");
      final int _cursorIndexOfNumberOfQcpoint = _cursor.getColumnIndexOrThrow("NUMBER_QC_POINT");
      final int _cursorIndexOfSapModuleFlag = _cursor.getColumnIndexOrThrow("SAP_MODULE_FLAG");
      final int _cursorIndexOfSapTransId = _cursor.getColumnIndexOrThrow("SAP_TRANS_ID");
      final int _cursorIndexOfSyncAt = _cursor.getColumnIndexOrThrow("SYNC_AT");
      final List<Build> _result = new ArrayList<Build>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Build _item;
        _item = new Build();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpSubtitle;
        _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        _item.setSubtitle(_tmpSubtitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final int _tmpNumberOfStep;
        _tmpNumberOfStep = _cursor.getInt(_cursorIndexOfNumberOfStep);
        _item.setNumberOfStep(_tmpNumberOfStep);
        final int _tmpNumberOfQcpoint;
        _tmpNumberOfQcpoint = _cursor.getInt(_cursorIndexOfNumberOfQcpoint);
        _item.setNumberOfQcpoint(_tmpNumberOfQcpoint);
        final String _tmpSapModuleFlag;
        _tmpSapModuleFlag = _cursor.getString(_cursorIndexOfSapModuleFlag);
        _item.setSapModuleFlag(_tmpSapModuleFlag);
        final String _tmpSapTransId;
        _tmpSapTransId = _cursor.getString(_cursorIndexOfSapTransId);
        _item.setSapTransId(_tmpSapTransId);
        final String _tmpSyncAt;
        _tmpSyncAt = _cursor.getString(_cursorIndexOfSyncAt);
        _item.setSyncAt(_tmpSyncAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A build that conflicts with a stored one on its key replaces that row, inside a transaction
   * that rolls back if the insert throws.
   */
  @Override
  public void insertBuild(Build build) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBuild.insert(build);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBuilds() {
    // Acquired before the transaction and released in finally after it ends, like every other
    // shared statement here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBuilds.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBuilds.release(_stmt);
    }
  }

  /**
   * Returns the steps whose BUILD_ID equals buildID in the order SQLite yields them, not sorted by
   * ORDER_STEP; an unknown id gives an empty list.
   */
  @Override
  public List<Step> getSteps(long buildID) {
    final String _sql = "SELECT * FROM Step WHERE BUILD_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long id binds directly, so unlike the string-keyed task lookups there is no null case.
    _statement.bindLong(_argIndex, buildID);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("SUB_TITLE");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("CREATED_TIME");
      final int _cursorIndexOfUpdatedTime = _cursor.getColumnIndexOrThrow("UPDATED_TIME");
      final int _cursorIndexOfBuildId = _cursor.getColumnIndexOrThrow("BUILD_ID");
      final int _cursorIndexOfPictureUrl = _cursor.getColumnIndexOrThrow("PICTURE_URL");
      final int _cursorIndexOfBadPictureUrl = _cursor.getColumnIndexOrThrow("BAD_PICTURE_URL");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("ORDER_STEP");
      final List<Step> _result = new ArrayList<Step>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Step _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        final long _tmpBuildId;
        _tmpBuildId = _cursor.getLong(_cursorIndexOfBuildId);
        final String _tmpPictureUrl;
        _tmpPictureUrl = _cursor.getString(_cursorIndexOfPictureUrl);
        final String _tmpBadPictureUrl;
        _tmpBadPictureUrl = _cursor.getString(_cursorIndexOfBadPictureUrl);
        final long _tmpOrder;
        _tmpOrder = _cursor.getLong(_cursorIndexOfOrder);
        // Argument order puts the order value before the bad picture URL, unlike the column order
        // of the Step insert.
        _item = new Step(_tmpId,_tmpTitle,_tmpSubTitle,_tmpDescription,_tmpCreatedTime,_tmpUpdatedTime,_tmpBuildId,_tmpPictureUrl,_tmpOrder,_tmpBadPictureUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertStep(Step step) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStep.insert(step);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every step of the given build in one statement and one transaction; the number of
   * deleted rows is not returned.
   */
  @Override
  public void deleteStepsByBuildId(long buildID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStepsByBuildId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, buildID);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStepsByBuildId.release(_stmt);
    }
  }

  /**
   * Returns the QC points of one step, filled through setters as in getBuilds; a step with no
   * points gives an empty list.
   */
  @Override
  public List<QCPoint> getQCPoints(long stepId) {
    final String _sql = "SELECT * FROM QCPoint WHERE STEP_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stepId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfStepId = _cursor.getColumnIndexOrThrow("STEP_ID");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("USER_ID");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
      final int _cursorIndexOfSubTitle = _cursor.getColumnIndexOrThrow("SUB_TITLE");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
      final int _cursorIndexOfCoordinateX = _cursor.getColumnIndexOrThrow("COORDINATE_X");
      final int _cursorIndexOfCoordinateY = _cursor.getColumnIndexOrThrow("COORDINATE_Y");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("CREATED_TIME");
      final int _cursorIndexOfUpdatedTime = _cursor.getColumnIndexOrThrow("UPDATED_TIME");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("ORDER_QCPOINT");
      final int _cursorIndexOfPassMinRange = _cursor.getColumnIndexOrThrow("PASS_MIN_RANGE");
      final int _cursorIndexOfPassMaxRange = _cursor.getColumnIndexOrThrow("PASS_MAX_RANGE");
      final int _cursorIndexOfMeasurement = _cursor.getColumnIndexOrThrow("MEASUREMENT");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("UNIT");
      final int _cursorIndexOfUserInput = _cursor.getColumnIndexOrThrow("userInput");
      final List<QCPoint> _result = new ArrayList<QCPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QCPoint _item;
        // Every field is set from the cursor before the item is added, so no field keeps the value
        // it had after construction.
        _item = new QCPoint();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpStepId;
        _tmpStepId = _cursor.getLong(_cursorIndexOfStepId);
        _item.setStepId(_tmpStepId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpSubTitle;
        _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
        _item.setSubTitle(_tmpSubTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final float _tmpCoordinateX;
        // Coordinates are read with getFloat to match the float setters, though the insert binds
        // them with bindDouble.
        _tmpCoordinateX = _cursor.getFloat(_cursorIndexOfCoordinateX);
        _item.setCoordinateX(_tmpCoordinateX);
        final float _tmpCoordinateY;
        _tmpCoordinateY = _cursor.getFloat(_cursorIndexOfCoordinateY);
        _item.setCoordinateY(_tmpCoordinateY);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.setCreatedTime(_tmpCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _item.setUpdatedTime(_tmpUpdatedTime);
        final long _tmpOrder;
        _tmpOrder = _cursor.getLong(_cursorIndexOfOrder);
        _item.setOrder(_tmpOrder);
        final double _tmpPassMinRange;
        _tmpPassMinRange = _cursor.getDouble(_cursorIndexOfPassMinRange);
        _item.setPassMinRange(_tmpPassMinRange);
        final double _tmpPassMaxRange;
        _tmpPassMaxRange = _cursor.getDouble(_cursorIndexOfPassMaxRange);
        _item.setPassMaxRange(_tmpPassMaxRange);
        final int _tmpMeasurement;
        _tmpMeasurement = _cursor.getInt(_cursorIndexOfMeasurement);
        _item.setMeasurement(_tmpMeasurement);
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        _item.setUnit(_tmpUnit);
        final String _tmpUserInput;
        _tmpUserInput = _cursor.getString(_cursorIndexOfUserInput);
        _item.setUserInput(_tmpUserInput);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A QC point that conflicts with a stored one on its key is replaced whole, in its own
   * transaction.
   */
  @Override
  public void insertQCPoint(QCPoint qcPoint) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQCPoint.insert(qcPoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the check items of one QC point, built through the seven-argument CheckItem
   * constructor in the insert's column order.
   */
  @Override
  public List<CheckItem> getCheckItems(long qcPointId) {
    final String _sql = "SELECT * FROM CheckItem WHERE QC_POINT_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, qcPointId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfQcPointId = _cursor.getColumnIndexOrThrow("QC_POINT_ID");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("USER_ID");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
      final int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("CREATED_TIME");
      final int _cursorIndexOfUpdatedTime = _cursor.getColumnIndexOrThrow("UPDATED_TIME");
      final List<CheckItem> _result = new ArrayList<CheckItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CheckItem _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpQcPointId;
        _tmpQcPointId = _cursor.getLong(_cursorIndexOfQcPointId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final long _tmpCreatedTime;
        _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        final long _tmpUpdatedTime;
        _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        // Constructor arguments follow the column order: id, QC point id, user id, title,
        // description, then the two times.
        _item = new CheckItem(_tmpId,_tmpQcPointId,_tmpUserId,_tmpTitle,_tmpDescription,_tmpCreatedTime,_tmpUpdatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each call commits one item, so inserting several items means one transaction per item.
   */
  @Override
  public void insertCheckItem(CheckItem checkItem) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCheckItem.insert(checkItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
