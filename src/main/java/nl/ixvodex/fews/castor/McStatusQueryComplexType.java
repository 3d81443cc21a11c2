package nl.ixvodex.fews.castor;

/**
 * Class McStatusQueryComplexType.
 */
public class McStatusQueryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _benchmarkTextStatus;

    private java.lang.String _itemTextStatus;


      //----------------/
     //- Constructors -/
    //----------------/

    public McStatusQueryComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.McStatusQueryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'benchmarkTextStatus'.
     * 
     * @return the value of field 'BenchmarkTextStatus'.
     */
    public java.lang.String getBenchmarkTextStatus(
    ) {
        return this._benchmarkTextStatus;
    }

    /**
     * Returns the value of field 'itemTextStatus'.
     * 
     * @return the value of field 'ItemTextStatus'.
     */
    public java.lang.String getItemTextStatus(
    ) {
        return this._itemTextStatus;
    }

    /**
     * Sets the value of field 'benchmarkTextStatus'.
     * 
     * @param benchmarkTextStatus the value of field 'benchmarkTextStatus'.
     */
    public void setBenchmarkTextStatus(
            final java.lang.String benchmarkTextStatus) {
        this._benchmarkTextStatus = benchmarkTextStatus;
    }

    /**
     * Sets the value of field 'itemTextStatus'.
     * 
     * @param itemTextStatus the value of field 'itemTextStatus'.
     */
    public void setItemTextStatus(
            final java.lang.String itemTextStatus) {
        this._itemTextStatus = itemTextStatus;
    }

}
