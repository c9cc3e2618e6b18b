/**
 * Passes init, update, draw and reset calls on to seven UI components in a fixed order. While
 * TextBox is visible only it is updated, but drawAll still paints all seven. resetLoaded hides
 * each one by clearing its flag. inRect includes the edges: x through x+w and y through y+h.
 */
public class SubsystemDispatcher
{
	public static void init()
	{
		SelectionMenu.init();
		TextBox.init();
		HighScoreMenu.init();
		TextTicker.init();
		ChoiceMenu.init();
		ResultsScreen.init();
		Keypad.init();
	}

	public static void updateAll(int dt)
	{
		if (TextBox.visible)
		{
			TextBox.update(dt);
		}
		else
		{
			SelectionMenu.update(dt);
			HighScoreMenu.updateScroll(dt);
			TextTicker.tick(dt);
			ChoiceMenu.update(dt);
			ResultsScreen.update(dt);
			Keypad.handleInput(dt);
		}
	}

	public static void drawAll()
	{
		SelectionMenu.paint();
		TextBox.render();
		HighScoreMenu.drawScores();
		TextTicker.draw();
		ChoiceMenu.render();
		ResultsScreen.draw();
		Keypad.draw();
	}

	public static void resetLoaded()
	{
		SelectionMenu.active = false;
		TextBox.visible = false;
		HighScoreMenu.active = false;
		TextTicker.active = false;
		ChoiceMenu.active = false;
		ResultsScreen.active = false;
		Keypad.active = false;
	}

	public static boolean inRect(int px, int py, int x, int y, int w, int h)
	{
		return px <= x + w && px >= x && py <= y + h && py >= y;
	}
}
