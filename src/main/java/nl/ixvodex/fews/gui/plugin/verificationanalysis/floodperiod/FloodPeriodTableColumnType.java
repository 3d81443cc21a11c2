/*
 * Each column pairs a header text with a width and a value class; the header is looked up in the
 * verification analysis messages once, when the enum loads, and stays fixed. FloodPeriodTableModel
 * gives the class through getColumnClass and the header through toString.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.util.language.Messages;

/**
 * The columns of the flood period table: the area of the period (id and name), its description,
 * start, end and status.
 */
public enum FloodPeriodTableColumnType {

	ID("ColumnName.FloodPeriodAreaId", 80, String.class),
	NAME("ColumnName.FloodPeriodAreaName", 100, String.class),
	DESCRIPTION("ColumnName.FloodPeriodDescription", 150, String.class),
	/**
	 * Date matches what FloodPeriodTableModel.getValueAt returns for START and END.
	 */
	START("ColumnName.FloodPeriodStart", 100, Date.class),
	END("ColumnName.FloodPeriodEnd", 100, Date.class),
	STATUS("ColumnName.FloodPeriodStatus", 80, String.class);

	private final String name;
	private final int width;
	private final Class clazz;

	FloodPeriodTableColumnType(String key, int width, Class clazz) {
		this.name = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages").getString(key);
		this.width = width;
		this.clazz = clazz;
	}

	public int getWidth()  {  return width; }

	public Class getClazz()  {  return clazz; }

	/**
	 * FloodPeriodTableModel.getColumnName returns this text.
	 */
	public String toString() { return name; }
}
