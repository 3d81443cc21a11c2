/*
 * Table model over an in-memory result set holding the rows of a tabular config file, adding
 * per-column configuration, edit rules, validation and saving. The constructor maps each
 * result-set column by name to its column info, and most checks read that array by column index,
 * treating a null entry as a column the configuration does not use. Cell edits, added rows and
 * deleted rows change the result set, record the change in the shared file info and set a
 * pending-save flag. The first such change on an unedited file notifies the first-edit listener,
 * and saveWhenNeeded later writes the model as CSV into the storage's edit directory.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileColumnInfo;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfo;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableCellValue;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableModel;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Supplier;

public final class TabularConfigFilesTableModel extends ResultSetViewerTableModel {

    /**
     * When false, getModifiedValue always returns null and getValueAt shows only result-set
     * values.
     */
    private final boolean modifiersVisible;
    private final ConfigFile configFile;
    private final FewsEnvironment environment;
    private final TabularConfigFileInfo tabularConfigFileInfo;
    /**
     * One entry per result-set column in column order, null where the file info has no info for
     * that column name; filled once in the constructor.
     */
    private final TabularConfigFileColumnInfo[] tabularConfigFileColumnInfos;
    /**
     * Set by every effective cell edit, insert or delete, and cleared only after saveWhenNeeded
     * has written the file.
     */
    private boolean savePending = false;
    private boolean editMode = false;
    /**
     * True only while saveWhenNeeded writes the file, so getColumnName returns raw result-set
     * names during the write instead of display names.
     */
    private boolean saving = false;
    /**
     * Called with a null event on a change made while the config file is not yet marked edited and
     * no save is pending.
     */
    private final ActionListener firstEditListener;

    TabularConfigFilesTableModel(final MemoryResultSet resultSet, final FewsEnvironment environment,
                                 final ConfigFile configFile, final boolean modifiersVisible,
                                 final ActionListener firstEditListener) {
        super(resultSet);
        this.modifiersVisible = modifiersVisible;
        this.configFile = configFile;
        this.environment = environment;
        this.firstEditListener = firstEditListener;
        // Falls back to the NONE info when the region config has no entry for this file, so the
        // field is never left null.
        this.tabularConfigFileInfo = ObjectUtils.defaultIfNull(environment.getRegionConfig().getTabularConfigFileInfos()
                .get(configFile), TabularConfigFileInfo.NONE);
        tabularConfigFileColumnInfos = TabularConfigFileColumnInfo.clasz.newArray(resultSet.getColumnCount());
        for (int columnIndex = 0; columnIndex < tabularConfigFileColumnInfos.length; columnIndex++) {
            // Result-set columns are 1-based, hence columnIndex + 1; model column 0 reads the name
            // of result-set column 1.
            tabularConfigFileColumnInfos[columnIndex] =
                    tabularConfigFileInfo.get(resultSet.getColumnName(columnIndex + 1));
        }
    }

    /**
     * Walks from the model cell to a location attribute: the row's id column names a location, and
     * the cell's column info names the attribute. Both the current and the unmodified attribute
     * sets are then read at the environment's system time. A missing link returns null. So does an
     * attribute that is not modified, one holding more than one value, or a pair of equal values.
     */
    ResultSetViewerTableCellValue getModifiedValue(final int rowIndex, final int columnIndex) throws SQLException {
        if (!modifiersVisible) {
            return null;
        }
        // absolute is 1-based, so model row 0 is result-set row 1; a row outside the set yields
        // null.
        if (!resultSet.absolute(rowIndex + 1)) {
            return null;
        }
        final ConfigFile configFile = this.configFile;
        if (configFile == null) {
            return null;
        }
        final RegionConfig regionConfig = environment.getRegionConfig();
        if (regionConfig == null) {
            return null;
        }
        final TabularConfigFileInfo tabularConfigFileInfo =
                regionConfig.getTabularConfigFileInfos().get(configFile);
        if (tabularConfigFileInfo == null) {
            return null;
        }
        final TabularConfigFileColumnInfo tabularConfigFileColumnInfo =
                tabularConfigFileInfo.get(resultSet.getMetaData().getColumnName(columnIndex + 1));
        if (tabularConfigFileColumnInfo == null) {
            return null;
        }
        final String idColumnName = regionConfig.getTabularConfigFileInfos().get(configFile).getIdColumnName();
        if (idColumnName == null) {
            return null;
        }
        final String id = resultSet.getString(idColumnName);
        if (id == null) {
            return null;
        }
        final Location location = regionConfig.getLocations().get(id);
        if (location == null) {
            return null;
        }
        final long queryTime = environment.getSystemTime();
        final Attributes attributes = location.getAttributes(queryTime);
        final AttributeDef attributeDef = tabularConfigFileColumnInfo.getAttributeDef();
        if (!attributes.isModified(TaskRunDescriptor.NONE, attributeDef)) {
            return null;
        }
        // getAsObject reads a single value per type, so attributes with several values in either
        // set are not compared.
        if (attributes.getValueCount(TaskRunDescriptor.NONE, attributeDef) > 1) {
            return null;
        }
        final Attributes unmodifiedAttributes = location.getAttributes(queryTime).getUnmodified();
        if (unmodifiedAttributes.getValueCount(TaskRunDescriptor.NONE, attributeDef) > 1) {
            return null;
        }
        final Object sourceValue = getAsObject(attributes, attributeDef);
        final Object modifiedValue = getAsObject(unmodifiedAttributes, attributeDef);
        if (Objects.equals(modifiedValue, sourceValue)) {
            return null;
        }
        // The value read from the unmodified attributes is passed first and the one from the
        // current attributes second.
        return new ResultSetViewerTableCellValue(modifiedValue, sourceValue);
    }

    /**
     * Picks the typed getter by attribute type; any type other than boolean, number or datetime is
     * read as text.
     */
    private static Object getAsObject(final Attributes attributes, final AttributeDef attributeDef) {
        if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            return attributes.getBoolean(TaskRunDescriptor.NONE, attributeDef);
        } else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
            return attributes.getNumber(TaskRunDescriptor.NONE, attributeDef);
        } else if (attributeDef.getType() == AttributeDef.Type.DATETIME) {
            return attributes.getDateTime(TaskRunDescriptor.NONE, attributeDef);
        } else {
            return attributes.getText(TaskRunDescriptor.NONE, attributeDef);
        }
    }

    /**
     * Editing needs edit mode, a writable file info and a local, non-external config file. Columns
     * without configuration are then editable. The id column is locked when all allowed ids are
     * required. Last-edit time and user are locked because setValueAt writes them itself, and the
     * expression and referenced-name attributes are locked as well.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        if (!editMode) {
            return false;
        }
        if (tabularConfigFileInfo.isReadOnly()) {
            return false;
        }
        if (!configFile.isLocalFle()) {
            return false;
        }
        if (configFile.isExternalFile()) {
            return false;
        }
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return true;
        }
        final AttributeDef attributeDef = columnInfo.getAttributeDef();
        if (attributeDef == AttributeDef.Predefined.ID && tabularConfigFileInfo.isRequireAllAllowedIds()) {
            return false;
        }
        if (attributeDef == AttributeDef.Predefined.LAST_EDIT_TIME) {
            return false;
        }
        if (attributeDef == AttributeDef.Predefined.LAST_EDIT_USER) {
            return false;
        }
        if (attributeDef == AttributeDef.Predefined.EXPRESSION_ID) {
            return false;
        }
        if (attributeDef == AttributeDef.Predefined.EXPRESSION_PARENT_ID) {
            return false;
        }
        if (attributeDef == AttributeDef.Predefined.EXPRESSION_REFERENCED_ID) {
            return false;
        }
        if (attributeDef == AttributeDef.Predefined.REFERENCED_NAME) {
            return false;
        }
        return true;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        try {
            if (!resultSet.absolute(rowIndex + 1)) {
                return null;
            }
            // Only in view mode with modifiers visible can an attribute value replace the stored
            // one; in edit mode the result-set value is always shown.
            if (modifiersVisible && !editMode) {
                final ResultSetViewerTableCellValue modifiedValue = getModifiedValue(rowIndex, columnIndex);
                if (modifiedValue != null) {
                    return modifiedValue.getModifiedValue();
                }
            }
            return super.getValueAt(rowIndex, columnIndex);
        } catch (final SQLException e) {
            // A failing read shows as an empty cell.
            return null;
        }
    }

    /**
     * Stores the trimmed text, turning blank input into null, after converting the column to
     * VARCHAR. A real change also stamps the last-edit user and time columns, marks the cell
     * changed and sets savePending. Example: entering "  12 " into a cell holding "12" finds the
     * same string and returns without stamping or marking.
     */
    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        resultSet.absolute(rowIndex + 1);
        final String valueAsString = value == null ? null : TextUtils.trimToNull(value.toString());
        convertColumnToStringType(columnIndex);
        try {
            if (ObjectUtils.equals(valueAsString, resultSet.getString(columnIndex + 1))) {
                return;
            }
            resultSet.updateString(columnIndex + 1, valueAsString);
            final int lastEditUserIndex =
                    resultSet.findColumn(tabularConfigFileInfo.getLastEditUserColumnInfo().getColumnName());
            // findColumn returns a 1-based index while convertColumnToStringType takes a 0-based
            // one, hence the minus one.
            convertColumnToStringType(lastEditUserIndex - 1);
            resultSet.updateString(lastEditUserIndex, SystemUtils.getUserName());
            final int lastEditUserTimeIndex =
                    resultSet.findColumn(tabularConfigFileInfo.getLastEditTimeColumnInfo().getColumnName());
            convertColumnToStringType(lastEditUserTimeIndex - 1);
            resultSet.updateString(lastEditUserTimeIndex,
                    environment.getDateFormat().format(System.currentTimeMillis()));
            tabularConfigFileInfo.markCellChanged(rowIndex, columnIndex);
            // Read before being set, so the listener fires only on the change from no pending save
            // to a pending one.
            final boolean havePendingSave = savePending;
            savePending = true;
            if (!configFile.isEdited() && !havePendingSave) {
                firstEditListener.actionPerformed(null);
            }
        } catch (final SQLException ignore) {
        }
    }

    /**
     * Takes a 0-based column; VARCHAR columns are left alone and any other type is converted so
     * updateString can store text in it.
     */
    private void convertColumnToStringType(final int columnIndex) {
        if (resultSet.getMetaData().getColumnType(columnIndex + 1) == Types.VARCHAR) {
            return;
        }
        resultSet.convertColumnToVarChar(columnIndex + 1);
    }

    /**
     * Builds a description joined by " | ": the column name, then the location relation id, the id
     * of a non-predefined attribute, the dBase expression, the enum values joined by spaces, a
     * non-default regular expression and the description, each only when present.
     */
    String getColumnInfo(final int columnIndex) {
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        final StringJoiner joiner = StringJoiner.newSkipMissing(" | ");
        if (columnInfo == null) {
            return "Column not used in configuration";
        }
        joiner.add(columnInfo.getColumnName());
        final LocationRelation locationRelation = columnInfo.getLocationRelation();
        if (!locationRelation.isNone()) {
            joiner.format("Location Relation %s", locationRelation.getId());
        }
        final AttributeDef attributeDef = columnInfo.getAttributeDef();
        if (!attributeDef.isNone() && !attributeDef.isPredefined()) {
            joiner.format("Attribute %s", attributeDef.getId());
        }
        final String expression = columnInfo.getDBaseExpression();
        if (!expression.isEmpty()) {
            joiner.add(expression);
        }
        final UnmodifiableList<String> enumValues = columnInfo.getEnumValues();
        if (!enumValues.isEmpty()) {
            joiner.add(TextUtils.join(enumValues, ' '));
        }
        final Pattern regularExpression = columnInfo.getRegularExpression();
        // Identity comparison with MATCH_ALL, the pattern that stands for no restriction on the
        // value.
        if (regularExpression != TextUtils.MATCH_ALL) {
            joiner.add(regularExpression);
        }
        joiner.add(columnInfo.getDescription());
        return joiner.toString();
    }

    boolean isCellEdited(final int rowIndex, final int columnIndex) {
        return tabularConfigFileInfo.isCellEdited(rowIndex, columnIndex);
    }

    UnmodifiableList<String> getEnumValues(final int columnIndex) {
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return Clasz.strings.emptyList();
        }
        return columnInfo.getEnumValues();
    }

    /**
     * Unconfigured columns fall back to the SQL type of the result-set column; configured ones
     * count as numeric only when their attribute is a NUMBER attribute.
     */
    boolean isNumeric(final int columnIndex) {
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return SqlUtils.isNumericColumn(resultSet.getColumnType(columnIndex + 1));
        }
        final AttributeDef attributeDef = columnInfo.getAttributeDef();
        if (attributeDef.isNone()) {
            return false;
        }
        return attributeDef.getType() == AttributeDef.Type.NUMBER;
    }

    TabularConfigFileInfo getTabularConfigFileInfo() {
        return tabularConfigFileInfo;
    }

    /**
     * Positions on the row and reads the id column as a string; a missing id column name or any
     * failure reading it gives null.
     */
    String getId(final int rowIndex) {
        if (tabularConfigFileInfo == null) {
            return null;
        }
        final String idColumnName = tabularConfigFileInfo.getIdColumnName();
        if (idColumnName == null) {
            return null;
        }
        resultSet.absolute(rowIndex + 1);
        try {
            return ExceptionUtils.uncheck((Supplier<String>) () -> resultSet.getString(idColumnName));
        } catch (final Exception e) {
            return null;
        }
    }

    boolean isRowEdited(final int rowIndex) {
        return tabularConfigFileInfo.isRowEdited(rowIndex);
    }

    /**
     * Returns at once unless a change is pending. Writes the whole model through the CSV
     * serializer to a file of the original name under the storage's edit directory, creating its
     * parent directory. It then marks the config file edited and clears savePending. If the write
     * throws, the finally block still resets saving but savePending stays set, so a later call
     * writes again.
     */
    void saveWhenNeeded() throws IOException {
        if (!savePending) {
            return;
        }
        assert configFile.getStorage() != null;
        final File file = new File(configFile.getStorage().getEditDir(), configFile.getOriginalFileName());
        FileUtils.ensureDirExists(file.getParentFile());
        saving = true;
        try {
            FileUtils.write(file, this, new TabularConfigFilesCsvSerializer());
        } finally {
            saving = false;
        }
        configFile.markEdited(true);
        savePending = false;
    }

    /**
     * Checks in order: unconfigured columns accept anything; null passes only for non-required
     * columns; a reference to a disallowed location fails. Number attributes must parse as a
     * double. Otherwise a non-default regular expression decides, then a non-empty enum list. Only
     * the first of those last three that applies is used, so a column with both a pattern and enum
     * values is checked against the pattern alone. Example: "abc" in a number column parses to NaN
     * and fails.
     */
    boolean isValueValid(final Object value, final int rowIndex, final int columnIndex) {
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return true;
        }
        if (value == null) {
            return !columnInfo.isRequired();
        }
        if (isReferencingNotAllowedLocation(rowIndex, columnIndex, value)) {
            return false;
        }
        final AttributeDef attributeDef = columnInfo.getAttributeDef();
        if (!attributeDef.isNone() && attributeDef.getType() == AttributeDef.Type.NUMBER) {
            return !Double.isNaN(TextUtils.tryParseDouble(value.toString(), Double.NaN));
        }
        final Pattern regularExpression = columnInfo.getRegularExpression();
        if (regularExpression != TextUtils.MATCH_ALL) {
            return regularExpression.matcher(value.toString()).matches();
        }
        final UnmodifiableList<String> enumValues = columnInfo.getEnumValues();
        if (!enumValues.isEmpty()) {
            return enumValues.contains(value.toString());
        }
        return true;
    }

    /**
     * Validates the values getValueAt returns, so in view mode with modifiers visible a
     * substituted attribute value is what gets checked.
     */
    boolean isRowValid(final int rowIndex) {
        final int columnCount = getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            final Object value = getValueAt(rowIndex, columnIndex);
            if (!isValueValid(value, rowIndex, columnIndex)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param columnIndex The column index to check
     * @return True if the column's attribute is automatic; false for columns not used in the configuration
     */
    public boolean isAutomaticColumn(final int columnIndex) {
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return false;
        }
        return columnInfo.getAttributeDef().isAutomatic();
    }

    /**
     * Three kinds of reference column are checked. Referenced-id columns are checked against the
     * file info's allowed ids unless not-allowed ids are ignored. Parent-id and simple
     * location-relation columns are checked against the region's known locations, skipped for rows
     * whose own id is not allowed while such ids are ignored. Any other column never counts as a
     * bad reference.
     */
    boolean isReferencingNotAllowedLocation(final int rowIndex, final int columnIndex, final Object value) {
        if (value == null) {
            return false;
        }
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return false;
        }
        if ((columnInfo.getAttributeDef() == AttributeDef.Predefined.REFERENCED_ID &&
                columnInfo.isUsingSimpleDBaseExpression())
                || columnInfo.getAttributeDef() == AttributeDef.Predefined.EXPRESSION_REFERENCED_ID) {
            if (tabularConfigFileInfo.isIgnoreNotAllowedIds()) {
                return false;
            }
            return !tabularConfigFileInfo.isIdAllowed(value.toString());
        } else if ((columnInfo.getAttributeDef() == AttributeDef.Predefined.PARENT_ID &&
                columnInfo.isUsingSimpleDBaseExpression())
                || columnInfo.getAttributeDef() == AttributeDef.Predefined.EXPRESSION_PARENT_ID) {
            if (isRowIgnored(rowIndex)) {
                return false;
            }
            return environment.getRegionConfig().getLocations().get(value.toString()) == null;
        } else if (!columnInfo.getLocationRelation().isNone() && columnInfo.isUsingSimpleDBaseExpression()) {
            if (isRowIgnored(rowIndex)) {
                return false;
            }
            return environment.getRegionConfig().getLocations().get(value.toString()) == null;
        }
        return false;
    }

    /**
     * A row is ignored only when the file info ignores not-allowed ids and the row's own id is not
     * allowed.
     */
    boolean isRowIgnored(final int rowIndex) {
        if (!tabularConfigFileInfo.isIgnoreNotAllowedIds()) {
            return false;
        }
        final String id = getId(rowIndex);
        return !tabularConfigFileInfo.isIdAllowed(id);
    }

    public void setEditMode(final boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    boolean isSavePending() {
        return savePending;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return Object.class;
    }

    /**
     * Needs the same conditions as editing a cell; when all allowed ids are required, a row whose
     * id is allowed is kept. After deleting from the result set it lowers the row count, marks the
     * row removed, fires the delete event and sets savePending.
     */
    boolean deleteRow(final int rowIndex) {
        if (!editMode) {
            return false;
        }
        if (tabularConfigFileInfo.isReadOnly()) {
            return false;
        }
        if (!configFile.isLocalFle()) {
            return false;
        }
        if (configFile.isExternalFile()) {
            return false;
        }
        if (tabularConfigFileInfo.isRequireAllAllowedIds()) {
            final String id = getId(rowIndex);
            if (tabularConfigFileInfo.isIdAllowed(id)) {
                return false;
            }
        }
        resultSet.absolute(rowIndex + 1);
        ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) resultSet::deleteRow);
        // The base model's row count is adjusted by hand to stay equal to the result set's row
        // count.
        rowCount--;
        tabularConfigFileInfo.markRowRemoved(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
        // Here savePending is set after the listener check, which reads the previous value either
        // way.
        final boolean havePendingSave = savePending;
        if (!configFile.isEdited() && !havePendingSave) {
            firstEditListener.actionPerformed(null);
        }
        savePending = true;
        return true;
    }

    /**
     * Refused when all allowed ids are required, besides the usual edit checks. The new row is
     * inserted with every column null and the row count grows. Every editable column of the new
     * last row is then marked changed before listeners are told.
     */
    boolean addRow() {
        if (!editMode) {
            return false;
        }
        if (tabularConfigFileInfo.isReadOnly()) {
            return false;
        }
        if (tabularConfigFileInfo.isRequireAllAllowedIds()) {
            return false;
        }
        if (!configFile.isLocalFle()) {
            return false;
        }
        if (configFile.isExternalFile()) {
            return false;
        }
        resultSet.moveToInsertRow();
        resultSet.getMetaData().forEachColumn(resultSet::updateNull);
        resultSet.moveToCurrentRow();
        rowCount++;
        // isCellEditable does not use its row argument, so row 0 only tests each column;
        // forEachColumnWhere passes 1-based indexes, hence i - 1. Example: with 5 rows before the
        // insert, cells of row 5 are marked.
        resultSet.getMetaData().forEachColumnWhere(
                i -> isCellEditable(0, i - 1),
                i -> tabularConfigFileInfo.markCellChanged(rowCount - 1, i - 1)
        );
        fireTableRowsInserted(rowCount - 1, rowCount - 1);
        final boolean havePendingSave = savePending;
        if (!configFile.isEdited() && !havePendingSave) {
            firstEditListener.actionPerformed(null);
        }
        savePending = true;
        return true;
    }

    /**
     * Outside a save, configured columns show their display name and unconfigured ones the
     * result-set name.
     */
    @Override
    public String getColumnName(final int columnIndex) {
        if (saving) {
            return super.getColumnName(columnIndex);
        }
        final TabularConfigFileColumnInfo columnInfo = tabularConfigFileColumnInfos[columnIndex];
        if (columnInfo == null) {
            return super.getColumnName(columnIndex);
        }
        if (columnInfo.getAttributeDef() == AttributeDef.Predefined.PARENT_NAME) {
        }
        return columnInfo.getColumnDisplayName();
    }

    /**
     * Restores one row from another result set with the same id column, doing nothing unless the
     * id matches exactly one row in each. Before the copy it nulls these columns: every column
     * whose name does not start with "~", plus "~" columns that are unconfigured or hold the
     * last-edit time or user. It then copies the other row in and marks the row reverted.
     */
    void revertRow(final MemoryResultSet tabularConfigFileModel, final String id) {
        ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) () -> {
            final String idColumnName = tabularConfigFileInfo.getIdColumnName();
            if (idColumnName == null) {
                return;
            }
            final Set<String> ids = Set.of(id);
            final int[] thisRows = resultSet.findRows(idColumnName, ids);
            if (thisRows.length != 1) {
                return;
            }
            final int[] thatRows = tabularConfigFileModel.findRows(idColumnName, ids);
            if (thatRows.length != 1) {
                return;
            }
            // findRows gives 1-based row numbers that absolute takes directly; markRowReverted
            // gets getRow() - 1 to go back to a model index.
            resultSet.absolute(thisRows[0]);
            tabularConfigFileModel.absolute(thatRows[0]);
            resultSet.getMetaData()
                    .forEachColumnWhere(
                            c -> {
                                if (!resultSet.getColumnName(c).startsWith("~")) {
                                    return true;
                                }
                                final TabularConfigFileColumnInfo info = tabularConfigFileColumnInfos[c - 1];
                                if (info == null) {
                                    return true;
                                }
                                final AttributeDef attributeDef = info.getAttributeDef();
                                return attributeDef == AttributeDef.Predefined.LAST_EDIT_TIME ||
                                        attributeDef == AttributeDef.Predefined.LAST_EDIT_USER;
                            },
                            resultSet::updateNull);
            resultSet.copyRowFrom(tabularConfigFileModel);
            tabularConfigFileInfo.markRowReverted(resultSet.getRow() - 1);
        });
    }

    /**
     * Returns the 0-based model rows whose id column value is in ids; no id column or an SQL error
     * gives an empty array. Example: a match on result-set row 3 comes back as 2.
     */
    public int[] findRows(final Set<String> ids) {
        try {
            final String idColumnName = tabularConfigFileInfo.getIdColumnName();
            if (idColumnName == null) {
                return Clasz.ints.emptyArray();
            }
            final int[] rows = resultSet.findRows(idColumnName, ids);
            IntArrayUtils.increment(rows, -1);
            return rows;
        } catch (final SQLException e) {
            return Clasz.ints.emptyArray();
        }
    }

}
