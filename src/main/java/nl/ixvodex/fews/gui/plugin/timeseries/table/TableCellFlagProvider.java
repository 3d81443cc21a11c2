/*
 * Gives each table cell a flag byte; every cell is valid unless an implementation overrides
 * isValidAt.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

public interface TableCellFlagProvider {
	
	byte  getFlagAt(int row, int col);
	
	default boolean isValidAt(int row, int col) {
		return  true;
	}
}
