package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeComplexType.
 */
public class LocationAttributeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice2 _locationAttributeComplexTypeChoice2;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice _locationAttributeComplexTypeChoice;

    private java.lang.String _comment;

    private nl.ixvodex.fews.castor.ConditionalPredefinedLocationAttributeOptionsComplexType _conditionalSelection;

    private nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType _selection;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationAttributeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationAttributeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
    }

    /**
     * Returns the value of field 'conditionalSelection'.
     * 
     * @return the value of field 'ConditionalSelection'.
     */
    public nl.ixvodex.fews.castor.ConditionalPredefinedLocationAttributeOptionsComplexType getConditionalSelection(
    ) {
        return this._conditionalSelection;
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
     * Returns the value of field 'locationAttributeComplexTypeChoice'.
     * 
     * @return the value of field 'LocationAttributeComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice getLocationAttributeComplexTypeChoice(
    ) {
        return this._locationAttributeComplexTypeChoice;
    }

    /**
     * Returns the value of field 'locationAttributeComplexTypeChoice2'.
     * 
     * @return the value of field 'LocationAttributeComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice2 getLocationAttributeComplexTypeChoice2(
    ) {
        return this._locationAttributeComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'selection'.
     * 
     * @return the value of field 'Selection'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType getSelection(
    ) {
        return this._selection;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final java.lang.String comment) {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'conditionalSelection'.
     * 
     * @param conditionalSelection the value of field 'conditionalSelection'.
     */
    public void setConditionalSelection(
            final nl.ixvodex.fews.castor.ConditionalPredefinedLocationAttributeOptionsComplexType conditionalSelection) {
        this._conditionalSelection = conditionalSelection;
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
     * Sets the value of field 'locationAttributeComplexTypeChoice'.
     * 
     * @param locationAttributeComplexTypeChoice the value of field 'locationAttributeComplexTypeChoice'.
     */
    public void setLocationAttributeComplexTypeChoice(
            final nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice locationAttributeComplexTypeChoice) {
        this._locationAttributeComplexTypeChoice = locationAttributeComplexTypeChoice;
    }

    /**
     * Sets the value of field 'locationAttributeComplexTypeChoice2'.
     * 
     * @param locationAttributeComplexTypeChoice2 the value of field 'locationAttributeComplexTypeChoice2'.
     */
    public void setLocationAttributeComplexTypeChoice2(
            final nl.ixvodex.fews.castor.LocationAttributeComplexTypeChoice2 locationAttributeComplexTypeChoice2) {
        this._locationAttributeComplexTypeChoice2 = locationAttributeComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'selection'.
     * 
     * @param selection the value of field 'selection'.
     */
    public void setSelection(
            final nl.ixvodex.fews.castor.LocationAttributeSelectionComplexType selection) {
        this._selection = selection;
    }

}
