package nl.ixvodex.fews.castor;

/**
 * Class AstronomicalNumberSelectedPeakComplexType.
 */
public class AstronomicalNumberSelectedPeakComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _correctionTimeLocationAttribute;


      //----------------/
     //- Constructors -/
    //----------------/

    public AstronomicalNumberSelectedPeakComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AstronomicalNumberSelectedPeakComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'correctionTimeLocationAttribute'.
     * 
     * @return the value of field 'CorrectionTimeLocationAttribute'.
     */
    public java.lang.String getCorrectionTimeLocationAttribute(
    ) {
        return this._correctionTimeLocationAttribute;
    }

    /**
     * Sets the value of field 'correctionTimeLocationAttribute'.
     * 
     * @param correctionTimeLocationAttribute the value of field 'correctionTimeLocationAttribute'.
     */
    public void setCorrectionTimeLocationAttribute(
            final java.lang.String correctionTimeLocationAttribute) {
        this._correctionTimeLocationAttribute = correctionTimeLocationAttribute;
    }

}
