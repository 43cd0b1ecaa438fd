/*
 * Plays raw audio buffers that arrive as handler messages through the callback's tone track,
 * holding audio focus while each buffer is written.
 */
package hr.zalritro.dp.common;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

final class AudioPlaybackHandler implements Handler.Callback {

    /** Main instance. */
    final Callback callback;

    /** Keeps the audio focus object across the handler calls. */
    Object focusRequest;

    /** Creates a message handler. */
    AudioPlaybackHandler(Callback instance) {
        this.callback = instance;
        // No focus object exists before the first played message; requestAudioFocus receives the
        // previous one, and its result is kept for the next message.
        this.focusRequest = null;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // Every message is refused, with false, while the track is not initialized.
        if (this.callback.toneTrack.getState() != AudioTrack.STATE_INITIALIZED)
            return false;

        // Only message code 1 with a non-empty byte array is played; anything else returns false,
        // so the message counts as not handled.
        if (msg.what == 1) {
            final byte[] buf = (byte[]) msg.obj;
            if (buf != null && buf.length > 0) {
                this.focusRequest = this.callback.requestAudioFocus(this.focusRequest);
                // The track is started before the write and stopped after it, and focus is then
                // released, so each message is a self-contained playback.
                this.callback.toneTrack.play();
                this.callback.toneTrack.write(buf, 0, buf.length);
                this.callback.toneTrack.stop();
                this.callback.abandonAudioFocus(this.focusRequest);
                return true;
            }
        }
        return false;
    }
}
