package hr.zalritro.dp.common;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /** Main instance. */
    final Callback callback;

    /**
     * @param instance the callback
     */
    AudioFocusListener(Callback instance) {
        this.callback = instance;
    }

    /*
     * (non-Javadoc)
     * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        /* Focus changes are ignored. */
    }
}
