package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSerialDefaultComplexTypeChoice.
 */
public class InterpolationSerialDefaultComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _defaultValue;

    private java.lang.String _defaultValueFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialDefaultComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSerialDefaultComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultValue'.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public java.lang.String getDefaultValue(
    ) {
        return this._defaultValue;
    }

    /**
     * Returns the value of field 'defaultValueFunction'.
     * 
     * @return the value of field 'DefaultValueFunction'.
     */
    public java.lang.String getDefaultValueFunction(
    ) {
        return this._defaultValueFunction;
    }

    /**
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            final java.lang.String defaultValue) {
        this._defaultValue = defaultValue;
    }

    /**
     * Sets the value of field 'defaultValueFunction'.
     * 
     * @param defaultValueFunction the value of field 'defaultValueFunction'.
     */
    public void setDefaultValueFunction(
            final java.lang.String defaultValueFunction) {
        this._defaultValueFunction = defaultValueFunction;
    }

}
