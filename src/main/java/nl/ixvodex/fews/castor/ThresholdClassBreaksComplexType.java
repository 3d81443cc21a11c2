package nl.ixvodex.fews.castor;

/**
 * Class ThresholdClassBreaksComplexType.
 */
public class ThresholdClassBreaksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.Float> _classValueList;

    private java.util.List<nl.ixvodex.fews.castor.ThresholdIdComplexType> _thresholdIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdClassBreaksComplexType() {
        super();
        this._classValueList = new java.util.ArrayList<java.lang.Float>();
        this._thresholdIdList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdIdComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addClassValue.
     * 
     * @param vClassValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addClassValue(
            final float vClassValue)
    throws java.lang.IndexOutOfBoundsException {
        this._classValueList.add(vClassValue);
    }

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
     * Method getClassValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public float[] getClassValue(
    ) {
        int size = this._classValueList.size();
        float[] array = new float[size];
        java.util.Iterator<java.lang.Float> iter = _classValueList.iterator();
        for (int index = 0; index < size; index++) {
            array[index] = iter.next();
        }

        return array;
    }

    /**
     * Method getClassValueCount.
     * 
     * @return the size of this collection
     */
    public int getClassValueCount(
    ) {
        return this._classValueList.size();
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

    /**
     * Method getThresholdIdCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdIdCount(
    ) {
        return this._thresholdIdList.size();
    }

}
