/*
 * A mutable holder for one machine setting entry: the value that was entered, when it was made (a
 * numeric timestamp and a display string), who made it, and two flags. Every field is set and read
 * through a getter and setter pair, and nothing here checks any value.
 */
package place.where.tesla.data.source.remote.model;

/**
 * This model is machine setting data
 */

public class MachineSettingData {

    String inputValue;
    /**
     * Marks whether this entry came from the server rather than being typed in on the device.
     */
    boolean isDataFromServer;
    /**
     * The timeStamp and timeString are set separately and are not kept in sync by this class.
     */
    long timeStamp;
    String timeString;
    /**
     * Marks whether this row was added through an add-row action.
     */
    boolean isAddRowClicked;

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The creator id is held as an int here, unlike the long ids used in the other models.
     */
    int createdBy;

    public boolean isAddRowClicked() {
        return isAddRowClicked;
    }

    public void setAddRowClicked(boolean addRowClicked) {
        isAddRowClicked = addRowClicked;
    }


    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isDataFromServer() {
        return isDataFromServer;
    }

    public void setDataFromServer(boolean dataFromServer) {
        isDataFromServer = dataFromServer;
    }
}
