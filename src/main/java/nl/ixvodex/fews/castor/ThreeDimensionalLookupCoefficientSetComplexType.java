/*
 * Holds one nested sequence object on top of the coefficient-set base type; that sequence carries
 * the csvFile string plus column and unit strings for three inputs and one output. Callers store
 * it through the setter and read it back through the getter, and no check is applied to the value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThreeDimensionalLookupCoefficientSetComplexType.
 */
public class ThreeDimensionalLookupCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexTypeSequence _threeDimensionalLookupCoefficientSetComplexTypeSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThreeDimensionalLookupCoefficientSetComplexType() {
        // Only the base constructor runs, so the sequence field starts as null until the setter is
        // called.
        super();
    } //-- nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'threeDimensionalLookupCoefficientSetComplexTypeSequence'.
     * 
     * @return the value of field 'ThreeDimensionalLookupCoefficientSetComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexTypeSequence getThreeDimensionalLookupCoefficientSetComplexTypeSequence(
    ) {
        // Returns the stored reference itself, so changes made through it show up in this object;
        // null if nothing was set.
        return this._threeDimensionalLookupCoefficientSetComplexTypeSequence;
    }

    /**
     * Sets the value of field 'threeDimensionalLookupCoefficientSetComplexTypeSequence'.
     * 
     * @param threeDimensionalLookupCoefficientSetComplexTypeSequence the value of field 'threeDimensionalLookupCoefficientSetComplexTypeSequence'.
     */
    public void setThreeDimensionalLookupCoefficientSetComplexTypeSequence(
            final nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexTypeSequence threeDimensionalLookupCoefficientSetComplexTypeSequence) {
        // Stores the argument as given; passing null clears the field, and no presence flag is
        // kept.
        this._threeDimensionalLookupCoefficientSetComplexTypeSequence = threeDimensionalLookupCoefficientSetComplexTypeSequence;
    }

}
