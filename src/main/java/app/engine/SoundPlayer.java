package app.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Each instance wraps one Player built from a fully buffered JAR resource, and keeps those bytes
 * in soundData.
 */
public class SoundPlayer {

    // =================================================================
    // FIELDS
    // =================================================================

    private Player player;               // J2ME audio player
    private byte[] soundData;            // Sound data loaded from resource
    private int resourceId;              // Resource ID (<100=MIDI, 100-199=WAV, 200+=AMR)

    // =================================================================
    // PUBLIC API - Sound Playback
    // =================================================================

    /**
     * Constructor - Load sound from JAR resource.
     * Loading errors are passed on to the caller.
     * @param resourceId Resource ID (<100 = MIDI, 100-199 = WAV, 200+ = AMR)
     */
    public SoundPlayer(int resourceId) {
        try {
            this.resourceId = resourceId;

            // Load sound data from JAR resource
            InputStream is = "".getClass().getResourceAsStream("/a" + resourceId);
            // The resource path is "/a" plus the id; a missing resource makes getResourceAsStream
            // return null, and the read then throws.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n = is.read(chunk); n > 0; n = is.read(chunk)) {
                out.write(chunk, 0, n);
            }
            soundData = out.toByteArray();
            is.close();

            // Determine MIME type based on resource ID
            String mimeType = null;
            if (resourceId < 100) {
                mimeType = "audio/midi";
            } else if (resourceId < 200) {
                mimeType = "audio/x-wav";
            } else {
                mimeType = "audio/amr";
            }

            // Create player with MIME type
            player = Manager.createPlayer(new ByteArrayInputStream(soundData), mimeType);
        } catch (Exception e) {
            // Checked IO and media errors reach the caller unchanged, even though the constructor
            // declares none.
            throw rethrow(e);
        }
    }

    /**
     * Prepare playback with the sound effect volume.
     * @return true if preparation succeeded, false if there is no player
     */
    public boolean prepareSound() throws MediaException {
        if (player == null) {
            return false;
        }

        // Realize player (allocate resources)
        player.realize();

        // Prefetch data for playback
        player.prefetch();

        // Get volume control and set sound effect volume
        VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
        // Players without a VolumeControl play at their default level.
        if (volCtrl != null) {
            volCtrl.setLevel(GameCanvas.soundVolume);
        }

        return true;
    }

    /**
     * Prepare playback with the music volume.
     * @return true if preparation succeeded, false if there is no player
     */
    public boolean prepareMusic() throws MediaException {
        if (player == null) {
            return false;
        }

        // Realize player (allocate resources)
        player.realize();

        // Prefetch data for playback
        player.prefetch();

        // Get volume control and set music volume
        VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
        if (volCtrl != null) {
            volCtrl.setLevel(GameCanvas.musicVolume);
        }

        return true;
    }

    /**
     * Stop sound playback.
     */
    public void stop() throws MediaException {
        if (player == null) {
            return;
        }

        player.stop();
    }

    /**
     * Start looped playback (loop 10000 times).
     * @return true once playback has been started
     */
    public boolean playLooped() throws MediaException {
        // Set to repeat 10000 times
        player.setLoopCount(10000);
        // player must be set; GameCanvas calls this only after a prepare method has returned true.
        player.start();

        return true;
    }

    /**
     * Start one-shot playback.
     * @return true once playback has been started
     */
    public boolean playOnce() throws MediaException {
        // Set to play once
        player.setLoopCount(1);
        player.start();

        return true;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no catch is required, and the
        // original exception is thrown as is. The method never returns; the caller's throw only
        // satisfies flow analysis.
        throw (T) thrown;
    }

}
