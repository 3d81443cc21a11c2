package nl.ixvodex.fews.castor;

/**
 * Class SequenceComplexType.
 */
public class SequenceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    private java.util.List<nl.ixvodex.fews.castor.SequenceComplexTypeChoice> _sequenceComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SequenceComplexType() {
        super();
        this._sequenceComplexTypeChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.SequenceComplexTypeChoice>();
    } //-- nl.ixvodex.fews.castor.SequenceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSequenceComplexTypeChoice.
     * 
     * @param vSequenceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSequenceComplexTypeChoice(
            final nl.ixvodex.fews.castor.SequenceComplexTypeChoice vSequenceComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._sequenceComplexTypeChoiceList.add(vSequenceComplexTypeChoice);
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Method getSequenceComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.SequenceComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.SequenceComplexTypeChoice getSequenceComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._sequenceComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getSequenceComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._sequenceComplexTypeChoiceList.size() - 1) + "]");
        }

        return this._sequenceComplexTypeChoiceList.get(index);
    }

    /**
     * Method getSequenceComplexTypeChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SequenceComplexTypeChoice[] getSequenceComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.SequenceComplexTypeChoice[] array = new nl.ixvodex.fews.castor.SequenceComplexTypeChoice[0];
        return this._sequenceComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getSequenceComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getSequenceComplexTypeChoiceCount(
    ) {
        return this._sequenceComplexTypeChoiceList.size();
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

}
