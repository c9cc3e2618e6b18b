import static org.junit.Assert.*;

import org.junit.Test;

/** With Glu-Locale: multi the language menu lists the pack's locales and the pick is used. */
public class LanguageTest {
	@Test
	public void languageMenuListsLocalesAndPickIsUsed() throws Exception {
		Harness.boot("Glu-Locale: multi\n");
		Harness.waitState(4);
		// No locale is picked until FIRE chooses one, so the index is still -1.
		assertEquals(-1, ResourceLoader.currentIndex);
		assertArrayEquals(new String[] { "English" }, SelectionMenu.items);
		Harness.key(Harness.FIRE);
		Harness.waitState(32);
		assertEquals(0, ResourceLoader.currentIndex);
		assertEquals("Yes", SelectionMenu.items[1]);
	}
}
