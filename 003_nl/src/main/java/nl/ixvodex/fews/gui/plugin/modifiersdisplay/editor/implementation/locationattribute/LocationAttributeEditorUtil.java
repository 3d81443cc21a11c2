/*
 * Static helpers for the location-attribute modifier editor, covering three jobs: merging editor
 * results, exporting one modifier as a zip of per-group DBF or CSV files plus a description entry,
 * and building the Swing tables that edit attributes. The table path runs in two steps: a
 * create...TableModel method fills Object[][] cells, with values from the modified-values map
 * taking precedence over unmodified defaults from setValue, and the matching create...Table method
 * wraps that model in a JTablePlus with renderers, editors, sorting and selection listeners.
 * Selection changes go through updateInfoField and updateInfoFields to fill a description field
 * and a comment field, where replaceAttributes expands @id@ tags with the location's attribute
 * values. Two layouts are supported: attributes along the horizontal axis with one row per
 * location, and locations along the horizontal axis with one row per attribute and a modified and
 * an original column for each location.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributesAtHorizontalAxisCellRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributesAtHorizontalAxisEditorCellEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributesAtHorizontalAxisTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.CheckBoxHeaderRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationsAtHorizontalAxisCellEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationsAtHorizontalAxisCellRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationsAtHorizontalAxisTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierTableLayoutConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseVersion;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no state apart from the logger; every helper is static and works only on its arguments and
 * the objects reachable from them.
 */
public final class LocationAttributeEditorUtil {

    private static final Logger log = LogManager.getLogger();

    /**
     * Private so the utility class cannot be instantiated.
     */
    private LocationAttributeEditorUtil() {
    }

    /**
     * Copies every text, number, boolean and date/time modifier of each editor result in
     * sourceResults into results, keyed to that result's location; a null sourceResults is a no-op
     * and leaves results untouched.
     */
    public static void addResults(LocationAttributeEditorResults results, LocationAttributeEditorResults sourceResults) {
        if (sourceResults == null) {
            return;
        }

        for (int i = 0; i < sourceResults.numberOfModifiers(); i++) {
            // Each entry must be a SingleLocationAttributeEditorResult; any other result type
            // would throw ClassCastException here.
            SingleLocationAttributeEditorResult editorResult = (SingleLocationAttributeEditorResult) sourceResults.getEditorResult(i);
            // The four loops run in a fixed order per modifier (text, number, boolean, date/time),
            // so results receives the entries of one location grouped by type in that order.
            for (int textIndex = 0; textIndex < editorResult.textModifiersCount(); textIndex++) {
                Location location = editorResult.getLocation();
                AttributeDef attributeDefTextModifier = editorResult.getAttributeDefTextModifier(textIndex);
                results.addTextAttributeModifier(editorResult.getModifiedText(textIndex), attributeDefTextModifier, location);
            }
            for (int numberIndex = 0; numberIndex < editorResult.numberModifiersCount(); numberIndex++) {
                Location location = editorResult.getLocation();
                AttributeDef attributeDefNumberModifier = editorResult.getAttributeDefNumberModifier(numberIndex);
                results.addValueAttributeModifier(editorResult.getModifiedNumber(numberIndex), attributeDefNumberModifier, location);
            }
            for (int booleanIndex = 0; booleanIndex < editorResult.booleanModifiersCount(); booleanIndex++) {
                Location location = editorResult.getLocation();
                AttributeDef attributeDefBooleanModifier = editorResult.getAttributeDefBooleanModifier(booleanIndex);
                results.addBooleanAttributeModifier(editorResult.getModifiedBoolean(booleanIndex), attributeDefBooleanModifier, location);
            }
            for (int dateTimeIndex = 0; dateTimeIndex < editorResult.dateTimeModifiersCount(); dateTimeIndex++) {
                Location location = editorResult.getLocation();
                AttributeDef attributeDefDateTimeModifier = editorResult.getAttributeDefDateTimeModifier(dateTimeIndex);
                results.addDateTimeAttributeModifier(editorResult.getModifiedDateTime(dateTimeIndex), attributeDefDateTimeModifier, location);
            }
        }
    }

    /**
     * Writes one zip holding one DBF or CSV entry per configured group, then a description.txt
     * entry with modifier name, user and creation date formatted with format;
     * allLocationAttributeDefs chooses between the union of all location attribute definitions
     * valid at time and the group's configured definitions.
     */
    public static void writeModifierToDbfOrCsvFile(boolean isDbf, SimpleDateFormat format, File file, DisplayLocationAttributeModifier modifier, boolean allLocationAttributeDefs, long time) throws IOException {

        LocationAttributeModifierType type = (LocationAttributeModifierType) modifier.getModifierEditorType();
        LocationAttributeModifierConfig config = type.getModifierTypeConfig();

        String[] groupNames = config.getGroupNames();
        // The base name comes from the configured export file name with its extension stripped, so
        // an export name of "mods.dbf" gives the base "mods".
        String fileName = FileUtils.getNameWithoutExt(config.getExportFileName());
        String postFix = "";
        // With a postfix pattern configured, the current time is formatted in GMT with the US
        // locale and appended after an underscore; without one the base name is used unchanged.
        if (config.getPostFixFormat() != null) {
            postFix = "_" + FastDateFormat.getInstance(config.getPostFixFormat(), TimeZoneUtils.GMT, Locale.US, null).format(System.currentTimeMillis());
        }
        // file is used as the parent directory; the base name plus postfix gets a zip extension,
        // so "mods" with no postfix becomes mods.zip inside that directory.
        final File exportFile = FileUtils.getFileWithOtherExtension(new File(file.getCanonicalPath(), fileName + postFix), "zip");

        ZipOutputStream stream = new ZipOutputStream(FileUtils.newBufferedOutputStream(exportFile));
        // Groups are written in the order returned by getGroupNames; a group with no locations
        // adds no entry at all.
        for (String groupName : groupNames) {
            writeLocationAndAttributes(isDbf, allLocationAttributeDefs, stream, modifier, config, groupName, time);
        }
        // UncloseableOutputStream lets the buffered writer be closed and flushed without closing
        // the zip stream, which still has to be finished at the end.
        try (BufferedOutputStream bos = new BufferedOutputStream(new UncloseableOutputStream(stream))) {
            try {
                stream.putNextEntry(new ZipEntry("description.txt"));
                // The description entry holds "key=value" lines separated by newline characters,
                // with no trailing newline after the date line.
                bos.write(("Modifier=" + modifier.getModifierEditorType().getName()).getBytes());
                bos.write(("\nName=" + modifier.getName()).getBytes());
                bos.write(("\nUser=" + modifier.getDescriptor().getUserId()).getBytes());
                bos.write(("\nDate=" + format.format(new Date(modifier.getDescriptor().getCreationTime()))).getBytes());
            } finally {
                bos.close();
                stream.closeEntry();
            }
        }
        // Closing the zip writes its central directory; the file is not a complete archive until
        // this call returns.
        stream.close();
    }

