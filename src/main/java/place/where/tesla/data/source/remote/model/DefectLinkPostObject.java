/*
 * Holds an app session, a QC point id and a URL, and writes them out by hand as one JSON object
 * for posting.
 */
package place.where.tesla.data.source.remote.model;

import org.json.JSONObject;

/**
 * Defect Link post object
 */

public class DefectLinkPostObject {

    String appSession;
    long qcPointId;
    String url;

    public DefectLinkPostObject(String appSession, long qcPointId, String url) {
        this.appSession = appSession;
        this.qcPointId = qcPointId;
        this.url = url;
    }

    /**
     * JSONObject.quote escapes the strings and wraps them in quotes, while the id goes in as a
     * bare number, giving for example {"app_session":"s","qc_point":7,"url":"u"}.
     */
    public String toJsonString() {
        return "{" +
                "\"app_session\":" + JSONObject.quote(appSession) + "," +
                "\"qc_point\":" + qcPointId + "," +
                "\"url\":" + JSONObject.quote(url) +
                "}";
    }
}
