/*
 * Handles game audio and a small persistent settings store. The constructor opens record store
 * "sf1" and seeds it with seven one-byte records, which readValue and writeValue then access by
 * record ID. playTrack loads a looping MIDI resource into the shared static player, and
 * playerUpdate closes or restarts that track as the device loses or regains audio, checking the
 * canvas's music and round state. Sound effects are single tones played through playTone.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class MusicPlayer implements PlayerListener
{

    private RecordStore recordStore;
    private FighterCanvas canvas;
    int trackId;

    public MusicPlayer(FighterCanvas canvas)
    {
        this.canvas = canvas;
        openRecordStore();
    }

    /**
     * Returns the first byte of the record with this ID, so stored values come back signed; any
     * failure, such as a missing record, yields 0.
     */
    public int readValue(int index)
    {
        try
        {
            byte[] rec = this.recordStore.getRecord(index);
            return rec[0];
        }
        catch (Exception e)
        {
            System.out.println("music_rms_getValue have error." + e.toString());
            return 0;
        }
    }

    public void openRecordStore()
    {
        try
        {
            // The store is created if absent; on a fresh store the loop adds records from offsets
            // 0 to 6, giving IDs 1 to 7 holding 1,1,0,0,0,0,0, while a store that already has
            // seven records gets none.
            recordStore = RecordStore.openRecordStore("sf1", true);
            byte[] data = {1, 1, 0, 0, 0, 0, 0};
            // One single-byte record per settings slot, added once
            for (int i = recordStore.getNumRecords(); i < 7; i++)
            {
                recordStore.addRecord(data, i, 1);
            }
        }
        catch (Exception e)
        {
            System.out.println("music_rms_addRecord have error." + e.toString());
        }
    }

    /**
     * Replaces only the record's first byte; the int is cast to byte, so 200 is read back by
     * readValue as -56. Errors are printed and ignored.
     */
    public void writeValue(int index, int value)
    {
        try
        {
            byte[] rec = this.recordStore.getRecord(index);
            rec[0] = (byte) value;
            this.recordStore.setRecord(index, rec, 0, rec.length);
        }
        catch (Exception e)
        {
            System.out.println("music_rms_modifyRMS have error." + e.toString());
        }
    }

    static Player player;

    /**
     * Returns a realized player with this object as its listener, or null if the resource cannot
     * be loaded, so callers must check for null.
     */
    protected Player createPlayer(String tname, String media)
    {
        Player p = null;
        try
        {
            p = Manager.createPlayer(getClass().getResourceAsStream(tname), media);
            p.addPlayerListener(this);
            p.realize();
        }
        catch (Exception e)
        {
            System.out.println("Error at 60: " + tname + e.toString());
            e.printStackTrace();
        }
        return p;
    }

    public void startPlayer(Player player)
    {
        try
        {
            player.start();
        }
        catch (Exception e)
        {
        }
    }

    public void playTrack(int trackId)
    {
        this.trackId = trackId;
        player = null;
        // For track 3 this loads resource "/3.mid", and the new player replaces the static
        // reference.
        player = createPlayer("/" + trackId + ".mid", "audio/midi");
        if (player != null)
        {
            // A loop count of -1 repeats the track until it is stopped.
            player.setLoopCount(-1);
            startPlayer(player);
        }
    }

    public void closePlayer()
    {
        try
        {
            // Exceptions are swallowed, including the one raised when no track has been played yet
            // and the player is null.
            player.close();
        }
        catch (Exception e)
        {
        }
    }

    public void playerUpdate(Player p, String event, Object eventData)
    {

        // When audio is taken away, the track is closed unless music is off.
        if (event.equals(PlayerListener.DEVICE_UNAVAILABLE))
        {
            try
            {
                if(!canvas.musicOff)
                {
                    closePlayer();
                }
            }
            catch (Exception e)
            {
                System.out.println("MMInteractive: media exception");
                e.printStackTrace();

            }
        }
        else if (event.equals(PlayerListener.DEVICE_AVAILABLE))
        {
            try
            {
                // On regaining audio, the last track restarts from the beginning in a new player,
                // only while a round is being fought and with music on.
                if(canvas.roundState == 1 && canvas.scene == canvas.SCENE_GAME && !canvas.musicOff)
                {
                    playTrack(trackId);
                }
            }
            catch (Exception e)
            {
                System.out.println("MMInteractive: media exception");
                e.printStackTrace();
            }
        }
    }

    // Empty sound hooks
    public void releaseSounds()
    {
    }

    public void pauseSounds()
    {
    }

    public void resumeSounds()
    {
    }

    public void stopSounds()
    {
    }

    public void loadSounds()
    {
    }

    public void muteSounds()
    {
    }

    public void unmuteSounds()
    {
    }

    /**
     * Plays one short tone; each sound effect has a pitch of its own.
     */
    protected void playTone(int note, int duration)
    {
        try
        {
            // The last argument is volume on the 0 to 100 scale, note 60 is middle C, and the
            // duration is in milliseconds.
            Manager.playTone(note, duration, 80);
        }
        catch (Exception e)
        {
        }
    }

    public void playHitSound()
    {
        playTone(48, 60);
    }

    public void playAttackSound()
    {
        playTone(72, 40);
    }

    public void playKeySound()
    {
        playTone(84, 30);
    }

    public void playStep()
    {
        playTone(40, 30);
    }

    public void onAttack()
    {
        playTone(60, 30);
    }
}
