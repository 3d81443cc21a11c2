/*
 * Table model that lists configuration revisions, one row per ConfigRevisionData and one column
 * per Column constant. The enum's declaration order fixes each column's index, name and class, and
 * getValueAt maps each constant to a getter. setData replaces the whole array and notifies the
 * table listeners.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.configmanagement.Messages;

public final class RevisionsTableModel extends AbstractTableModel {
    /**
     * Reordering these constants changes the column indexes, and the panel's width and renderer
     * arrays follow those indexes by position.
     */
    private enum Column {
        REVISION(Messages.get("RevisionsTableModel.revision"),String.class),
        /**
         * The date column is declared as Long, and the panel puts a DateTableCellRenderer on this
         * column.
         */
        DATE(Messages.get("RevisionsTableModel.date"),Long.class),
        USER(Messages.get("RevisionsTableModel.user"),String.class),
        COMMENT(Messages.get("RevisionsTableModel.comment"),String.class),
        CHANGES(Messages.get("RevisionsTableModel.changes"),Integer.class);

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
     * Starts empty, so the table shows zero rows until setData is called.
     */
    private ConfigRevisionData[] data = ConfigRevisionData.clasz.emptyArray();

    public RevisionsTableModel() {
    }

    /**
     * The array is kept as given, and getData returns that same array for the panel's model-index
     * lookups.
     */
    public void setData(ConfigRevisionData[] data) {
        this.data = data;
        fireTableDataChanged();
    }

    public ConfigRevisionData[] getData() {
        return data;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return Column.values()[columnIndex].getColumnClass();
    }

    public String getColumnName(int column) {
        return Column.values()[column].getColumnName();
    }

    public int getColumnCount() {
        return Column.values().length;
    }

    public int getRowCount() {
        return data.length;
    }

    /**
     * The row index must be a model index; the panel converts view rows through the sorter before
     * its own lookups.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ConfigRevisionData revisionData = data[rowIndex];
        switch (Column.values()[columnIndex]) {
            case REVISION:
                return revisionData.getRevisionId();

            case DATE:
                return revisionData.getCreationTime();

            case USER:
                return revisionData.getCreationUserId();

            case COMMENT:
                return revisionData.getCommentText();

            case CHANGES:
                return revisionData.getNumberOfChanges();

            default:
                throw new IndexOutOfBoundsException("Illegal column index for table model at columnIndex " + columnIndex);
        }
    }

}
