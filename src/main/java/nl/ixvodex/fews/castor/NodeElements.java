package nl.ixvodex.fews.castor;

/**
 * Class NodeElements.
 */
public class NodeElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.util.List<nl.ixvodex.fews.castor.NodeElementsChoice> _nodeElementsChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodeElements() {
        super();
        this._nodeElementsChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.NodeElementsChoice>();
    } //-- nl.ixvodex.fews.castor.NodeElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNodeElementsChoice.
     * 
     * @param vNodeElementsChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNodeElementsChoice(
            final nl.ixvodex.fews.castor.NodeElementsChoice vNodeElementsChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._nodeElementsChoiceList.add(vNodeElementsChoice);
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Method getNodeElementsChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.NodeElementsChoice at the given index
     */
    public nl.ixvodex.fews.castor.NodeElementsChoice getNodeElementsChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._nodeElementsChoiceList.size()) {
            throw new IndexOutOfBoundsException("getNodeElementsChoice: Index value '" + index + "' not in range [0.." + (this._nodeElementsChoiceList.size() - 1) + "]");
        }

        return this._nodeElementsChoiceList.get(index);
    }

    /**
     * Method getNodeElementsChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NodeElementsChoice[] getNodeElementsChoice(
    ) {
        nl.ixvodex.fews.castor.NodeElementsChoice[] array = new nl.ixvodex.fews.castor.NodeElementsChoice[0];
        return this._nodeElementsChoiceList.toArray(array);
    }

    /**
     * Method getNodeElementsChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getNodeElementsChoiceCount(
    ) {
        return this._nodeElementsChoiceList.size();
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

}
