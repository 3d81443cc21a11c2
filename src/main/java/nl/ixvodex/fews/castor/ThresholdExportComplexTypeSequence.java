package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportComplexTypeSequence.
 */
public class ThresholdExportComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _matchingValueAttributeId;

    private java.util.List<nl.ixvodex.fews.castor.MultiValuedAttributeTag> _multiValuedAttributeTagList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportComplexTypeSequence() {
        super();
        this._multiValuedAttributeTagList = new java.util.ArrayList<nl.ixvodex.fews.castor.MultiValuedAttributeTag>();
    } //-- nl.ixvodex.fews.castor.ThresholdExportComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMultiValuedAttributeTag.
     * 
     * @param vMultiValuedAttributeTag
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMultiValuedAttributeTag(
            final nl.ixvodex.fews.castor.MultiValuedAttributeTag vMultiValuedAttributeTag)
    throws java.lang.IndexOutOfBoundsException {
        this._multiValuedAttributeTagList.add(vMultiValuedAttributeTag);
    }

    /**
     * Returns the value of field 'matchingValueAttributeId'.
     * 
     * @return the value of field 'MatchingValueAttributeId'.
     */
    public java.lang.String getMatchingValueAttributeId(
    ) {
        return this._matchingValueAttributeId;
    }

    /**
     * Method getMultiValuedAttributeTag.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.MultiValuedAttributeTag at the given index
     */
    public nl.ixvodex.fews.castor.MultiValuedAttributeTag getMultiValuedAttributeTag(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._multiValuedAttributeTagList.size()) {
            throw new IndexOutOfBoundsException("getMultiValuedAttributeTag: Index value '" + index + "' not in range [0.." + (this._multiValuedAttributeTagList.size() - 1) + "]");
        }

        return this._multiValuedAttributeTagList.get(index);
    }

    /**
     * Method getMultiValuedAttributeTag.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MultiValuedAttributeTag[] getMultiValuedAttributeTag(
    ) {
        nl.ixvodex.fews.castor.MultiValuedAttributeTag[] array = new nl.ixvodex.fews.castor.MultiValuedAttributeTag[0];
        return this._multiValuedAttributeTagList.toArray(array);
    }

    /**
     * Method getMultiValuedAttributeTagCount.
     * 
     * @return the size of this collection
     */
    public int getMultiValuedAttributeTagCount(
    ) {
        return this._multiValuedAttributeTagList.size();
    }

    /**
     * Sets the value of field 'matchingValueAttributeId'.
     * 
     * @param matchingValueAttributeId the value of field 'matchingValueAttributeId'.
     */
    public void setMatchingValueAttributeId(
            final java.lang.String matchingValueAttributeId) {
        this._matchingValueAttributeId = matchingValueAttributeId;
    }

}
