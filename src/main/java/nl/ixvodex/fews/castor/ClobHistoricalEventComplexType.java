package nl.ixvodex.fews.castor;

/**
 * Class ClobHistoricalEventComplexType.
 */
public class ClobHistoricalEventComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _parameterIdList;

    private java.util.ArrayList _locationIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClobHistoricalEventComplexType() {
        super();
        this._parameterIdList = new java.util.ArrayList();
        this._locationIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ClobHistoricalEventComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationId.
     * 
     * @param vLocationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationId(
            final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException {
        this._locationIdList.add(vLocationId);
    }

    /**
     * Method addParameterId.
     * 
     * @param vParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterId(
            final java.lang.String vParameterId)
    throws java.lang.IndexOutOfBoundsException {
        this._parameterIdList.add(vParameterId);
    }

    /**
     * Method getLocationId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getLocationId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._locationIdList.toArray(array);
    }

    /**
     * Method getParameterId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getParameterId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._parameterIdList.toArray(array);
    }

}
