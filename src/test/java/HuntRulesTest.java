import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a hunt rests on: hit zones and damage, an animal's walking step, markers, the bag limit. */
public class HuntRulesTest {
	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		// Every tip is marked as shown, so no tip dialog stops a scene.
		Arrays.fill(HintManager.flags, (byte) 1);
	}

	/** A standing deer of species 0 in a wide area, its feet at (5000, 150). */
	private static Target deer() {
		Target t = new Target(0, false);
		t.init(0, false);
		t.setArea(0, 0, 10000, 200);
		t.spawn(0, 0, 10000, 200, 0);
		t.setPosition(5000, 150);
		t.fillRegion(0, 0, 240, 320, 100000);
		return t;
	}

	private static int health(Target t) throws Exception {
		Field f = Target.class.getDeclaredField("health");
		f.setAccessible(true);
		return f.getInt(t);
	}

	/** Shoots t at a point of the zone (0 head, 3 chest, 1 vital) that no earlier zone covers, or at the bare body (-1). */
	private static boolean shoot(Target t, int zone) throws Exception {
		Method hits = Target.class.getDeclaredMethod("hitsZone", int.class, int.class, int.class);
		hits.setAccessible(true);
		// Zones take precedence as head, chest, vital, so a point counts only if no earlier zone
		// covers it.
		int[] before = zone == 0 ? new int[0] : zone == 3 ? new int[] { 0 } : new int[] { 0, 3, 1 };
		for (int y = t.getY(); y < t.getCount(); y++) {
			for (int x = t.getX(); x < t.getRight(); x++) {
				boolean ok = t.hitTest(x, y, 1, 1) && (zone < 0 || (Boolean) hits.invoke(t, x, y, zone));
				// Vital must not exclude itself, so it is checked against {0, 3} rather than
				// before.
				for (int z : zone == 1 ? new int[] { 0, 3 } : before) {
					ok &= !(Boolean) hits.invoke(t, x, y, z);
				}
				if (ok) {
					// With margin 0 this fires the shot; it returns true for a kill, as the
					// asserts below show.
					return t.hitTestWithMargin(x, y, 0, 0, 1);
				}
			}
		}
		throw new AssertionError("zone " + zone + " not found");
	}

	@Test
	public void zonesKillOrWound() throws Exception {
		Target head = deer(), chest = deer(), vital = deer(), body = deer();
		// Head and chest kill for 300 and 150 points, a vital hit takes 2 health, and a body hit
		// takes 1 health and scores 50.
		int full = health(body);
		assertTrue(shoot(head, 0));
		assertTrue(head.isDead() && head.isHeadshot());
		assertEquals(300, GameScene.scoreFor(head));
		assertTrue(shoot(chest, 3));
		assertTrue(chest.isDead() && chest.isChest());
		assertEquals(150, GameScene.scoreFor(chest));
		assertFalse(shoot(vital, 1));
		assertTrue(vital.isVital() && vital.isHurt());
		assertEquals(full - 2, health(vital));
		assertFalse(shoot(body, -1));
		assertTrue(body.isHurt() && !body.isHeadshot() && !body.isChest() && !body.isVital());
		assertEquals(full - 1, health(body));
		assertEquals(50, GameScene.scoreFor(body));
	}

	/** A walk moves the animal by its speed in whole pixels, keeping the fraction, either way, and stops after its distance. */
	@Test
	public void walkStepKeepsFraction() throws Exception {
		// Direction 1 walks to larger x and direction 2 to smaller x.
		for (int dir : new int[] { 1, 2 }) {
			Target t = deer();
			ScrollMover walk = new ScrollMover(t).start(dir, false);
			// This is the speed per 15 ms frame in fixed point; 100 frames must move fromFixed(100
			// × speed) whole pixels, so the fraction carries over between frames.
			int speed = FixedMath.multiplyFixed(FixedMath.toFixed(15), t.computeSpeed());
			for (int i = 0; i < 100; i++) {
				walk.update(15);
			}
			int expected = FixedMath.fromFixed(100 * speed);
			assertEquals(dir == 1 ? expected : -expected, t.getPosX() - 5000);
			// A 5 px move must stop within 1 px of 5 px no matter how many frames pass.
			walk.startMove(dir, 5, 0, false);
			int x = t.getPosX();
			for (int i = 0; i < 200; i++) {
				walk.update(15);
			}
			assertEquals(dir == 1 ? 5 : -5, t.getPosX() - x, 1);
		}
	}

	/**
	 * Markers dropped with key 1 (gear 6 allows two) show animals near any of them; the animals
	 * after the one under the cursor still move; a new map ranks its own speeds; five animals
	 * bagged end the day.
	 */
	@Test
	public void markerRevealsAndBagLimitEndsDay() throws Exception {
		// Flag 6 is the gear allowing two markers, so a third press of '1' adds none.
		GameState.unlockFlag(6);
		Harness.toMap();
		Harness.key('1');
		// Shifts the view 40 px so the second marker lands elsewhere.
		ViewScroller.setX(ViewScroller.getX() - 40);
		Harness.key('1');
		Harness.key('1');
		assertEquals(2, LevelScene.markerCount);
		Field visible = WanderingSprite.class.getDeclaredField("visible");
		visible.setAccessible(true);
		WanderingSprite near = LevelScene.enemies[0], far = LevelScene.enemies[1];
		synchronized (GameMain.midlet) {
			// near lies 5 px from marker 0 on each axis and far lies 60 px, with the view away
			// from both.
			near.setPosition(LevelScene.markers[0].x + 5, LevelScene.markers[0].y + 5);
			far.setPosition(LevelScene.markers[0].x + 60, LevelScene.markers[0].y + 60);
			ViewScroller.setX(LevelScene.markers[0].x - 60);
			ViewScroller.setY(LevelScene.markers[0].y + 60);
		}
		Thread.sleep(200);
		assertTrue((Boolean) visible.get(near));
		assertFalse((Boolean) visible.get(far));

		Field moved = WanderingSprite.class.getDeclaredField("lastMoveTime");
		moved.setAccessible(true);
		synchronized (GameMain.midlet) {
			// far comes after the animal under the cursor and must still take its step.
			ViewScroller.setX(near.getX());
			ViewScroller.setY(near.getY());
			moved.setLong(far, 0); // due for its next step
		}
		Thread.sleep(200);
		assertTrue(moved.getLong(far) > 0);

		Field top = LevelScene.class.getDeclaredField("topValue");
		Method setup = LevelScene.class.getDeclaredMethod("setupLevel");
		top.setAccessible(true);
		setup.setAccessible(true);
		synchronized (GameMain.midlet) {
			top.setInt(null, 100000); // as an earlier map of faster animals left it
			setup.invoke(null);
			int fastest = 0;
			for (WanderingSprite e : LevelScene.enemies) {
				fastest = Math.max(fastest, e.getMode());
			}
			// setupLevel must rank this map's own speeds, so its fastest animal is the top value.
			assertTrue(LevelScene.isTopValue(fastest));
		}

		HuntingGame.hits = 5; // the bag is full
		synchronized (GameMain.midlet) {
			ViewScroller.setX(far.getX());
			ViewScroller.setY(far.getY());
			// FIRE on far enters the scene, and with a full bag leaving it ends the day (112).
			Harness.key(Harness.FIRE);
		}
		Harness.until("scene", () -> HuntingGame.state == 109);
		Harness.key(Harness.LEFT_SOFT);
		Harness.until("day end", () -> HuntingGame.state == 112);
		assertEquals(Harness.text(0x20c), TextBox.text);
	}
}
