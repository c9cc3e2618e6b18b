import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.media.Player;

import org.junit.Test;

/** The jingle and menu music play through MMAPI players (this machine has no sound device); sound off plays nothing. */
public class SoundTest {
	static final int JINGLE = 184549822, MUSIC = 184549817;

	static Player player(int id) throws Exception {
		// Hashtable compares keys with equals, so a new boxed id finds the stored player.
		return (Player) ((Hashtable) Harness.get("Audio", "players")).get(new Integer(id));
	}

	@Test
	public void soundPlaysThroughPlayers() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		// the jingle was unloaded after the logo; the menu music was started
		assertNull(player(JINGLE));
		assertEquals(Player.STARTED, player(MUSIC).getState());

		Harness.pick(0x157, 23);
		String sound = Harness.text(0x189) + " ";
		Harness.choose(sound + Harness.text(0x1a3));
		// Turning sound off leaves the music player prefetched, not closed.
		assertEquals(Player.PREFETCHED, player(MUSIC).getState());
		Audio.play(JINGLE, false);
		// With sound off, play makes no player for the unloaded jingle.
		assertNull(player(JINGLE));
		// turning sound on plays the unloaded jingle again
		Harness.choose(sound + Harness.text(0x271));
		assertEquals(Player.STARTED, player(JINGLE).getState());
		// a player the device closed is made again; id 0 is no sound
		Player closed = player(JINGLE);
		closed.close();
		Audio.play(JINGLE, false);
		// A closed player is not reused; play makes and starts a new one.
		assertNotSame(closed, player(JINGLE));
		assertEquals(Player.STARTED, player(JINGLE).getState());
		Audio.play(0, false);
		assertNull(player(0));
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(18);
	}
}
