/*
 * Records the microphone to an AMR-NB file in the app's files directory. startRecording and
 * stopRecording must alternate, since each start makes a new MediaRecorder and each stop releases
 * it and clears the field.
 */
package org.cocos2dx.lua;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class RecorderUtil {
    private final String filePath;
    private MediaRecorder recorder;

    //录音文件放在应用自己的文件目录，文件名由lua给出
    public RecorderUtil(String fileName) {
        filePath = new File(AppActivity.instance.getFilesDir(), fileName).getAbsolutePath();
    }

    public void startRecording() {
        // MediaRecorder needs this order: source, output format, encoder, file, then prepare and
        // start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            //录音太短时没有数据
            e.printStackTrace();
        }
        // Release runs even when stop threw, so the recorder is freed either way.
        recorder.release();
        recorder = null;
    }

    public String getFilePath() {
        return filePath;
    }
}