    /**
     * Writes the export entry for one group: resolves the group's locations, picks the attribute
     * definitions that become columns and delegates to the DBF or CSV writer.
     */
    private static void writeLocationAndAttributes(boolean isDbf, boolean multipleLocationAttributeDefs, ZipOutputStream stream, DisplayLocationAttributeModifier modifier, LocationAttributeModifierConfig config, String groupName, long time) throws IOException {
        Locations locations = modifier.getModifiableLocations().getLocationsForGroup(groupName);

        // A missing or empty group returns before putNextEntry, so no empty entry appears in the
        // zip.
        if (locations == null || locations.isEmpty()) {
            return;
        }

        String groupExportFileName = config.getGroupExportFileName(groupName);
        String fileType = isDbf ? "dbf" : "csv";
        // The entry name is the group's configured export name with its extension replaced by dbf
        // or csv; getName below drops any directory part so the entry sits at the zip root.
        File exportFile = FileUtils.getFileWithOtherExtension(new File(groupExportFileName), fileType);

        final String fileNameWithoutPath = exportFile.getName();

        // The entry is opened here; the DBF writer closes it itself, while a CSV entry is closed
        // by the next putNextEntry call, which ZipOutputStream performs automatically.
        stream.putNextEntry(new ZipEntry(fileNameWithoutPath));

        AttributeDef[] defs;
        // Union mode collects every definition of every location at the given time, so a location
        // lacking one of them still gets that column in its row.
        if (multipleLocationAttributeDefs) {
            Set uniqueAttributeDefs = new HashSet();
            for (int i = 0; i < locations.size(); i++) {
                Location location = (Location) locations.get(i);
                AttributeDefs attributeDefs = location.getAttributes(time).getDefs();
                for (int k = 0; k < attributeDefs.size(); k++) {
                    uniqueAttributeDefs.add(attributeDefs.get(k));
                }
            }
            // HashSet has no defined iteration order, so in union mode the column order is not
            // fixed; in configured mode it follows getAttributeDefs for the group.
            defs = (AttributeDef[]) uniqueAttributeDefs.toArray(new AttributeDef[uniqueAttributeDefs.size()]);
        } else {
            defs = config.getAttributeDefs(groupName);
        }

        // The map is keyed by CompoundKey(location, attribute definition) and holds the values
        // changed in this modifier.
        Map modifiedAttributes = modifier.getModifiedAttributes();
        if (isDbf) {
            writeDbfFile(stream, defs, locations, modifiedAttributes);
        } else {
            writeCsvFile(stream, defs, locations, modifiedAttributes);
        }
    }

    /**
     * Writes a comma-separated table: a header of "Location id" followed by the definition ids,
     * then one line per location with its id and one value per definition, in defs order.
     */
    private static void writeCsvFile(ZipOutputStream stream, AttributeDef[] defs, Locations locations, Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) throws IOException {
        // Closing the LineWriter closes bos, but the UncloseableOutputStream beneath it keeps the
        // zip stream open for the next entries.
        try (BufferedOutputStream bos = new BufferedOutputStream(new UncloseableOutputStream(stream)); LineWriter writer = new LineWriter(new OutputStreamWriter(bos))) {
            String[] values = new String[defs.length + 1];
            values[0] = "Location id";
            for (int i = 0; i < defs.length; i++) {
                values[i + 1] = defs[i].getId();
            }
            writer.writeLine(values, ',');
            for (int i = 0; i < locations.size(); i++) {
                // A new array per row keeps each written line independent of the previous one.
                values = new String[defs.length + 1];
                Location location = (Location) locations.get(i);
                values[0] = location.getId();
                for (int j = 0; j < defs.length; j++) {
                    // Each cell text comes from getValue, which prefers the modified value over
                    // the location's stored value.
                    values[j + 1] = getValue(location, defs[j], modifiedAttributes);
                }
                writer.writeLine(values, ',');
            }
        }
    }

