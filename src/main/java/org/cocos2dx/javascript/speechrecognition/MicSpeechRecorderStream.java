/*
 * Supplies 16 kHz mono 16-bit PCM from the device microphone to the Speech SDK, which pulls audio
 * by calling read, while AudioRecorder runs alongside and saves a .wav file named after a
 * millisecond timestamp. Recording starts in the constructor and continues until close, so each
 * instance serves one recognition session.
 */
package org.cocos2dx.javascript.speechrecognition;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

import org.cocos2dx.javascript.AudioRecorder;

public class MicSpeechRecorderStream extends PullAudioInputStreamCallback {

    private final static String TAG = "MicrophoneStream";
    private final static int SAMPLE_RATE = 16000;

    private AudioRecord recorder;
    /**
     * Describes the same rate, sample size and channel count as the AudioRecord built below.
     */
    private final AudioStreamFormat format =
            AudioStreamFormat.getWaveFormatPCM(
                    SAMPLE_RATE, (short) 16, (short) 1);   // format is wav
    private String fileKey;

    public MicSpeechRecorderStream(){
        initAudioRecording();
    }

    /**
     * The RECORD_AUDIO permission must already be granted; the lint check is suppressed here, not
     * enforced.
     */
    @SuppressLint("MissingPermission")
    private void initAudioRecording(){
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(SAMPLE_RATE)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .build();

        recorder = new AudioRecord.Builder()
                .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
                .setAudioFormat(audioFormat)
                .build();

        AudioRecorder.init();
        // The same key is sent with every result to JavaScript, tying those results to this
        // recording's file.
        fileKey = String.valueOf(System.currentTimeMillis());
        AudioRecorder.prepare(fileKey+".wav");

        recorder.startRecording();
        AudioRecorder.record();

    }

    @Override
    public int read(byte[] dataBuffer) {
        int bufferSize =  0;
        if (recorder != null) {
            // Returns the count AudioRecord.read reports, which can be a negative error code;
            // after close it returns 0.
            bufferSize = recorder.read(dataBuffer, 0, dataBuffer.length);
        }
        return bufferSize;
    }

    @Override
    public void close() {
        // AudioRecorder is stopped on every call, while the AudioRecord is released once and then
        // set to null.
        AudioRecorder.stopRecording();
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    public AudioStreamFormat getFormat(){
        return format;
    }

    public String getFileKey(){
        return fileKey;
    }

}
