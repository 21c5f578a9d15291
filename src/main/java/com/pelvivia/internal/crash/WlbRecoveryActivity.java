/*
 * Screen that wipes the app's stored data and then lets the user relaunch. On create it starts a
 * background task that deletes files under the internal and external data directories and then
 * calls the configured recovery callback. When the task ends on the main thread, the launch button
 * is enabled and the status text shows completion. Launching starts the launcher activity and
 * closes this screen.
 */
package com.pelvivia.internal.crash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivia.R;
import com.pelvivia.WlbConfigure;
import com.pelvivia.WlbRecoveryCallback;
import com.pelvivia.util.WlbFileUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;

import java.io.File;

public class WlbRecoveryActivity extends Activity {
    private static final String TAG = WlbRecoveryActivity.class.getSimpleName();

    private TextView mTvState;
    private Button mBtnLaunch;

    /**
     * The empty override blocks the back key, so the only way out is the launch button once
     * clearing has finished.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wlb_activity_recovery);
        mTvState = (TextView) findViewById(R.id.text_state);
        mBtnLaunch = (Button) findViewById(R.id.btn_launch);
        // Stays disabled until onPostExecute runs, so launching cannot overlap the deletion.
        mBtnLaunch.setEnabled(false);
        mBtnLaunch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launch();
            }
        });
        ClearDataTask task = new ClearDataTask(this);
        task.execute();
    }

    private void finishRecoveryTask() {
        mBtnLaunch.setEnabled(true);
        mTvState.setText(R.string.wlb_recovery_state_complete);
    }

    private void launch() {
        WlbUtilities.startLauncherActivity(this);
        finish();
    }

    /**
     * A non-static inner class, so it holds the activity and can call finishRecoveryTask from
     * onPostExecute.
     */
    public class ClearDataTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public ClearDataTask(Context context) {
            super();
            mContext = context.getApplicationContext();
        }

        private void clearAllData() {
            final Context context = mContext;
            File dataDir = WlbFileUtils.getDataDir(context);
            File externalDataDir = WlbFileUtils.getExternalDataDir(context);

            deleteFile(dataDir);
            deleteFile(externalDataDir);

            // The callback runs on the background thread after the files are deleted; its
            // exceptions are logged, so the task still reaches onPostExecute.
            WlbRecoveryCallback callback = WlbConfigure.getRecoveryCallback();
            if (callback == null) {
                return;
            }

            try {
                callback.onReset();
            } catch (Exception e) {
                WlbLogger.t(TAG).e(e, " callback.onReset error");
            }
        }

        private void deleteFile(File f) {
            if (f == null || !f.exists()) {
                return;
            }
            WlbLogger.t(TAG).i("deleteFile: %s", f.getAbsolutePath());
            try {
                if (f.isDirectory()) {
                    // Recurses into every child, but directories themselves are not deleted, only
                    // the files inside them; if list returns null, the resulting exception is
                    // caught and logged below.
                    for (String child : f.list()) {
                        deleteFile(new File(f, child));
                    }
                } else {
                    f.delete();
                }
            } catch (Exception e) {
                // A failure stops work on this entry only; the caller's loop continues with the
                // remaining siblings.
                WlbLogger.t(TAG).e(e, "deleteFile error: %s",
                        f.getAbsolutePath());
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRecoveryTask();
        }

        @Override
        protected Void doInBackground(Void... params) {
            clearAllData();
            return null;
        }

    }
}
