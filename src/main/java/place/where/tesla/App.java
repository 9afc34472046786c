/*
 * Initializes the networking library at process start and keeps the application context in a
 * static field for other code.
 */
package place.where.tesla;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;

public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidNetworking.initialize(getApplicationContext());
        context = getApplicationContext();
    }
}
