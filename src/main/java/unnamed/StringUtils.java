/*
 * Null-tolerant string checks: emptiness, blankness after trimming, and a trimmed form that turns
 * null into an empty string.
 */
package unnamed;

/**
 * String checks.
 */
public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** True for null, "" or only whitespace. */
	public static boolean isBlank(String s) {
		// trim strips characters up to space from both ends, so a string of only spaces or tabs
		// counts as blank.
		return s == null || s.trim().length() == 0;
	}

	/** True when there is more than whitespace. */
	public static boolean isValid(String s) {
		return !isBlank(s);
	}

	/** Trimmed text, "" for null. */
	public static String normalize(String s) {
		return s == null ? "" : s.trim();
	}
}