    /**
     * Returns the text for one CSV cell: the modified value from the map when its key is present,
     * otherwise the location's stored value, with missing stored numbers, booleans and date/times
     * written as an empty string.
     */
    private static String getValue(Location location, AttributeDef def, Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) {

        CompoundKey attributeKey = new CompoundKey(location, def);
        if (!modifiedAttributes.containsKey(attributeKey)) {
            // Stored values are read at Long.MAX_VALUE, that is the attributes valid at the latest
            // time, and not at the time passed to the export.
            Attributes attributes = location.getAttributes(Long.MAX_VALUE);
            switch (def.getType()) {
                case NUMBER:
                    double number = attributes.getNumber(TaskRunDescriptor.NONE, def);
                    // NaN marks a missing number, so for example an unset level yields an empty
                    // cell instead of the text "NaN".
                    if (Double.isNaN(number)) {
                        return "";
                    } else {
                        return String.valueOf(number);
                    }
                case TEXT:
                    return attributes.getText(TaskRunDescriptor.NONE, def);
                case BOOLEAN:
                    Boolean booleanValue = attributes.getBoolean(TaskRunDescriptor.NONE, def);
                    return (booleanValue == null) ? "" : booleanValue.toString();
                case DATETIME:
                    long dateTime = attributes.getDateTime(TaskRunDescriptor.NONE, def);
                    // Long.MIN_VALUE marks a missing date/time and also gives an empty cell.
                    return dateTime == Long.MIN_VALUE ? "" : DateUtils.toString(dateTime);
                default:
                    throw new RuntimeException("Unknown attribute type!");
            }
        } else {
            // Modified values must be Double, String, Boolean or Long for NUMBER, TEXT, BOOLEAN
            // and DATETIME respectively; any other object type throws ClassCastException.
            switch (def.getType()) {
                case NUMBER:
                    return String.valueOf(((Double) modifiedAttributes.get(attributeKey)).doubleValue());
                case TEXT:
                    return (String) modifiedAttributes.get(attributeKey);
                case BOOLEAN:
                    return modifiedAttributes.get(attributeKey).toString();
                case DATETIME:
                    return DateUtils.toString(((Long) modifiedAttributes.get(attributeKey)).longValue());
                default:
                    throw new RuntimeException("Unknown attribute type!");
            }
        }

    }


