/*
 * Supplies the concrete Room database behind the eight tables tasks, Build, CheckItem, QCPoint,
 * Session, SessionLog, Step and User. createOpenHelper hands a RoomOpenHelper delegate at schema
 * version 3 to the configured helper factory; Room then calls createAllTables on a new file,
 * validateMigration to check the result of a migration, and onOpen whenever the file is opened.
 * The same eight table names are repeated in createAllTables, dropAllTables, validateMigration,
 * clearAllTables and createInvalidationTracker. Adding or removing a table therefore means editing
 * all five places, plus the identity hash that is stored in room_master_table and passed to
 * RoomOpenHelper. taskDao hands out one DAO instance per database object, built on first use.
 */
package place.where.tesla.data.source.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class TeslaDatabase_Impl extends TeslaDatabase {
  /**
   * Written at most once under the lock in taskDao; volatile makes the unsynchronized first read
   * see a fully published instance.
   */
  private volatile TeslaDao _teslaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here (3) and the hash string passed as the last argument describe the
    // schema this class creates. The hash must stay identical to the one inserted into
    // room_master_table below, so that RoomOpenHelper can tell when an existing file was built for
    // a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // No column here is declared NOT NULL, including the primary keys, which is why every
        // Column in validateMigration passes false for notNull. Any NOT NULL added here must be
        // mirrored there, or validation will throw.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`entryid` TEXT, `title` TEXT, `description` TEXT, `completed` INTEGER, PRIMARY KEY(`entryid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Build` (`ID` INTEGER, `TITLE` TEXT, `SUB_TITLE` TEXT, `DESCRIPTION` TEXT, `URL` TEXT, `THUMBNAIL` TEXT, `NUMBER_STEP` INTEGER, `NUMBER_QC_POINT` INTEGER, `SAP_MODULE_FLAG` TEXT, `SAP_TRANS_ID` TEXT, `SYNC_AT` TEXT, PRIMARY KEY(`ID`))");
        // CheckItem's foreign key names QCPoint before QCPoint is created; SQLite accepts this
        // because references are only checked when rows are written, not when the table is
        // declared.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckItem` (`ID` INTEGER, `QC_POINT_ID` INTEGER, `USER_ID` INTEGER, `TITLE` TEXT, `DESCRIPTION` TEXT, `CREATED_TIME` INTEGER, `UPDATED_TIME` INTEGER, PRIMARY KEY(`ID`), FOREIGN KEY(`QC_POINT_ID`) REFERENCES `QCPoint`(`ID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QCPoint` (`ID` INTEGER, `STEP_ID` INTEGER, `USER_ID` INTEGER, `TITLE` TEXT, `SUB_TITLE` TEXT, `DESCRIPTION` TEXT, `COORDINATE_X` REAL, `COORDINATE_Y` REAL, `CREATED_TIME` INTEGER, `UPDATED_TIME` INTEGER, `ORDER_QCPOINT` INTEGER, `PASS_MIN_RANGE` REAL, `PASS_MAX_RANGE` REAL, `MEASUREMENT` INTEGER, `UNIT` TEXT, `userInput` TEXT, PRIMARY KEY(`ID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`ID` TEXT, `Barcode` TEXT, `CREATED_TIME` INTEGER, `BUILD_ID` INTEGER, `USER_ID` INTEGER, `sapTrans` TEXT, PRIMARY KEY(`ID`), FOREIGN KEY(`BUILD_ID`) REFERENCES `Build`(`ID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SessionLog` (`ID` INTEGER, `SESSION_LOG_ID` INTEGER, `USER_ID` INTEGER, `QC_POINT` INTEGER, `CREATED_TIME` INTEGER, `UPDATED_TIME` INTEGER, PRIMARY KEY(`ID`), FOREIGN KEY(`QC_POINT`) REFERENCES `QCPoint`(`ID`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Step` (`ID` INTEGER, `TITLE` TEXT, `SUB_TITLE` TEXT, `DESCRIPTION` TEXT, `CREATED_TIME` INTEGER, `UPDATED_TIME` INTEGER, `BUILD_ID` INTEGER, `PICTURE_URL` TEXT, `BAD_PICTURE_URL` TEXT, `ORDER_STEP` INTEGER, PRIMARY KEY(`ID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`ID` INTEGER, `EMAIL` TEXT, `password` TEXT, `NAME` TEXT, `TOKEN` TEXT, `ROLE` INTEGER, `COMPANY_ID` INTEGER, `SAP_PLUGING` INTEGER, PRIMARY KEY(`ID`))");
        // Room's bookkeeping table holds a single row with the fixed id 42, the row that the
        // following INSERT OR REPLACE overwrites.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row even if table creation runs again on a file that
        // already has this table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b9ad22450e101738534134685ae4c467\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left out of the drop list. A later createAllTables still refreshes
        // its hash row, because that insert replaces row 42.
        _db.execSQL("DROP TABLE IF EXISTS `tasks`");
        _db.execSQL("DROP TABLE IF EXISTS `Build`");
        _db.execSQL("DROP TABLE IF EXISTS `CheckItem`");
        _db.execSQL("DROP TABLE IF EXISTS `QCPoint`");
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        _db.execSQL("DROP TABLE IF EXISTS `SessionLog`");
        _db.execSQL("DROP TABLE IF EXISTS `Step`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each callback's onCreate
        // runs once, in list order, after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle is stored first so that later work, including the tracker setup
        // below, operates on this opened connection.
        mDatabase = _db;
        // SQLite enforces foreign keys per connection and leaves them off by default, so this runs
        // on every open. Without it, the CheckItem, Session and SessionLog references would not be
        // checked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection so that observers of the tables named in
        // createInvalidationTracker are notified of writes.
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last Column argument is the column's position in the primary key: 1 for the single
        // key column, 0 for every other column. A composite key would number its columns 1, 2 and
        // so on.
        final HashMap<String, TableInfo.Column> _columnsTasks = new HashMap<String, TableInfo.Column>(4);
        _columnsTasks.put("entryid", new TableInfo.Column("entryid", "TEXT", false, 1));
        _columnsTasks.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsTasks.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTasks.put("completed", new TableInfo.Column("completed", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTasks = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoTasks = new TableInfo("tasks", _columnsTasks, _foreignKeysTasks);
        // TableInfo.read describes the table as it actually exists in the file. equals then
        // compares the table name, every column's name, type, nullability and key position, and
        // the foreign keys against the expected description.
        final TableInfo _existingTasks = TableInfo.read(_db, "tasks");
        // A mismatch throws, with both descriptions in the message, instead of letting the app run
        // on a schema that differs from the one createAllTables would build.
        if (! _infoTasks.equals(_existingTasks)) {
          throw new IllegalStateException("Migration didn't properly handle tasks(place.where.tesla.data.Task).\n"
                  + " Expected:\n" + _infoTasks + "\n"
                  + " Found:\n" + _existingTasks);
        }
        final HashMap<String, TableInfo.Column> _columnsBuild = new HashMap<String, TableInfo.Column>(11);
        _columnsBuild.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
        _columnsBuild.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
        _columnsBuild.put("SUB_TITLE", new TableInfo.Column("SUB_TITLE", "TEXT", false, 0));
        _columnsBuild.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0));
        _columnsBuild.put("URL", new TableInfo.Column("URL", "TEXT", false, 0));
        _columnsBuild.put("THUMBNAIL", new TableInfo.Column("THUMBNAIL", "TEXT", false, 0));
        _columnsBuild.put("NUMBER_STEP", new TableInfo.Column("NUMBER_STEP", "INTEGER", false, 0));
        _columnsBuild.put("NUMBER_QC_POINT", new TableInfo.Column("NUMBER_QC_POINT", "INTEGER", false, 0));
        _columnsBuild.put("SAP_MODULE_FLAG", new TableInfo.Column("SAP_MODULE_FLAG", "TEXT", false, 0));
        _columnsBuild.put("SAP_TRANS_ID", new TableInfo.Column("SAP_TRANS_ID", "TEXT", false, 0));
        _columnsBuild.put("SYNC_AT", new TableInfo.Column("SYNC_AT", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuild = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoBuild = new TableInfo("Build", _columnsBuild, _foreignKeysBuild);
        final TableInfo _existingBuild = TableInfo.read(_db, "Build");
        if (! _infoBuild.equals(_existingBuild)) {
          throw new IllegalStateException("Migration didn't properly handle Build(place.where.tesla.data.source.local.model.Build).\n"
                  + " Expected:\n" + _infoBuild + "\n"
                  + " Found:\n" + _existingBuild);
        }
        final HashMap<String, TableInfo.Column> _columnsCheckItem = new HashMap<String, TableInfo.Column>(7);
        _columnsCheckItem.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
        _columnsCheckItem.put("QC_POINT_ID", new TableInfo.Column("QC_POINT_ID", "INTEGER", false, 0));
        _columnsCheckItem.put("USER_ID", new TableInfo.Column("USER_ID", "INTEGER", false, 0));
        _columnsCheckItem.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
        _columnsCheckItem.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0));
        _columnsCheckItem.put("CREATED_TIME", new TableInfo.Column("CREATED_TIME", "INTEGER", false, 0));
        _columnsCheckItem.put("UPDATED_TIME", new TableInfo.Column("UPDATED_TIME", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckItem = new HashSet<TableInfo.ForeignKey>(1);
        // Must match the FOREIGN KEY clause in the CheckItem CREATE statement: the referenced
        // table, both actions, the local column QC_POINT_ID and the referenced column ID.
        _foreignKeysCheckItem.add(new TableInfo.ForeignKey("QCPoint", "NO ACTION", "NO ACTION", Arrays.asList("QC_POINT_ID"), Arrays.asList("ID")));
        final TableInfo _infoCheckItem = new TableInfo("CheckItem", _columnsCheckItem, _foreignKeysCheckItem);
        final TableInfo _existingCheckItem = TableInfo.read(_db, "CheckItem");
        if (! _infoCheckItem.equals(_existingCheckItem)) {
          throw new IllegalStateException("Migration didn't properly handle CheckItem(place.where.tesla.data.source.local.model.CheckItem).\n"
                  + " Expected:\n" + _infoCheckItem + "\n"
                  + " Found:\n" + _existingCheckItem);
        }
        final HashMap<String, TableInfo.Column> _columnsQCPoint = new HashMap<String, TableInfo.Column>(16);
        _columnsQCPoint.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
        _columnsQCPoint.put("STEP_ID", new TableInfo.Column("STEP_ID", "INTEGER", false, 0));
        _columnsQCPoint.put("USER_ID", new TableInfo.Column("USER_ID", "INTEGER", false, 0));
        _columnsQCPoint.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
        _columnsQCPoint.put("SUB_TITLE", new TableInfo.Column("SUB_TITLE", "TEXT", false, 0));
        _columnsQCPoint.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0));
        _columnsQCPoint.put("COORDINATE_X", new TableInfo.Column("COORDINATE_X", "REAL", false, 0));
        _columnsQCPoint.put("COORDINATE_Y", new TableInfo.Column("COORDINATE_Y", "REAL", false, 0));
        _columnsQCPoint.put("CREATED_TIME", new TableInfo.Column("CREATED_TIME", "INTEGER", false, 0));
        _columnsQCPoint.put("UPDATED_TIME", new TableInfo.Column("UPDATED_TIME", "INTEGER", false, 0));
        _columnsQCPoint.put("ORDER_QCPOINT", new TableInfo.Column("ORDER_QCPOINT", "INTEGER", false, 0));
        _columnsQCPoint.put("PASS_MIN_RANGE", new TableInfo.Column("PASS_MIN_RANGE", "REAL", false, 0));
        _columnsQCPoint.put("PASS_MAX_RANGE", new TableInfo.Column("PASS_MAX_RANGE", "REAL", false, 0));
        _columnsQCPoint.put("MEASUREMENT", new TableInfo.Column("MEASUREMENT", "INTEGER", false, 0));
        _columnsQCPoint.put("UNIT", new TableInfo.Column("UNIT", "TEXT", false, 0));
        _columnsQCPoint.put("userInput", new TableInfo.Column("userInput", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQCPoint = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoQCPoint = new TableInfo("QCPoint", _columnsQCPoint, _foreignKeysQCPoint);
        final TableInfo _existingQCPoint = TableInfo.read(_db, "QCPoint");
        if (! _infoQCPoint.equals(_existingQCPoint)) {
          throw new IllegalStateException("Migration didn't properly handle QCPoint(place.where.tesla.data.source.local.model.QCPoint).\n"
                  + " Expected:\n" + _infoQCPoint + "\n"
                  + " Found:\n" + _existingQCPoint);
        }
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(6);
        // Session is the only model table apart from tasks whose primary key is TEXT rather than
        // INTEGER.
        _columnsSession.put("ID", new TableInfo.Column("ID", "TEXT", false, 1));
        _columnsSession.put("Barcode", new TableInfo.Column("Barcode", "TEXT", false, 0));
        _columnsSession.put("CREATED_TIME", new TableInfo.Column("CREATED_TIME", "INTEGER", false, 0));
        _columnsSession.put("BUILD_ID", new TableInfo.Column("BUILD_ID", "INTEGER", false, 0));
        _columnsSession.put("USER_ID", new TableInfo.Column("USER_ID", "INTEGER", false, 0));
        _columnsSession.put("sapTrans", new TableInfo.Column("sapTrans", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(1);
        // Session's BUILD_ID references Build.ID, matching the CREATE statement; a changed
        // reference must be changed in both places.
        _foreignKeysSession.add(new TableInfo.ForeignKey("Build", "NO ACTION", "NO ACTION", Arrays.asList("BUILD_ID"), Arrays.asList("ID")));
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession);
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        if (! _infoSession.equals(_existingSession)) {
          throw new IllegalStateException("Migration didn't properly handle Session(place.where.tesla.data.source.local.model.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        final HashMap<String, TableInfo.Column> _columnsSessionLog = new HashMap<String, TableInfo.Column>(6);
        _columnsSessionLog.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
        _columnsSessionLog.put("SESSION_LOG_ID", new TableInfo.Column("SESSION_LOG_ID", "INTEGER", false, 0));
        _columnsSessionLog.put("USER_ID", new TableInfo.Column("USER_ID", "INTEGER", false, 0));
        _columnsSessionLog.put("QC_POINT", new TableInfo.Column("QC_POINT", "INTEGER", false, 0));
        _columnsSessionLog.put("CREATED_TIME", new TableInfo.Column("CREATED_TIME", "INTEGER", false, 0));
        _columnsSessionLog.put("UPDATED_TIME", new TableInfo.Column("UPDATED_TIME", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionLog = new HashSet<TableInfo.ForeignKey>(1);
        // SessionLog's reference column is named QC_POINT, not QC_POINT_ID as in CheckItem, and
        // this entry has to use that exact name.
        _foreignKeysSessionLog.add(new TableInfo.ForeignKey("QCPoint", "NO ACTION", "NO ACTION", Arrays.asList("QC_POINT"), Arrays.asList("ID")));
        final TableInfo _infoSessionLog = new TableInfo("SessionLog", _columnsSessionLog, _foreignKeysSessionLog);
        final TableInfo _existingSessionLog = TableInfo.read(_db, "SessionLog");
        if (! _infoSessionLog.equals(_existingSessionLog)) {
          throw new IllegalStateException("Migration didn't properly handle SessionLog(place.where.tesla.data.source.local.model.SessionLog).\n"
                  + " Expected:\n" + _infoSessionLog + "\n"
                  + " Found:\n" + _existingSessionLog);
        }
        final HashMap<String, TableInfo.Column> _columnsStep = new HashMap<String, TableInfo.Column>(10);
        _columnsStep.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
        _columnsStep.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0));
        _columnsStep.put("SUB_TITLE", new TableInfo.Column("SUB_TITLE", "TEXT", false, 0));
        _columnsStep.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0));
        _columnsStep.put("CREATED_TIME", new TableInfo.Column("CREATED_TIME", "INTEGER", false, 0));
        _columnsStep.put("UPDATED_TIME", new TableInfo.Column("UPDATED_TIME", "INTEGER", false, 0));
        _columnsStep.put("BUILD_ID", new TableInfo.Column("BUILD_ID", "INTEGER", false, 0));
        _columnsStep.put("PICTURE_URL", new TableInfo.Column("PICTURE_URL", "TEXT", false, 0));
        _columnsStep.put("BAD_PICTURE_URL", new TableInfo.Column("BAD_PICTURE_URL", "TEXT", false, 0));
        _columnsStep.put("ORDER_STEP", new TableInfo.Column("ORDER_STEP", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStep = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoStep = new TableInfo("Step", _columnsStep, _foreignKeysStep);
        final TableInfo _existingStep = TableInfo.read(_db, "Step");
        if (! _infoStep.equals(_existingStep)) {
          throw new IllegalStateException("Migration didn't properly handle Step(place.where.tesla.data.source.local.model.Step).\n"
                  + " Expected:\n" + _infoStep + "\n"
                  + " Found:\n" + _existingStep);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(8);
        _columnsUser.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1));
        _columnsUser.put("EMAIL", new TableInfo.Column("EMAIL", "TEXT", false, 0));
        _columnsUser.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsUser.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0));
        _columnsUser.put("TOKEN", new TableInfo.Column("TOKEN", "TEXT", false, 0));
        _columnsUser.put("ROLE", new TableInfo.Column("ROLE", "INTEGER", false, 0));
        _columnsUser.put("COMPANY_ID", new TableInfo.Column("COMPANY_ID", "INTEGER", false, 0));
        _columnsUser.put("SAP_PLUGING", new TableInfo.Column("SAP_PLUGING", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(place.where.tesla.data.source.local.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
      }
    }, "b9ad22450e101738534134685ae4c467");
    // The file name and context come from the Room configuration. With a null name the support
    // helper opens an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation backs the helper;
    // this method only supplies its configuration and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Deleting every table can take long enough to block the UI thread, so Room's check rejects a
    // call from the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API levels below Lollipop the code turns foreign-key enforcement off for the whole clear,
    // instead of deferring checks to commit time.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        // This is set before beginTransaction because SQLite ignores a change to foreign_keys
        // while a transaction is open.
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferral lasts only until this transaction ends. It is needed because the deletes run in
        // a fixed order: Build is emptied before Session, so a Session row that still references
        // Build ID 5 would otherwise fail the Build delete immediately. With deferral, the check
        // happens at commit, when both tables are empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `tasks`");
      _db.execSQL("DELETE FROM `Build`");
      _db.execSQL("DELETE FROM `CheckItem`");
      _db.execSQL("DELETE FROM `QCPoint`");
      _db.execSQL("DELETE FROM `Session`");
      _db.execSQL("DELETE FROM `SessionLog`");
      _db.execSQL("DELETE FROM `Step`");
      _db.execSQL("DELETE FROM `User`");
      // Marks the transaction for commit. If any delete above throws, this line is skipped and
      // endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores the per-connection enforcement that onOpen switched on, but only on the path
        // that turned it off.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces write-ahead log content into the main file before VACUUM, so the file can actually
      // shrink; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose writes notify observers. This must name the same tables as
    // createAllTables, or changes to an omitted table go unnoticed.
    return new InvalidationTracker(this, "tasks","Build","CheckItem","QCPoint","Session","SessionLog","Step","User");
  }

  /**
   * Double-checked locking: the unlocked read serves the common case, and the second null check
   * inside the lock makes sure two racing first calls still create only one TeslaDao_Impl.
   */
  @Override
  public TeslaDao taskDao() {
    if (_teslaDao != null) {
      return _teslaDao;
    } else {
      synchronized(this) {
        if(_teslaDao == null) {
          _teslaDao = new TeslaDao_Impl(this);
        }
        return _teslaDao;
      }
    }
  }
}
