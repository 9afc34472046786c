/*
 * Records that a QC point was logged in a session by a user, with its times. All columns are set
 * once through the constructor, which Room also uses to read a row, and there are no setters.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;

/**
 * Room entity for the log of a QC point judged in a session. A row needs an existing QCPoint row
 * once foreign keys are on.
 */
@Entity(foreignKeys =
@ForeignKey(entity = QCPoint.class, parentColumns = DBConstants.QCPointTb.ID, childColumns = {DBConstants.SessionLogTb.QC_POINT}),
        tableName = DBConstants.SessionLogTb.TABLENAME
)
public class SessionLog {
    @PrimaryKey
    @ColumnInfo(name = DBConstants.SessionLogTb.ID)
    private long id;
    // Stored in the SESSION_ID column although the field is named sessionLogId; the constructor
    // parameter must keep the field's name for Room to match it.
    @ColumnInfo(name = DBConstants.SessionLogTb.SESSION_ID)
    private long sessionLogId;
    @ColumnInfo(name = DBConstants.SessionLogTb.USER_ID)
    private long userId;
    // Must equal an existing QCPoint id when foreign keys are on, so the point row has to be
    // inserted before its log.
    @ColumnInfo(name = DBConstants.SessionLogTb.QC_POINT)
    private long qcPoint;
    @ColumnInfo(name = DBConstants.SessionLogTb.CREATED_TIME)
    private long createdTime;
    @ColumnInfo(name = DBConstants.SessionLogTb.UPDATED_TIME)
    private long updatedTime;

    // Room matches constructor parameters to fields by name.
    public SessionLog(long id, long sessionLogId, long userId, long qcPoint, long createdTime, long updatedTime) {
        this.id = id;
        this.sessionLogId = sessionLogId;
        this.userId = userId;
        this.qcPoint = qcPoint;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
    }

    public long getId() {
        return id;
    }

    public long getSessionLogId() {
        return sessionLogId;
    }

    public long getUserId() {
        return userId;
    }

    public long getQcPoint() {
        return qcPoint;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}
