/*
 * Holds the table and column names shared by the Room entity annotations, with one nested holder
 * class per table. The values are compile-time String constants, which is what lets them appear
 * inside @Entity, @ColumnInfo and @ForeignKey. Changing a value renames the database table or
 * column, so an existing database no longer matches the entity schema without a Room migration.
 */
package place.where.tesla.data.source.local.model;

public class DBConstants {

    /**
     * Each holder has a private constructor and only static constants, so it is read as, for
     * example, DBConstants.UserTb.NAME and never instantiated.
     */
    public class UserTb {
        private UserTb() {
        }


        public static final String COMPANY_ID = "COMPANY_ID";
        public static final String EMAIL = "EMAIL";
        public static final String NAME = "NAME";
        public static final String TOKEN = "TOKEN";
        public static final String ROLE = "ROLE";
        public static final String SAP_PLUGING = "SAP_PLUGING";
        public static final String TABLENAME = "User";
        public static final String ID = "ID";
    }

    public class BuildTb {
        private BuildTb() {
        }

        public static final String TITLE = "TITLE";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String URL = "URL";
        /**
         * Several tables reuse ID, TITLE, CREATED_TIME and similar values; a name is unique only
         * within its table, so a join must qualify these columns with the table name.
         */
        public static final String ID = "ID";
        public static final String THUMBNAIL = "THUMBNAIL";
        public static final String SUB_TITLE = "SUB_TITLE";
        public static final String CREATED_TIME = "CREATED_TIME";
        public static final String UPDATED_TIME = "UPDATED_TIME";
        public static final String CREATOR_USER_ID = "CREATOR_USER_ID";
        public static final String UPDATOR_USER_ID = "UPDATOR_USER_ID";
        public static final String TABLENAME = "Build";
        public static final String NUMBER_STEP = "NUMBER_STEP";
        public static final String NUMBER_QC_POINT = "NUMBER_QC_POINT";
        public static final String SAP_MODULE_FLAG = "SAP_MODULE_FLAG";
        public static final String SAP_TRANS_ID = "SAP_TRANS_ID";
        public static final String SYNC_AT = "SYNC_AT";
    }

    public class SessionTb {
        private SessionTb() {
        }

        public static final String ID = "ID";
        public static final String USER_ID = "USER_ID";
        /**
         * Session's foreign key points this column at BuildTb.ID.
         */
        public static final String BUILD_ID = "BUILD_ID";
        public static final String CREATED_TIME = "CREATED_TIME";
        public static final String TABLENAME = "Session";
        /**
         * The value is the mixed-case Barcode; SQLite matches identifiers without regard to case,
         * so queries may spell it in any case.
         */
        public static final String BARCODE = "Barcode";

    }

    public class StepTb {
        private StepTb() {
        }

        public static final String ID = "ID";
        public static final String TITLE = "TITLE";
        public static final String SUB_TITLE = "SUB_TITLE";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String CREATED_TIME = "CREATED_TIME";
        public static final String UPDATED_TIME = "UPDATED_TIME";
        public static final String USER_CREATE = "USER_CREATE";
        public static final String USER_UPDATE = "USER_UPDATE";
        /**
         * The column that links a Step row to its Build id.
         */
        public static final String BUILD_ID = "BUILD_ID";
        /**
         * The value is ORDER_STEP rather than ORDER, which is an SQL keyword and would need
         * quoting as a column name.
         */
        public static final String ORDER = "ORDER_STEP";
        public static final String PICTURE_URL = "PICTURE_URL";
        public static final String BAD_PICTURE_URL = "BAD_PICTURE_URL";
        public static final String TABLENAME = "Step";
    }

    public class QCPointTb {
        private QCPointTb() {
        }

        public static final String ID = "ID";
        public static final String PASS_MIN_RANGE = "PASS_MIN_RANGE";
        public static final String PASS_MAX_RANGE = "PASS_MAX_RANGE";
        public static final String CREATED_TIME = "CREATED_TIME";
        public static final String UPDATED_TIME = "UPDATED_TIME";
        public static final String USER_ID = "USER_ID";
        public static final String MEASUREMENT = "MEASUREMENT";
        public static final String COORDINATE_X = "COORDINATE_X";
        public static final String COORDINATE_Y = "COORDINATE_Y";
        public static final String DESCRIPTION = "DESCRIPTION";
        /**
         * The column that links a QC point to the id of its step.
         */
        public static final String STEP_ID = "STEP_ID";
        /**
         * Same reasoning as StepTb.ORDER; the value here is ORDER_QCPOINT.
         */
        public static final String ORDER = "ORDER_QCPOINT";
        public static final String SUB_TITLE = "SUB_TITLE";
        public static final String TITLE = "TITLE";
        public static final String UNIT = "UNIT";
        public static final String TABLENAME = "QCPoint";
    }

    public class CheckItemTb {
        private CheckItemTb() {
        }

        public static final String ID = "ID";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String CREATED_TIME = "CREATED_TIME";
        public static final String UPDATED_TIME = "UPDATED_TIME";
        public static final String USER_ID = "USER_ID";
        public static final String TITLE = "TITLE";
        /**
         * The column that links a check item to the id of its QC point.
         */
        public static final String QC_POINT_ID = "QC_POINT_ID";
        public static final String TABLENAME = "CheckItem";
    }

    public class SessionLogTb {
        private SessionLogTb() {
        }

        public static final String ID = "ID";
        /**
         * The constant SESSION_ID holds the column name SESSION_LOG_ID, so queries should use the
         * constant, not the spelled constant name.
         */
        public static final String SESSION_ID = "SESSION_LOG_ID";
        public static final String CREATED_TIME = "CREATED_TIME";
        public static final String UPDATED_TIME = "UPDATED_TIME";
        public static final String USER_ID = "USER_ID";
        public static final String QC_POINT = "QC_POINT";
        public static final String TABLENAME = "SessionLog";
    }
}
