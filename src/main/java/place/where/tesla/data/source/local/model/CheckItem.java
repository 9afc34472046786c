/*
 * Holds one check item of a QC point. The stored columns are set only through the constructor,
 * which Room also uses when it reads a row, and they have getters but no setters, so an item's
 * stored values stay as built; only tmpState can change later, as the screen records a pass or
 * fail.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room entity for a check item of a QC point. A row needs an existing QCPoint row once foreign
 * keys are on.
 */
@Entity(foreignKeys =
@ForeignKey(entity = QCPoint.class, parentColumns = DBConstants.QCPointTb.ID, childColumns = {DBConstants.CheckItemTb.QC_POINT_ID}),
        tableName = DBConstants.CheckItemTb.TABLENAME
)
public class CheckItem implements Serializable {
    @PrimaryKey
    @ColumnInfo(name = DBConstants.CheckItemTb.ID)
    private long id;
    // Child side of the foreign key; with foreign keys on, inserting an item whose qcPointId
    // matches no QCPoint id fails.
    @ColumnInfo(name = DBConstants.CheckItemTb.QC_POINT_ID)
    private long qcPointId;
    @ColumnInfo(name = DBConstants.CheckItemTb.USER_ID)
    private long userId;
    @ColumnInfo(name = DBConstants.CheckItemTb.TITLE)
    private String title;
    @ColumnInfo(name = DBConstants.CheckItemTb.DESCRIPTION)
    private String description;
    @ColumnInfo(name = DBConstants.CheckItemTb.CREATED_TIME)
    private long createdTime;
    @ColumnInfo(name = DBConstants.CheckItemTb.UPDATED_TIME)
    private long updatedTime;

    /**
     * state is what the check list JSON carries; tmpState is the pass (1) or fail (2) on screen.
     */
    @Ignore
    private int state;
    // Neither @Ignore field is set by the constructor, so both start at 0, which is neither pass
    // nor fail.
    @Ignore
    private int tmpState;

    // Room matches constructor parameters to fields by name.
    public CheckItem(long id, long qcPointId, long userId, String title, String description, long createdTime, long updatedTime) {
        this.id = id;
        this.qcPointId = qcPointId;
        this.userId = userId;
        this.title = title;
        this.description = description;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
    }

    public long getId() {
        return id;
    }

    public long getQcPointId() {
        return qcPointId;
    }

    public long getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public int getState() {
        return state;
    }

    public int getTmpState() {
        return tmpState;
    }

    public void setTmpState(int tmpState) {
        this.tmpState = tmpState;
    }
}
