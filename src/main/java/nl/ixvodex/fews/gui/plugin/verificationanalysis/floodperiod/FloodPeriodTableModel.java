package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;

/**
 * One row per flood period, with the name of its area. Columns are fixed at construction.
 */
public class FloodPeriodTableModel extends AbstractTableModel {
	private final List<FloodPeriodTableColumnType> columns = new ArrayList<FloodPeriodTableColumnType>();
	private final RegionConfig regionConfig;

	/**
	 * Never null.
	 */
	private FloodPeriodData[] floodPeriods = new FloodPeriodData[0];

	public static class Builder {
		private final List<FloodPeriodTableColumnType> columns = new ArrayList<FloodPeriodTableColumnType>();

		/**
		 * The rows are the flood periods the panel sets; the area names come from the region
		 * config given to the model.
		 */
		public Builder(DataStore dataStore, RegionConfig regionConfig) {
		}

		public Builder addColumn(FloodPeriodTableColumnType column) {
			columns.add(column);
			return this;
		}
	}

	public FloodPeriodTableModel(Builder builder, RegionConfig regionConfig) {
		columns.addAll(builder.columns);
		this.regionConfig = regionConfig;
	}

	/**
	 * The area name is the name of the location with the area id, empty when there is none (as
	 * the details panel shows it).
	 */
	public void setFloodPeriods(FloodPeriod[] floodPeriods) {
		FloodPeriodData[] data = new FloodPeriodData[floodPeriods.length];
		for (int i = 0; i < floodPeriods.length; i++) {
			Location area = regionConfig.getLocations().get(floodPeriods[i].getAreaId());
			data[i] = new FloodPeriodData(floodPeriods[i], area == null ? "" : area.getName());
		}
		this.floodPeriods = data;
		fireTableDataChanged();
	}

	public FloodPeriod getFloodPeriod(int row) {
		return row < floodPeriods.length ? floodPeriods[row].getFloodPeriod() : null;
	}

	public FloodPeriodTableColumnType getTableColumnType(int modelIndex) {
		return columns.get(modelIndex);
	}

	public int getRowCount() {
		return floodPeriods.length;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int modelIndex) {
		return columns.get(modelIndex).toString();
	}

	public Class getColumnClass(int modelIndex) {
		return columns.get(modelIndex).getClazz();
	}

	public Object getValueAt(int row, int column) {
		if (row >= floodPeriods.length) return null;
		FloodPeriodData data = floodPeriods[row];
		FloodPeriod floodPeriod = data.getFloodPeriod();
		switch (columns.get(column)) {
			case ID:
				return floodPeriod.getAreaId();
			case NAME:
				return data.getAreaName();
			case DESCRIPTION:
				return floodPeriod.getDescription();
			case START:
				return new Date(floodPeriod.getPeriod().getStartTime());
			case END:
				return new Date(floodPeriod.getPeriod().getEndTime());
			case STATUS:
				return floodPeriod.getStatus() == null ? null : floodPeriod.getStatus().toString();
			default:
				return null;
		}
	}

	public boolean isCellEditable(int row, int column) {
		// Periods are edited in the details panel.
		return false;
	}
}
