import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A timed shooting-gallery round with its five targets, a hit, the time running out, the
 * score summary, and the score in the gallery's high-score list after a restart.
 */
public class GalleryTest {
	@Test
	public void playsRoundAndKeepsHighScore() throws Exception {
		Harness.boot("");
		Harness.toMainMenu(true);
		Harness.pick(0x1d3, 48);
		Harness.choose(Harness.text(0x258));
		Harness.until("gallery", () -> HuntingGame.state == 109);
		// The scene keeps its targets in the field named cards, and a round has five.
		Target[] targets = (Target[]) Harness.get("GameScene", "cards");
		assertEquals(5, targets.length);
		// after the intro texts the countdown runs from 1:59
		Harness.until("countdown", () -> GameTimer.getLeft() == 1 && GameTimer.getRight() > 50);
		Harness.key(Harness.FIRE);
		Harness.until("weapon raised", () -> GameScene.playing && GameState.isWaitOver());
		// the walkers may all still be coming in from beyond the world's edge
		Harness.until("a target in the world", () -> {
			for (int i = 0; i < targets.length; i++) {
				if (!targets[i].isDead() && targets[i].getX() >= 0 && targets[i].getRight() <= GameScene.worldWidth) {
					return true;
				}
			}
			return false;
		});
		// Aiming and firing happen under the loop lock, so the target cannot move between the aim
		// and the shot.
		synchronized (GameMain.midlet) {
			boolean aimed = false;
			for (int i = 0; i < targets.length && !aimed; i++) {
				aimed = !targets[i].isDead() && Harness.aim(targets[i], -1);
			}
			assertTrue(aimed);
			Harness.key(Harness.FIRE);
		}
		Harness.until("hit", () -> GameScene.getTotalScore() > 0);
		int score = GameScene.getTotalScore();

		// the round's clock is cut short through its own setters
		GameTimer.setHours(0);
		GameTimer.setSeconds(1);
		Harness.waitState(111);
		// The summary is string 0x222, the score, a newline, then string 0x18b.
		assertEquals(Harness.text(0x222) + score + "\n" + Harness.text(0x18b), TextBox.text);
		Harness.key(Harness.FIRE);
		Harness.waitState(18);

		Harness.restart();
		// A restart may land on the sound prompt (32) or on the main menu (18).
		Harness.until("menu", () -> Harness.state() == 18 || Harness.state() == 32);
		if (Harness.state() == 32) {
			Harness.choose(Harness.text(0x251));
		}
		Harness.waitState(18);
		Harness.pick(0x1d3, 48);
		Harness.pick(0x282, 67);
		// The gallery list (67) must show this score in first place.
		assertTrue((String) Harness.get("TextBox", "text"), ((String) Harness.get("TextBox", "text")).startsWith("1. " + score + " "));
	}
}
