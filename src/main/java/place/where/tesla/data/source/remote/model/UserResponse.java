/*
 * Gson maps the user JSON that the app receives into a read-only object: id, username, email,
 * role, company and plugin flags as numbers, and an auth token. Every field has a getter and there
 * are no setters.
 */
package place.where.tesla.data.source.remote.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("id")
    long id;

    /**
     * The JSON key is "username", but it is exposed through getName.
     */
    @SerializedName("username")
    String name;

    @SerializedName("email")
    String email;

    @SerializedName("role")
    int role;

    /**
     * The JSON key is "company", and it is read as an int id.
     */
    @SerializedName("company")
    int companyId;

    @SerializedName("sap_plugin")
    int sapPlugin;

    /**
     * The token is read from "auth_token"; a missing key leaves it null.
     */
    @SerializedName("auth_token")
    String authToken;


    public int getSapPlugin() {
        return sapPlugin;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getRole() {
        return role;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getAuthToken() {
        return authToken;
    }
}
