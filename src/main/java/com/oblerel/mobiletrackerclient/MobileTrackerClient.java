/*
 * Application class that stores itself as a static instance for code without a Context, builds the
 * files-directory path and sets up crash reporting.
 */
package com.oblerel.mobiletrackerclient;

import android.app.Application;
import android.util.Log;

import com.oblerel.utils.CrashHandler;
import com.oblerel.utils.ServerUtil;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
        formUri = "https://collector.tracepot.com/YOUR_APP_ID "
)
public class MobileTrackerClient extends Application {
    private static final String TAG = "MobileTrackerClient";
    public static String gMemberPhone = "";
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static MobileTrackerClient instance;
    public String gFilePath;
    private File pathOfFile;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        instance = this;
        pathOfFile = getFilesDir();
        // Joins parent, name and separators, so a files directory at a/b/files gives "a/b/files/".
        gFilePath = pathOfFile.getParent() + File.separator
                + pathOfFile.getName() + File.separator;

        CrashHandler.getInstance().init(this);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // Called after ACRA.init, which sets up the error reporter.
        ACRA.getErrorReporter().putCustomData("Server",
                ServerUtil.getServerDN());
    }

    public static MobileTrackerClient getInstance() {
        return instance;
    }

}
