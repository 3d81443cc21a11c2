/*
 * Supplies a Swing table with one row per modifier and a configurable list of columns, turning
 * each cell request into a lookup on the modifier or its descriptor. Columns are gathered by the
 * nested Builder, either the fixed enum columns or user-defined description columns, and held in
 * an array once build() constructs the model. Rows are replaced all at once through setModifiers,
 * which notifies listeners, and callers map selected rows back to modifiers with getModifier and
 * getModifiers. The data store and region config are used only to check whether a modifier can be
 * restored.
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

/**
 * In this implementation, the Event Dispatching thread model is not changed.
 * Modification notification will take place in the same thread.
 */
@SuppressWarnings("StaticVariableOfConcreteClass")
public class ModifiersTableModel extends AbstractTableModel {
    private final ModifierTableColumn[] columns;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * Starts as an empty array so the row count and lookups work before setModifiers is first
     * called.
     */
    private Modifier[] modifiers = Modifier.clasz.emptyArray();

    /**
     * Replaces all rows at once. Null is rejected so getRowCount never needs a null check, and
     * fireTableDataChanged makes attached views reload every row.
     */
    public void setModifiers(final Modifier[] modifiers) {
        if(modifiers == null) throw new IllegalArgumentException("modifiers == null");
        this.modifiers = modifiers;
        fireTableDataChanged();
    }

    /**
     * Normally called from Builder.build(), which passes the builder's own data store and region
     * config.
     */
    public ModifiersTableModel(final Builder builder, DataStore dataStore, RegionConfig regionConfig) {
        this.regionConfig=regionConfig;
        columns = ModifierTableColumn.clasz.newArrayFrom(builder.columns);
        this.dataStore = dataStore;
    }

    public int getRowCount() {
        return modifiers.length;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValue(rowIndex, columns[columnIndex]);
    }

    @Override public String getColumnName(int columnIndex) {
        return columns[columnIndex].toString();
    }

    /**
     * Returns a key for a column. Description columns give their user-defined id; other columns
     * give their display name, which for enum columns is the localized header text.
     */
    public String getColumnId(int columnIndex) {
        ModifierTableColumn column = columns[columnIndex];
        if(column instanceof UserDefinedDescriptionTableColumn) {
            return ((UserDefinedDescriptionTableColumn) column).getUserDefinedColumnId();
        }
        return column.toString();
    }

    /**
     * Linear search over getColumnId that returns -1 when no column has that id, so callers must
     * check the result before using it as an index.
     */
    public int getColumnIndex(String columnId) {
        for(int i = 0; i < columns.length; i++) {
            if(getColumnId(i).equals(columnId)) return i;
        }
        return -1;
    }

    @Override public Class getColumnClass(int columnIndex) {
        return columns[columnIndex].getClazz();
    }

    public boolean isUserDefinedDescriptionColumn(int columnIndex) {
        return columns[columnIndex] instanceof UserDefinedDescriptionTableColumn;
    }

