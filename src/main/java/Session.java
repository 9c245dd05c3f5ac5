/*
 * Plays MIDI sounds through MMAPI: loadSound() realizes and prefetches /id.mid into slot id, and
 * the play and music calls start those players only while option 0 is nonzero. music holds the
 * looping track's id, -1 for none, and applySettings() resumes it or stops every player to follow
 * option 0.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Session {
    private static Player[] sounds;
    private static int music = -1;

    static void init() {
        sounds = new Player[6];
    }

    static void load() {
    }

    static void loadSound(int id) {
        // A missing file leaves the slot null, which every play and stop call checks for.
        InputStream in = Session.class.getResourceAsStream("/" + id + ".mid");
        if (in != null) {
            Player player = null;
            try {
                player = Manager.createPlayer(in, "audio/midi");
                player.realize();
                player.prefetch();
                sounds[id] = player;
            } catch (Throwable e) {
                if (player != null) {
                    player.close();
                }
                try {
                    in.close();
                } catch (Exception x) {
                }
            }
        }
    }

    private static Player player(int id) {
        // Out-of-range ids, including -1 for no music, give null, so play and stop calls on them
        // do nothing.
        return id >= 0 && id < sounds.length ? sounds[id] : null;
    }

    static void playSound(int id) {
        if (HG.getOption(0) != 0 && player(id) != null) {
            try {
                sounds[id].start();
            } catch (Exception e) {
            }
        }
    }

    static void playJingle(int id) {
        playSound(id);
    }

    static void playMusic(int id) {
        // The old track stops before the new id is stored and started.
        stopSound(music);
        music = id;
        resume();
    }

    static void setState(int id) {
        playMusic(id);
    }

    static void resume() {
        if (HG.getOption(0) != 0 && player(music) != null) {
            try {
                // A loop count of -1 repeats the track without end.
                sounds[music].setLoopCount(-1);
                sounds[music].start();
            } catch (Exception e) {
            }
        }
    }

    static void stopSound(int id) {
        if (player(id) != null) {
            try {
                sounds[id].stop();
            } catch (Exception e) {
            }
        }
    }

    static void stopAll() {
        for (int i = 0; i < sounds.length; i++) {
            stopSound(i);
        }
    }

    static void applySettings() {
        if (HG.getOption(0) != 0) {
            resume();
        } else {
            stopAll();
        }
    }
}
