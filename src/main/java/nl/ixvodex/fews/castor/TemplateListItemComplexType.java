package nl.ixvodex.fews.castor;

/**
 * Class TemplateListItemComplexType.
 */
public class TemplateListItemComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.util.List<nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice> _templateListItemComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemplateListItemComplexType() {
        super();
        this._templateListItemComplexTypeChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice>();
    } //-- nl.ixvodex.fews.castor.TemplateListItemComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTemplateListItemComplexTypeChoice.
     * 
     * @param vTemplateListItemComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTemplateListItemComplexTypeChoice(
            final nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice vTemplateListItemComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._templateListItemComplexTypeChoiceList.add(vTemplateListItemComplexTypeChoice);
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method getTemplateListItemComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice at the given index
     */
    public nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice getTemplateListItemComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._templateListItemComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getTemplateListItemComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._templateListItemComplexTypeChoiceList.size() - 1) + "]");
        }

        return this._templateListItemComplexTypeChoiceList.get(index);
    }

    /**
     * Method getTemplateListItemComplexTypeChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice[] getTemplateListItemComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice[] array = new nl.ixvodex.fews.castor.TemplateListItemComplexTypeChoice[0];
        return this._templateListItemComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getTemplateListItemComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getTemplateListItemComplexTypeChoiceCount(
    ) {
        return this._templateListItemComplexTypeChoiceList.size();
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
