package nl.ixvodex.fews.castor;

/**
 * Class OptionModifierComplexType.
 */
public class OptionModifierComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice> _optionModifierComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionModifierComplexType() {
        super();
        this._optionModifierComplexTypeChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice>();
    } //-- nl.ixvodex.fews.castor.OptionModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addOptionModifierComplexTypeChoice.
     * 
     * @param vOptionModifierComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOptionModifierComplexTypeChoice(
            final nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice vOptionModifierComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._optionModifierComplexTypeChoiceList.add(vOptionModifierComplexTypeChoice);
    }

    /**
     * Method getOptionModifierComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice getOptionModifierComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._optionModifierComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getOptionModifierComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._optionModifierComplexTypeChoiceList.size() - 1) + "]");
        }

        return this._optionModifierComplexTypeChoiceList.get(index);
    }

    /**
     * Method getOptionModifierComplexTypeChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice[] getOptionModifierComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice[] array = new nl.ixvodex.fews.castor.OptionModifierComplexTypeChoice[0];
        return this._optionModifierComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getOptionModifierComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getOptionModifierComplexTypeChoiceCount(
    ) {
        return this._optionModifierComplexTypeChoiceList.size();
    }

}
