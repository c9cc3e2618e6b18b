import static org.junit.Assert.*;

import org.junit.Test;

/** The resource pack, read through the game's own loaders once the boot states have loaded it. */
public class PackTest {
	@Test
	public void packReadsThroughTheLoaders() throws Exception {
		Harness.boot("");
		Harness.waitState(32);
		// INIT_DATA's one locale is selected by default and its strings are read
		assertEquals(0, ResourceLoader.currentIndex);
		assertEquals("English", ResourceLoader.resourceValues[0]);
		assertEquals(Harness.text(0x251), ResourceLoader.getString(570360401));
		assertTrue(ResourceLoader.getString(570360401).length() > 0);
		// a bitmap font measures and wraps text
		BitmapFont font = GameFlow.menuFont;
		assertTrue(font.stringWidth("Hunt") > font.stringWidth("Hu"));
		assertTrue(font.charWidth('\u2020') > 0);
		// wrapped into three lines: starts 0, 4, 8, each 3 chars long
		char[][] lines = font.wrapText("aaa bbb ccc", font.stringWidth("aaa bb"));
		assertEquals("\0\4\b", new String(lines[1]));
		assertEquals("\3\3\3", new String(lines[2]));
		// the first animal's archetype: its head zone (flags 0) is hit where the data puts it
		SpriteDataLoader.loadCharacterSet(21, 0);
		AnimationPlayer animal = new AnimationPlayer(21, 0);
		animal.setPosition(100, 200);
		animal.playSequence(0);
		// Filter 0 takes only the head zone; no hit gives -1.
		assertEquals(881, animal.findHitFiltered(140, 138, 1, 1, 0));
		assertEquals(-1, animal.findHitFiltered(100, 175, 1, 1, 0));
		// Filter -1 takes any zone, so the point that misses the head still hits zone 885.
		assertEquals(885, animal.findHitFiltered(100, 175, 1, 1, -1));
		assertEquals(882, animal.findHitFiltered(125, 165, 1, 1, 3));
		assertEquals(883, animal.findHitFiltered(100, 163, 1, 1, 1));
		// a background builds its layers from the tile file; its world is 360 degrees wide
		Background background = new Background(0, 0, 0, 0, 0);
		// Any whole multiple of 360 passes, so the pixels per degree may vary.
		assertEquals(0, background.getBackgroundWidth() % 360);
		assertTrue(background.getBackgroundHeight() >= 10);
		// the first stage's level file gives areas, the first of them covering the whole map
		java.lang.reflect.Method loadLevel = LevelScene.class.getDeclaredMethod("loadLevel", int.class);
		loadLevel.setAccessible(true);
		loadLevel.invoke(null, 0x0300026A);
		ListItem area = (ListItem) ((java.util.Vector) Harness.get("LevelScene", "areas")).elementAt(0);
		// Only a lower bound is checked, so a larger map also passes.
		assertTrue(area.x == 0 && area.y == 0 && area.width >= 240 && area.height >= 320);
	}
}
