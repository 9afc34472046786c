/*
 * Holds the signed-in user's account details and token as a row of the Room User table. Every
 * field is set only through the constructor and has no setter, so a changed value needs a new User
 * object.
 */
package place.where.tesla.data.source.local.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = DBConstants.UserTb.TABLENAME)
public class User {

    /**
     * Primary key, so users with the same id map to one row.
     */
    @ColumnInfo(name = DBConstants.UserTb.ID)
    @PrimaryKey
    private final long id;
    @ColumnInfo(name = DBConstants.UserTb.EMAIL)
    private final String email;
    /**
     * The column name is written inline as password instead of coming from DBConstants.UserTb.
     */
    @ColumnInfo(name = "password")
    private final String password;
    @ColumnInfo(name = DBConstants.UserTb.NAME)
    private String name;
    @ColumnInfo(name = DBConstants.UserTb.TOKEN)
    private String token;
    @ColumnInfo(name = DBConstants.UserTb.ROLE)
    private int role;
    @ColumnInfo(name = DBConstants.UserTb.COMPANY_ID)
    private int companyID;
    @ColumnInfo(name = DBConstants.UserTb.SAP_PLUGING)
    private int sapPluging;

    public User(long id, String email, String password, String name, String token, int role, int companyID, int sapPluging) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.name = name;
        this.token = token;
        this.role = role;
        this.companyID = companyID;
        this.sapPluging = sapPluging;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public int getRole() {
        return role;
    }

    public int getCompanyID() {
        return companyID;
    }

    public int getSapPluging() {
        return sapPluging;
    }
}
