package nl.ixvodex.fews.castor;

/**
 * Class AttributeComplexType.
 */
public class AttributeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.AttributeComplexTypeChoice _attributeComplexTypeChoice;

    private java.lang.String _description;

    private java.lang.String _name;

    private boolean _required;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeComplexTypeChoice'.
     * 
     * @return the value of field 'AttributeComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.AttributeComplexTypeChoice getAttributeComplexTypeChoice(
    ) {
        return this._attributeComplexTypeChoice;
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
     * Returns the value of field 'required'.
     * 
     * @return the value of field 'Required'.
     */
    public boolean getRequired(
    ) {
        return this._required;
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
