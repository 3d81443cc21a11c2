package nl.ixvodex.fews.castor;

/**
 * Class TravelTimeLocationComplexType.
 */
public class TravelTimeLocationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TravelTimeLocationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TravelTimeLocationComplexType()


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
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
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

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
