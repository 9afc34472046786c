package place.where.tesla.data.source.remote;

import place.where.tesla.BuildConfig;

/**
 * End Point Url list
 */

public class URLEndpoint {

    /**
     * Every endpoint below is built from this constant when the class loads, so the host changes
     * here only. It ends in a slash, so the paths below start without one. The system property
     * "base.url" overrides the build's default.
     */
    private static final String BASE_URL = System.getProperty("base.url", BuildConfig.BASE_URL);

    public static final String LOGIN = BASE_URL + "api/login";
    public static final String ASSEMBLY_LIST = BASE_URL + "api/getAssemblyLines/";
    /**
     * This ends in "userid=", so the user id is appended directly. No separator is added here.
     */
    public static final String GET_DEFECT_LOG_DATA = BASE_URL + "api/defectsLog?userid=";
    public static final String DEFECT_CHECK_LIST = BASE_URL + "api/send-checklist-defects";
    public static final String MACHINE_LIST = BASE_URL + "api/getAssemblyMachines/";
    /**
     * Entries ending in "?" take a query string appended directly after them.
     */
    public static final String GET_INSPECTION_DATA = BASE_URL + "api/inspectionData/?";
    public static final String BUILD_DETAIL = BASE_URL + "api/build/";
    public static final String LIST_BUILD = BASE_URL + "api/build/?";
    public static final String FORM_BUILDER = BASE_URL + "api/form_builder/";
    public static final String SAVE_FORM = BASE_URL + "api/save-form/";
    public static final String MACHINE_BUILD_LIST = BASE_URL + "api/machineBuildList/?";
    public static final String LOG_QC_POINT_STATE = BASE_URL + "api/session-log";
    public static final String DEFECT_PHOTO = BASE_URL + "api/photo";
    public static final String DEFECT_VIDEO = BASE_URL + "api/video";
    public static final String DEFECT_AUDIO = BASE_URL + "api/audio";
    public static final String DEFECT_NOTE = BASE_URL + "api/note";
    public static final String START_INSPECT_SESSION = BASE_URL + "api/start-session";
    public static final String WORKLIST_ACTION = BASE_URL + "api/worklist_action";

    //machine setting urls

    public static final String GET_MACHINE_SETTINGS = BASE_URL + "api/getMachineSettings/";
    public static final String POST_MACHINE_SETTINGS = BASE_URL + "api/saveMachineSettings/";

    /**
     * The package-private constructor stops code outside this package from creating instances.
     * Every member is static.
     */
    URLEndpoint() {
    }
}
