/*
 * Presents per-location validation limits as an editable Swing table, with one row per location.
 * Column 0 holds the location id and columns 1 to 8 hold Float limits. Each row's id is the key
 * into three maps: extreme values, rate of change and same reading. Reads and writes go straight
 * through to the objects in those maps, so edits change them in place. The three getters at the
 * end give those objects back as lists.
 */
package nl.ixvodex.fews.configeditor.gui.editors.binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.ValidationLimitComplexType;

public class ValidationRuleSetTableBinding extends AbstractTableModel implements TableBinding {
	
	/**
	 * Column indices; each must equal the position of its header in columnNames, e.g. ROR is 5 and
	 * columnNames[5] is "Rate of rise".
	 */
	private static final int SAME_READING_PERIOD = 8;
	private static final int SAME_READING = 7;
	private static final int ROF = 6;
	private static final int ROR = 5;
	private static final int SOFT_MIN = 4;
	private static final int SOFT_MAX = 3;
	private static final int HARD_MIN = 2;
	private static final int HARD_MAX = 1;
	private static final int LOCATIONID = 0;
	
	private HashMap<String, ExtremeValuesComplexType> extremeValues;
	private HashMap<String, RateOfChangeComplexType> rateOfChangeValues;
	private HashMap<String, SameReadingComplexType> sameReadingValues;
	private List<LocationComplexType> locations;

	/**
	 * The three maps are rejected when null. All four arguments must also have the same size, but
	 * that does not prove every location id is a key; rows whose id is missing are handled by the
	 * null checks in the getters and in isCellEditable.
	 */
	public ValidationRuleSetTableBinding(List<LocationComplexType> locations, HashMap<String, ExtremeValuesComplexType> mappings,
			HashMap<String, RateOfChangeComplexType> rocMappings, HashMap<String, SameReadingComplexType> sameReadingMappings) {
		
		if (mappings == null){
			throw new IllegalArgumentException("extremeValues");
		}
		if (rocMappings == null){
			throw new IllegalArgumentException("rateOfChangeValues");
		}
		if (sameReadingMappings == null){
			throw new IllegalArgumentException("sameReadingValues");
		}
		
		if(mappings.size() != rocMappings.size() || rocMappings.size() != sameReadingMappings.size() || sameReadingMappings.size() != locations.size()){
			throw new IllegalArgumentException("Size property of all arguments must be the same!");
		}
		// The caller's maps are kept by reference, so edits made in the table show up in the
		// caller's objects.
		extremeValues = mappings;
		rateOfChangeValues = rocMappings;
		sameReadingValues = sameReadingMappings;
		this.locations = locations;
	}

