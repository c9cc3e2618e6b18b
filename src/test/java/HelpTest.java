import static org.junit.Assert.*;

import org.junit.Test;

/** The Help pages, with the control labels swapped under softkey reverse and the version in About. */
public class HelpTest {
	static void page(int item, int state, int title, String text) throws Exception {
		if (Harness.state() == 25) {
			Harness.choose(Harness.text(item));
		}
		Harness.waitState(state);
		assertEquals(Harness.text(title), TextBox.title);
		assertTrue(TextBox.text, TextBox.text.indexOf(text) >= 0);
		// under softkey reverse the left softkey goes back
		Harness.key(Harness.LEFT_SOFT);
		Harness.waitState(25);
	}

	@Test
	public void helpPages() throws Exception {
		Harness.boot("Glu-Softkey-Reverse: true\nMIDlet-Version: 2.7.1\n");
		Harness.toMainMenu(true);
		Harness.pick(0x286, 25);
		page(0x255, 26, 0x255, Harness.text(0x26b));
		// a tap picks the Controls row, a second tap opens it
		Harness.tap(120, 110);
		Harness.tap(120, 110);
		page(0x278, 27, 0x278, "Right Softkey: menu\nLeft Softkey: back");
		page(0x1b5, 76, 0x1b5, Harness.text(0x199));
		page(0x21d, 75, 0x21d, Harness.text(0x1a8));
		page(0x1d2, 28, 0x1d2, "2.7.1");
	}
}
