/*
 * Models one step of a build. The persisted part is a row of the Room Step table, linked to its
 * build by BUILD_ID, and the rest is runtime state that Room skips. getStepsForBuild fills
 * qcPointList after reading; callers set the @Ignore counts and flags. Room creates rows through
 * the single constructor, so after loading only order and the runtime fields can change through
 * setters.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

import java.util.List;

@Entity(tableName = DBConstants.StepTb.TABLENAME)
public class Step {

    @Ignore
    boolean isBuildCompleted;
    @Ignore
    int totalCount;
    @Ignore
    boolean isComplete;
    /**
     * Boxed, so these stay null until set, and unboxing one before then throws
     * NullPointerException.
     */
    @Ignore
    Integer passCount;
    @Ignore
    Integer failCount;

    public boolean isBuildCompleted() {
        return isBuildCompleted;
    }

    public void setBuildCompleted(boolean buildCompleted) {
        isBuildCompleted = buildCompleted;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public Integer getPassCount() {
        return passCount;
    }

    public void setPassCount(Integer passCount) {
        this.passCount = passCount;
    }

    public Integer getFailCount() {
        return failCount;
    }

    public void setFailCount(Integer failCount) {
        this.failCount = failCount;
    }

    public String getBadPictureUrl() {
        return badPictureUrl;
    }

    /**
     * Room matches these parameters to fields by name; order is the only persisted column that
     * also has a setter.
     */
    public Step(long id, String title, String subTitle, String description, long createdTime, long updatedTime, long buildId, String pictureUrl, long order, String badPictureUrl) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.buildId = buildId;
        this.pictureUrl = pictureUrl;
        this.badPictureUrl = badPictureUrl;
        this.order = order;
    }

    @PrimaryKey
    @ColumnInfo(name = DBConstants.StepTb.ID)
    private long id;
    @Nullable
    @ColumnInfo(name = DBConstants.StepTb.TITLE)
    private String title;
    @Nullable
    @ColumnInfo(name = DBConstants.StepTb.SUB_TITLE)
    private String subTitle;
    @Nullable
    @ColumnInfo(name = DBConstants.StepTb.DESCRIPTION)
    private String description;
    @Nullable
    @ColumnInfo(name = DBConstants.StepTb.CREATED_TIME)
    private long createdTime;
    @Nullable
    @ColumnInfo(name = DBConstants.StepTb.UPDATED_TIME)
    private long updatedTime;
    /**
     * A plain column with no declared foreign key, so nothing here ties this id to an existing
     * Build row.
     */
    @ColumnInfo(name = DBConstants.StepTb.BUILD_ID)
    private long buildId;
    @ColumnInfo(name = DBConstants.StepTb.PICTURE_URL)
    private String pictureUrl;

    @ColumnInfo(name = DBConstants.StepTb.BAD_PICTURE_URL)
    private String badPictureUrl;
    /**
     * Null until setQcPointList is called; saving a Step does not store these points.
     */
    @Ignore
    List<QCPoint> qcPointList;

    public long getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubTitle() {
        return subTitle;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public long getCreatedTime() {
        return createdTime;
    }

    @Nullable
    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getBuildId() {
        return buildId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public List<QCPoint> getQcPointList() {
        return qcPointList;
    }

    public void setQcPointList(List<QCPoint> qcPointList) {
        this.qcPointList = qcPointList;
    }

    @ColumnInfo(name = DBConstants.StepTb.ORDER)
    private long order;

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // hashCode is not overridden, so this prints the identity hash, which tells apart two Step
        // objects that share an id.
        return "Step{" +
                "hashCode= " + this.hashCode() +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", order=" + order +
                '}';
    }
}