	/**
	 * The binding is its own model, so the table, the binding and the data share one object.
	 */
	@Override
	public TableModel getTableModel() {
		return this;
	}
	
	
	/**
	 * Headers in column order; getColumnCount takes its value from this array, so adding a column
	 * means adding a constant and a header together.
	 */
	private String[] columnNames  = new String[]{"Location Id", "Hard max", "Hard min", "Soft max", "Soft min", "Rate of rise", "Rate of fall", "Same reading", "Same reading period"};
	
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return locations.size();
	}
	
	
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * Declaring Float lets the table use a numeric editor, whose Float values setValueAt then
	 * casts.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case LOCATIONID:	return String.class;			
			default:			return Float.class;
		}
	}

	
	/**
	 * Looks up all three objects by the row's location id, then writes only the one the column
	 * belongs to. The asserts run only with assertions enabled; otherwise isCellEditable is what
	 * keeps cells without a backing object from reaching here.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		LocationComplexType location = locations.get(rowIndex);
		ExtremeValuesComplexType extremeValue = extremeValues.get(location.getId());
		RateOfChangeComplexType rocValue = rateOfChangeValues.get(location.getId());
		SameReadingComplexType sameReadingValue = sameReadingValues.get(location.getId());
		
		switch (columnIndex) {
			case LOCATIONID: throw new IllegalArgumentException("Column " + columnIndex + " should be ineditable");
			
			case HARD_MAX: assert(extremeValue != null); setHardMax(extremeValue, (Float)aValue); break;
			case HARD_MIN: assert(extremeValue != null); setHardMin(extremeValue, (Float)aValue); break;
			case SOFT_MAX: assert(extremeValue != null); setSoftMax(extremeValue, (Float)aValue); break;
			case SOFT_MIN: assert(extremeValue != null); setSoftMin(extremeValue, (Float)aValue); break;
			
			case ROR: assert(rocValue != null); setRoR(rocValue, (Float)aValue); break;
			case ROF: assert(rocValue != null); setRoF(rocValue, (Float)aValue); break;
			
			case SAME_READING: assert(sameReadingValue != null); setSameReading(sameReadingValue, (Float)aValue); break;
			case SAME_READING_PERIOD: assert(sameReadingValue != null); setSameReadingPeriod(sameReadingValue,  (Float)aValue); break;
			
			default: throw new IllegalArgumentException("column Index exceeds number of columns");
		}
		
		// Notifies listeners after the write so the view repaints the edited cell.
		fireTableCellUpdated(rowIndex, columnIndex);
	}


	/**
	 * A cleared cell is stored as NaN rather than removing the period element; getValueAt turns
	 * NaN back into null, so clearing the cell shows it empty again.
	 */
	private void setSameReadingPeriod( SameReadingComplexType sameReadingValue, Float value) {
		if(value == null){
			sameReadingValue.getSameReadingPeriod().setConstantLimit(Float.NaN);
			return;
		}
		
		sameReadingValue.getSameReadingPeriod().setConstantLimit(value);
	}


	/**
	 * Same NaN convention as setSameReadingPeriod, applied to the deviation limit.
	 */
	private void setSameReading(SameReadingComplexType sameReadingValue, Float value) {
		if(value == null){
			sameReadingValue.getSameReadingDeviaton().setConstantLimit(Float.NaN);
			return;
		}
		
		sameReadingValue.getSameReadingDeviaton().setConstantLimit(value);
	}


	/**
	 * When the shared rise/fall form is present, its single limit serves both directions. For
	 * example, setting rate of rise to 2.0 also makes getRoF return 2.0. If neither form is
	 * present, the value is not stored anywhere.
	 */
	private void setRoR(RateOfChangeComplexType rocValue, Float value) {
		if(value == null){
			value = Float.NaN;
		}
		if(rocValue.getRateOfRiseFallSame() != null){
			rocValue.getRateOfRiseFallSame().setConstantLimit(value);
		}else if(rocValue.getRateofRiseFallDifferent() != null){
			rocValue.getRateofRiseFallDifferent().getRateOfRise().setConstantLimit(value);
		}
	}


	/**
	 * Mirror of setRoR; in the shared form this writes the same limit that rate of rise uses.
	 */
	private void setRoF(RateOfChangeComplexType rocValue, Float value) {
		if(value == null){
			value = Float.NaN;
		}
		if(rocValue.getRateOfRiseFallSame() != null){
			rocValue.getRateOfRiseFallSame().setConstantLimit(value);
		}else if(rocValue.getRateofRiseFallDifferent() != null){
			rocValue.getRateofRiseFallDifferent().getRateOfFall().setConstantLimit(value);;
		}
	}


	/**
	 * Unlike the NaN setters, a cleared value removes the limit object entirely. Otherwise the
	 * existing limit is reused, or a new one is created and attached first.
	 */
	private void setHardMax(ExtremeValuesComplexType extremeValue, Float value) {
		if(value == null){
			extremeValue.setHardMax(null);
		}else{
			ValidationLimitComplexType limit = extremeValue.getHardMax();
			if(limit == null){
				limit = new ValidationLimitComplexType();
				extremeValue.setHardMax(limit);
			}
			limit.setConstantLimit(value);
		}
	}
	
	/**
	 * Same remove-or-create rule as setHardMax, for the hard minimum.
	 */
	private void setHardMin(ExtremeValuesComplexType extremeValue, Float value) {
		if(value == null){
			extremeValue.setHardMin(null);
		}else{
			ValidationLimitComplexType limit = extremeValue.getHardMin();
			if(limit == null){
				limit = new ValidationLimitComplexType();
				extremeValue.setHardMin(limit);
			}
			limit.setConstantLimit(value);
		}
	}
	
	/**
	 * Same remove-or-create rule, for the soft maximum.
	 */
	private void setSoftMax(ExtremeValuesComplexType extremeValue, Float value) {
		if(value == null){
			extremeValue.setSoftMax(null);
		}else{
			ValidationLimitComplexType limit = extremeValue.getSoftMax();
			if(limit == null){
				limit = new ValidationLimitComplexType();
				extremeValue.setSoftMax(limit);
			}
			limit.setConstantLimit(value);
		}
	}
	
	/**
	 * Same remove-or-create rule, for the soft minimum.
	 */
	private void setSoftMin(ExtremeValuesComplexType extremeValue, Float value) {
		if(value == null){
			extremeValue.setSoftMin(null);
		}else{
			ValidationLimitComplexType limit = extremeValue.getSoftMin();
			if(limit == null){
				limit = new ValidationLimitComplexType();
				extremeValue.setSoftMin(limit);
			}
			limit.setConstantLimit(value);
		}
	}
	
	/**
	 * A cell is editable only when its object exists and that object's own location id equals the
	 * row's id. An object stored under a key but naming another location stays read-only. The
	 * location column, and any unknown column, falls to the default and is never editable.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		LocationComplexType location = locations.get(rowIndex);
		ExtremeValuesComplexType extremeValue = extremeValues.get(location.getId());
		RateOfChangeComplexType rocValue = rateOfChangeValues.get(location.getId());
		SameReadingComplexType sameReadingValue = sameReadingValues.get(location.getId());
		
		boolean isExtremeValueEditable = (extremeValue != null && location.getId().equals(extremeValue.getLocationId()));
		boolean isRocValueEditable = (rocValue != null && location.getId().equals(rocValue.getLocationId()));
		boolean isSameReadingValueEditable = (sameReadingValue != null && location.getId().equals(sameReadingValue.getLocationId()));
		
		switch(columnIndex){
			case HARD_MAX:
			case HARD_MIN:
			case SOFT_MAX:
			case SOFT_MIN: return isExtremeValueEditable;
			
			case ROF:
			case ROR: return isRocValueEditable;
			
			case SAME_READING:
			case SAME_READING_PERIOD: return isSameReadingValueEditable;
			default:	return false;
		}
	}
	
	

	/**
	 * Columns 5 to 8 turn NaN into null so cleared limits show as empty cells. The extreme-value
	 * columns return the getters' result unchanged, since those limits are cleared by removing the
	 * object instead.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		LocationComplexType location = locations.get(rowIndex);
		ExtremeValuesComplexType extremeValue = extremeValues.get(location.getId());
		RateOfChangeComplexType rocValue = rateOfChangeValues.get(location.getId());
		SameReadingComplexType sameReadingValue = sameReadingValues.get(location.getId());
		
		Float value;
		
		switch (columnIndex) {
			case LOCATIONID:		return location.getId();
			case HARD_MAX:			return getHardMax(extremeValue);
			case HARD_MIN:			return getHardMin(extremeValue);
			case SOFT_MAX:			return getSoftMax(extremeValue);
			case SOFT_MIN:			return getSoftMin(extremeValue);
			case ROR: 				{
										value = getRoR(rocValue);
										if(value != null && value.isNaN()){
											return null;
										}
										
										return value;
									}
			case ROF: 				{
										value = getRoF(rocValue);
										if(value != null && value.isNaN()){
											return null;
										}
										
										return value;
									}
			case SAME_READING: 		{
										value = getSameReading(sameReadingValue);
										if(value != null && value.isNaN()){
											return null;
										}
										
										return value;
									}
			case SAME_READING_PERIOD: 	
									{
										value = getSameReadingPeriod(sameReadingValue);
										if(value != null && value.isNaN()){
											return null;
										}
										
										return value;
									}
			default: throw new IllegalArgumentException("column Index exceeds number of columns");
		}
	}
	
	
	/**
	 * Returns null when the object or its deviation element is absent, which shows as an empty
	 * cell.
	 */
	private Float getSameReading(SameReadingComplexType sameReadingValue) {
		if (sameReadingValue == null || sameReadingValue.getSameReadingDeviaton() == null) {
			return null;
		}

		return sameReadingValue.getSameReadingDeviaton().getConstantLimit();
	}
	
	/**
	 * Returns null when the object or its period element is absent.
	 */
	private Float getSameReadingPeriod(SameReadingComplexType sameReadingValue) {
		if (sameReadingValue == null || sameReadingValue.getSameReadingPeriod() == null) {
			return null;
		}

		return sameReadingValue.getSameReadingPeriod().getConstantLimit();
	}


	/**
	 * The separate rise/fall form is checked before the shared one, the reverse of setRoR's order.
	 * When both are set, reads show the separate value while writes go to the shared one.
	 */
	private Float getRoR(RateOfChangeComplexType rocValue) {
		if(rocValue == null){
			return null;
		}
		if(rocValue.getRateofRiseFallDifferent() != null){
			return rocValue.getRateofRiseFallDifferent().getRateOfRise().getConstantLimit();
		}else if(rocValue.getRateOfRiseFallSame() != null){
			return rocValue.getRateOfRiseFallSame().getConstantLimit();
		}
		return null;
	}
	
	/**
	 * Same lookup order as getRoR, taking the fall limit from the separate form.
	 */
	private Float getRoF(RateOfChangeComplexType rocValue) {
		if(rocValue == null){
			return null;
		}
		if(rocValue.getRateofRiseFallDifferent() != null){
			return rocValue.getRateofRiseFallDifferent().getRateOfFall().getConstantLimit();
		}else if(rocValue.getRateOfRiseFallSame() != null){
			return rocValue.getRateOfRiseFallSame().getConstantLimit();
		}
		return null;
	}
	
	/**
	 * Null for a missing object or missing limit. A set limit is returned as stored, NaN included.
	 */
	private Float getHardMax(ExtremeValuesComplexType extremeValue) {
		if (extremeValue == null || extremeValue.getHardMax() == null) {
			return null;
		} else {
			return extremeValue.getHardMax().getConstantLimit();
		}
	}

	/**
	 * Null for a missing object or missing hard minimum.
	 */
	private Float getHardMin(ExtremeValuesComplexType extremeValue) {
		if (extremeValue == null || extremeValue.getHardMin() == null) {
			return null;
		} else {
			return extremeValue.getHardMin().getConstantLimit();
		}
	}
	
	/**
	 * Null for a missing object or missing soft maximum.
	 */
	private Float getSoftMax(ExtremeValuesComplexType extremeValue) {
		if (extremeValue == null || extremeValue.getSoftMax() == null) {
			return null;
		} else {
			return extremeValue.getSoftMax().getConstantLimit();
		}
	}
	
	/**
	 * Null for a missing object or missing soft minimum.
	 */
	private Float getSoftMin(ExtremeValuesComplexType extremeValue) {
		if (extremeValue == null || extremeValue.getSoftMin() == null) {
			return null;
		} else {
			return extremeValue.getSoftMin().getConstantLimit();
		}
	}

	/**
	 * Returns a new list over the map's values, so adding to or removing from the list leaves the
	 * map untouched. The elements are the same objects the table edits, and their order follows
	 * the map's iteration, not the row order.
	 */
	public List<ExtremeValuesComplexType> getExtremeValues() {
		return new ArrayList<ExtremeValuesComplexType>(extremeValues.values());
	}

	/**
	 * New list over the rate-of-change objects, with the same ordering and sharing as
	 * getExtremeValues.
	 */
	public List<RateOfChangeComplexType> getRateOfChangeValues() {
		return new ArrayList<RateOfChangeComplexType>(rateOfChangeValues.values());
	}
	
	/**
	 * New list over the same-reading objects, with the same ordering and sharing as
	 * getExtremeValues.
	 */
	public List<SameReadingComplexType> getSameReadingValues() {
		return new ArrayList<SameReadingComplexType>(sameReadingValues.values());
	}
}
