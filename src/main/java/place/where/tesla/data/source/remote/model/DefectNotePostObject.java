/*
 * Holds an app session, a QC point id and a note, and writes them out by hand as one JSON object
 * for posting.
 */
package place.where.tesla.data.source.remote.model;

import org.json.JSONObject;

/**
 * DefectNote Post object
 */

public class DefectNotePostObject {

    String appSession;
    long qcPointId;
    String note;

    public DefectNotePostObject(String appSession, long qcPointId, String note) {
        this.appSession = appSession;
        this.qcPointId = qcPointId;
        this.note = note;
    }

    /**
     * The strings are escaped and quoted by JSONObject.quote and the id stays a bare number, so a
     * note with quotes or newlines still gives valid JSON.
     */
    public String toJsonString() {
        return "{" +
                "\"app_session\":" + JSONObject.quote(appSession) + "," +
                "\"qc_point\":" + qcPointId + "," +
                "\"note\":" + JSONObject.quote(note) +
                "}";
    }
}
