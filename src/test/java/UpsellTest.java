/*
 * Boots once with upsell enabled, its link and a WAP type, and runs the methods in name order. The
 * first method forces wapType "0" and restores "1"; the second confirms the item and expects one
 * harness message ending in the link.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The upsell item confirms and exits to Glu-Upsell-URL; without WAP it shows the text page (37). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpsellTest {
	static final String URL = "http://example.com/more";

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot("Glu-Upsell-Enabled: true\nGlu-Upsell-URL: " + URL + "\nGlu-Wap-Type: 2\n");
		Harness.toMainMenu(false);
	}

	@Test
	public void a_withoutWapTheItemShowsTheTextPage() throws Exception {
		assertEquals("1", GameMain.wapType);
		GameMain.wapType = "0"; // as a JAD without Glu-Wap-Type gives
		// Menus are rebuilt so the changed wapType decides what the item opens.
		GameFlow.buildMenus();
		Harness.pick(0x1f6, 37);
		assertTrue(TextBox.text.contains(URL));
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(18);
		assertTrue(Arrays.asList(SelectionMenu.items).contains(Harness.text(0x1f6).toLowerCase()));
		GameMain.wapType = "1";
	}

	@Test
	public void b_itemConfirmsThenExitsToTheUrl() throws Exception {
		Harness.pick(0x1f6, 32);
		assertTrue(GameFlow.textSlots[2].contains(URL));
		Harness.pick(0x1ae, 18);
		// The message list is taken before confirming so the exit's message can be awaited.
		List<String> messages = Harness.messages();
		Harness.pick(0x1f6, 32);
		Harness.choose(Harness.text(0x251));
		Harness.waitDestroyed();
		// Waits up to 100 × 50 ms for the message after destruction.
		for (int i = 0; i < 100 && messages.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(messages.toString(), messages.size() == 1 && messages.get(0).endsWith(URL));
	}
}
