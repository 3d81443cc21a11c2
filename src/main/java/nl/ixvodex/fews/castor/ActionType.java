package nl.ixvodex.fews.castor;

/**
 * Class ActionType.
 */
public class ActionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.ActionTypeChoice _actionTypeChoice;

    private java.lang.String _description;

    private java.lang.String _buttonText;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActionType() {
        super();
    } //-- nl.ixvodex.fews.castor.ActionType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'actionTypeChoice'.
     * 
     * @return the value of field 'ActionTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ActionTypeChoice getActionTypeChoice(
    ) {
        return this._actionTypeChoice;
    }

    /**
     * Returns the value of field 'buttonText'.
     * 
     * @return the value of field 'ButtonText'.
     */
    public java.lang.String getButtonText(
    ) {
        return this._buttonText;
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
     * Sets the value of field 'actionTypeChoice'.
     * 
     * @param actionTypeChoice the value of field 'actionTypeChoice'.
     */
    public void setActionTypeChoice(
            final nl.ixvodex.fews.castor.ActionTypeChoice actionTypeChoice) {
        this._actionTypeChoice = actionTypeChoice;
    }

    /**
     * Sets the value of field 'buttonText'.
     * 
     * @param buttonText the value of field 'buttonText'.
     */
    public void setButtonText(
            final java.lang.String buttonText) {
        this._buttonText = buttonText;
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

}
