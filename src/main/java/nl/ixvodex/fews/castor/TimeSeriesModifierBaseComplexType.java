package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesModifierBaseComplexType.
 */
public class TimeSeriesModifierBaseComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _applyToDeterministicRun;

    /**
     * keeps track of state for field: _applyToDeterministicRun
     */
    private boolean _has_applyToDeterministicRun;

    private java.util.List<java.lang.String> _applyToEnsembleList;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _expiryTime;

    private java.lang.String _id;

    private java.lang.String _name;

    private boolean _useLocationLongName;

    /**
     * keeps track of state for field: _useLocationLongName
     */
    private boolean _has_useLocationLongName;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesModifierBaseComplexType() {
        super();
        this._applyToEnsembleList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addApplyToEnsemble.
     * 
     * @param vApplyToEnsemble
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addApplyToEnsemble(
            final java.lang.String vApplyToEnsemble)
    throws java.lang.IndexOutOfBoundsException {
        this._applyToEnsembleList.add(vApplyToEnsemble);
    }

    /**
     */
    public void deleteApplyToDeterministicRun(
    ) {
        this._has_applyToDeterministicRun= false;
    }

    /**
     */
    public void deleteUseLocationLongName(
    ) {
        this._has_useLocationLongName= false;
    }

    /**
     * Returns the value of field 'applyToDeterministicRun'.
     * 
     * @return the value of field 'ApplyToDeterministicRun'.
     */
    public boolean getApplyToDeterministicRun(
    ) {
        return this._applyToDeterministicRun;
    }

    /**
     * Method getApplyToEnsemble.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getApplyToEnsemble(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._applyToEnsembleList.toArray(array);
    }

    /**
     * Returns the value of field 'expiryTime'.
     * 
     * @return the value of field 'ExpiryTime'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getExpiryTime(
    ) {
        return this._expiryTime;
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
     * Returns the value of field 'useLocationLongName'.
     * 
     * @return the value of field 'UseLocationLongName'.
     */
    public boolean getUseLocationLongName(
    ) {
        return this._useLocationLongName;
    }

    /**
     * Method hasApplyToDeterministicRun.
     * 
     * @return true if at least one ApplyToDeterministicRun has been added
     */
    public boolean hasApplyToDeterministicRun(
    ) {
        return this._has_applyToDeterministicRun;
    }

    /**
     * Method hasUseLocationLongName.
     * 
     * @return true if at least one UseLocationLongName has been added
     */
    public boolean hasUseLocationLongName(
    ) {
        return this._has_useLocationLongName;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'applyToDeterministicRun'.
     * 
     * @param applyToDeterministicRun the value of field 'applyToDeterministicRun'.
     */
    public void setApplyToDeterministicRun(
            final boolean applyToDeterministicRun) {
        this._applyToDeterministicRun = applyToDeterministicRun;
        this._has_applyToDeterministicRun = true;
    }

    /**
     * Sets the value of field 'expiryTime'.
     * 
     * @param expiryTime the value of field 'expiryTime'.
     */
    public void setExpiryTime(
            final nl.ixvodex.fews.castor.TimeSpanComplexType expiryTime) {
        this._expiryTime = expiryTime;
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
     * Sets the value of field 'useLocationLongName'.
     * 
     * @param useLocationLongName the value of field 'useLocationLongName'.
     */
    public void setUseLocationLongName(
            final boolean useLocationLongName) {
        this._useLocationLongName = useLocationLongName;
        this._has_useLocationLongName = true;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
