package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedRateThresholdComplexType.
 */
public class DeprecatedRateThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private int _upIntId;

    /**
     * keeps track of state for field: _upIntId
     */
    private boolean _hasUpIntId;

    private int _downIntId;

    /**
     * keeps track of state for field: _downIntId
     */
    private boolean _hasDownIntId;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedRateThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteDownIntId(
    ) {
        this._hasDownIntId= false;
    }

    /**
     */
    public void deleteUpIntId(
    ) {
        this._hasUpIntId= false;
    }

    /**
     * Returns the value of field 'downIntId'.
     * 
     * @return the value of field 'DownIntId'.
     */
    public int getDownIntId(
    ) {
        return this._downIntId;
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
     * Method hasDownIntId.
     * 
     * @return true if at least one DownIntId has been added
     */
    public boolean hasDownIntId(
    ) {
        return this._hasDownIntId;
    }

    /**
     * Method hasUpIntId.
     * 
     * @return true if at least one UpIntId has been added
     */
    public boolean hasUpIntId(
    ) {
        return this._hasUpIntId;
    }

    /**
     * Sets the value of field 'downIntId'.
     * 
     * @param downIntId the value of field 'downIntId'.
     */
    public void setDownIntId(
            final int downIntId) {
        this._downIntId = downIntId;
        this._hasDownIntId = true;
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
        this._hasUpIntId = true;
    }

}
