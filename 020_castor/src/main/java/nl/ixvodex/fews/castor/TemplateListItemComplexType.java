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

    private java.util.List<java.lang.String> _templateListItemComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TemplateListItemComplexType() {
        super();
        this._templateListItemComplexTypeChoiceList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.TemplateListItemComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getTemplateListItemComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._templateListItemComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException("getTemplateListItemComplexTypeChoice: Index value '" + index + "' not in range [0.." + (this._templateListItemComplexTypeChoiceList.size() - 1) + "]");
        }

        return this._templateListItemComplexTypeChoiceList.get(index);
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

}
