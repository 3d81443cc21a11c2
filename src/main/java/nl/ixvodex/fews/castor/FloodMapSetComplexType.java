package nl.ixvodex.fews.castor;

/**
 * Class FloodMapSetComplexType.
 */
public class FloodMapSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LongitudinalProfileComplexType _longitudinalProfile;

    private nl.ixvodex.fews.castor.FloodExtentMapComplexType _floodExtentMap;

    private java.util.ArrayList _floodMapList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodMapSetComplexType() {
        super();
        this._floodMapList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FloodMapSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addFloodMap.
     * 
     * @param vFloodMap
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFloodMap(
            final nl.ixvodex.fews.castor.FloodDemMapComplexType vFloodMap)
    throws java.lang.IndexOutOfBoundsException {
        this._floodMapList.add(vFloodMap);
    }

    /**
     * Returns the value of field 'floodExtentMap'.
     * 
     * @return the value of field 'FloodExtentMap'.
     */
    public nl.ixvodex.fews.castor.FloodExtentMapComplexType getFloodExtentMap(
    ) {
        return this._floodExtentMap;
    }

    /**
     * Method getFloodMap.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FloodDemMapComplexType[] getFloodMap(
    ) {
        nl.ixvodex.fews.castor.FloodDemMapComplexType[] array = new nl.ixvodex.fews.castor.FloodDemMapComplexType[0];
        return (nl.ixvodex.fews.castor.FloodDemMapComplexType[]) this._floodMapList.toArray(array);
    }

    /**
     * Returns the value of field 'longitudinalProfile'.
     * 
     * @return the value of field 'LongitudinalProfile'.
     */
    public nl.ixvodex.fews.castor.LongitudinalProfileComplexType getLongitudinalProfile(
    ) {
        return this._longitudinalProfile;
    }

    /**
     * Sets the value of field 'floodExtentMap'.
     * 
     * @param floodExtentMap the value of field 'floodExtentMap'.
     */
    public void setFloodExtentMap(
            final nl.ixvodex.fews.castor.FloodExtentMapComplexType floodExtentMap) {
        this._floodExtentMap = floodExtentMap;
    }

    /**
     * Sets the value of field 'longitudinalProfile'.
     * 
     * @param longitudinalProfile the value of field 'longitudinalProfile'.
     */
    public void setLongitudinalProfile(
            final nl.ixvodex.fews.castor.LongitudinalProfileComplexType longitudinalProfile) {
        this._longitudinalProfile = longitudinalProfile;
    }

}
