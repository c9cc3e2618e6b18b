/**
 * Five indexed countdown timers kept in parallel arrays. start arms a one-shot timer,
 * startRepeating also stores the period, and tick subtracts the elapsed time and returns true on
 * the call where the countdown reaches zero.
 */
public class Timers
{
	private static boolean[] running = new boolean[5];
	private static int[] remaining = new int[5];
	private static int[] period = new int[5];
	
	public static boolean isRunning(int index)
	{
		return running[index];
	}
	
	public static void stop(int index)
	{
		remaining[index] = 0;
		running[index] = false;
	}
	
	public static void start(int index, int time)
	{
		period[index] = 0;
		remaining[index] = time;
		running[index] = true;
	}
	
	public static void startRepeating(int index, int time)
	{
		start(index, time);
		period[index] = time;
	}
	
	public static boolean tick(int index, int deltaTime)
	{
		boolean triggered = false;
		if (running[index])
		{
			remaining[index] -= deltaTime;
			if (remaining[index] <= 0)
			{
				// A repeating timer carries its overshoot into the next period; e.g. period 100,
				// remaining 10 and delta 30 give 80. Each tick triggers at most once.
				if (period[index] > 0)
					remaining[index] += period[index];
				else
					running[index] = false;
				triggered = true;
			}
		}
		return triggered;
	}
}
