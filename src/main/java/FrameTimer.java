/**
 * Keeps static frame timing. update averages frame times in batches of seven: for example, seven
 * frames summing 699 give 7 * 10000 / 700 = 100, and the +1 stops an all-zero batch from dividing
 * by zero.
 */
public class FrameTimer {
	private static long startTime = 0L;
	private static long elapsedTime = 0L;
	private static int frameCount = 0;
	private static int frameTimeSum = 0;
	private static int framesPerSecond = 0;
	private static int sampleSize = 6;

	public static void startTimer() {
		startTime = System.currentTimeMillis();
	}

	public static void stopTimer() {
		elapsedTime = System.currentTimeMillis() - startTime;
	}

	public static void update(int frameTime) {
		frameCount++;
		frameTimeSum += frameTime;
		if (frameCount > sampleSize) {
			framesPerSecond = frameCount * 10000 / (frameTimeSum + 1);
			frameTimeSum = 0;
			frameCount = 0;
		}
	}

	public static void print(String message) {
	}
}
