package nl.ixvodex.fews.castor;

/**
 * Class SoftLimitsComplexType.
 */
public class SoftLimitsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _maximumValue;

    private java.lang.String _minimumValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public SoftLimitsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SoftLimitsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public java.lang.String getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public java.lang.String getMinimumValue(
    ) {
        return this._minimumValue;
    }

    /**
     * Sets the value of field 'maximumValue'.
     * 
     * @param maximumValue the value of field 'maximumValue'.
     */
    public void setMaximumValue(
            final java.lang.String maximumValue) {
        this._maximumValue = maximumValue;
    }

    /**
     * Sets the value of field 'minimumValue'.
     * 
     * @param minimumValue the value of field 'minimumValue'.
     */
    public void setMinimumValue(
            final java.lang.String minimumValue) {
        this._minimumValue = minimumValue;
    }

}
