/*
 * Table model over the result set of a tabular config file that, when enabled, shows for each cell
 * the value held now by the matching location attribute instead of the stored one. A cell is tied
 * to an attribute through its column name and the tabular config file info. It is tied to a
 * location through the configured location id column of the same row. getValueAt positions the
 * result set cursor, asks getModifiedValue for an override and otherwise falls back to the
 * superclass value. parseModifiedObjectToType turns the attribute text back into the Java type of
 * the stored value where it can, so a column keeps a consistent type.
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

    /**
     * When false, getModifiedValue always returns null and the table shows only the stored result
     * set values.
     */
    private final boolean showModifiedValues;
    /**
     * Key for looking up the tabular config file info and its location id column; a null file
     * turns overrides off.
     */
    private final ConfigFile configFile;
    /**
     * Supplies the region config and system time, which are read again on every call rather than
     * cached.
     */
    private final FewsEnvironment environment;

    TabularConfigFilesTableModel(ExtendedResultSet resultSet, FastDateFormat timestampFormat, final FewsEnvironment environment, final ConfigFile configFile, final boolean showModifiedValues) throws SQLException
    {
        super(resultSet, timestampFormat);
        this.showModifiedValues = showModifiedValues;
        this.configFile = configFile;
        this.environment = environment;
    }

    /**
     * Returns the stored and modified value of the cell, or null when no override applies. That
     * covers overrides being off, missing config, a column index past the names, a column without
     * an attribute def, no location id column, a missing row, an empty location id, an unknown
     * location, or modified text equal to the unmodified text. rowIndex is the zero-based table
     * row.
     */
    ResultSetViewerTableCellValue getModifiedValue(int rowIndex, int columnIndex) throws SQLException
    {
        final ConfigFile configFile = this.configFile;
        if (!showModifiedValues)
        {
            return null;
        }

        final RegionConfig regionConfig = this.environment.getRegionConfig();
        final String[] columnNames = getColumnNames();
        if (configFile == null || regionConfig == null || columnNames == null || columnNames.length <= columnIndex)
        {
            return null;
        }

        final TabularConfigFileInfo tabularConfigFileInfo = regionConfig.getTabularConfigFileInfos().getTabularConfigFileInfo(configFile);
        if (tabularConfigFileInfo == null)
        {
            return null;
        }

        final AttributeDef attributeDefUnmodified = tabularConfigFileInfo.getAttributeDef(columnNames[columnIndex]);

        // Tabular column does not have a representation as a locationAtribute/def.
        if (attributeDefUnmodified == null)
        {
            return null;
        }

        final int locationIdColumnIndex = getLocationIdColumnIndex(columnNames, regionConfig.getTabularConfigFileInfos().getTabularConfigFileLocationIdColumnName(configFile));
        // The location id column configured for this tabular config file is not present in its columns.
        if (locationIdColumnIndex == -1)
        {
            return null;
        }

        // JDBC rows are one-based, so table row 0 maps to absolute(1); the value reads below rely
        // on the cursor being on that row.
        if (!getResultSet().absolute(rowIndex + 1))
        {
            return null;
        }

        final Object o = privateGetValueAtIndex(locationIdColumnIndex);
        if (o == null)
        {
            return null;
        }

        final String locationId = o.toString();
        final Location location = regionConfig.getLocations().get(locationId);
        if (location == null)
        {
            return null;
        }

        // Stored cell value; its Java type steers how the modified text is parsed below.
        final Object unmodifiedValue = privateGetValueAtIndex(columnIndex);

        final long systemTime = this.environment.getSystemTime();

        // The def is resolved by id in the unmodified attribute set, then the same id is looked up
        // in the current attribute set, whose text may differ.
        final AttributeDefs attributeDefsUnmodified = location.getAttributes(systemTime).getUnmodified().getDefs();
        if (attributeDefsUnmodified == null)
        {
            return null;
        }

        final AttributeDef locationAttributeDefForTabularColumnDefUnmodifiedInstance = attributeDefsUnmodified.get(attributeDefUnmodified.getId());

        final Attributes attributes = location.getAttributes(systemTime);

        final String unmodifiedLocationAttribute = location.getAttributes(systemTime).getUnmodified().getText(TaskRunDescriptor.NONE, attributes.getDefs().get(locationAttributeDefForTabularColumnDefUnmodifiedInstance.getId()));

        // Get the attributeDef instance that belongs to the modified attributes.
        final AttributeDef locationAttributeDefForTabularColumnDefModifiedInstance = attributes.getDefs().get(locationAttributeDefForTabularColumnDefUnmodifiedInstance.getId());
        if (unmodifiedLocationAttribute == null)
        {
            return null;
        }

        // Text from the current attributes at the same system time, compared below with the
        // unmodified text.
        final String modifiedLocationAttribute = attributes.getText(TaskRunDescriptor.NONE, attributes.getDefs().get(locationAttributeDefForTabularColumnDefUnmodifiedInstance.getId()));
        if (modifiedLocationAttribute == null)
        {
            return null;
        }

        // TODO: do this with attributeDefValue instances instead of with the text. This wont cater for a double to be modified from 0.2000 into 0.2
        if (unmodifiedLocationAttribute.equals(modifiedLocationAttribute))
        {
            return null;
        }

        final Object modifiedObject = parseModifiedObjectToType(unmodifiedValue, modifiedLocationAttribute, locationAttributeDefForTabularColumnDefModifiedInstance);

        // The stored value travels with the override, but getValueAt uses only the modified part.
        return new ResultSetViewerTableCellValue(unmodifiedValue, modifiedObject);
    }

    /**
     * For NUMBER attributes the class of the stored value decides the parse. Integer or Long
     * columns try their own type, then Double, then keep the text, so "2.5" in an Integer column
     * gives Double 2.5 and "abc" gives "abc". A failed Double or Float parse drops to the outer
     * catch and returns the text. Numbers stored as other classes fall through and return the text
     * unchanged.
     */
    private Object parseModifiedObjectToType(final Object unmodifiedValue, final String modifiedLocationAttribute, final AttributeDef locationAttributeDefForTabularColumnDefModifiedInstance)
    {
        try
        {
            if (locationAttributeDefForTabularColumnDefModifiedInstance.getType() == AttributeDef.Type.NUMBER)
            {
                if (unmodifiedValue instanceof Integer)
                {
                    try
                    {
                        return Integer.parseInt(modifiedLocationAttribute);
                    }
                    catch (NumberFormatException e)
                    {
                       return parseAsDouble(modifiedLocationAttribute);
                    }
                }

                if (unmodifiedValue instanceof Long)
                {
                    try
                    {
                        return Long.parseLong(modifiedLocationAttribute);
                    }
                    catch (NumberFormatException e)
                    {
                        return parseAsDouble(modifiedLocationAttribute);
                    }

                }

                if (unmodifiedValue instanceof Double)
                {
                    return Double.parseDouble(modifiedLocationAttribute);
                }

                if (unmodifiedValue instanceof Float)
                {
                    return Float.parseFloat(modifiedLocationAttribute);
                }
            }

            if (locationAttributeDefForTabularColumnDefModifiedInstance.getType() == AttributeDef.Type.BOOLEAN)
            {
                // Boolean.parseBoolean never throws: only "true" in any letter case gives true,
                // and any other text gives false.
                return Boolean.parseBoolean(modifiedLocationAttribute);
            }

            if (locationAttributeDefForTabularColumnDefModifiedInstance.getType() == AttributeDef.Type.DATETIME)
            {
                // DATETIME text is read as a long number; other text is caught below and returned
                // as it is.
                return Long.parseLong(modifiedLocationAttribute);
            }
            
            return modifiedLocationAttribute;

        }
        catch (NumberFormatException numberFormatException)
        {
            return modifiedLocationAttribute;
        }
    }

    /**
     * Fallback for integer columns whose text holds a fraction or lies outside the integer range,
     * e.g. "3000000000" in an Integer column becomes Double 3.0E9.
     */
    private Object parseAsDouble(final String modifiedLocationAttribute)
    {
        try
        {
            return Double.parseDouble(modifiedLocationAttribute);
        }
        catch (NumberFormatException e)
        {
           return modifiedLocationAttribute;
        }
    }

    /**
     * Linear search that returns the first column whose name equals the configured one, or -1 when
     * none does, which includes a null configured name.
     */
    private static int getLocationIdColumnIndex(final String[] columnNames, final String tabularcolumnForLocationId)
    {
        int locationIdColumnIndex = -1;
        for (int i = 0; i < columnNames.length; i++)
        {
            if (columnNames[i].equals(tabularcolumnForLocationId))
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
            // A row past the end gives an empty cell instead of an exception.
            if (!getResultSet().absolute(rowIndex + 1))
            {
                return null;
            }
            if (showModifiedValues)
            {
                final ResultSetViewerTableCellValue modifiedValue = getModifiedValue(rowIndex, columnIndex);
                if (modifiedValue != null)
                {
                    return modifiedValue.getModifiedValue();
                }
            }

            // No override, so the stored value from the superclass is shown.
            return super.getValueAt(rowIndex, columnIndex);
        }
        catch (SQLException e)
        {
            // Any SQL failure while positioning or reading shows as an empty cell.
            return null;
        }
    }

}
