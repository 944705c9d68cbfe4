/*
 * Records microphone audio into an AMR-encoded 3GP file in app storage, reports loudness while
 * recording, and returns the finished recording as bytes. It also plays back a byte array by first
 * writing it to a second file. One lazily created instance holds a single MediaRecorder and a
 * single MediaPlayer, and both are reused across calls. startRecord must come before endRecord,
 * and ctxInstance must be set before startRecord or writeVoiceFile, because both build their paths
 * from its files directory. The volatile isRecord flag is shared between the caller and the
 * volume-polling thread, and clearing it ends that thread.
 */
package com;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.syvitia.castleclash_tw.CastleClash;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecordHelper
{

    /**
     * 录音的真实路径
     */
    private String recordFilePath = null;

    /**
     * 录音文件转writeByte暂时变量路径
     */
    private String voiceFilePath = null;

    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    /**
     * Volatile because the caller's thread writes it and the polling thread's loop reads it.
     * Setting it to false ends that loop.
     */
    private volatile boolean isRecord = false;
    /**
     * Set only after a successful start(). endRecord subtracts it from endTime to get the
     * duration.
     */
    private long startTime;
    private long endTime;
    private BufferedInputStream bis = null;
    private ByteArrayOutputStream baos = null;
    /**
     * Last sampled max amplitude divided by BASE. Integer division drops the remainder.
     */
    private int voiceAmplitude;
    /**
     * Divisor applied to the raw amplitude before the dB step. For example, raw 6000 / 600 = 10,
     * and 20 * log10(10) = 20.
     */
    private int BASE = 600;
    /**
     * Sleep in milliseconds per polling iteration. Since a sample is taken only on every seventh
     * iteration, samples arrive roughly every 350 ms.
     */
    private int SPACE = 50;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile VoiceRecordHelper instance = null;
    /**
     * Dereferenced without a null check, so it must be assigned before any path is built.
     */
    public static CastleClash ctxInstance = null;

    private VoiceRecordHelper()
    {
    }

    public static VoiceRecordHelper getInstance()
    {
        if (instance == null) {
            synchronized (VoiceRecordHelper.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new VoiceRecordHelper();
                }
            }
        }
        return instance;
    }

    public void startRecord()
    {
        // A second start while recording is ignored, so the running recorder and polling thread
        // are left untouched.
        if (isRecord) {
            System.out.println("isRecord");
            return;
        }
        // The flag is set before setup; if setup throws, the recorder is reset and the flag is
        // cleared again.
        isRecord = true;
        // The recorder and path are created once. Later calls reuse the same object after
        // endRecord or the catch block has reset it.
        if (mRecorder == null) {
            recordFilePath = ctxInstance.getFilesDir().getAbsolutePath() + "/audiorecord.3gp";
            mRecorder = new MediaRecorder();
            System.out.println("new MediaRecorder");
        }
        System.out.println("recordFilePath is " + recordFilePath);
        try
        {
            /* ②Set audio source(MediaRecorder.AudioSource.MIC:micphone) */
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            /* ③Set output format */
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            // 创建录音文件
            File voiceFile = new File(recordFilePath);

            // 删除上一个案例文件
            if (voiceFile.exists()) {
                try {
                    System.out.println("voiceFile.delete");
                    voiceFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // MediaRecorder needs source, then format, then output file and encoder, then prepare.
            // Moving these calls out of this order makes the recorder throw.
            mRecorder.setOutputFile(recordFilePath);
            /* ⑥Set audio encoder(API Level>=3) */
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            /* ⑦Prepare to record, and start */
            mRecorder.prepare();
            mRecorder.start();

            startTime = System.currentTimeMillis();
            System.out.println("mRecorder.start " + startTime);
            Log.d(GlobeSetting.TAG, "mRecorder.start " + startTime);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reset returns the recorder to its initial state, so the next startRecord can repeat
            // the full setup.
            mRecorder.reset();
            isRecord = false;
            return;
        }

//		获取音量大小
        new Thread(new Runnable()
        {
            public void run()
            {
                int temp = 0;
                while (isRecord) {
                    // temp counts six skipped iterations (0 to 6) before sampling, so the first
                    // reading comes after about six sleeps.
                    if (temp > 5) {
                        temp = 0;
                        int maxAmplitude;
                        try {
                            // If the recorder was stopped or reset after the loop check, this
                            // throws and the thread simply exits.
                            maxAmplitude = mRecorder.getMaxAmplitude();
                        } catch (IllegalStateException e) {
                            break;
                        }
                        // Raw values below 2 * BASE (1200) give 0 dB. For example, raw 32767 / 600
                        // = 54, and 20 * log10(54) ≈ 34.6, which is truncated to 34.
                        voiceAmplitude = maxAmplitude / BASE;
                        int dbCount = 0;
                        if (voiceAmplitude > 1) {
                            //分贝计算公式
                            dbCount = (int) (20 * Math.log10(voiceAmplitude));
                        }
                        System.out.println("~~~voiceValue~~~ = " + dbCount);
                        //回传获得的音量大小
                        InvokeHelper.PassVolumeCallBack(dbCount);
                    } else {
                        temp++;
                    }
                    try {
                        Thread.sleep(SPACE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Stops the recording. A flag of 1 discards it, and so does a failed stop; any other value
     * reads the whole file into memory and passes the bytes, their length and the duration in
     * seconds to the callback.
     * Nothing happens unless isRecord is set.
     */
    public void endRecord(int flag)
    {
        // After pauseRecord has cleared isRecord, this method does nothing.
        if (isRecord) {
            if (mRecorder != null) {
                // Cleared before stop(), so the polling thread's next check or getMaxAmplitude
                // call ends it.
                isRecord = false;
                boolean stopped = true;
                try {
                    mRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopped = false;
                }
                // Reset runs whether or not stop() succeeded, leaving the recorder idle for the
                // next startRecord.
                mRecorder.reset();   // You can reuse the object by going back to setAudioSource() step

                if (flag == 1 || !stopped) {
                    return;
                }
                try {
                    // Reads back the whole file the recorder just finished writing.
                    bis = new BufferedInputStream(new FileInputStream(new File(recordFilePath)));
                    System.out.println("recordFilePath is " + recordFilePath);
                    baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while (-1 != (n = bis.read(buf))) {
                        baos.write(buf, 0, n);
                    }
                    bis.close();
                    baos.close();
                    endTime = System.currentTimeMillis();
                    //计算录音时间
                    int recordTime = usedTime(startTime, endTime);
                    Log.d(GlobeSetting.TAG, "recordTime" + recordTime);
                    System.out.println("~~~~~~~~ recordTime ~~~~~~~~ = " + recordTime);
                    Log.d(GlobeSetting.TAG, "startTime" + startTime);
                    System.out.println("~~~~~~~~ startTime ~~~~~~~~ = " + startTime);
                    Log.d(GlobeSetting.TAG, "endTime" + endTime);
                    System.out.println("~~~~~~~~ endTime ~~~~~~~~ = " + endTime);

                    InvokeHelper.SendVoiceDataCallBack(baos.toByteArray(), baos.toByteArray().length, recordTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing again in finally covers the exception path. The fields are nulled so
                    // no stale stream is kept between recordings.
                    if (bis != null) {
                        try {
                            bis.close();
                            bis = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                            baos = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    public void pauseRecord()
    {
        // pause() exists from API 24 (N). Older versions stop the recorder instead. In both cases,
        // clearing isRecord also ends the polling thread.
        if (mRecorder != null && isRecord) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mRecorder.pause();
            } else {
                mRecorder.stop();
            }
            isRecord = false;
        }
    }

    public void restartRecord()
    {
        // Runs only when a recorder exists and no recording is marked active. It sets the flag but
        // starts no new polling thread.
        if (mRecorder != null && !isRecord) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mRecorder.resume();
            } else {
                mRecorder.start();
            }
            isRecord = true;
        }
    }

    //计算耗时,单位为秒
    public int usedTime(long start, long end)
    {
        // Truncating integer division. The result is negative if end precedes start.
        return (int) ((end - start) / 1000);
    }

    public void playVoiceFile(byte[] datas, int len)
    {
        // Created once and reused, so play() must stop and reset it before loading new data.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        play(datas, len);
    }

    public void writeVoiceFile(byte[] datas, int len)
    {
        System.out.println("writeVoiceFile");
        // Each call overwrites the same voice.3gp. Only the first len bytes of datas are written.
        voiceFilePath = ctxInstance.getFilesDir().getAbsolutePath() + "/voice.3gp";
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(new File(voiceFilePath)));
            bos.write(datas, 0, len);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void play(byte[] datas, int len)
    {
        writeVoiceFile(datas, len);
        try {
            // stop() and reset() return the player to idle so setDataSource accepts the new file,
            // replacing any clip still playing.
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.setDataSource(voiceFilePath);
            mPlayer.prepare();
            mPlayer.setLooping(false);
            mPlayer.start();
            System.out.println("~~~C++ invoker Java...\u201cplayVoiceFile()\u201d method~~~");
            // Registered after start(). When the clip ends, the completion is reported through
            // InvokeHelper.PlayVoiceEndCallbackGL.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    InvokeHelper.PlayVoiceEndCallbackGL();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
