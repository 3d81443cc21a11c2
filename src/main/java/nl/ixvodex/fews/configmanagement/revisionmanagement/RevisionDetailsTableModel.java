/*
 * Supplies the revision details table with one row per AnnotatedDefaultConfigFileData, showing its
 * modification type, config table name, id and default version. An optional filter hides rows
 * whose modification type is not NEW, MODIFIED or DELETED. filterList holds the mData indexes of
 * the rows that pass, and getRowCount and getValueAt read through it while the filter is on.
 * setData rebuilds filterList before notifying listeners, so the two stay in step.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.util.language.Messages;

/**
 * A table model that contains AnnotatedDefaultConfigFileData objects.
 */
public class RevisionDetailsTableModel extends AbstractTableModel {
    private static final int MODIFICATION_COLUMN_INDEX = 0;
    private static final int TABLENAME_COLUMN_INDEX = 1;
    private static final int CONFIGTYPE_COLUMN_INDEX = 2;
    private static final int VERSION_COLUMN_INDEX = 3;
    
    /**
     * Column classes by index; column 0 reports the enum type so the table can choose a renderer
     * for it.
     */
    @SuppressWarnings("unchecked")
    private Class[] myColumns = {ConfigRevisionModificationType.class, String.class, String.class, String.class};

    private boolean filterModification;
    private List<Integer> filterList = new ArrayList<Integer>();
    /**
     * Because the field is static, the language is fetched once when the class loads, and the
     * header names come from it.
     */
    private static Messages language = ConfigManagementApplication.getLanguage();
    private String[] myColumnNames = {
            language.getString("RevisionDetailsTableModel.modification"), 
            language.getString("RevisionDetailsTableModel.table"), 
            language.getString("RevisionDetailsTableModel.configType"),
            language.getString("RevisionDetailsTableModel.version")};


    private AnnotatedDefaultConfigFileData[] mData;
    
    public RevisionDetailsTableModel() {
        super();
        // Starting with an empty array lets the row count and the filter work before any data is
        // set.
        setData(new AnnotatedDefaultConfigFileData[0]);
    }
    
    public void setData(AnnotatedDefaultConfigFileData[] theData) {
        mData = theData;
        updateFilterList();
        fireTableDataChanged();
    }

    @SuppressWarnings({"unchecked"})
    public Class<?> getColumnClass(int theColumnIndex) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException from the array access.
        return myColumns[theColumnIndex];
    }

    public String getColumnName(int theColumn) {
        return myColumnNames[theColumn];
    }
    
    @Override
    public int getColumnCount() {
        return myColumns.length;
    }
    
    @Override
    public int getRowCount() {
        if (filterModification)  {
            return filterList.size();
        }
        // else no filter
        return mData.length;
    }

    public Object getValueAt(int theRowIndex, int theColumnIndex) {
        AnnotatedDefaultConfigFileData configRevisionData;
        if (filterModification)  {
            // With the filter on, a row index is mapped through filterList: if only entries 0 and
            // 2 pass, row 1 shows mData[2].
            configRevisionData = mData[filterList.get(theRowIndex)];
        }
        else {
            configRevisionData = mData[theRowIndex];
        }
        
        switch (theColumnIndex) {
            case MODIFICATION_COLUMN_INDEX: 
                return configRevisionData.getModificationType();
            
            case TABLENAME_COLUMN_INDEX: 
                return configRevisionData.getDefaultConfigFileData().getConfigTableName();

            case CONFIGTYPE_COLUMN_INDEX: 
                // The config type column shows the file data's id.
                return configRevisionData.getDefaultConfigFileData().getId();

            case VERSION_COLUMN_INDEX:
                return configRevisionData.getDefaultConfigFileData().getDefaultVersion();

            default: throw new IndexOutOfBoundsException("Column index exceeds maximum number supported by this table model");
        }
    }

    public void setFilterModification(boolean filterModification) {
        // The list is rebuilt only when the filter is switched on, and listeners are notified only
        // when the flag actually changes.
        if (!this.filterModification && filterModification) {
            updateFilterList();
        }
        
        if (this.filterModification != filterModification) {
            this.filterModification = filterModification;
            fireTableDataChanged();
        }
    }
    
    public void updateFilterList() {
        // Indexes are collected in ascending order, so filtered rows keep the order of mData;
        // entries with any other type, including null, are left out.
        filterList.clear();
        
        for (int i = 0; i < mData.length; i++) {
            ConfigRevisionModificationType modificationType = mData[i].getModificationType();
            if ((ConfigRevisionModificationType.NEW == modificationType) ||
                (ConfigRevisionModificationType.MODIFIED == modificationType) ||
                (ConfigRevisionModificationType.DELETED == modificationType)) {
                filterList.add(new Integer(i));
            }
        }
    }

}
