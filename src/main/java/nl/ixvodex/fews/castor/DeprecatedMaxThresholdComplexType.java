package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedMaxThresholdComplexType.
 */
public class DeprecatedMaxThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private int _intId;

    /**
     * keeps track of state for field: _intId
     */
    private boolean _hasIntId;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedMaxThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedMaxThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIntId(
    ) {
        this._hasIntId= false;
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
     * Returns the value of field 'intId'.
     * 
     * @return the value of field 'IntId'.
     */
    public int getIntId(
    ) {
        return this._intId;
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
     * Method hasIntId.
     * 
     * @return true if at least one IntId has been added
     */
    public boolean hasIntId(
    ) {
        return this._hasIntId;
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
     * Sets the value of field 'intId'.
     * 
     * @param intId the value of field 'intId'.
     */
    public void setIntId(
            final int intId) {
        this._intId = intId;
        this._hasIntId = true;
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
