/*
 * Filter that compares a Float value with a stored threshold using a one-character operator: less
 * than, greater than or equal.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import nl.ixvodex.util.Arguments;

public class EventValueFilter implements Filter {
	private final char operator;
	private final float filterValue;

	EventValueFilter(char sign, float filterValue) {
		this.operator = sign;
		this.filterValue = filterValue;
	}

	public boolean isVisible(Object value) {
		Arguments.require.notNull(value).isTrue(value instanceof Float);
		// Float.compare orders NaN above every number and -0.0 below 0.0. An operator other than
		// '<', '>' or '=' hides every value.
		int c = Float.compare((Float)value, filterValue); 
		switch (operator) {
			case '<' : return c < 0;
			case '>' : return c > 0;
			case '=' : return c == 0;
		}
		return false;
	}
}