    @Override public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columns[columnIndex].isEditable();
    }

    /**
     * A row can be restored only when it holds a modifier, ModifiersUtil still finds its
     * descriptor in the data store for this region, and the descriptor is neither deleted nor
     * visible, so only hidden rows qualify.
     */
    public boolean isRestoreAllowed(int rowIndex){
        Modifier modifier = getModifier(rowIndex);
        if ( modifier == null ) return false;
        if ( !ModifiersUtil.modifierExists( modifier.getDescriptor(), dataStore, regionConfig ) ) return false;
        return !modifier.getDescriptor().isDeleted()&&!modifier.getDescriptor().isVisible();
    }             

    @SuppressWarnings("ReturnOfNull")
    public ModifierTableColumn getTableColumnType(int columnIndex) {
        return columns[columnIndex];
    }

    /**
     * Returns null for an empty model or for an index past the last row, for example index 5 when
     * there are 5 rows.
     */
    public Modifier getModifier(int rowIndex) {
        if(modifiers.length < 1 || rowIndex > modifiers.length - 1) return null;
        return modifiers[rowIndex];
    }

    /**
     * The result has one slot per requested index, and an index past the last row leaves its slot
     * null, so {0, 9} on a three-row model yields {first modifier, null}. Returns null when the
     * model or the index array is empty.
     */
    public Modifier[] getModifiers(int[] rowIndices) {
        if(rowIndices == null) throw new IllegalArgumentException("rowIndices == null");
        if(modifiers.length < 1 || rowIndices.length < 1) return null;
        Modifier[] modifiers = new Modifier[rowIndices.length];
        for(int i = 0; i < rowIndices.length; i++) {
            int rowIndex = rowIndices[i];
            if(rowIndex > this.modifiers.length - 1) continue;
            modifiers[i] = this.modifiers[rowIndex];
        }
        return modifiers;
    }

    /**
     * Returns null for null entries in the array given to setModifiers before dispatching on the
     * column.
     */
    @SuppressWarnings({"ReturnOfNull"})
    private Object getValue(int rowIndex, ModifierTableColumn column) {
        if(modifiers[rowIndex] == null)
            return null;
        return getValue(modifiers[rowIndex], column);
    }

    /**
     * Resolves a cell by comparing the column against each enum constant in turn. Columns matching
     * none of them, and the DELETE and COPY columns, yield null.
     */
    private static Object getValue(Modifier modifier, ModifierTableColumn column) {
        // For a description column the value is the descriptor's property with that id. If the
        // descriptor has no descriptions, null is returned; if the id is absent, the chain below
        // is reached and also ends in null.
        if(column instanceof UserDefinedDescriptionTableColumn) {
            Properties userDefinedDescriptions = modifier.getDescriptor().getUserDefinedDescriptions();
            if(userDefinedDescriptions == Properties.NONE) return null;
            String userDefinedColumnId = ((UserDefinedDescriptionTableColumn) column).getUserDefinedColumnId();
            if(userDefinedDescriptions.indexOf(userDefinedColumnId) != -1) {
                return userDefinedDescriptions.getString(userDefinedColumnId);
            }
        }

        Period enabledPeriod = modifier.getDescriptor().getEnabledPeriod();

        // Dates come from the descriptor's enabled period. PRIORITY is filled only for spatial
        // modifier types and is null otherwise, and WHAT_IF shows the scenario name, or an empty
        // string when the descriptor has no scenario.
        if(column == TableColumnType.MOD_TYPE) return modifier.getModifierEditorType().getName();
        else if(column == TableColumnType.NAME) return modifier.getName();
        else if(column == TableColumnType.START) return enabledPeriod.getStartDate();
        else if(column == TableColumnType.END) return enabledPeriod.getEndDate();
        else if(column == TableColumnType.ACTIVE) return modifier.isActive();
        else if(column == TableColumnType.CREATIONTIME) {
            // Long.MIN_VALUE marks an unset user creation time, in which case the descriptor's own
            // creation time is shown instead.
            return ((modifier.getDescriptor().getUserCreationTime() != Long.MIN_VALUE)) ? new Date(modifier.getDescriptor().getUserCreationTime()):
                    new Date(modifier.getDescriptor().getCreationTime());
        }
        else if(column == TableColumnType.USERID) return modifier.getDescriptor().getUserId();
        else if (column == TableColumnType.CREATORUSERID) return modifier.getDescriptor().getCreatorUserId();
        else if(column == TableColumnType.SUMMARY) return modifier.getSummary();
        else if(column == TableColumnType.LOCATIONS) {
            // Location-based modifiers show their formatted location list, display-parameter
            // modifiers show their template location's short name, and all other modifiers show an
            // empty string.
            if (modifier instanceof LocationsModifier ) {
                return ModifiersUtil.createTableContentForLocations( ((LocationsModifier)modifier).getLocations() );
            } else {
                if ( modifier instanceof DisplayParameterModifier ) {
                    DisplayParameterModifier displayParameterModifier = (DisplayParameterModifier) modifier;
                    if ( displayParameterModifier.getTemplateLocation() == null ) return "";
                    return displayParameterModifier.getTemplateLocation().getShortName();
                } else {
                    return "";
                }
            }
        }
        else if(column == TableColumnType.DELETE) return null;
        else if(column == TableColumnType.COPY) return null;
        else if(column == TableColumnType.VALID) return new Date(modifier.getDescriptor().getValidTime());
        else if(column == TableColumnType.PRIORITY) return modifier.getModifierEditorType().isSpatialModifier() ? modifier.getDescriptor().getPriority() : null;
        else if(column == TableColumnType.WHAT_IF) return modifier.getDescriptor().getWhatIfScenarioDescriptor()!= WhatIfScenarioDescriptor.NONE ? modifier.getDescriptor().getWhatIfScenarioDescriptor().getName() : "";
        else
            return null;
    }

    /**
     * Collects columns in display order; build() hands this same list to the model constructor.
     */
    public static class Builder {
        private final DataStore dataStore;
        private final RegionConfig regionConfig;

        public Builder(DataStore dataStore, RegionConfig regionConfig) {
            this.dataStore = dataStore;
            this.regionConfig = regionConfig;
        }

        /**
         * Leaves the data store and region config null, and models built this way pass those nulls
         * to the restore check.
         */
        public Builder() {
            this.dataStore = null;
            this.regionConfig = null;
        }

        private final List<ModifierTableColumn> columns = new ArrayList<ModifierTableColumn>();

        /**
         * Appends every enum column in declaration order, so MOD_TYPE, WHAT_IF and NAME take
         * positions 0 to 2. Calling it twice adds each column twice.
         */
        public Builder setDefaultColumns() {
            Collections.addAll(columns, TableColumnType.values());
            return this;
        }

        public Builder addColumn(ModifierTableColumn column) {
            columns.add(column);
            return this;
        }

        /**
         * Inserts each description column at position 3, walking the keys backwards so they end up
         * in list order. For keys [a, b], b goes in at 3, then a goes in at 3, leaving a and b
         * ahead of the column that was at 3. The list must already hold at least three columns or
         * add throws IndexOutOfBoundsException. The first part of each key becomes the column id
         * and the second part its header text.
         */
        public Builder addUserDefinedColumns(List<CompoundKey<String,String>> userDefinedKeys) {
            for(int i = userDefinedKeys.size() - 1; i >= 0; i--) {
                CompoundKey<String, String> userDefinedKey = userDefinedKeys.get(i);
                columns.add(3, new UserDefinedDescriptionTableColumn(userDefinedKey.getKey0(), userDefinedKey.getKey1()));
            }
            return this;
        }

        public ModifiersTableModel build() {
            return new ModifiersTableModel(this,this.dataStore,this.regionConfig);
        }
    }
}
