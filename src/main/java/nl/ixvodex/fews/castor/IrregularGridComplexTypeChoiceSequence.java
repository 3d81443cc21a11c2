package nl.ixvodex.fews.castor;

/**
 * Class IrregularGridComplexTypeChoiceSequence.
 */
public class IrregularGridComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoDatum;

    private java.util.ArrayList _cellCentreList;


      //----------------/
     //- Constructors -/
    //----------------/

    public IrregularGridComplexTypeChoiceSequence() {
        super();
        this._cellCentreList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.IrregularGridComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addCellCentre.
     * 
     * @param vCellCentre
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCellCentre(
            final nl.ixvodex.fews.castor.GeoPointComplexType vCellCentre)
    throws java.lang.IndexOutOfBoundsException {
        this._cellCentreList.add(vCellCentre);
    }

    /**
     * Method getCellCentre.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GeoPointComplexType[] getCellCentre(
    ) {
        nl.ixvodex.fews.castor.GeoPointComplexType[] array = new nl.ixvodex.fews.castor.GeoPointComplexType[0];
        return (nl.ixvodex.fews.castor.GeoPointComplexType[]) this._cellCentreList.toArray(array);
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

}
