/*
 * Holds the settings of one data column as a serializable bean: a column header, a unit header and
 * a nested DataColumnChoice. Each field is reached only through its own getter and setter, and the
 * three fields are independent of each other.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DataColumn.
 * 
 * Bound through DataColumnDescriptor; fields and XML names follow the descriptor.
 */
public class DataColumn implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _columnHeader.
     */
    private java.lang.String _columnHeader;

    /**
     * Field _unitHeader.
     */
    private java.lang.String _unitHeader;

    /**
     * Field _dataColumnChoice.
     */
    private DataColumnChoice _dataColumnChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public DataColumn() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getColumnHeader() {
        return this._columnHeader;
    }

    /**
     * Returns null until setDataColumnChoice is called, because the constructor leaves every field
     * at its default.
     */
    public DataColumnChoice getDataColumnChoice() {
        return this._dataColumnChoice;
    }

    public java.lang.String getUnitHeader() {
        return this._unitHeader;
    }

    public void setColumnHeader(final java.lang.String columnHeader) {
        this._columnHeader = columnHeader;
    }

    /**
     * Stores the given reference as is, so later changes to that object show through here, and
     * passing null clears the choice.
     */
    public void setDataColumnChoice(final DataColumnChoice dataColumnChoice) {
        this._dataColumnChoice = dataColumnChoice;
    }

    public void setUnitHeader(final java.lang.String unitHeader) {
        this._unitHeader = unitHeader;
    }

}
