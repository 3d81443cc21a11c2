package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateActivityComplexType.
 */
public class AmalgamateActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;


      //----------------/
     //- Constructors -/
    //----------------/

    public AmalgamateActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AmalgamateActivityComplexType()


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

    public void setAreaId(
            final java.lang.String areaId) {
        this._areaId = areaId;
    }

}
