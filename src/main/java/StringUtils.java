/*
 * String helpers for templates, splitting, boolean parsing and Vector conversion.
 */
import java.util.Vector;

public class StringUtils {

	/**
	 * Numbered markers come first: "%0s has %1s" with {"A", "2"} becomes "A has 2", and any plain
	 * "%s" left becomes "s".
	 */
	public static String formatArgs(String text, String[] params) {
		for (int i = 0; i < params.length; i++) {
			text = replaceAll(text, "%" + i + "s", params[i]);
		}

		text = replaceAll(text, "%s", "s");

		return text;
	}

	public static String replaceAll(String input, String search, String replacement) {
		if (replacement == null) {
			replacement = "";
		}

		int pos;
		while ((pos = input.indexOf(search)) != -1) {
			input = input.substring(0, pos) + replacement + input.substring(pos + search.length());
		}

		return input;
	}

	public static String[] toStringArray(Vector vector) {
		String[] result = new String[vector.size()];
		vector.copyInto(result);
		return result;
	}

	public static boolean parseBoolean(String value) {
		return value != null && ("true".equals(value.toLowerCase()) || "1".equals(value));
	}

	/**
	 * Keeps empty pieces: "a,,b" gives ["a", "", "b"], and an empty input gives [""].
	 */
	public static String[] split(String input, int separator) {
		int pos = 0;
		int start = 0;

		Vector result = new Vector();

		while ((pos = input.indexOf(separator, start)) != -1) {
			result.addElement(input.substring(start, pos));
			start = pos + 1;
		}

		result.addElement(input.substring(start));

		return StringUtils.toStringArray(result);
	}
}
