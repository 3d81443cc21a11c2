package nl.ixvodex.fews.castor;

/**
 * Class ExportConfigActivityComplexType.
 */
public class ExportConfigActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportConfigActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportConfigActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId(
    ) {
        return this._areaId;
    }


    /**
     * Sets the value of field 'areaId'.
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(
            final java.lang.String areaId) {
        this._areaId = areaId;
    }

}
