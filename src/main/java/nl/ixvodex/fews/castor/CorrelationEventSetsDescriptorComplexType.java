package nl.ixvodex.fews.castor;

/**
 * Class CorrelationEventSetsDescriptorComplexType.
 */
public class CorrelationEventSetsDescriptorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _description;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public CorrelationEventSetsDescriptorComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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

    // setters castor needs to read the correlation config files
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

}
