package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataSetMapComplexType.
 */
public class ModuleDataSetMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _moduleDataSetName;

    private int _timeSeriesValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleDataSetMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleDataSetMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'timeSeriesValue'.
     * 
     * @return the value of field 'TimeSeriesValue'.
     */
    public int getTimeSeriesValue(
    ) {
        return this._timeSeriesValue;
    }

}
