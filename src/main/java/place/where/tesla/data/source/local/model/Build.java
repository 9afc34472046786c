/*
 * Describes one build as both a row of the Room Build table and an object mapped from JSON by
 * Gson. Column names come from DBConstants.BuildTb. Gson keys default to the field names unless a
 * SerializedName gives the JSON key, as it does for the step count and the SAP and sync fields.
 * The step list lives in memory only and is set and read through setStepList and getStepList.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(tableName = DBConstants.BuildTb.TABLENAME)
public class Build {
    @PrimaryKey
    @ColumnInfo(name = DBConstants.BuildTb.ID)
    private long id;
    @Nullable
    @ColumnInfo(name = DBConstants.BuildTb.TITLE)
    private String title;
    @Nullable
    @ColumnInfo(name = DBConstants.BuildTb.SUB_TITLE)
    private String subtitle;
    @Nullable
    @ColumnInfo(name = DBConstants.BuildTb.DESCRIPTION)
    private String description;
    @ColumnInfo(name = DBConstants.BuildTb.URL)
    private String url;
    @ColumnInfo(name = DBConstants.BuildTb.THUMBNAIL)
    private String thumbnail;
    /**
     * The JSON key NumberOfStep differs from the field name; without this annotation Gson would
     * leave the count at 0.
     */
    @SerializedName("NumberOfStep")
    @ColumnInfo(name = DBConstants.BuildTb.NUMBER_STEP)
    private int numberOfStep;
    /**
     * No SerializedName here, so Gson fills this from a JSON key spelled exactly numberOfQcpoint.
     */
    @ColumnInfo(name = DBConstants.BuildTb.NUMBER_QC_POINT)
    private int numberOfQcpoint;

    @SerializedName("sap_module_flag")
    @ColumnInfo(name = DBConstants.BuildTb.SAP_MODULE_FLAG)
    private String sapModuleFlag;

    @SerializedName("sap_trans_id")
    @ColumnInfo(name = DBConstants.BuildTb.SAP_TRANS_ID)
    private String sapTransId;
    /**
     * Kept as the raw string from JSON; nothing in this class parses it into a time.
     */
    @SerializedName("sync_at")
    @ColumnInfo(name = DBConstants.BuildTb.SYNC_AT)
    private String syncAt;
    /**
     * Ignored by Room, so saving a Build never stores its steps, and a Build read from the table
     * has a null list until setStepList is called.
     */
    @Ignore
    private List<Step> step;

    public String getSyncAt() {
        return syncAt;
    }

    public void setSyncAt(String syncAt) {
        this.syncAt = syncAt;
    }

    public String getSapModuleFlag() {
        return sapModuleFlag;
    }

    public void setSapModuleFlag(String sapModuleFlag) {
        this.sapModuleFlag = sapModuleFlag;
    }

    public String getSapTransId() {
        return sapTransId;
    }

    public void setSapTransId(String sapTransId) {
        this.sapTransId = sapTransId;
    }

    public long getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public List<Step> getStepList() {
        return step;
    }

    public void setStepList(List<Step> step) {
        this.step = step;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getNumberOfStep() {
        return numberOfStep;
    }

    public void setNumberOfStep(int numberOfStep) {
        this.numberOfStep = numberOfStep;
    }

    public int getNumberOfQcpoint() {
        return numberOfQcpoint;
    }

    public void setNumberOfQcpoint(int numberOfQcpoint) {
        this.numberOfQcpoint = numberOfQcpoint;
    }
}
