/*
 * Presents the curves as a three-column table: stage and discharge of curve 0, then the discharge
 * of curve 1 at the same row, with one row per point of curve 0. Cells are strings with at most
 * four decimals and a '.' separator, and the headers come from the parameters' group names and
 * display units.
 */
package nl.ixvodex.fews.gui.plugin.ratingcurve;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.Parameter;

public class RatingCurveTableModel extends AbstractTableModel{

	private RatingCurveValues [] ratingCurves; 
	/**
	 * Keeps up to four fraction digits with half-even rounding and drops trailing zeros. For
	 * example, 1.234567 gives "1.2346", 3 gives "3" and 0.5 gives ".5".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("####.####");
	private Parameter stageParameter;
	private Parameter dischargeParameter;
	public RatingCurveTableModel(RatingCurveValues[] ratingCurves, Parameter stageParameter, Parameter dischargeParameter) {
		this.ratingCurves = ratingCurves;
		this.stageParameter = stageParameter;
		this.dischargeParameter = dischargeParameter;
		// The symbols start from the default locale, and only the decimal separator is forced to
		// '.'.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(symbols);
	}

	@Override
	public int getRowCount() {
		return ratingCurves[0].getSize();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	/**
	 * Curve 1 is read at the same row index as curve 0, so it must have at least as many points as
	 * curve 0. Each discharge shown is the curve's value after its modifier.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return decimalFormat.format(ratingCurves[0].getStage(rowIndex));
		} else if (columnIndex == 1) {
			return decimalFormat.format(ratingCurves[0].getDischarge(rowIndex));
		}
		return decimalFormat.format(ratingCurves[1].getDischarge(rowIndex));
	}
	
	@Override
	public String getColumnName(int column) {
		// For example, a group named Discharge with unit m3/s gives "Discharge (m3/s)" for column
		// 1 and "modified Discharge (m3/s)" for column 2.
		final String dischargeUnit = dischargeParameter.getGroup().getName() + " (" + dischargeParameter.getGroup().getDisplayUnit() + ")";
		if (column == 0) {
			return stageParameter.getGroup().getName() + " (" + stageParameter.getGroup().getDisplayUnit() + ")"; 
		} else if (column == 1){ 
			return dischargeUnit;
		} 
		return "modified " + dischargeUnit;
	}

}
