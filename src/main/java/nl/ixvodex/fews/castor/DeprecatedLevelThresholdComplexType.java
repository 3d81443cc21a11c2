package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedLevelThresholdComplexType.
 */
public class DeprecatedLevelThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _upWarningLevel;

    private java.lang.String _downWarningLevel;

    private java.lang.String _id;

    private java.lang.String _name;

    private int _upIntId;

    private boolean _has_upIntId;

    private int _downIntId;

    private boolean _has_downIntId;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedLevelThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'downIntId'.
     * 
     * @return the value of field 'DownIntId'.
     */
    public int getDownIntId(
    ) {
        return this._downIntId;
    }

    public boolean hasDownIntId(
    ) {
        return this._has_downIntId;
    }

    public void deleteDownIntId(
    ) {
        this._has_downIntId = false;
    }

    public boolean hasUpIntId(
    ) {
        return this._has_upIntId;
    }

    public void deleteUpIntId(
    ) {
        this._has_upIntId = false;
    }

    /**
     * Returns the value of field 'downWarningLevel'.
     * 
     * @return the value of field 'DownWarningLevel'.
     */
    public java.lang.String getDownWarningLevel(
    ) {
        return this._downWarningLevel;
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
     * Returns the value of field 'upIntId'.
     * 
     * @return the value of field 'UpIntId'.
     */
    public int getUpIntId(
    ) {
        return this._upIntId;
    }

    /**
     * Returns the value of field 'upWarningLevel'.
     * 
     * @return the value of field 'UpWarningLevel'.
     */
    public java.lang.String getUpWarningLevel(
    ) {
        return this._upWarningLevel;
    }

    /**
     * Sets the value of field 'downIntId'.
     * 
     * @param downIntId the value of field 'downIntId'.
     */
    public void setDownIntId(
            final int downIntId) {
        this._downIntId = downIntId;
        this._has_downIntId = true;
    }

    /**
     * Sets the value of field 'downWarningLevel'.
     * 
     * @param downWarningLevel the value of field 'downWarningLevel'.
     */
    public void setDownWarningLevel(
            final java.lang.String downWarningLevel) {
        this._downWarningLevel = downWarningLevel;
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
     * Sets the value of field 'upIntId'.
     * 
     * @param upIntId the value of field 'upIntId'.
     */
    public void setUpIntId(
            final int upIntId) {
        this._upIntId = upIntId;
        this._has_upIntId = true;
    }

    /**
     * Sets the value of field 'upWarningLevel'.
     * 
     * @param upWarningLevel the value of field 'upWarningLevel'.
     */
    public void setUpWarningLevel(
            final java.lang.String upWarningLevel) {
        this._upWarningLevel = upWarningLevel;
    }

}
