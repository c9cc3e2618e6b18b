/*
 * Caches one realized and prefetched MMAPI player per resource id in a static table, building it
 * from the resource bytes on first use. play() needs both this class's flag and
 * DEER4.soundEnabled; it may stop every player first, rebuilds a player the device closed, then
 * rewinds it and starts it. stop and stopAll only stop players, while unload closes a player and
 * drops it. A failure in load or play is logged and leaves that id silent.
 */
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound manager: one MMAPI player per sound resource, made on demand. Id 0 means no sound. A
 * device that can't play leaves the game silent.
 */
public class Audio
{
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	private static Hashtable players = new Hashtable();

	public static void load(int id)
	{
		// Id 0 and ids already cached return at once, so repeated loads reuse the one player.
		if (id == 0 || players.get(new Integer(id)) != null)
		{
			return;
		}
		try
		{
			byte[] data = ResourceLoader.loadBytes(id);
			// Bytes that begin with "RIFF" are played as WAV and anything else as MIDI, so a file
			// of three bytes or fewer is always treated as MIDI.
			String type = (data.length > 3 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') ? "audio/x-wav" : "audio/midi";
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), type);
			player.realize();
			player.prefetch();
			players.put(new Integer(id), player);
		}
		catch (Throwable e)
		{
			GameHud.debugLog("Audio.load() " + id + " " + e);
		}
	}

	public static void unload(int id)
	{
		Player player = (Player) players.remove(new Integer(id));
		if (player != null)
		{
			player.close();
		}
	}

	public static void play(int id, boolean loop)
	{
		if (id == 0 || !soundEnabled || !DEER4.soundEnabled)
		{
			return;
		}
		if (DEER4.stopAllSounds)
		{
			stopAll();
		}
		Player player = (Player) players.get(new Integer(id));
		// A player that the device closed (MicroEmulator closes one at its end of media) is made
		// again.
		if (player != null && player.getState() == Player.CLOSED)
		{
			unload(id);
		}
		// When a live player is cached this does nothing; after the unload above it builds a new
		// one.
		load(id);
		player = (Player) players.get(new Integer(id));
		if (player == null)
		{
			return;
		}
		try
		{
			player.stop();
			player.setMediaTime(0);
			// A count of -1 loops without end and 1 plays once.
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		}
		catch (Throwable e)
		{
			GameHud.debugLog("Audio.play() " + id + " " + e);
		}
	}

	public static void stop(int id, boolean flag)
	{
		Player player = (Player) players.get(new Integer(id));
		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (Throwable e)
			{
			}
		}
	}

	public static void stopAll()
	{
		for (Enumeration e = players.keys(); e.hasMoreElements();)
		{
			stop(((Integer) e.nextElement()).intValue(), false);
		}
	}

	public static void setEnabled(boolean enabled)
	{
		soundEnabled = enabled;
		if (!enabled)
		{
			stopAll();
		}
	}

	public static void vibrate(int ms)
	{
		if (vibrationEnabled)
		{
			DEER4.display.vibrate(ms);
		}
	}
}
