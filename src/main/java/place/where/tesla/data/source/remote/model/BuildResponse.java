/*
 * Gson maps a build's JSON onto these classes: a build id with a list of steps, each step with its
 * QC points, and each QC point with its check items. Gson fills the package-private fields by
 * their serialized names, and callers read them through getters. A key missing from the JSON
 * leaves its field at the Java default: null for strings and lists, zero for numbers. Only a
 * step's order and the check item fields can be set after parsing.
 */
package place.where.tesla.data.source.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Handle everything related BuildResponse model
 */
public class BuildResponse {

    /**
     * The top of the tree is read through getStepResponses at the bottom of the class; it is null
     * when the response has no "step" key.
     */
    @SerializedName("step")
    List<StepResponse> stepResponses;

    /**
     * Read from "id", but the class has no getter for it, so it is only reachable from this
     * package.
     */
    @SerializedName("id")
    long buildID;

    /**
     * Step Response
     */
    public class StepResponse {

        @SerializedName("id")
        long id;
        @SerializedName("build")
        long buildID;
        @SerializedName("title")
        String title;
        @SerializedName("subtitle")
        String subtitle;
        /**
         * Two images come with each step: "picture" through getPicture and "picture_bad" through
         * getBadPicture.
         */
        @SerializedName("picture")
        String picture;
        @SerializedName("picture_bad")
        String badPicture;
        @SerializedName("thumbnail")
        String thumbnail;
        @SerializedName("description")
        String description;
        @SerializedName("user_create")
        long userCreateId;
        @SerializedName("user_update")
        long userUpdateId;
        /**
         * Order is the one step field with a setter, so code can renumber steps after parsing.
         */
        @SerializedName("order")
        long order;
        /**
         * Both timestamps are read as long values, so the JSON must carry them as numbers for Gson
         * to bind them.
         */
        @SerializedName("created_at")
        long createdTime;
        @SerializedName("updated_at")
        long updatedTime;

        /**
         * The QC points of this step; each one's stepId should match this step's id.
         */
        @SerializedName("qcpoint")
        List<QCPointResponse> qcPointResponses;

        public void setOrder(long order) {
            this.order = order;
        }

        public long getId() {
            return id;
        }

        public long getBuildID() {
            return buildID;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getPicture() {
            return picture;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getDescription() {
            return description;
        }

        public long getUserCreateId() {
            return userCreateId;
        }

        public long getUserUpdateId() {
            return userUpdateId;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public List<QCPointResponse> getQcPointResponses() {
            return qcPointResponses;
        }

        public long getOrder() {
            return order;
        }

        public String getBadPicture() {
            return badPicture;
        }
    }

    /**
     * QCPoint Response
     */

    public class QCPointResponse {

        @SerializedName("id")
        long id;
        @SerializedName("step")
        long stepId;
        /**
         * The user who created the point, from "user"; the editing user comes from "user_update".
         */
        @SerializedName("user")
        long userId;
        @SerializedName("user_update")
        long userUpdateId;
        @SerializedName("title")
        String title;
        /**
         * Measurement is read as an int and returned unchanged by getMeasurement; its units come
         * from "units".
         */
        @SerializedName("measurement")
        int measurement;
        @SerializedName("units")
        String unit;
        @SerializedName("subtitle")
        String subTitle;
        @SerializedName("description")
        String description;
        /**
         * The bounds come from "pass_min_range" and "pass_max_range" as doubles and are returned
         * unchanged; nothing in this class checks that min is below max.
         */
        @SerializedName("pass_min_range")
        double passMinRange;
        @SerializedName("pass_max_range")
        double passMaxRange;
        @SerializedName("order")
        long order;

        public String getUnit() {
            return unit;
        }

        /**
         * Position read from "x" and "y" as floats and exposed through getxPos and getyPos.
         */
        @SerializedName("x")
        float xPos;
        @SerializedName("y")
        float yPos;
        @SerializedName("created_at")
        long createdTime;
        @SerializedName("updated_at")
        long updatedTime;

        /**
         * The check items under this QC point, null when the "checkitem" key is absent.
         */
        @SerializedName("checkitem")
        List<CheckItemResponse> checkItemResponses;

        public double getPassMinRange() {
            return passMinRange;
        }

        public double getPassMaxRange() {
            return passMaxRange;
        }

        public int getMeasurement() {
            return measurement;
        }

        public long getId() {
            return id;
        }

        public long getStepId() {
            return stepId;
        }

        public long getUserId() {
            return userId;
        }

        public long getUserUpdateId() {
            return userUpdateId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getDescription() {
            return description;
        }

        public float getxPos() {
            return xPos;
        }

        public float getyPos() {
            return yPos;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public List<CheckItemResponse> getCheckItemResponses() {
            return checkItemResponses;
        }

        public long getOrder() {
            return order;
        }
    }

    /**
     * CheckItem Response
     */

    public static class CheckItemResponse {

        /**
         * CheckItemResponse is a static nested class and has a setter for every field, so code can
         * build or edit a check item without an enclosing BuildResponse.
         */
        @SerializedName("id")
        long id;

        /**
         * The parent QC point's id, read from "qc_point", which links the item back to its point.
         */
        @SerializedName("qc_point")
        long qcPointId;

        @SerializedName("user")
        long userId;

        @SerializedName("user_update")
        long userUpdatedID;

        @SerializedName("title")
        String title;

        @SerializedName("description")
        String description;

        /**
         * State is a plain int, read from "state" and changed with setState; its meaning is set by
         * the server and the callers.
         */
        @SerializedName("state")
        int state;

        @SerializedName("created_at")
        long createdTime;

        @SerializedName("updated_at")
        long updatedTime;

        public long getId() {
            return id;
        }

        public long getQcPointId() {
            return qcPointId;
        }

        public long getUserId() {
            return userId;
        }

        public long getUserUpdatedID() {
            return userUpdatedID;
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

        public void setId(long id) {
            this.id = id;
        }

        public void setQcPointId(long qcPointId) {
            this.qcPointId = qcPointId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setUserUpdatedID(long userUpdatedID) {
            this.userUpdatedID = userUpdatedID;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Returns the parsed list itself, not a copy, so changes made by callers are seen by every
     * other holder of this response.
     */
    public List<StepResponse> getStepResponses() {
        return stepResponses;
    }
}
