/*
 * A Swing table model that lists revision comparison results in four columns, one per Column
 * constant. It can show every result, or only those whose modification type needs a filter update.
 * In that mode, filterIndices maps each visible row to a position in the results array. Setting
 * new results rebuilds those indices before the array is stored and fires a data change.
 * getChangedOrNewFileIds uses the same test on the full array, whatever the filter flag.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.common.configupload.ConfigRevisionModificationType;
import nl.ixvodex.fews.common.configupload.DefaultConfigFileData;
import nl.ixvodex.fews.common.configupload.RevisionComparisonResult;
import nl.ixvodex.fews.configmanagement.Messages;
import nl.ixvodex.util.Clasz;

final class RevisionDetailsTableModel extends AbstractTableModel {

        /**
         * The declaration order of the constants is the column order, since every column lookup
         * indexes Column.values().
         */
        enum Column {

            MODIFICATION(Messages.get("RevisionDetailsTableModel.modification"), ConfigRevisionModificationType.class),
            TABLENAME(Messages.get("RevisionDetailsTableModel.table"), String.class),
            CONFIGTYPE(Messages.get("RevisionDetailsTableModel.configType"), String.class),
            VERSION(Messages.get("RevisionDetailsTableModel.version"), String.class);

            private final String columnName;
            private final Class<?> columnClass;

            Column(String columnName, Class<?> columnClass) {
                this.columnName = columnName;
                this.columnClass = columnClass;
            }

            public String getColumnName() {
                return columnName;
            }

            public Class<?> getColumnClass() {
                return columnClass;
            }
        }

        /**
         * Positions in revisionComparisonResults of results that pass the filter, in ascending
         * order, read only while filter is true. For example, if only the results at positions 1
         * and 2 need a filter update, this holds {1, 2} and visible row 0 shows the result at
         * position 1.
         */
        private int[] filterIndices = Clasz.ints.emptyArray();
        private boolean filter = false;

        private RevisionComparisonResult[] revisionComparisonResults;

        RevisionDetailsTableModel() {
            // Starting with an empty array gives a row count of 0 instead of failing on a null
            // array.
            setRevisionComparisonResults(RevisionComparisonResult.clasz.emptyArray());
        }

        public void setRevisionComparisonResults(RevisionComparisonResult[] revisionComparisonResults) {
            // The indices are built from the incoming array before it replaces the field, so they
            // match the array being shown.
            updateFilterList(revisionComparisonResults);
            this.revisionComparisonResults = revisionComparisonResults;
            fireTableDataChanged();
        }

        public Class<?> getColumnClass(int columnIndex) {
            return Column.values()[columnIndex].getColumnClass();
        }

        public String getColumnName(int columnIndex) {
            return Column.values()[columnIndex].getColumnName();
        }

        public int getColumnCount() {
            return Column.values().length;
        }

        public int getRowCount() {
            // In filter mode the row count is the number of matching results, not the size of the
            // array.
            return filter ? filterIndices.length : revisionComparisonResults.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {

            // In filter mode a visible row is first translated to its position in the array.
            RevisionComparisonResult data = filter ? revisionComparisonResults[filterIndices[rowIndex]] : revisionComparisonResults[rowIndex];
            Column column = Column.values()[columnIndex];

            DefaultConfigFileData defaultConfigFileData = data.getDefaultConfigFileData();
            switch (column) {
                case MODIFICATION:
                    return data.getModificationType();
                case TABLENAME:
                    return defaultConfigFileData.getConfigTableName();
                case CONFIGTYPE:
                    return defaultConfigFileData.getId();
                case VERSION:
                    return defaultConfigFileData.getDefaultVersion();
            }

            // Reached only by a Column constant without a case above. An out-of-range index
            // already fails at Column.values().
            throw new IndexOutOfBoundsException("Illegal column index for table model");
        }

        /**
         * Lists the ids of results whose modification type needs a filter update, in array order,
         * ignoring the filter flag. It returns null only when no results array is set.
         */
        public List<String> getChangedOrNewFileIds() {
            if(revisionComparisonResults == null){
                return null;
            }
            List<String> files = new ArrayList<>();
            for (int i = 0; i < revisionComparisonResults.length; i++) {
                RevisionComparisonResult result = revisionComparisonResults[i];
                if (result.getModificationType().needsFilterUpdate()) {
                    files.add(result.getDefaultConfigFileData().getId());
                }
            }
            return files;
        }

        public void setFilterModification(boolean filter) {
            // Indices are rebuilt only when filtering is switched on, so the view reflects the
            // current modification types at that moment.
            if (!this.filter && filter) {
                updateFilterList();
            }
            // A table event is fired only when the flag actually changes. Setting the same value
            // does nothing.
            if (this.filter != filter) {
                this.filter = filter;
                fireTableDataChanged();
            }
        }

        /**
         * Rescans the current array but fires no table event itself.
         */
        public void updateFilterList() {
            updateFilterList(revisionComparisonResults);
        }

        /**
         * Collects matching positions into a list first, because their count is unknown until the
         * scan ends, then copies them into an int array of exactly that length.
         */
        private void updateFilterList(RevisionComparisonResult[] revisionComparisonResults) {
            List<Integer> filterList = new ArrayList<>();
            for (int i = 0; i < revisionComparisonResults.length; i++) {
                if (revisionComparisonResults[i].getModificationType().needsFilterUpdate()) {
                    filterList.add(i);
                }
            }
            int filterLength = filterList.size();
            filterIndices = new int[filterLength];
            for (int i = 0; i < filterLength; i++) {
                filterIndices[i] = filterList.get(i);
            }

        }
    }
