package hr.zalritro.dp.common;

import android.media.AudioManager;

import java.util.TimerTask;

/**
 * Encapsulates the audio focus release as a timer task.
 */
final class AudioFocusReleaseTask extends TimerTask {

    final Callback callback;

    /** Generic focus object. */
    private final Object focusListener;

    AudioFocusReleaseTask(Callback instance, Object listener) {
        this.callback = instance;
        this.focusListener = listener;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public final void run() {
        this.callback.audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) focusListener);
    }
}
