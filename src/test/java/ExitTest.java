/*
 * Boots once with no extra JAD settings and answers the sound prompt with No. The tests then run
 * in name order on the same MIDlet, so the first must leave the main menu as the second expects.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Exit and Back on the main menu ask to confirm; No returns, Yes destroys the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(false);
	}

	@Test
	public void a_exitItemNoReturnsToMainMenu() throws Exception {
		Harness.pick(0x17d, 32);
		// The confirm dialog stores 40 as its return state; the second test finds 40 again after
		// Yes.
		assertEquals(40, GameFlow.dialogReturnState);
		Harness.pick(0x1ae, 18);
		assertEquals(0, GameFlow.stackDepth);
		assertEquals(Harness.text(0x17d).toLowerCase(), SelectionMenu.getSelectedText());
	}

	@Test
	public void b_backOnMainMenuThenYesDestroysTheMidlet() throws Exception {
		Harness.key(Harness.RIGHT_SOFT);
		Harness.waitState(32);
		Harness.choose(Harness.text(0x251));
		Harness.waitDestroyed();
		assertEquals(40, GameFlow.state);
	}
}
