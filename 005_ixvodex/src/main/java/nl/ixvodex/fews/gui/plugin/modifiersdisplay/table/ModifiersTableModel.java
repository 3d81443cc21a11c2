/*
 * Swing table model that shows an array of modifiers as rows, with columns fixed when the model is
 * built. The nested Builder gathers columns: the standard enum set, single extra columns, and
 * user-defined description columns inserted at position 3. build() hands these, with the data
 * store and region config, to the constructor. setModifiers swaps in the rows and notifies
 * listeners, and getValueAt maps each cell through its column to a property of that row's
 * modifier. Column ids are the column's display text, or the stored id for user-defined
 * description columns, and getColumnIndex finds columns by that id.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.LocationsModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;

public class ModifiersTableModel extends AbstractTableModel {

    private final ModifierTableColumn[] columns;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * Starts as an empty array, so the table reports zero rows until setModifiers is called.
     */
    private Modifier[] modifiers = Modifier.clasz.emptyArray();

    public ModifiersTableModel(Builder builder, DataStore dataStore, RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
        this.columns = ModifierTableColumn.clasz.newArrayFrom(builder.columns);
        this.dataStore = dataStore;
    }

    public void setModifiers(Modifier[] modifiers) {
        if (modifiers == null) {
            throw new IllegalArgumentException("modifiers == null");
        }

        // The caller's array is stored as given, not copied, so the caller's later element changes
        // appear on the next repaint.
        this.modifiers = modifiers;

        // Tells listening tables that every row may have changed, so they re-query the row count
        // and all cells.
        fireTableDataChanged();
    }

    public int getRowCount() {
        return modifiers.length;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public Object getValueAt(int r, int c) {
        return getValue(r, columns[c]);
    }

    public String getColumnName(int j) {
        return columns[j].toString();
    }

    /**
     * For TableColumnType columns this is the localized header text, so ids of standard columns
     * depend on the active language.
     */
    public String getColumnId(int j) {
        ModifierTableColumn column = columns[j];
        if (column instanceof UserDefinedDescriptionTableColumn) {
            return ((UserDefinedDescriptionTableColumn) column).getUserDefinedColumnId();
        }
        return column.toString();
    }

    /**
     * Linear scan that returns the first column whose id matches, or -1 when none does.
     */
    public int getColumnIndex(String columnId) {
        for (int i = 0; i < columns.length; i++) {
            if (getColumnId(i).equals(columnId))
                return i;
        }
        return -1;
    }

    public Class getColumnClass(int c) {
        return columns[c].getClazz();
    }

    public boolean isUserDefinedDescriptionColumn(int c) {
        return columns[c] instanceof UserDefinedDescriptionTableColumn;
    }

    public boolean isCellEditable(int r, int c) {
        return columns[c].isEditable();
    }

    /**
     * Restore is offered only for a modifier that ModifiersUtil still finds in the data store and
     * whose descriptor is hidden but not deleted.
     */
    public boolean isRestoreAllowed(int row) {
        Modifier modifier = getModifier(row);
        if (modifier == null) {
            return false;
        }
        else if (!ModifiersUtil.modifierExists(modifier.getDescriptor(), dataStore, regionConfig)) {
            return false;
        }
        else {
            return !modifier.getDescriptor().isDeleted() && !modifier.getDescriptor().isVisible();
        }
    }

    public ModifierTableColumn getTableColumnType(int col) {
        return columns[col];
    }

    public Modifier getModifier(int index) {
        // Indexes past the last row give null instead of throwing; with 3 modifiers, index 3
        // returns null.
        if (modifiers.length < 1 || index > modifiers.length - 1) {
            return null;
        }
        else {
            return modifiers[index];
        }
    }

    /**
     * The result has one slot per requested index, and slots for indexes past the last row stay
     * null; with 2 modifiers, {0, 5} gives {modifiers[0], null}.
     */
    public Modifier[] getModifiers(int[] indexes) {
        if (indexes == null) {
            throw new IllegalArgumentException("rowIndices == null");
        }
        else if (modifiers.length < 1 || indexes.length < 1) {
            // Returns null rather than an empty array when there are no rows or no indexes.
            return null;
        }
        else {
            Modifier[] result = new Modifier[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                int index = indexes[i];
                if (index <= modifiers.length - 1) {
                    result[i] = modifiers[index];
                }
            }
            return result;
        }
    }

    /**
     * Returns the value of a certain cell or null if the row has no modifier.
     *
     * @param row the row index
     * @param column the column
     * @return The value of row, column.
     */
    private Object getValue(int row, ModifierTableColumn column) {
        // Elements of the array are not checked by setModifiers, so a null row renders as empty
        // cells.
        if (modifiers[row] == null) {
            return null;
        }
        return getValue(modifiers[row], column);
    }

    /**
     * For a user-defined column whose id is absent from the descriptions, control falls through
     * the enum comparisons, none of which match, and ends at the final null.
     */
    private static Object getValue(Modifier modifier, ModifierTableColumn column) {
        if (column instanceof UserDefinedDescriptionTableColumn) {
            Properties userDefinedDescriptions = modifier.getDescriptor().getUserDefinedDescriptions();
            if (userDefinedDescriptions == Properties.NONE) {
                return null;
            }
            String id = ((UserDefinedDescriptionTableColumn) column).getUserDefinedColumnId();
            if (userDefinedDescriptions.indexOf(id) != -1) {
                return userDefinedDescriptions.getString(id);
            }
        }
        // Read before the column dispatch, so every column reads the descriptor's enabled period,
        // not just START and END.
        Period enabledPeriod = modifier.getDescriptor().getEnabledPeriod();
        if (column == TableColumnType.MOD_TYPE) {
            return modifier.getModifierEditorType().getName();
        }
        else if (column == TableColumnType.NAME) {
            return modifier.getName();
        }
        else if (column == TableColumnType.START) {
            return enabledPeriod.getStartDate();
        }
        else if (column == TableColumnType.END) {
            return enabledPeriod.getEndDate();
        }
        else if (column == TableColumnType.ACTIVE) {
            return modifier.isActive();
        }
        else if (column == TableColumnType.CREATIONTIME) {
            // Long.MIN_VALUE marks an unset user creation time, in which case the descriptor's own
            // creation time is shown.
            if (modifier.getDescriptor().getUserCreationTime() != Long.MIN_VALUE) {
                return new Date(modifier.getDescriptor().getUserCreationTime());
            }
            else {
                return new Date(modifier.getDescriptor().getCreationTime());
            }

        }
        else if (column == TableColumnType.USERID) {
            return modifier.getDescriptor().getUserId();
        }
        else if (column == TableColumnType.CREATORUSERID) {
            return modifier.getDescriptor().getCreatorUserId();
        }
        else if (column == TableColumnType.SUMMARY) {
            return modifier.getSummary();
        }
        else if (column == TableColumnType.LOCATIONS) {
            // Locations modifiers are formatted by ModifiersUtil, display-parameter modifiers show
            // their template location's short name, and every other modifier shows an empty
            // string.
            if (modifier instanceof LocationsModifier) {
                return ModifiersUtil.createTableContentForLocations(((LocationsModifier) modifier).getLocations());
            }
            else if (modifier instanceof DisplayParameterModifier) {
                DisplayParameterModifier displayModifier = ((DisplayParameterModifier) modifier);
                if (displayModifier.getTemplateLocation() == null) {
                    return "";
                }
                return displayModifier.getTemplateLocation().getShortName();
            }
            else {
                return "";
            }
        }
        else if (column == TableColumnType.DELETE) {
            // DELETE and COPY columns carry no cell value.
            return null;
        }
        else if (column == TableColumnType.COPY) {
            return null;
        }
        else if (column == TableColumnType.VALID) {
            return new Date(modifier.getDescriptor().getValidTime());
        } 
        else if (column == TableColumnType.PRIORITY) {
            // Priority is shown only for spatial modifier types and is null for the rest.
            return modifier.getModifierEditorType().isSpatialModifier() ? modifier.getDescriptor().getPriority() : null;
        }
        else if (column == TableColumnType.WHAT_IF) {
            // The NONE scenario descriptor is shown as an empty string.
            return modifier.getDescriptor().getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE ? "" : modifier.getDescriptor().getWhatIfScenarioDescriptor().getName();
        }
        return null;
    }


    /**
     * Collects columns in display order; the no-argument constructor leaves the data store and
     * region config null, and these are later passed to ModifiersUtil by isRestoreAllowed.
     */
    public static class Builder {

        private final DataStore dataStore;
        private final RegionConfig regionConfig;

        public Builder(DataStore dataStore, RegionConfig regionConfig) {
            this.dataStore = dataStore;
            this.regionConfig = regionConfig;
        }

        public Builder() {
            dataStore = null;
            regionConfig = null;
        }

        private final List<ModifierTableColumn> columns = new ArrayList<ModifierTableColumn>();

        public Builder setDefaultColumns() {
            Collections.addAll(columns, TableColumnType.values());
            return this;
        }

        public Builder addColumn(ModifierTableColumn column) {
            columns.add(column);
            return this;
        }

        public Builder addUserDefinedColumns(List<CompoundKey<String, String>> userDefinedDescriptionColumns) {
            // Iterates backwards while inserting at index 3, so the columns keep their given
            // order. Adding [A, B] after the defaults gives MOD_TYPE, WHAT_IF, NAME, A, B,
            // SUMMARY. At least three columns must already be present, or add(3, ...) throws
            // IndexOutOfBoundsException.
            for (int i = userDefinedDescriptionColumns.size() - 1; i >= 0; i--) {
                CompoundKey userDefDescColumn = userDefinedDescriptionColumns.get(i);
                columns.add(3, new UserDefinedDescriptionTableColumn((String) userDefDescColumn.getKey0(), (String) userDefDescColumn.getKey1()));
            }
            return this;
        }

        public ModifiersTableModel build() {
            return new ModifiersTableModel(this, dataStore, regionConfig);
        }
    }
}
