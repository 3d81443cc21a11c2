/*
 * Filter that shows a value only when ObjectUtils.equals finds it equal to the stored filter
 * value.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import nl.ixvodex.util.ObjectUtils;

public class EqualsFilter implements Filter {
	private final Object filterValue;

	EqualsFilter(Object filterValue) {
		this.filterValue = filterValue;
	}

	public boolean isVisible(Object value) {
		return ObjectUtils.equals(filterValue, value);
	}
}
