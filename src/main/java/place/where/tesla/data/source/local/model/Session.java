/*
 * Records one session tied to a build and a user as a row of the Room Session table, keyed by a
 * String id. Its foreign key makes BUILD_ID refer to the ID column of Build. Room creates
 * instances through the single constructor, matching its parameters to fields by name.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@Entity(foreignKeys =
@ForeignKey(entity = Build.class, parentColumns = DBConstants.BuildTb.ID, childColumns = {DBConstants.SessionTb.BUILD_ID}),
        tableName = DBConstants.SessionTb.TABLENAME
)
public class Session {
    // Room requires a String primary key to be non-null.
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = DBConstants.SessionTb.ID)
    private String id;
    @Nullable
    @ColumnInfo(name = DBConstants.SessionTb.BARCODE)
    private String barcode;

    public String getId() {
        return id;
    }

    // With neither @Ignore nor @ColumnInfo, Room stores this in a column named after the field,
    // sapTrans.
    String sapTrans;

    public String getSapTrans() {
        return sapTrans;
    }

    @Nullable
    public String getBarcode() {
        return barcode;
    }

    @Nullable
    public long getCreatedTime() {
        return createdTime;
    }

    public long getBuildId() {
        return buildId;
    }

    public long getUserId() {
        return userId;
    }

    @Nullable
    @ColumnInfo(name = DBConstants.SessionTb.CREATED_TIME)
    private long createdTime;
    @ColumnInfo(name = DBConstants.SessionTb.BUILD_ID)
    private long buildId;
    @ColumnInfo(name = DBConstants.SessionTb.USER_ID)
    private long userId;

    public Session(String id, String barcode, long createdTime, long buildId, long userId, String sapTrans) {
        this.id = id;
        this.barcode = barcode;
        this.createdTime = createdTime;
        this.buildId = buildId;
        this.userId = userId;
        this.sapTrans = sapTrans;
    }


}
