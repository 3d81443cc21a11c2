/*
 * Table model for the tabular config file viewer. When modified values are enabled, it replaces a
 * cell's value with the location attribute's modified value wherever that differs from the
 * unmodified one. For each requested cell it positions the result set on the row, finds the row's
 * location through the file's location id column, and compares unmodified and modified attribute
 * texts at the environment's system time. A differing text is parsed toward the cell's own Java
 * type and returned as a value pair whose modified half getValueAt shows; any missing piece yields
 * null and the plain cell value.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.sql.SQLException;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfo;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableCellValue;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableModel;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.FastDateFormat;

class TabularConfigFilesTableModel extends ResultSetViewerTableModel
{
	private final boolean showModifiedValues;
	private final ConfigFile configFile;
	private final FewsEnvironment environment;

	public TabularConfigFilesTableModel(ExtendedResultSet resultSet, FastDateFormat dateFormat,
										FewsEnvironment environment, ConfigFile configFile, boolean showModifiedValues) throws SQLException
	{
		super(resultSet, dateFormat);
		this.showModifiedValues = showModifiedValues;
		this.configFile = configFile;
		this.environment = environment;
	}

	/**
	 * Returns null whenever no differing value is found. This includes modified values being off,
	 * no tabular info or attribute def for the column's name, no location id column, an empty id
	 * cell, or an id unknown to the region config.
	 */
	ResultSetViewerTableCellValue getModifiedValue(int rowIndex, int columnIndex) throws SQLException
	{
		if (!showModifiedValues)
			return null;
		ConfigFile configFile = this.configFile;
		RegionConfig regionConfig = environment.getRegionConfig();
		String[] columnNames = getColumnNames();

		// check if parameters have been set
		if (configFile == null || regionConfig == null || columnNames == null || columnNames.length < columnIndex)
			return null;

		// get the tabular config file info for this config file
		final TabularConfigFileInfo tabularConfigFileInfo = regionConfig.getTabularConfigFileInfos().getTabularConfigFileInfo(configFile);
		if (tabularConfigFileInfo == null)
			return null;

		// get the attributedef of the column we are checking
		final AttributeDef attributeDef = tabularConfigFileInfo.getAttributeDef(columnNames[columnIndex]);

		if (attributeDef == null)
			return null;

		// find the column that holds the location id
		String tabularConfigFileLocationIdColumnName = regionConfig.getTabularConfigFileInfos()
				.getTabularConfigFileLocationIdColumnName(configFile);

		int locationIdColumnIndex = getLocationIdColumnIndex(columnNames, tabularConfigFileLocationIdColumnName);

		if (locationIdColumnIndex == -1)
			return null;

		// get unmodified object and modified object
		if (!getResultSet().absolute(rowIndex + 1))
			return null;

		final Object locationIdObject = privateGetValueAtIndex(locationIdColumnIndex);
		if (locationIdObject == null)
			return null;

		final String locationIdString = locationIdObject.toString();

		final Location location = regionConfig.getLocations().get(locationIdString);
		if (location == null)
			return null;


		final Object unmodifiedObject = privateGetValueAtIndex(columnIndex);


		final long systemTime = environment.getSystemTime();

		// Both texts are read for the def of the same id taken from the modified attributes, so
		// the only difference is the source: getUnmodified() or the attributes themselves.
		final AttributeDefs unmodifiedAttributeDefs = location.getAttributes(systemTime).getUnmodified().getDefs();
		if (unmodifiedAttributeDefs == null)
			return null;

		final AttributeDef unmodifiedAttributeDef = unmodifiedAttributeDefs.get(attributeDef.getId());
		final Attributes modifiedAttributes = location.getAttributes(systemTime);
		final String unmodifiedValueString = location.getAttributes(systemTime).getUnmodified()
				.getText(TaskRunDescriptor.NONE, modifiedAttributes.getDefs().get(unmodifiedAttributeDef.getId()));

		final AttributeDef modifiedAttributeDef = modifiedAttributes.getDefs().get(unmodifiedAttributeDef.getId());

		if (unmodifiedValueString == null)
			return null;

		final String modifiedValueString = modifiedAttributes
				.getText(TaskRunDescriptor.NONE, modifiedAttributes.getDefs().get(unmodifiedAttributeDef.getId()));

		if (modifiedValueString == null)
			return null;

		// Equal texts mean the attribute is not modified, so the cell keeps its plain value.
		if (unmodifiedValueString.equals(modifiedValueString))
			return null;

		// the values differ: parse the modified text to the type of the unmodified value
		final Object modifiedObject = parseModifiedObjectToType(unmodifiedObject, modifiedValueString, modifiedAttributeDef);
		return new ResultSetViewerTableCellValue(unmodifiedObject, modifiedObject);

	}

	/**
	 * For NUMBER attributes an Integer or Long cell tries the integer parse first and falls back
	 * to double, e.g. "3.5" for an Integer cell becomes the Double 3.5; text that parses as
	 * neither stays a String. Double and Float cells parse directly, and a failure is caught below
	 * and returns the text. A NUMBER attribute on a cell of any other class keeps the text.
	 * BOOLEAN uses Boolean.parseBoolean, so any text other than "true" in any case gives false.
	 */
	private Object parseModifiedObjectToType(Object unmodifiedObject, String modifiedValueString, AttributeDef modifiedAttributeDef)
	{
		try
		{
			if (modifiedAttributeDef.getType() == AttributeDef.Type.NUMBER)
			{
				if (unmodifiedObject instanceof Integer)
				{
					try
					{
						return Integer.parseInt(modifiedValueString);
					}
					catch (NumberFormatException e)
					{
						// attempt parsing as double just in case
						return parseAsDouble(modifiedValueString);
					}

				}
				else if (unmodifiedObject instanceof Long)
				{
					try
					{
						return Long.parseLong(modifiedValueString);
					}
					catch (NumberFormatException e)
					{
						// attempt parsing as double just in case
						return parseAsDouble(modifiedValueString);
					}
				}
				else if (unmodifiedObject instanceof Double)
				{
					return Double.parseDouble(modifiedValueString);
				}
				else if (unmodifiedObject instanceof Float)
				{
					return Float.parseFloat(modifiedValueString);
				}
			}
			if (modifiedAttributeDef.getType() == AttributeDef.Type.BOOLEAN)
			{
				return Boolean.parseBoolean(modifiedValueString);
			}
			return modifiedValueString;
		}
		catch (NumberFormatException e)
		{
			return modifiedValueString;
		}
	}

	private Object parseAsDouble(String modifiedValueString)
	{
		try
		{
			return Double.parseDouble(modifiedValueString);
		}
		catch (NumberFormatException f)
		{
			return modifiedValueString;
		}
	}

	/**
	 * Returns the first column whose name exactly equals the configured name, or -1 when none
	 * does, which includes a null configured name.
	 */
	private static int getLocationIdColumnIndex(String[] columnNames, String tabularConfigFileLocationIdColumnName)
	{
		int locationIdColumnIndex = -1; // set a default value of -1 since we might not know the id column of location id
		for (int i = 0; i < columnNames.length; i++)
		{
			if (columnNames[i].equals(tabularConfigFileLocationIdColumnName))
			{
				locationIdColumnIndex = i;
				break;
			}
		}
		return locationIdColumnIndex;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try
		{
			// A row outside the result set is shown as an empty cell.
			if (!getResultSet().absolute(rowIndex + 1))
				return null;
			// When a differing modified value exists, only its modified half is shown; otherwise
			// the base model's value is returned.
			if (showModifiedValues)
			{
				ResultSetViewerTableCellValue modifiedValue = getModifiedValue(rowIndex, columnIndex);
				if (modifiedValue != null)
					return modifiedValue.getModifiedValue();
			}
			return super.getValueAt(rowIndex,columnIndex);
		}
		catch (SQLException e)
		{
			// SQL errors show as empty cells instead of propagating into table rendering.
			return null;
		}
	}
}