    /**
     * Writes a dBase VII table with one row per location and one column per definition, all
     * through a GMT, ISO-8859-1 writer layered over the zip entry.
     */
    private static void writeDbfFile(ZipOutputStream stream, AttributeDef[] defs, Locations locations, Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) throws IOException {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new UncloseableOutputStream(stream));
        DBaseColumn[] columns = new DBaseColumn[defs.length];
        // Version, row count and columns must all be set before writeHeader, because the header
        // records them; the row count equals the number of locations written below.
        try (DBaseFileWriter writer = new DBaseFileWriter(bufferedOutputStream, "abc", StandardCharsets.ISO_8859_1, TimeZoneUtils.GMT)) {
            writer.setVersion(DBaseVersion.VII);
            writer.setRows(locations.size());
            createColumns(defs, writer, columns);
            writer.writeHeader();
            for (int i = 0; i < locations.size(); i++) {
                Location location = (Location) locations.get(i);
                for (int k = 0; k < defs.length; k++) {
                    AttributeDef def = defs[k];
                    CompoundKey attributeKey = new CompoundKey(location, def);
                    // columns is parallel to defs, so columns[k] is the column created for defs[k]
                    // by createColumns.
                    writeColumn(writer, columns[k], modifiedAttributes, location, def, attributeKey);
                }
                // writeRow is called once per location after all its columns have been set.
                writer.writeRow();
            }
            // The end-of-file mark comes after the last row as the dBase format requires.
            writer.writeEndOfFileMark();
        } finally {
            // The entry is closed in finally so a failure while writing still leaves the zip
            // stream positioned outside this entry; the zip stream itself stays open.
            stream.closeEntry();
        }
    }

    /**
     * Sets one DBF cell from the modified value when the key is present, otherwise from the
     * location's stored value at Long.MAX_VALUE; a type outside the four cases sets nothing for
     * that column.
     */
    private static void writeColumn(DBaseFileWriter writer, DBaseColumn column, Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes, Location location, AttributeDef def, CompoundKey<Location, AttributeDef> attributeKey) throws IOException {
        if (modifiedAttributes.containsKey(attributeKey)) {
            Object modifiedValue = modifiedAttributes.get(attributeKey);
            switch (def.getType()) {
                case NUMBER:
                    writer.setDouble(column, (Double) modifiedValue);
                    break;
                case TEXT:
                    writer.setString(column, (String) modifiedValue);
                    break;
                case BOOLEAN:
                    writer.setBoolean(column, (Boolean) modifiedValue);
                    break;
                case DATETIME:
                    // Long.MIN_VALUE is passed as the third argument, matching the value the
                    // stored attributes use for an absent date/time.
                    writer.setTimeStamp(column, (Long) modifiedValue, Long.MIN_VALUE);
                    break;
            }
        } else {
            Attributes attributes = location.getAttributes(Long.MAX_VALUE);
            switch (def.getType()) {
                case NUMBER:
                    writer.setDouble(column, attributes.getNumber(TaskRunDescriptor.NONE, def));
                    break;
                case TEXT:
                    writer.setString(column, attributes.getText(TaskRunDescriptor.NONE, def));
                    break;
                case BOOLEAN:
                    writer.setBoolean(column, attributes.getBoolean(TaskRunDescriptor.NONE, def));
                    break;
                case DATETIME:
                    writer.setTimeStamp(column, attributes.getDateTime(TaskRunDescriptor.NONE, def), Long.MIN_VALUE);
                    break;
            }
        }
    }

    /**
     * Creates one column per definition, named by its id: numbers get width 18 with 6 decimals,
     * text width 20, plus logical and timestamp columns; a type outside these leaves a null slot
     * in columns.
     */
    private static void createColumns(AttributeDef[] defs, DBaseFileWriter writer, DBaseColumn[] columns) {
        for (int i = 0; i < defs.length; i++) {
            AttributeDef def = defs[i];
            switch (def.getType()) {
                case NUMBER:
                    columns[i] = writer.addNumericColumn(def.getId(), 18, 6);
                    break;
                case TEXT:
                    columns[i] = writer.addCharacterColumn(def.getId(), 20);
                    break;
                case BOOLEAN:
                    columns[i] = writer.addLogicalColumn(def.getId());
                    break;
                case DATETIME:
                    columns[i] = writer.addTimeStampColumn(def.getId());
                    break;
            }
        }
    }

    /**
     * Sets preferred widths on the column model after original columns may have been removed,
     * mapping model column i to its remaining position (i + 1) / 2: with two locations, model
     * columns 0, 1 and 3 map to positions 0, 1 and 2, and columns the model reports as original
     * are skipped.
     */
    private static void setColumnWidth(TableColumnModel columnModel, LocationsAtHorizontalAxisTableModel tableModel, boolean showOriginalValues) {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            int modelColumn = showOriginalValues ? i : (i + 1) / 2;
            if (tableModel.isOriginalColumn(i) && !showOriginalValues && i > 0) {
            } else {
                columnModel.getColumn(modelColumn).setPreferredWidth(tableModel.getColumnWidth(i));
            }
        }
    }

    /**
     * Widths map one-to-one because this layout never removes columns.
     */
    private static void setAttributeOrientedModelColumnWidth(TableColumnModel columnModel, LocationAttributeModifierModel tableModel) {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            int modelColumn = i;
            columnModel.getColumn(modelColumn).setPreferredWidth(tableModel.getColumnWidth(i));
        }
    }

    /**
     * Groups each location's pair of columns, 1 + 2i for the modified value and 2 + 2i for the
     * original, under a header showing the location's short name; this requires all 2n + 1 columns
     * to be present, which is why it runs only when original values are shown.
     */
    private static void groupHeaders(JTable modifiersTable, Locations locations) {
        GroupableTableHeader thead = new GroupableTableHeader(modifiersTable.getColumnModel());

        for (int i = 0; i < locations.size(); i++) {

            Location location = (Location) locations.get(i);
            ColumnGroup columnGroup = new ColumnGroup(location.getShortName());

            TableColumn tableColumn0 = modifiersTable.getColumnModel().getColumn(1 + i * 2);
            columnGroup.add(tableColumn0);
            TableColumn tableColumn1 = modifiersTable.getColumnModel().getColumn(2 + i * 2);
            columnGroup.add(tableColumn1);
            thead.addColumnGroup(columnGroup);

            modifiersTable.setTableHeader(thead);
        }
    }

    /**
     * Keeps the visible configs in their original order: they are copied into a same-sized array
     * and the trailing null slots are then dropped by removeNull.
     */
    public static SingleModifiableLocationAttributeConfig[] removeInvisibleAttributes(SingleModifiableLocationAttributeConfig[] attributes) {
        SingleModifiableLocationAttributeConfig[] visibleAttributeConfigs = new SingleModifiableLocationAttributeConfig[attributes.length];
        int counter = 0;
        for (SingleModifiableLocationAttributeConfig config : attributes) {
            if (config.isVisible()) {
                visibleAttributeConfigs[counter++] = config;
            }
        }
        return (SingleModifiableLocationAttributeConfig[]) SingleModifiableLocationAttributeConfig.clasz.removeNull(visibleAttributeConfigs);
    }

    /**
     * Returns every text value of a multi-valued controlling attribute for the location, read at
     * the current system time, in index order; a count of zero gives an empty list.
     */
    public static ArrayList<String> getOptionsFromOptionsControllingAttribute(Location location, AttributeDef controllingAttributeDef) {
        Attributes attributes = location.getAttributes(System.currentTimeMillis());

        int valueCount = attributes.getValueCount(controllingAttributeDef);
        ArrayList<String> controllingOptions = new ArrayList<>();
        for (int i = 0; i < valueCount; i++) {
            controllingOptions.add(attributes.getText(TaskRunDescriptor.NONE, controllingAttributeDef, i));
        }
        return controllingOptions;
    }

    /**
     * Builds the table with one row per location and one column per attribute after the name
     * column, wiring renderer, editor, selection listeners that update the info fields, a
     * double-click header toggle and row sorting.
     */
    public static JTablePlus createAttributesAtHorizontalAxisTable(AttributesAtHorizontalAxisTableModel modelAttributesAtHorizontalAxis, LocationAttributeModifierConfig config, SingleModifiableLocationAttributeConfig[] attributeConfigs, String label, Locations locations, RegionConfig regionConfig, JTextField descriptionTextField, JTextField commentTextField, FastDateFormat dateFormat, TimeStep dateChooserTimeStep) {
        final JTablePlus modifiersTable = new JTablePlus();
        modifiersTable.setRowHeight(modifiersTable.getRowHeight() + 1);// Extra space between horizontal lines in table
        modifiersTable.setModel(modelAttributesAtHorizontalAxis);
        final TableColumnModel modifiersTableColumnModel = modifiersTable.getColumnModel();
        setAttributeOrientedModelColumnWidth(modifiersTableColumnModel, modelAttributesAtHorizontalAxis);
        // The renderer receives the header background colour along with the configs, date format
        // and time step used to draw each cell.
        modifiersTable.setDefaultRenderer(Object.class, new AttributesAtHorizontalAxisCellRenderer(modifiersTable.getTableHeader().getBackground(), attributeConfigs, dateFormat, dateChooserTimeStep));
        modifiersTable.setDefaultEditor(Object.class, new AttributesAtHorizontalAxisEditorCellEditor(locations, attributeConfigs, dateFormat, dateChooserTimeStep));
        // With this JTable client property set to false, moving focus away from the table does not
        // stop an edit in progress.
        modifiersTable.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        modifiersTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        modifiersTable.getTableHeader().setReorderingAllowed(false);
        modifiersTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Row selection and column selection fire separate events, so both models get a listener;
        // otherwise moving across columns within one row would not refresh the info fields.
        modifiersTable.getSelectionModel().addListSelectionListener(e -> {
            int row = modifiersTable.getSelectedRow();
            int col = modifiersTable.getSelectedColumn();
            if (row == -1 || col == -1) {
                return;
            }
            // In this layout the model row is the location and column minus one is the attribute;
            // column 0 gives attribute -1, which updateInfoField ignores.
            updateInfoField(locations, regionConfig, attributeConfigs, descriptionTextField, commentTextField, modifiersTable.convertRowIndexToModel(row), col - 1, false);
        });
        modifiersTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            int row = modifiersTable.getSelectedRow();
            int col = modifiersTable.getSelectedColumn();
            if (row == -1 || col == -1) {
                return;
            }
            updateInfoField(locations, regionConfig, attributeConfigs, descriptionTextField, commentTextField, modifiersTable.convertRowIndexToModel(row), col - 1, false);
        });

        modifiersTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click returns here, so only a double click (or more) toggles a column.
                if (e.getClickCount() == 1) return;

                int targetColumnPlusOne = modifiersTable.columnAtPoint(e.getPoint());
                // columnAtPoint returns -1 outside any column and 0 for the name column, both
                // excluded; because reordering is disabled the view index equals the model index,
                // so index minus one selects the attribute config.
                if (targetColumnPlusOne < 1 || attributeConfigs[targetColumnPlusOne - 1].isReadOnly()) {
                    return;
                }

                // Stopping the current edit first writes its pending value into the model before
                // the whole column is toggled, instead of after it.
                TableCellEditor editor = modifiersTable.getCellEditor();
                if (editor != null) {
                    editor.stopCellEditing();
                }

                modelAttributesAtHorizontalAxis.toggleCheckBoxColumn(targetColumnPlusOne);
                // The header is repainted so a checkbox header renderer shows the new column
                // state.
                modifiersTable.getTableHeader().repaint();
            }
        });
        // Rows can be sorted, which is why the selection listeners convert the view row to a model
        // row.
        RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(modifiersTable.getModel());
        modifiersTable.setRowSorter(sorter);
        // Header checkboxes for boolean columns are only added when there is more than one
        // location row.
        if (locations.size() > 1) {
            addCheckBoxToHeader(attributeConfigs, modifiersTable, (TableRowSorter<TableModel>) sorter);
        }
        return modifiersTable;
    }

    /**
     * For each boolean attribute column, disables sorting on it and installs a
     * CheckBoxHeaderRenderer labelled with the attribute name, so header clicks on that column no
     * longer reorder rows.
     */
    private static void addCheckBoxToHeader(SingleModifiableLocationAttributeConfig[] attributeConfigs, JTablePlus modifiersTable, TableRowSorter<TableModel> sorter) {
        for (int i = 0; i < attributeConfigs.length; i++) {
            if (attributeConfigs[i].getAttributeDef().getType() == AttributeDef.Type.BOOLEAN) {
                sorter.setSortable(i + 1, false);
                JCheckBox checkBox = new JCheckBox(attributeConfigs[i].getAttributeDef().getName());
                modifiersTable.getColumnModel().getColumn(i + 1).setHeaderRenderer(new CheckBoxHeaderRenderer(checkBox));
            }
        }
    }

    /**
     * Sets the description for any non-null config, even without a location; the comment is only
     * set for a real location and a non-empty configured comment, otherwise the comment field
     * keeps its previous text.
     */
    private static void updateInfoFields(Location location, RegionConfig regionConfig, SingleModifiableLocationAttributeConfig attributeConfig, JTextField descriptionTextField, JTextField commentTextField) {
        if (attributeConfig == null) {
            return;
        }
        descriptionTextField.setText(attributeConfig.getAttributeDef().getDescription());
        if (location == Location.NONE) {
            return;
        }

        String comment = attributeConfig.getComment();
        if (comment != null && !comment.isEmpty()) {
            // Tags of the form @attributeId@ in the comment are replaced with this location's
            // values.
            commentTextField.setText(replaceAttributes(comment, location, regionConfig));
        }
    }

    /**
     * Builds the table with one row per attribute and, per location, a modified column and an
     * original column; when original values are hidden the original columns are removed from the
     * view, and when shown they are grouped under the location name.
     */
    public static JTablePlus createLocationsAtHorizontalAxisTable(LocationsAtHorizontalAxisTableModel modelLocationsAtHorizontalAxis, LocationAttributeModifierConfig config, SingleModifiableLocationAttributeConfig[] attributeConfigs, String label, Locations locations, RegionConfig regionConfig, JTextField descriptionTextField, JTextField commentTextField, FastDateFormat dateFormat, TimeStep dateChooserTimeStep) {
        final JTablePlus modifiersTable = new JTablePlus();
        modifiersTable.setRowHeight(modifiersTable.getRowHeight() + 1);// Extra space between horizontal lines in table
        // Whether original values appear is configured per label.
        final boolean showOriginalValues = config.isShowOriginalValues(label);
        modifiersTable.setModel(modelLocationsAtHorizontalAxis);
        final TableColumnModel modifiersTableColumnModel = modifiersTable.getColumnModel();
        modifiersTable.setColumnModel(modifiersTableColumnModel);
        // The model has 2n + 1 columns, so the loop starts on an odd index that is kept; with two
        // locations it removes view columns 4 and then 2, leaving name, location 0 and location 1.
        // Removing from the highest index down keeps the lower indices valid.
        if (!showOriginalValues) {
            for (int i = modifiersTable.getColumnCount(); i > 0; i--) {
                boolean isOriginal = (i + 2) % 2 == 0;
                if (isOriginal) {
                    modifiersTable.removeColumn(modifiersTable.getColumnModel().getColumn(i));
                }
            }
        }
        if (showOriginalValues) {
            groupHeaders(modifiersTable, locations);
        }
        // Widths are set only after removal, since setColumnWidth maps model columns to their
        // remaining positions.
        setColumnWidth(modifiersTableColumnModel, modelLocationsAtHorizontalAxis, showOriginalValues);
        modifiersTable.setDefaultRenderer(Object.class, new LocationsAtHorizontalAxisCellRenderer(modifiersTable.getTableHeader().getBackground(), attributeConfigs, showOriginalValues, dateFormat, dateChooserTimeStep));
        modifiersTable.setDefaultEditor(Object.class, new LocationsAtHorizontalAxisCellEditor(locations, attributeConfigs, dateFormat, dateChooserTimeStep));
        modifiersTable.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        modifiersTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        modifiersTable.getTableHeader().setReorderingAllowed(false);
        modifiersTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        modifiersTable.getSelectionModel().addListSelectionListener(e -> {
            int row = modifiersTable.getSelectedRow();
            int col = modifiersTable.getSelectedColumn();
            if (row == -1 || col == -1) {
                return;
            }
            // In this layout column minus one identifies the location column and the model row is
            // the attribute, the reverse of the other table.
            updateInfoField(locations, regionConfig, attributeConfigs, descriptionTextField, commentTextField, col - 1, modifiersTable.convertRowIndexToModel(row), showOriginalValues);
        });
        modifiersTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            int row = modifiersTable.getSelectedRow();
            int col = modifiersTable.getSelectedColumn();
            if (row == -1 || col == -1) {
                return;
            }
            updateInfoField(locations, regionConfig, attributeConfigs, descriptionTextField, commentTextField, col - 1, modifiersTable.convertRowIndexToModel(row), showOriginalValues);
        });

        // Sorting here reorders attribute rows, which the listeners undo with
        // convertRowIndexToModel.
        RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(modifiersTable.getModel());
        modifiersTable.setRowSorter(sorter);

        return modifiersTable;
    }

    /**
     * Resolves a location index and attribute index to objects and updates the info fields; an
     * attribute of -1 returns at once, and a negative location becomes Location.NONE, which fills
     * only the description.
     */
    private static void updateInfoField(Locations locations, RegionConfig regionConfig, SingleModifiableLocationAttributeConfig[] attributeConfigs, JTextField descriptionTextField, JTextField commentTextField, int location, int attribute, boolean showOriginalValues) {
        if (attribute == -1) {
            return;
        }
        // With original columns shown, each location spans two columns, so column offsets 0 and 1
        // both map to location 0 and offsets 2 and 3 to location 1.
        if (showOriginalValues && location >= 0) {
            location = location / 2;
        }

        Location loc = location >= 0 ? (Location) locations.get(location) : Location.NONE;
        updateInfoFields(loc, regionConfig, attributeConfigs[attribute], descriptionTextField, commentTextField);
    }

    /**
     * Returns the text substituted for one tag: unknown ids log an error and give an empty string,
     * text attributes come from the current attributes, and numbers, booleans and date/times from
     * the unmodified attributes.
     */
    private static String getAttributeValue(String s, Location location, String attributeId, RegionConfig regionConfig) {
        AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeId);
        if (attributeDef == null) {
            log.error("Cannot inject location attributes into comments because attribute:" + attributeId + " is not a known attribute");
            return "";
        }
        Attributes attributes = location.getAttributes(Long.MAX_VALUE);
        if (attributeDef.getType() == AttributeDef.Type.TEXT) {
            final String text = attributes.getText(TaskRunDescriptor.NONE, attributeDef);
            if (log.isDebugEnabled())
                log.debug("Replacing tag " + s + " with value " + text);
            return text;
        }

        // Only text is read from the possibly modified attributes; the other types deliberately
        // use the unmodified set.
        Attributes unmodifiedAttributes = attributes.getUnmodified();
        if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            // Numbers are narrowed to float before formatting, so a stored 2.5 is shown as "2.5".
            final float number = (float) unmodifiedAttributes.getNumber(TaskRunDescriptor.NONE, attributeDef);
            if (log.isDebugEnabled())
                log.debug("Replacing tag " + s + " with value " + number);
            return String.valueOf(number);
        }

        if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            return String.valueOf(unmodifiedAttributes.getBoolean(TaskRunDescriptor.NONE, attributeDef));
        }

        if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
            return DateUtils.toString(unmodifiedAttributes.getDateTime(TaskRunDescriptor.NONE, attributeDef));
        }

        // Reached only for a type outside the four handled above, in which case an empty string is
        // substituted.
        log.error("Attribute " + attributeId + " for location " + location + " is defined as a number attribute and can therefore only be injected into a Integer,Boolean or a Double field");
        return "";
    }

    private static String replaceAttributes(String s, Location location, RegionConfig regionConfig) {
        final int index = s.indexOf('@');
        if (index == -1) return s;
        final int secondIndex = s.indexOf('@', index + 1);
        if (secondIndex == -1) return s;

        final String attributeDefId = s.substring(index + 1, secondIndex);
        AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeDefId);
        if (attributeDef == null) {
            log.error("Attribute " + attributeDefId + " is not defined");
            // An unknown or multi-valued attribute id returns null instead of the input string, so
            // the whole comment is dropped rather than partly expanded.
            return null;
        }

        if (attributeDef.isMultipleValues()) {
            log.error("Attribute is " + attributeDefId + " a multi value attribute, this value will not be replaced in the info field");
            return null;
        }

        // The value may be an empty string when lookup fails, in which case the tag is simply
        // removed.
        final String value = getAttributeValue(s, location, attributeDefId, regionConfig);

        final StringBuilder stringBuilder = new StringBuilder(10);
        stringBuilder.append(s.substring(0, index));
        stringBuilder.append(value);
        stringBuilder.append(s.substring(secondIndex + 1));

        // Another '@' after the closing one triggers a recursive pass over the rebuilt string,
        // which starts scanning from its beginning.
        if (s.indexOf('@', secondIndex + 1) != -1) {
            return replaceAttributes(stringBuilder.toString(), location, regionConfig);
        }

        return stringBuilder.toString();
    }


    /**
     * Builds the attribute-oriented model: one row per location holding its name and one cell per
     * attribute, plus a parallel originalRowData array filled with unmodified values for the same
     * cells.
     */
    public static AttributesAtHorizontalAxisTableModel createAttributesAtHorizontalAxisTableModel(long modifiersTimeStamp, LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayout, AttributeTimeSeries defaultDate, JPanel attributeModifiersPanel, Locations locations, SingleModifiableLocationAttributeConfig[] attributeConfigs, Map<CompoundKey<Location, AttributeDef>, Object> valueModifiers) {
        Object[][] rowData = new Object[locations.size()][];
        Object[][] originalRowData = new Object[locations.size()][];
        // Offset 1 leaves column 0 for the location name; originalRowData keeps that slot null.
        final int offset = 1;
        for (int i = 0; i < locations.size(); i++) {
            rowData[i] = new Object[attributeConfigs.length + offset];
            originalRowData[i] = new Object[attributeConfigs.length + offset];
            rowData[i][0] = ((Location) locations.get(i)).getName();
        }
        for (int i = 0; i < locations.size(); i++) {
            Location location = (Location) locations.get(i);
            for (int j = 0; j < attributeConfigs.length; j++) {
                AttributeDef attributeDef = attributeConfigs[j].getAttributeDef();
                // Availability is checked at modifiersTimeStamp; an unavailable attribute leaves
                // both the current and original cells null.
                if (!location.getAttributes(modifiersTimeStamp).isAvailable(attributeDef)) {
                    log.debug("Attribute " + attributeDef + " is not defined for location:" + location);
                    rowData[i][j + offset] = null;
                } else {
                    CompoundKey attributeKey = new CompoundKey(location, attributeDef);
                    // A value already changed in the modifier takes precedence over the stored
                    // default for the displayed cell.
                    if (valueModifiers.containsKey(attributeKey)) {
                        Object modifiedObject = valueModifiers.get(attributeKey);
                        if (attributeConfigs[j].isDateTimeWithCheckBoxAttribute()) {
                            // Date/time-with-checkbox cells hold a Box of (date, selected); a
                            // modified date is shown with its checkbox ticked.
                            rowData[i][j + offset] = new Box(modifiedObject, true);
                        } else {
                            rowData[i][j + offset] = modifiedObject;
                        }
                    } else {
                        setValue(rowData, i, location, j + offset, attributeDef, attributeConfigs[j], modifiersTimeStamp, defaultDate);
                    }
                    // The original cell is always filled from unmodified values, also when the
                    // displayed cell shows a modification.
                    setValue(originalRowData, i, location, j + offset, attributeDef, attributeConfigs[j], modifiersTimeStamp, defaultDate);
                }
            }
        }
        FontMetrics fontMetrics = attributeModifiersPanel.getFontMetrics(attributeModifiersPanel.getFont());
        // The model receives both arrays, the panel's font metrics and the default-date source.
        AttributesAtHorizontalAxisTableModel attributesAtHorizontalAxisTableModelNew = new AttributesAtHorizontalAxisTableModel(locationAttributeModifierTableLayout, rowData, originalRowData, locations, attributeConfigs, fontMetrics, defaultDate);
        return attributesAtHorizontalAxisTableModelNew;
    }

    /**
     * Builds the location-oriented model: one row per attribute, with column 0 holding the
     * attribute name, column 2i + 1 the displayed value for location i and column 2i + 2 its
     * unmodified value.
     */
    public static LocationsAtHorizontalAxisTableModel createLocationsAtHorizontalAxisTableModel(long modifiersTimeStamp, LocationAttributeModifierTableLayoutConfig locationAttributeModifierTableLayout, AttributeTimeSeries defaultDate, JPanel attributeModifiersPanel, Locations locations, SingleModifiableLocationAttributeConfig[] attributeConfigs, Map<CompoundKey<Location, AttributeDef>, Object> valueModifiers, boolean showOriginalValues) {
        Object[][] rowData = new Object[attributeConfigs.length][];
        for (int i = 0; i < attributeConfigs.length; i++) {
            // With three locations each row has 7 cells: the name plus two per location.
            rowData[i] = new Object[locations.size() * 2 + 1];
            rowData[i][0] = attributeConfigs[i].getAttributeDef().getName();
        }
        for (int i = 0; i < locations.size(); i++) {
            Location location = (Location) locations.get(i);

            for (int j = 0; j < attributeConfigs.length; j++) {
                SingleModifiableLocationAttributeConfig attributeConfig = attributeConfigs[j];
                AttributeDef attributeDef = attributeConfig.getAttributeDef();
                // Unlike the other model, availability here is checked at Long.MAX_VALUE, while
                // values are still read at modifiersTimeStamp; unavailable cells stay null in both
                // columns.
                if (!location.getAttributes(Long.MAX_VALUE).isAvailable(attributeDef)) {
                    log.debug("Attribute " + attributeDef + " is not defined for location:" + location);
                    continue;
                }
                CompoundKey attributeKey = new CompoundKey(location, attributeDef);
                if (valueModifiers.containsKey(attributeKey)) {
                    Object modifiedObject = valueModifiers.get(attributeKey);
                    if (attributeConfig.isDateTimeWithCheckBoxAttribute()) {
                        rowData[j][i * 2 + 1] = new Box(modifiedObject, true);
                    } else {
                        rowData[j][i * 2 + 1] = modifiedObject;
                    }
                } else {
                    setValue(rowData, j, location, i * 2 + 1, attributeDef, attributeConfig, modifiersTimeStamp, defaultDate);
                }
                // The original column is filled from unmodified values regardless of any
                // modification.
                setValue(rowData, j, location, i * 2 + 2, attributeDef, attributeConfig, modifiersTimeStamp, defaultDate);
            }
        }
        FontMetrics fontMetrics = attributeModifiersPanel.getFontMetrics(attributeModifiersPanel.getFont());
        LocationsAtHorizontalAxisTableModel locationsAtHorizontalAxisTableModelNew = new LocationsAtHorizontalAxisTableModel(locationAttributeModifierTableLayout, defaultDate, rowData, locations, attributeConfigs, showOriginalValues, fontMetrics);
        return locationsAtHorizontalAxisTableModelNew;
    }

    /**
     * Fills rowData[j][i] with the unmodified default for one attribute, so j is the row and i the
     * column despite the names; numbers become Float, text String, booleans Boolean, and
     * date/times either a Box or a plain long.
     */
    private static void setValue(Object[][] rowData, int j, Location location, int i, AttributeDef attributeDef, SingleModifiableLocationAttributeConfig attributeConfig, long modifiersTimeStamp, AttributeTimeSeries defaultDate) {
        Attributes attributes = location.getAttributes(modifiersTimeStamp);
        switch (attributeDef.getType()) {
            case NUMBER:
                // Narrowing to float matches how numbers are shown in the tables.
                float number = (float) attributes.getUnmodified().getNumber(TaskRunDescriptor.NONE, attributeDef);
                rowData[j][i] = number;
                break;
            case TEXT:
                String s = attributes.getUnmodified().getText(TaskRunDescriptor.NONE, attributeDef);
                rowData[j][i] = s;
                break;
            case BOOLEAN:
                Boolean aBoolean = attributes.getUnmodified().getBoolean(TaskRunDescriptor.NONE, attributeDef);
                rowData[j][i] = aBoolean;
                break;
            case DATETIME:
                // With system time as the default, the cell holds Box(modifiersTimeStamp, false),
                // an unticked checkbox carrying the modifier time.
                if (attributeConfig.isUseSystemTimeAsDefaultValue()) {
                    rowData[j][i] = new Box(modifiersTimeStamp, false);
                    return;
                }
                // With a time series set configured, the default date is the first reliable value
                // found for this attribute and location.
                if (attributeConfig.getUseDateOfFirstReliableValueTimeSeriesSet() != TimeSeriesSet.NONE) {
                    //Shortcut, see if we can get a default value based on the TimeSeriesSet
                    long dateOfFirstReliableValueForLocation = defaultDate.getDateTimeOfFirstReliableValue(attributeDef, location);
                    // Long.MIN_VALUE means no reliable value was found, so the modifier time is
                    // used instead.
                    dateOfFirstReliableValueForLocation = (dateOfFirstReliableValueForLocation == Long.MIN_VALUE) ? modifiersTimeStamp : dateOfFirstReliableValueForLocation;

                    rowData[j][i] = new Box(dateOfFirstReliableValueForLocation, false);
                    return;
                }
                // Without either option the stored date/time is stored as a plain long, not
                // wrapped in a Box.
                long dateOfReliableValue1 = attributes.getUnmodified().getDateTime(TaskRunDescriptor.NONE, attributeDef);
                rowData[j][i] = dateOfReliableValue1;
                break;
            // Any other type leaves the cell as it was, which for a fresh array is null.
            default:
                break;

        }
    }


    /**
     * Creates a panel with a date chooser and a check box for a cell holding a date/selected pair.
     */
    public static Component createDateChooserWithCheckBox(Object cellData, TimeStep dataTimeFrequency, FastDateFormat dateFormat) {
        // cellData must be a Box whose first object is a Long date in milliseconds and whose
        // second is a Boolean selection; anything else throws ClassCastException.
        Box b = (Box) cellData;

        JCheckBox checkBox = new JCheckBox();
        checkBox.setSelected((Boolean) b.getObject1());

        // The spinner steps through dates at the given time step, and the editor formats them with
        // dateFormat.
        SpinnerTimeStepDateModel spinnerDateModel = new SpinnerTimeStepDateModel(dataTimeFrequency);
        FewsSpinnerDateEditor spinnerDateEditor = new FewsSpinnerDateEditor(spinnerDateModel, dateFormat);

        JDateChooser dateChooser = new JDateChooser(null, null, dateFormat.toPattern(), spinnerDateEditor);
        // The chooser uses dateFormat's pattern and starts at the Box's date.
        dateChooser.setDate(new Date(((Long) b.getObject0()).longValue()));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The checkbox sits on the right, and the date chooser takes the remaining width.
        panel.add(checkBox, BorderLayout.EAST);
        panel.add(dateChooser, BorderLayout.CENTER);
        return panel;
    }

}
