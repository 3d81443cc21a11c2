/*
 * Holds two untyped values, a table and a table instance, in plain fields that are set and read
 * through paired accessors. The two are not checked against each other and are not coupled, so
 * either may be null and both may be set at once. The class is Serializable, so serializing it
 * throws NotSerializableException if either field holds an object that is not serializable.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableGroup.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class RowPerLocationCsvTableGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _rowPerLocationCsvTable.
     */
    private Object _rowPerLocationCsvTable;

    /**
     * Field _rowPerLocationCsvTableInstance.
     */
    private java.lang.Object _rowPerLocationCsvTableInstance;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public Object getRowPerLocationCsvTable() {
        return this._rowPerLocationCsvTable;
    }

    public java.lang.Object getRowPerLocationCsvTableInstance() {
        return this._rowPerLocationCsvTableInstance;
    }

    public void setRowPerLocationCsvTable(final Object rowPerLocationCsvTable) {
        // Stores the given reference as is, and null clears the field. No type is checked here, so
        // any object is accepted.
        this._rowPerLocationCsvTable = rowPerLocationCsvTable;
    }

    public void setRowPerLocationCsvTableInstance(final java.lang.Object rowPerLocationCsvTableInstance) {
        this._rowPerLocationCsvTableInstance = rowPerLocationCsvTableInstance;
    }

}
