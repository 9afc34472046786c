/*
 * Holds one QC point of a step, both as a stored row and as the working state of its inspection.
 * Every field has a getter and a setter and there is no declared constructor, so Room builds a row
 * through the default constructor and the setters. The @Ignore members are not read back from the
 * table: after a load, checkitem is null and state, passClicked and qcPointSessionId are 0 or
 * false until the screen or presenter sets them, as BuildStepQcPresenter does with the session id
 * returned when a state is logged.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;
import java.util.List;

/**
 * Room entity for a QC point of a step. The @Ignore members hold the inspection state on screen
 * and are not stored.
 */
@Entity(tableName = DBConstants.QCPointTb.TABLENAME)
public class QCPoint implements Serializable {
    @PrimaryKey
    @ColumnInfo(name = DBConstants.QCPointTb.ID)
    private long id;
    /**
     * No foreign key is declared for stepId, so nothing in this table ties it to an existing step
     * row.
     */
    @ColumnInfo(name = DBConstants.QCPointTb.STEP_ID)
    private long stepId;
    @ColumnInfo(name = DBConstants.QCPointTb.USER_ID)
    private long userId;
    @ColumnInfo(name = DBConstants.QCPointTb.TITLE)
    private String title;
    @ColumnInfo(name = DBConstants.QCPointTb.SUB_TITLE)
    private String subTitle;
    @ColumnInfo(name = DBConstants.QCPointTb.DESCRIPTION)
    private String description;
    @ColumnInfo(name = DBConstants.QCPointTb.COORDINATE_X)
    private float coordinateX;
    @ColumnInfo(name = DBConstants.QCPointTb.COORDINATE_Y)
    private float coordinateY;
    @ColumnInfo(name = DBConstants.QCPointTb.CREATED_TIME)
    private long createdTime;
    @ColumnInfo(name = DBConstants.QCPointTb.UPDATED_TIME)
    private long updatedTime;
    @ColumnInfo(name = DBConstants.QCPointTb.ORDER)
    private long order;
    /**
     * Stored as REAL columns, as Room maps double; the setters keep whatever value they get, so a
     * point set with min 9.5 and max 10.5 reads back exactly those bounds.
     */
    @ColumnInfo(name = DBConstants.QCPointTb.PASS_MIN_RANGE)
    private double passMinRange;
    @ColumnInfo(name = DBConstants.QCPointTb.PASS_MAX_RANGE)
    private double passMaxRange;
    /**
     * 0 for a QC point judged by its check items, 1 for a measured value checked against the range.
     */
    @ColumnInfo(name = DBConstants.QCPointTb.MEASUREMENT)
    private int measurement;
    /**
     * The unit text that goes with a measured value; a check-item point may leave it null.
     */
    @ColumnInfo(name = DBConstants.QCPointTb.UNIT)
    private String unit;
    // The column takes the field name, "userInput".
    private String userInput;

    /**
     * Filled only through setCheckitem, since Room neither stores nor loads it; callers of
     * getCheckitem must expect null for a point read from the table.
     */
    @Ignore
    private List<CheckItem> checkitem;
    /**
     * 0 not judged, 1 pass, 2 fail.
     */
    @Ignore
    private int state;
    @Ignore
    private boolean passClicked;
    /**
     * Id of this point's log in the current session, copied by the presenter from the answer's id
     * field; it is 0 until a state has been logged, or when the answer lacks an id, because
     * optLong then gives 0.
     */
    @Ignore
    private long qcPointSessionId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStepId() {
        return stepId;
    }

    public void setStepId(long stepId) {
        this.stepId = stepId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(float coordinateX) {
        this.coordinateX = coordinateX;
    }

    public float getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(float coordinateY) {
        this.coordinateY = coordinateY;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public double getPassMinRange() {
        return passMinRange;
    }

    public void setPassMinRange(double passMinRange) {
        this.passMinRange = passMinRange;
    }

    public double getPassMaxRange() {
        return passMaxRange;
    }

    public void setPassMaxRange(double passMaxRange) {
        this.passMaxRange = passMaxRange;
    }

    public int getMeasurement() {
        return measurement;
    }

    public void setMeasurement(int measurement) {
        this.measurement = measurement;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public List<CheckItem> getCheckitem() {
        return checkitem;
    }

    public void setCheckitem(List<CheckItem> checkitem) {
        this.checkitem = checkitem;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPassClicked() {
        return passClicked;
    }

    public void setPassClicked(boolean passClicked) {
        this.passClicked = passClicked;
    }

    public long getQcPointSessionId() {
        return qcPointSessionId;
    }

    public void setQcPointSessionId(long qcPointSessionId) {
        this.qcPointSessionId = qcPointSessionId;
    }
}
