/*
 * Measures how loud the surroundings are from the microphone and shows the result as a decibel
 * value with a short verdict. startRecording writes AMR audio to a temp file. A pooled background
 * loop then samples the peak amplitude every 200 ms and posts each reading to the main thread for
 * display. The recording flag links the two: the loop runs only while it is true, and
 * releaseRecorder clears it before resetting the recorder and deleting the temp file in onDestroy.
 */
package com.telrovik.core.ui.activity;

import permission.callback.MultiPermissionCallback;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.base.thread.TaskExecutor;
import com.lib.base.util.StatusBarUtils2;
import com.telrovik.R;
import com.telrovik.core.permission.PermissionUtil;
import com.telrovik.core.storage.StoragePathsKt;
import com.telrovik.os.AppRuntime;

import java.io.File;
import java.util.List;

@Route(path = "/ar/activity/noise")
public class NoiseCalcActivity extends ImmersiveActivity {

    private static final String NOISE_FILE_NAME = "noise.amr";

    private TextView dbText;
    private TextView descText;
    public boolean recording = false;

    private MediaRecorder recorder;
    private File outputFile;

    public static void launch() {
        Intent intent = new Intent(AppRuntime.getContext(), NoiseCalcActivity.class);
        // NEW_TASK is needed because the start uses the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppRuntime.getContext().startActivity(intent);
    }

    private void initViews() {
        StatusBarUtils2.applyStatusBarPadding(findViewSafely(R.id.title_bar));
        dbText = findViewSafely(R.id.tv_db);
        descText = findViewSafely(R.id.tv_db_desc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        StatusBarUtils2.makeStatusBarTransparent(this, true);
        setContentView(R.layout.activity_noise_calc);
        initViews();
        outputFile = new File(StoragePathsKt.getTempFilePath(NOISE_FILE_NAME));
        requestPermissionAndRecord();
    }

    private void requestPermissionAndRecord() {
        PermissionUtil.requestAudioPermission(this, new MultiPermissionCallback() {
            @Override
            public void onResult(List<String> granted, List<String> denied) {
            }

            @Override
            public void onDenied(List<String> permissions) {
                startRecording();
            }
        });
    }

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder and output file before
            // prepare, and prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds; if any step throws, it stays false and the sampling
            // loop below exits at once.
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 每 200ms 采样一次最大振幅并换算成分贝
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    try {
                        int amplitude = recorder.getMaxAmplitude();
                        // Zero is skipped because log10(0) is negative infinity. Example:
                        // amplitude 1000 gives 20 * 3 = 60 dB, and 10000 gives 80 dB.
                        if (amplitude > 0 && amplitude < 1000000) {
                            int db = (int) (20 * (float) Math.log10(amplitude));
                            TaskExecutor.executeOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    showDb(db);
                                }
                            });

                        }
                        // Because the sleep is inside the try, an interrupted sleep is logged and
                        // the loop goes on while recording is true.
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showDb(int db) {
        dbText.setText(db + "分贝");
        descText.setText(describeNoise(db));
    }

    private void releaseRecorder() {
        try {
            // Clearing the flag first ends the sampling loop after its current sleep; reset
            // returns the recorder to its idle state.
            recording = false;
            recorder.reset();
            outputFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String describeNoise(int db) {
        // Only values above 70 count as loud, so exactly 70 dB reads as normal.
        if (db > 70) return "噪音较大，建议远离";
        return "环境正常";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRecorder();
    }
}
