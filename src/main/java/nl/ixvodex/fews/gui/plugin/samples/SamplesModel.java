/*
 * Shows an array of samples as a Swing table with three fixed columns (time, sample id, location
 * name), followed by one column for each schema property definition whose scope is not VALUE.
 * Column index c below FixedColumn.ALL.length maps to FixedColumn.ALL[c], and any higher index
 * maps to samplePropertyIds[c - 3]. setSamples and setSchema replace state and fire table events.
 * setLocations and setDateFormat fire nothing. LOCATION_NAME cells need setLocations first,
 * because the field starts null. Dates are wrapped in FormattedDate with the current format, which
 * defaults to GMT "yyyy/MM/dd HH:mm".
 */
package nl.ixvodex.fews.gui.plugin.samples;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataValueType;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FormattedDate;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;

public class SamplesModel extends AbstractTableModel {

    /**
     * Starts empty, so the table has zero rows until setSamples is called.
     */
    private Sample[] samples = Sample.clasz.emptyArray();
    private RegionLocations locations = null;
    private FastDateFormat dateFormat =
            FastDateFormat.getInstance("yyyy/MM/dd HH:mm", TimeZoneUtils.GMT, Locale.US, null);
    private SampleMetadataPropertyDef[] samplePropertyIds =
            Clasz.get(SampleMetadataPropertyDef.class).emptyArray();


    /**
     * The given array is stored as is. The data-changed event makes views re-read every row.
     */
    public void setSamples(final Sample[] samples) {
        this.samples = samples;
        fireTableDataChanged();
    }

    /**
     * The structure-changed event is needed because the number and names of the property columns
     * depend on the schema.
     */
    public void setSchema(final SampleMetadataSchema schema) {
        this.samplePropertyIds = getSamplePropertyIds(schema);
        fireTableDataChanged();
        fireTableStructureChanged();
    }

    /**
     * Rejecting null gives the LOCATION_NAME lookup a map to read. No event is fired, so cells
     * already painted keep their old names.
     */
    public void setLocations(final RegionLocations locations) {
        if (locations == null) throw new IllegalArgumentException("locations == null");
        this.locations = locations;
    }

    /**
     * Like setLocations, this fires no event. Dates are formatted with the new format only when
     * cells are next read.
     */
    public void setDateFormat(final FastDateFormat dateFormat) {
        if (dateFormat == null) throw new IllegalArgumentException("dateFormat == null");
        this.dateFormat = dateFormat;
    }

    /**
     * Declaration order fixes the first three column indices. Each header text comes from the
     * message bundle.
     */
    public enum FixedColumn {
        TIME(Messages.get("TIME")),
        SAMPLE_ID(Messages.get("SAMPLE_ID")),
        LOCATION_NAME(Messages.get("LOCATION_NAME"));

        /**
         * getEnumConstants returns the constants in declaration order, so ALL[0] is TIME.
         */
        static final FixedColumn[] ALL = FixedColumn.class.getEnumConstants();
        private final String localName;

        FixedColumn(final String localName) {
            this.localName = localName;
        }

        public String toString() {
            return localName;
        }
    }

    @Override
    public int getRowCount() {
        return samples.length;
    }

    @Override
    public int getColumnCount() {
        // For example, a schema with two kept property definitions gives 3 + 2 = 5 columns.
        return FixedColumn.ALL.length + samplePropertyIds.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // For example, column 4 reads samplePropertyIds[4 - 3], the second property definition.
        final Sample sample = samples[rowIndex];
        if (columnIndex < FixedColumn.ALL.length)
            return getFixedColumnValue(sample, FixedColumn.ALL[columnIndex]);
        else
            return getPropertyValue(sample.getProperties(), samplePropertyIds[columnIndex - FixedColumn.ALL.length]);
    }

    public Sample getSample(final int rowIndex) {
        return samples[rowIndex];
    }

    /**
     * Returns null when the sample has no value for this property. The branch is chosen by the
     * type stored in the sample's properties, not by the definition's value type.
     */
    private Object getPropertyValue(Properties properties, SampleMetadataPropertyDef def) {
        final int index = properties.indexOf(def.getId());
        if (index == -1) return null;
        switch (properties.getType(index)) {
            case STRING:
                String value = properties.getString(index);
                SampleMetadataValueType type = def.getValueType();
                // enumeration values are shown by their label
                if (type.getType() == SampleMetadataValueType.ValueType.ENUMERATION) {
                    final SampleMetadataEnumerationValue enumerationValue = type.getEnumerationValue(value);
                    // An enumeration value with no matching entry falls through and is shown as
                    // its raw string.
                    if (enumerationValue != null) return enumerationValue.getLabel();
                }
                return value;
            case INT:
                return properties.getInt(index);
            case FLOAT:
                return properties.getFloat(index);
            case DOUBLE:
                return properties.getDouble(index);
            case BOOLEAN:
                return properties.getBool(index);
            case DATE_TIME:
                return new FormattedDate(dateFormat, properties.getDateTime(index));
            default:
                throw new RuntimeException("Unknown switch");
        }
    }

    private Object getFixedColumnValue(final Sample sample, final FixedColumn column) {
        switch (column) {
            case TIME:
                return new FormattedDate(dateFormat, sample.getExternalTime());
            case SAMPLE_ID:
                return sample.getExternalSampleId();
            case LOCATION_NAME:
                final Location location = locations.get(sample.getLocationId());
                // Falls back to the raw location id when the region has no such location, so the
                // cell is never empty for a known id.
                if (location == null) return sample.getLocationId();
                else return location.getName();
            default:
                throw new RuntimeException("Unknown switch");
        }
    }

    private static SampleMetadataPropertyDef[] getSamplePropertyIds(final SampleMetadataSchema schema) {
        // LinkedHashSet drops repeated definitions and keeps the schema's order, which becomes the
        // column order.
        final Set<SampleMetadataPropertyDef> set = new LinkedHashSet<SampleMetadataPropertyDef>();
        for (int i = 0, propertyCount = schema.getPropertyDefCount(); i < propertyCount; i++) {
            final SampleMetadataPropertyDef propertyDef = schema.getPropertyDef(i);
            if (propertyDef.getScope() != PropertyScopeEnumStringType.VALUE) {
                set.add(propertyDef);
            }
        }
        return set.toArray(Clasz.get(SampleMetadataPropertyDef.class).emptyArray());
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < FixedColumn.ALL.length)
            return FixedColumn.ALL[columnIndex].toString();
        else
            return samplePropertyIds[columnIndex - FixedColumn.ALL.length].getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting Comparable for every column lets a row sorter order cells by their natural
        // order rather than by their text.
        return Comparable.class;
    }
}
