package nl.ixvodex.fews.castor;

/**
 * Class FssStatusQueryComplexType.
 */
public class FssStatusQueryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _itemTextStatus;

    private java.lang.String _benchmarkTextStatus;

    private java.lang.String _itemTextSize;

    private java.lang.String _benchmarkTextSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public FssStatusQueryComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FssStatusQueryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'benchmarkTextSize'.
     * 
     * @return the value of field 'BenchmarkTextSize'.
     */
    public java.lang.String getBenchmarkTextSize(
    ) {
        return this._benchmarkTextSize;
    }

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
     * Returns the value of field 'itemTextSize'.
     * 
     * @return the value of field 'ItemTextSize'.
     */
    public java.lang.String getItemTextSize(
    ) {
        return this._itemTextSize;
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
     * Sets the value of field 'benchmarkTextSize'.
     * 
     * @param benchmarkTextSize the value of field
     * 'benchmarkTextSize'.
     */
    public void setBenchmarkTextSize(
            final java.lang.String benchmarkTextSize) {
        this._benchmarkTextSize = benchmarkTextSize;
    }

    /**
     * Sets the value of field 'benchmarkTextStatus'.
     * 
     * @param benchmarkTextStatus the value of field
     * 'benchmarkTextStatus'.
     */
    public void setBenchmarkTextStatus(
            final java.lang.String benchmarkTextStatus) {
        this._benchmarkTextStatus = benchmarkTextStatus;
    }

    /**
     * Sets the value of field 'itemTextSize'.
     * 
     * @param itemTextSize the value of field 'itemTextSize'.
     */
    public void setItemTextSize(
            final java.lang.String itemTextSize) {
        this._itemTextSize = itemTextSize;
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
