/*
 * Contract for getting and setting a default border and a border for each row and column cell.
 */
package nl.ixvodex.util.swing;

import javax.swing.border.Border;

interface CellBorder {

	public Border getBorder();
	public Border getBorder(int row, int column);
	public void setBorder(Border border);
	public void setBorder(Border border, int row, int column);
}
