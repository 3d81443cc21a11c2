package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotActivityComplexType.
 */
public class ExportSnapShotActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;

    private nl.ixvodex.fews.castor.SynchProfileComplexType _filter;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSnapShotActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType()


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
     * Returns the value of field 'filter'.
     * 
     * @return the value of field 'Filter'.
     */
    public nl.ixvodex.fews.castor.SynchProfileComplexType getFilter(
    ) {
        return this._filter;
    }

    public void setAreaId(
            final java.lang.String areaId) {
        this._areaId = areaId;
    }

    public void setFilter(
            final nl.ixvodex.fews.castor.SynchProfileComplexType filter) {
        this._filter = filter;
    }

}
