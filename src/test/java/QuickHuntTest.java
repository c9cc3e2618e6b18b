import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * A quick hunt from the main menu over the GPS map, a head shot in the hunting scene, back
 * to the map, the day's end at 18:00, trophies and the summary that pays the score as coins.
 */
public class QuickHuntTest {
	@Test
	public void huntsOneDay() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		// a player who has read every tip, so no tip dialog takes a key press
		Arrays.fill(HintManager.flags, (byte) 1);
		// Coins are taken before the hunt so the payout can be checked exactly.
		int coins = GameState.getCoins();
		Harness.toMap();
		// A new hunt starts the day clock at 6.
		assertEquals(6, GameTimer.getHours());
		int x = ViewScroller.getX();
		Harness.key(Harness.RIGHT);
		assertTrue(ViewScroller.getX() > x);

		// The view is centred on the first animal and FIRE is pressed under one hold of the lock.
		synchronized (GameMain.midlet) {
			WanderingSprite animal = LevelScene.enemies[0];
			ViewScroller.setX(animal.getX());
			ViewScroller.setY(animal.getY());
			Harness.key(Harness.FIRE);
		}
		Harness.until("scene", () -> HuntingGame.state == 109);
		Target[] animals = (Target[]) Harness.get("GameScene", "cards");
		assertTrue(animals.length > 0);
		Harness.key(Harness.FIRE);
		Harness.until("weapon raised", () -> GameScene.playing && GameState.isWaitOver());

		Target shot = null;
		int zone = 0;
		synchronized (GameMain.midlet) {
			for (int i = 0; i < animals.length; i++) {
				// near enough not to be out of the weapon's range
				animals[i].setPosition(animals[i].getPosX(), Integer.MAX_VALUE / 2);
			}
			// the head, or where no head can be brought into the sights, the chest: both kill
			for (int z = 0; z <= 3 && shot == null; z += 3) {
				for (int i = 0; i < animals.length && shot == null; i++) {
					if (!animals[i].isDead() && Harness.aim(animals[i], z)) {
						shot = animals[i];
						zone = z;
					}
				}
			}
			assertNotNull("no head or chest in the sights", shot);
			Harness.key(Harness.FIRE);
		}
		Harness.until("kill", () -> GameScene.getPlayedCount() == 1);
		// A head kill must count as a headshot and a chest kill must not.
		assertTrue(shot.isDead() && shot.isHeadshot() == (zone == 0));
		// The kill's species is recorded in the level's slot 0.
		assertEquals(shot.getType(), LevelScene.slotStates[0]);

		// lower the weapon and go back to the map (a charging animal may end the scene first)
		while (HuntingGame.state != 108) {
			if (HuntingGame.state == 109) {
				Harness.key(Harness.LEFT_SOFT);
			}
			Thread.sleep(100);
		}
		assertEquals(1, HuntingGame.getHits());
		int score = HuntingGame.score;
		assertTrue(score > 0);

		GameTimer.setHours(17);
		GameTimer.setMinutes(59);
		Harness.until("day end", () -> HuntingGame.state == 112);
		assertEquals(Harness.text(0x1d5), TextBox.text);
		Harness.key(Harness.FIRE);
		Harness.until("trophies", () -> HuntingGame.state == 118 && ResultsScreen.active);
		Harness.key(Harness.FIRE);
		Harness.until("summary", () -> HuntingGame.state == 113);
		// The summary shows text 0x228 directly followed by the score.
		assertTrue(TextBox.text.contains(Harness.text(0x228) + score));
		// Coins grow by exactly the score.
		assertEquals(coins + score, GameState.getCoins());
		Harness.key(Harness.FIRE);
		Harness.waitState(18);
	}
}
