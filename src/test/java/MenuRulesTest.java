/*
 * Checks the menus' building blocks on one boot shared by all four methods, which run in name
 * order. The softkey method ends back in state 18, and the other methods undo what they change.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rules of the menus' parts: the softkey touch areas, the choice groups, line wrapping, anchored regions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuRulesTest {
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(false);
	}

	@Test
	public void a_rightSoftkeyAreaGoesBackAfterALeftPressReleasedOutside() throws Exception {
		int w = GameMain.screenWidth, h = GameMain.screenHeight;
		Harness.pick(0x157, 23);
		// The bottom-right corner lies in the right softkey area, which goes back to state 18.
		Harness.tap(w - 2, h - 2);
		Harness.waitState(18);
		Harness.pick(0x157, 23);
		// a press on the left softkey area that leaves it before the release fires nothing
		PointerInput.pointerPressed(2, h - 2);
		// The sleeps let the game handle the press and the release separately before the state is
		// read.
		Thread.sleep(150);
		PointerInput.pointerReleased(w / 2, 2);
		Thread.sleep(300);
		assertEquals(23, Harness.state());
		Harness.tap(w - 2, h - 2);
		Harness.waitState(18);
	}

	@Test
	public void b_groupsAddedAfterClearAllTakeASelection() throws Exception {
		synchronized (GameMain.midlet) {
			Sprite[] items = new Sprite[2];
			int[] values = { 5, 6 };
			ChoiceMenu.addGroup(items, values, null);
			ChoiceMenu.clearAll();
			ChoiceMenu.addGroup(items, values, null);
			// Selecting index 1 of the only group, whose values are {5, 6}, gives 6.
			ChoiceMenu.setSelection(new int[] { 1 });
			assertEquals(6, ChoiceMenu.getValue(0));
			ChoiceMenu.clearAll();
		}
	}

	@Test
	public void c_aLineBrokenAtASpaceIsAsWideAsItsWords() throws Exception {
		BitmapFont f = GameFlow.menuFont;
		char[][] lines = f.wrapText("ab cd", f.stringWidth("ab c"));
		// Row 3 of the wrapped lines holds pixel widths. A limit of "ab c" breaks after "ab", and
		// that line measures as "ab" without the space.
		assertEquals(f.stringWidth("ab"), lines[3][0]);
	}

	@Test
	public void d_aRegionAnchoredBottomRightEndsAtTheAnchor() throws Exception {
		final int[] at = new int[2];
		synchronized (GameMain.midlet) {
			Graphics screen = GraphicsHelper.graphics;
			GraphicsHelper.setTarget(new Graphics() {
				public void drawRegion(Image src, int sx, int sy, int w, int h, int t, int x, int y, int a) {
					at[0] = x;
					at[1] = y;
				}
			});
			// With the bottom-right anchor at (100, 100), the top-left falls at 100 - 4 = 96 and
			// 100 - 10 = 90.
			new Sprite().drawRegion(0, 0, 10, 4, 5, 100, 100, Graphics.BOTTOM | Graphics.RIGHT);
			GraphicsHelper.setTarget(screen);
		}
		// a quarter turn draws the 10 x 4 region 4 wide and 10 high
		assertArrayEquals(new int[] { 96, 90 }, at);
	}
}
