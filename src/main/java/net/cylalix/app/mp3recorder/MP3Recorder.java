/*
 * Drives a recording session. start checks the buffer size, builds the encoder and the
 * AudioRecord, confirms the microphone is really recording, opens the file and launches one worker
 * thread. From then on that thread owns the AudioRecord, the encoder and the output stream, and
 * releases them itself when its loop ends. The volatile flags are the only shared state: stop
 * clears mIsRecording to end the loop, and setPause switches writing off without stopping the
 * reads.
 */
package net.cylalix.app.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制MP3：AudioRecord读取麦克风的PCM（44.1kHz单声道16位），在录音线程里用LAME（jump3r）编码后写入文件。
 * setPause(true)时读到的声音丢弃不写；stop()结束录音并写完最后的帧，返回时文件已完整。
 */
public class MP3Recorder {
    private static final String TAG = "MP3Recorder";
    private static final int SAMPLE_RATE = 44100;
    /** 码率 kbps */
    private static final int BIT_RATE = 64;

    private final File mFile;
    private Thread mThread;
    private volatile boolean mIsRecording;
    private volatile boolean mIsPause;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public void start() throws IOException {
        // A second start while recording is ignored, so one instance never runs two recording
        // threads.
        if (mIsRecording) {
            return;
        }
        // getMinBufferSize reports unsupported settings with negative error codes, hence the check
        // for values at or below zero.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            throw new IOException("不支持的录音参数");
        }
        // The encoder input matches the AudioRecord output: 44100 Hz, 16-bit, mono, signed and
        // little-endian.
        final LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // 每次读取不超过编码器一次能接收的PCM字节数
        final int bufferSize = Math.min(Math.max(minSize, 4096), encoder.getPCMBufferSize());
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, bufferSize));
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("麦克风不可用");
            }
            audioRecord.startRecording();
            // 没有录音权限或麦克风被占用时不会进入录音状态
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IOException("麦克风不可用");
            }
        } catch (IOException | RuntimeException e) {
            audioRecord.release();
            encoder.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        final FileOutputStream out = new FileOutputStream(mFile);
        // The flags are set before the thread starts, so its first loop check already sees
        // recording on and pause off.
        mIsPause = false;
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[bufferSize];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (mIsRecording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        // Reads continue while paused, which drains the microphone buffer, but
                        // that audio is dropped.
                        if (read > 0 && !mIsPause) {
                            int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
                            if (encoded > 0) {
                                out.write(mp3, 0, encoded);
                            }
                        }
                    }
                    // Flushes the audio the encoder still holds, so the last frames reach the
                    // file.
                    int encoded = encoder.encodeFinish(mp3);
                    if (encoded > 0) {
                        out.write(mp3, 0, encoded);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "写入录音文件失败", e);
                    // A write failure ends the loop and makes isRecording report false.
                    mIsRecording = false;
                } finally {
                    encoder.close();
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "关闭录音文件失败", e);
                    }
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        }, TAG);
        mThread.start();
    }

    /** 暂停时麦克风继续读取，读到的声音不写入文件 */
    public void setPause(boolean pause) {
        mIsPause = pause;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /** 结束录音，等录音线程写完文件再返回 */
    public void stop() {
        mIsRecording = false;
        Thread thread = mThread;
        mThread = null;
        // Joining from the recording thread itself would wait forever, so in that case stop only
        // clears the flag. An interrupt during the wait is restored on the calling thread.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
