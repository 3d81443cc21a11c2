package nl.ixvodex.fews.castor;

/**
 * Class BurnInProfileTimeSeriesComplexTypeChoice2.
 */
public class BurnInProfileTimeSeriesComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _initialValue;

    private java.lang.String _initialValueAttributeId;

    private nl.ixvodex.fews.castor.InitialValueAttributesSequence _initialValueAttributesSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public BurnInProfileTimeSeriesComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'initialValue'.
     * 
     * @return the value of field 'InitialValue'.
     */
    public java.lang.String getInitialValue(
    ) {
        return this._initialValue;
    }

    /**
     * Returns the value of field 'initialValueAttributeId'.
     * 
     * @return the value of field 'InitialValueAttributeId'.
     */
    public java.lang.String getInitialValueAttributeId(
    ) {
        return this._initialValueAttributeId;
    }

    /**
     * Returns the value of field 'initialValueAttributesSequence'.
     * 
     * @return the value of field 'InitialValueAttributesSequence'.
     */
    public nl.ixvodex.fews.castor.InitialValueAttributesSequence getInitialValueAttributesSequence(
    ) {
        return this._initialValueAttributesSequence;
    }

}
