package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientComponentsComplexType.
 */
public class WebOperatorClientComponentsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.WebOperatorClientComponentChoice> _webOperatorClientComponentChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientComponentsComplexType() {
        super();
        this._webOperatorClientComponentChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.WebOperatorClientComponentChoice>();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientComponentsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addWebOperatorClientComponentChoice.
     * 
     * @param vWebOperatorClientComponentChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWebOperatorClientComponentChoice(
            final nl.ixvodex.fews.castor.WebOperatorClientComponentChoice vWebOperatorClientComponentChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._webOperatorClientComponentChoiceList.add(vWebOperatorClientComponentChoice);
    }

    /**
     * Method getWebOperatorClientComponentChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.WebOperatorClientComponentChoice at the given index
     */
    public nl.ixvodex.fews.castor.WebOperatorClientComponentChoice getWebOperatorClientComponentChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._webOperatorClientComponentChoiceList.size()) {
            throw new IndexOutOfBoundsException("getWebOperatorClientComponentChoice: Index value '" + index + "' not in range [0.." + (this._webOperatorClientComponentChoiceList.size() - 1) + "]");
        }

        return this._webOperatorClientComponentChoiceList.get(index);
    }

    /**
     * Method getWebOperatorClientComponentChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WebOperatorClientComponentChoice[] getWebOperatorClientComponentChoice(
    ) {
        nl.ixvodex.fews.castor.WebOperatorClientComponentChoice[] array = new nl.ixvodex.fews.castor.WebOperatorClientComponentChoice[0];
        return this._webOperatorClientComponentChoiceList.toArray(array);
    }

    /**
     * Method getWebOperatorClientComponentChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getWebOperatorClientComponentChoiceCount(
    ) {
        return this._webOperatorClientComponentChoiceList.size();
    }

}
