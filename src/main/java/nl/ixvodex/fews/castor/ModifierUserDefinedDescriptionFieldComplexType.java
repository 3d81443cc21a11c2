package nl.ixvodex.fews.castor;

/**
 * Class ModifierUserDefinedDescriptionFieldComplexType.
 */
public class ModifierUserDefinedDescriptionFieldComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _descriptionField;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifierUserDefinedDescriptionFieldComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'descriptionField'.
     * 
     * @return the value of field 'DescriptionField'.
     */
    public java.lang.String getDescriptionField(
    ) {
        return this._descriptionField;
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
     * Sets the value of field 'descriptionField'.
     * 
     * @param descriptionField the value of field 'descriptionField'.
     */
    public void setDescriptionField(
            final java.lang.String descriptionField) {
        this._descriptionField = descriptionField;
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

}
