/*
 * Static helpers for the calibration dialog. One group checks and converts entered values
 * (emptiness, number type, min/max order, parsing guided by a template value, defaults by type).
 * The other group turns a time unit combo and a multiplier field into a time step in milliseconds.
 * The private constructor prevents instances.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import javax.swing.JComboBox;

import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationUtil {

	// Constructor
	private CalibrationUtil() {
	}// end of empty constructor

	/**
	 * Returns the first argument that is not empty, untrimmed, so (null, " 5") gives " 5". When
	 * both are empty, it returns a new empty string.
	 */
	public static Object getNotEmptyObject(Object val1, Object val2) {
		if (!isEmptyObject(val1))
			return val1;
		else if (!isEmptyObject(val2))
			return val2;
		else
			return new String("");
	}

	// tells if object is empty string or null
	public static boolean isEmptyObject(Object obj) {
		// Any object counts as empty when its String.valueOf form is blank, so whitespace-only
		// strings count as empty.
		boolean bl = true;
		if (obj != null) {
			String strVal = String.valueOf(obj);
			if (strVal.trim().length() > 0)
				bl = false;
		}
		return bl;
	}// end of isEmptyObject

	// tells if Object is a Double, Integer or not
	public static boolean isNumber(Object obj) {
		boolean bl = false;
		if (obj != null) {
			// Only Double and Integer count; Long, Float and numeric strings return false.
			if (obj instanceof Double || obj instanceof Integer)
				bl = true;
		}
		return bl;
	}// end of isNumber

	public static boolean validateMinMax(Object obj1, Object obj2) {
		// The method fails only when both values have the same type, Double or Integer, and the
		// first is larger. Integer (3, 2) gives false; mixed (3.0, 2) or null values give true.
		boolean bl = true;
		if (obj1 instanceof Double && obj2 instanceof Double) {
			Double bd1 = (Double) obj1;
			Double bd2 = (Double) obj2;
			if (bd1.compareTo(bd2) > 0)
				bl = false;
		}
		else if (obj1 instanceof Integer && obj2 instanceof Integer) {
			Integer bi1 = (Integer) obj1;
			Integer bi2 = (Integer) obj2;
			if (bi1.compareTo(bi2) > 0)
				bl = false;
		}
		return bl;
	}// end of validateMinMax

	public static Object adjustEnteredValue(Object obj1, Object obj2) {
		// The type of obj1 decides how obj2 is parsed. For the three parsed types, obj2 must be a
		// String, or the cast throws ClassCastException. Any text other than "true" (case ignored)
		// becomes false. Unparsable numbers give null.
		Object obj = null;
		if (obj1 instanceof Boolean)
			obj = Boolean.parseBoolean((String) obj2);
		else if (obj1 instanceof Double) {
			try {
				obj = Double.parseDouble((String) obj2);
			} catch (NumberFormatException e) {
				obj = null;
			}
		}
		else if (obj1 instanceof Integer) {
			try {
				obj = Integer.parseInt((String) obj2);
			} catch (NumberFormatException e) {
				obj = null;
			}
		}
		else
			obj = obj2;
		return obj;
	}

	public static Object getDefaultObjectValue(Object templateObj2) {
		Object defaultObj = null;
		// Unknown template types get a new plain Object as their default.
		if (templateObj2 instanceof Boolean)
			defaultObj = false;
		else if (templateObj2 instanceof Double)
			defaultObj = 1.0;
		else if (templateObj2 instanceof Integer)
			defaultObj = 1;
		else
			defaultObj = new Object();
		return defaultObj;
	}// end of getDefaultObjectValue

	/** Fills the combo box with the selectable time units, day selected */
	public static void displayTimeUnits(JComboBox cmbTimestepUnit) {
		// Items are appended, not replaced, so repeated calls add duplicates.
		cmbTimestepUnit.addItem(TimeUnit.MINUTE);
		cmbTimestepUnit.addItem(TimeUnit.HOUR);
		cmbTimestepUnit.addItem(TimeUnit.DAY);
		cmbTimestepUnit.addItem(TimeUnit.WEEK);
		cmbTimestepUnit.setSelectedItem(TimeUnit.DAY);
	}// end of displayTimeUnits

	/**
	 * The span is 0 when nothing usable is entered.
	 */
	public static TimeStep createTimeStep(JComboBox cmbTimestepUnit,
			NumberField ebTimestepMultiplier) {
		return SimpleEquidistantTimeStep
		.getInstance(createSpanFromUnitAndMultiplier(cmbTimestepUnit,
				ebTimestepMultiplier));
	}// end of createTimeStep

	public static long createSpanFromUnitAndMultiplier(JComboBox cmbTimestepUnit,
			NumberField ebTimestepMultiplier) {
		long span = 0;
		// With no selection, or a multiplier of 0 or less, the span stays 0.
		if (cmbTimestepUnit.getSelectedIndex() > -1) {
			long multiplier = ebTimestepMultiplier.getLongNumber();
			if (multiplier > 0){
				// The unit is looked up again from the selected item's toString. If that lookup
				// returns null, the span stays 0. For example, multiplier 3 with HOUR gives three
				// hours in milliseconds.
				TimeUnit unit = TimeUnit.get(cmbTimestepUnit.getSelectedItem()
						.toString());
				if(unit!=null) 
					span = multiplier * unit.getMillis();
			}
		}
		return span;
	}// end of createSpanFromUnitAndMultiplier
}// end of CalibrationUtil
