/*
 * Holds two parameter ids for database metrics, one for the row count and one for the byte count.
 * Both are plain strings, independent of each other, and null until their setters are called.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DatabaseMetricComplexType.
 * 
 * Bound through DatabaseMetricComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class DatabaseMetricComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _rowCountParameterId.
     */
    private java.lang.String _rowCountParameterId;

    /**
     * Field _byteCountParameterId.
     */
    private java.lang.String _byteCountParameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public DatabaseMetricComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getByteCountParameterId() {
        // Returns whatever string was last set, or null if none was set; the value is not checked
        // here.
        return this._byteCountParameterId;
    }

    public java.lang.String getRowCountParameterId() {
        return this._rowCountParameterId;
    }

    public void setByteCountParameterId(final java.lang.String byteCountParameterId) {
        this._byteCountParameterId = byteCountParameterId;
    }

    /**
     * Replaces the row count id without touching the byte count id; null clears it.
     */
    public void setRowCountParameterId(final java.lang.String rowCountParameterId) {
        this._rowCountParameterId = rowCountParameterId;
    }

}
