/*
 * Table model over an array of ConfigRevisionData, with one row per revision and five fixed
 * columns: revision id, creation time, user, comment and number of changes. setData swaps the
 * whole array and fires a data change, and getValueAt reads each cell from the revision at the
 * given model row. getData hands out the stored array itself, which RevisionManagerPanel indexes
 * with model row indexes obtained through its sorter.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionData;
import nl.ixvodex.fews.util.language.Messages;

public class RevisionsTableModel extends AbstractTableModel {
    private static final int REVISION_COLUMN_INDEX = 0;
    private static final int DATE_COLUMN_INDEX = 1;
    private static final int USER_COLUMN_INDEX = 2;
    private static final int COMMENT_COLUMN_INDEX = 3;
    private static final int CHANGES_COLUMN_INDEX = 4;

    /**
     * Starts with an empty array so getRowCount works before any data is set; the field
     * initializers below still run before this body, whatever their position in the source.
     */
    public RevisionsTableModel() {
        setData(new ConfigRevisionData[0]);
    }

    /**
     * Column classes by index, with Long for the creation time and Integer for the number of
     * changes; the column count is the length of this array.
     */
    private Class[] myColumns = {String.class, Long.class, String.class, String.class, Integer.class};
    /**
     * Static, so the messages are fetched when the class is loaded and shared by the column names
     * of every instance.
     */
    private static Messages language = ConfigManagementApplication.getLanguage();
    private String[] myColumnNames = {language.getString("RevisionsTableModel.revision"), language.getString("RevisionsTableModel.date"), language.getString("RevisionsTableModel.user"), language.getString("RevisionsTableModel.comment"), language.getString("RevisionsTableModel.changes")};

    private ConfigRevisionData[] data;

    /**
     * Takes the array as given, without copying it; it must not be null, because getRowCount reads
     * its length.
     */
    public void setData(ConfigRevisionData[] data) {
        this.data = data;
        fireTableDataChanged();
    }

    public Class<?> getColumnClass(int theColumnIndex) {
        return myColumns[theColumnIndex];
    }

    public String getColumnName(int theColumn) {
        return myColumnNames[theColumn];
    }

    public int getColumnCount() {
        return myColumns.length;
    }

    public int getRowCount() {
        return data.length;
    }

    /**
     * Rows are model indexes into data; a column index outside 0 to 4 matches no case and throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int theRowIndex, int theColumnIndex) {
        ConfigRevisionData configRevisionData = data[theRowIndex];
        switch (theColumnIndex) {
            case REVISION_COLUMN_INDEX:
                return configRevisionData.getRevisionId();
            case DATE_COLUMN_INDEX:
                return configRevisionData.getCreationTime();
            case USER_COLUMN_INDEX:
                return configRevisionData.getCreationUserId();
            case COMMENT_COLUMN_INDEX:
                return configRevisionData.getCommentText();
            case CHANGES_COLUMN_INDEX:
                return configRevisionData.getNumberOfChanges();
        }
        throw new IndexOutOfBoundsException("Column index exceeds maximum number supported by this table model");
    }

    /**
     * Returns the stored array itself rather than a copy, so changes made to it appear in the
     * table only after a data change event is fired.
     */
    public ConfigRevisionData[] getData() {
        return data;
    }
}
