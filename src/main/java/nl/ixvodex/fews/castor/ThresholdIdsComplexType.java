package nl.ixvodex.fews.castor;

/**
 * Class ThresholdIdsComplexType.
 */
public class ThresholdIdsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ThresholdIdComplexType> _thresholdIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdIdsComplexType() {
        super();
        this._thresholdIdList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdIdComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdIdsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addThresholdId.
     * 
     * @param vThresholdId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdId(
            final nl.ixvodex.fews.castor.ThresholdIdComplexType vThresholdId)
    throws java.lang.IndexOutOfBoundsException {
        this._thresholdIdList.add(vThresholdId);
    }

    /**
     * Method enumerateThresholdId.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.ThresholdIdComplexType> enumerateThresholdId(
    ) {
        return java.util.Collections.enumeration(this._thresholdIdList);
    }

    /**
     * Method getThresholdId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdIdComplexType[] getThresholdId(
    ) {
        nl.ixvodex.fews.castor.ThresholdIdComplexType[] array = new nl.ixvodex.fews.castor.ThresholdIdComplexType[0];
        return this._thresholdIdList.toArray(array);
    }

}
