/*
 * Gets and sets a Swing Border for table cells, either one shared border or one per row and
 * column.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import javax.swing.border.Border;

interface CellBorder {
	Border getBorder();

	Border getBorder(int row, int column);

	void setBorder(Border border);

	void setBorder(Border border, int row, int column);
}
