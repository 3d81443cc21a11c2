package nl.ixvodex.fews.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import nl.ixvodex.util.SystemUtils;

/**
 * Implementation of FileFilter that filters with based on an include pattern.
 * '*' and '?' can be used for respectively zero or more characters and a
 * single character. Matching is case-insensitive on Windows only.
 * Hidden files and directories are never accepted.
 */
public class NewWildcardFileFilter implements FileFilter {
	private final String pattern;
	private final Pattern regularExpression;

	public NewWildcardFileFilter(final String pattern) {
		this.pattern = pattern;
		// Matching is case-insensitive only on Windows.
		final int flags = SystemUtils.IS_MS_WINDOWS ? Pattern.CASE_INSENSITIVE : 0; // Windows: no distinction between casing, other systems are case-sensitive.
		regularExpression = Pattern.compile(convertWildCardsToRegularExpression(pattern), flags);
	}

	@Override
	public boolean accept(final File file) {
		if (file.isHidden()) return false;
		if (file.isDirectory()) return false;
		// The whole file name must match the pattern, not just a part of it.
		return regularExpression.matcher(file.getName()).matches();
	}

	@Override
	public String toString() {
		return pattern;
	}

	/**
	 * Converts * to .* and ? to a single character wildcard. Every other character that is not a
	 * letter or digit is escaped, so dots and brackets match literally. For example, data?.*
	 * becomes data.\..*
	 */
	private static String convertWildCardsToRegularExpression(final String pattern) {
		final int length = pattern.length();
		final StringBuilder res = new StringBuilder(length + 8);
		for (int i = 0; i < length; i++) {
			final char c = pattern.charAt(i);
			if (!Character.isLetterOrDigit(c)) switch (c) {
				case '*':
					res.append(".*");
					continue;
				case '?':
					res.append('.');
					continue;
				default:
					res.append('\\');
					break;
			}
			res.append(c);
		}
		return res.toString();
	}
}
