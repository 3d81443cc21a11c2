package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpFixedDischargeCoefficientSetComplexType.
 */
public class StructurePumpFixedDischargeCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _discharge;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpFixedDischargeCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'discharge'.
     * 
     * @return the value of field 'Discharge'.
     */
    public float getDischarge(
    ) {
        return this._discharge;
    }

    /**
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(
            final float discharge) {
        this._discharge = discharge;
    }

}
