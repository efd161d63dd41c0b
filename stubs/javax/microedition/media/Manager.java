/*
 * Stand-in for the phone's speaker. It makes no sound: MicroEmulator's own player needs a sound
 * device, which these machines lack, and always reports state 0. Compiled into the project's own
 * classes, first on the class path, it takes the place of MicroEmulator's Manager. Its player keeps
 * the MMAPI states, and a started player is back at PREFETCHED (end of media) once the clip's
 * length, read from the WAV data, has passed.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        try {
            AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
            return new SilentPlayer(type, (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate()));
        } catch (UnsupportedAudioFileException e) {
            throw new MediaException(e.toString());
        }
    }

    private static class SilentPlayer implements Player, VolumeControl {

        private final String type;
        private final long lengthMillis;
        private int state = UNREALIZED;
        private long startedAt;
        private int level = 100;
        private boolean muted;

        SilentPlayer(String type, long lengthMillis) {
            this.type = type;
            this.lengthMillis = lengthMillis;
        }

        public synchronized int getState() {
            if (state == STARTED && System.currentTimeMillis() - startedAt >= lengthMillis) {
                state = PREFETCHED;
            }
            return state;
        }

        public synchronized void realize() {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() {
            prefetch();
            if (getState() == PREFETCHED) {
                state = STARTED;
                startedAt = System.currentTimeMillis();
            }
        }

        public synchronized void stop() {
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public synchronized void deallocate() {
            stop();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) throws MediaException {
            throw new MediaException("Not supported");
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public long getDuration() {
            return lengthMillis * 1000;
        }

        public String getContentType() {
            return type;
        }

        /**
         * Ignored: the MMAPI player plays the clip count times and rejects a count of 0, but this
         * player always stops after one clip length.
         */
        public void setLoopCount(int count) {
        }

        /**
         * Listeners are never kept or called, whereas MMAPI players send them events such as
         * END_OF_MEDIA.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String name) {
            return name.endsWith("VolumeControl") ? this : null;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }
    }
}
