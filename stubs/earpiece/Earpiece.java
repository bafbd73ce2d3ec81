/*
 * Stand-in for the translation earpiece (a device): it plays the earpiece on the two streams of
 * the serial link, nothing else.
 */
package earpiece;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * fromApp carries what the app writes to the link, toApp what the app reads from it. The app
 * opens with the handshake frame "AT#LINK" followed by 6 random bytes; the earpiece answers with
 * the frame it read, byte 4 set to the check of those bytes. The voice key sends a frame starting
 * with 85.
 */
public class Earpiece {
    private static final byte[] HAND_PREFIX = "AT#LINK".getBytes();
    private static final int RANDOM_LENGTH = 6;
    private static final byte VOICE_KEY = 85;

    private final InputStream fromApp;
    private final OutputStream toApp;

    public Earpiece(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /**
     * Reads the next handshake frame and answers it.
     */
    public void answerHandshake() throws IOException {
        send(reply(readFrame()));
    }

    /**
     * The answer to a handshake frame: the frame, byte 4 set to (b[1] | b[4]) ^ b[3] of its random
     * bytes b.
     */
    public static byte[] reply(byte[] frame) {
        int b = HAND_PREFIX.length;
        byte[] reply = frame.clone();
        reply[4] = (byte) ((frame[b + 1] | frame[b + 4]) ^ frame[b + 3]);
        return reply;
    }

    /**
     * Reads one handshake frame from the app; fails on anything else.
     */
    public byte[] readFrame() throws IOException {
        byte[] frame = new byte[HAND_PREFIX.length + RANDOM_LENGTH];
        for (int read = 0; read < frame.length; ) {
            int n = fromApp.read(frame, read, frame.length - read);
            if (n < 0) {
                throw new IOException("link closed");
            }
            read += n;
        }
        for (int i = 0; i < HAND_PREFIX.length; i++) {
            if (frame[i] != HAND_PREFIX[i]) {
                throw new IOException("not a handshake frame");
            }
        }
        return frame;
    }

    public void pressVoiceKey() throws IOException {
        send(new byte[]{VOICE_KEY});
    }

    private void send(byte[] frame) throws IOException {
        toApp.write(frame);
        toApp.flush();
    }
}
