package nl.ixvodex.fews.castor;

/**
 * Class EventActionComplexType.
 */
public class EventActionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _description;

    private java.lang.String _tagName;

    private nl.ixvodex.fews.castor.OneOffComplexType _oneoff;

    private nl.ixvodex.fews.castor.EnhanceComplexType _enhance;

    private java.lang.String _mcId;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventActionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EventActionComplexType()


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
     * Returns the value of field 'enhance'.
     * 
     * @return the value of field 'Enhance'.
     */
    public nl.ixvodex.fews.castor.EnhanceComplexType getEnhance(
    ) {
        return this._enhance;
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
     * Returns the value of field 'mcId'.
     * 
     * @return the value of field 'McId'.
     */
    public java.lang.String getMcId(
    ) {
        return this._mcId;
    }

    /**
     * Returns the value of field 'oneoff'.
     * 
     * @return the value of field 'Oneoff'.
     */
    public nl.ixvodex.fews.castor.OneOffComplexType getOneoff(
    ) {
        return this._oneoff;
    }

    /**
     * Returns the value of field 'tagName'.
     * 
     * @return the value of field 'TagName'.
     */
    public java.lang.String getTagName(
    ) {
        return this._tagName;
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
     * Sets the value of field 'enhance'.
     * 
     * @param enhance the value of field 'enhance'.
     */
    public void setEnhance(
            final nl.ixvodex.fews.castor.EnhanceComplexType enhance) {
        this._enhance = enhance;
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
     * Sets the value of field 'oneoff'.
     * 
     * @param oneoff the value of field 'oneoff'.
     */
    public void setOneoff(
            final nl.ixvodex.fews.castor.OneOffComplexType oneoff) {
        this._oneoff = oneoff;
    }

    /**
     * Sets the value of field 'tagName'.
     * 
     * @param tagName the value of field 'tagName'.
     */
    public void setTagName(
            final java.lang.String tagName) {
        this._tagName = tagName;
    }


    /**
     * Sets the value of field 'mcId'.
     * 
     * @param mcId the value of field 'mcId'.
     */
    public void setMcId(
            final java.lang.String mcId) {
        this._mcId = mcId;
    }
}
