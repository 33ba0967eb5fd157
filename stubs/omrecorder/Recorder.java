// Stand-in for the OmRecorder audio recorder library (not served): records PCM from AudioRecord on its own thread into a WAV file.
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Recorder {
    private static final int HEADER_SIZE = 44;
    private final PullTransport.Default transport;
    private final File file;
    private Thread thread;
    private volatile boolean running;
    private IOException failure;

    Recorder(PullTransport.Default transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    public void startRecording() {
        running = true;
        thread = new Thread(this::run, "AudioRecorder");
        thread.start();
    }

    /** Stops recording and finishes the WAV file. */
    public void stopRecording() throws IOException {
        if (thread == null) {
            return;
        }
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        if (failure != null) {
            throw failure;
        }
    }

    private void run() {
        AudioRecordConfig.Default config = transport.source.config;
        AudioRecord record = transport.source.open();
        // A tenth of a second of 16-bit mono per read.
        byte[] buffer = new byte[config.rate / 5];
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            record.startRecording();
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                // The listener runs on the recording thread here; OmRecorder's own transport posts
                // each chunk to the main thread.
                transport.listener.onAudioChunkPulled(new AudioChunk(Arrays.copyOf(buffer, read)));
            }
            record.stop();
            out.seek(0);
            out.write(header(config, (int) out.length() - HEADER_SIZE));
        } catch (IOException e) {
            failure = e;
        } finally {
            record.release();
        }
    }

    private static byte[] header(AudioRecordConfig.Default config, int dataSize) {
        int channels = config.channel == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        int bytesPerSample = config.encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(config.rate).putInt(config.rate * channels * bytesPerSample);
        header.putShort((short) (channels * bytesPerSample)).putShort((short) (8 * bytesPerSample));
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
