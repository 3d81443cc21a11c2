/*
 * Holds one chosen lookup transformation out of four forms: simple table, multiple table,
 * two-dimensional and critical-condition lookup. Each form has its own field and get/set pair, and
 * every field starts null. LookupTransformationChoiceComplexTypeDescriptor declares the four as an
 * XML choice. For each form it supplies Castor with the type's no-argument constructor alongside
 * the getter and setter here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookupTransformationChoiceComplexType.
 */
public class LookupTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SimpleTableLookupComplexType _simpleTableLookup;

    /**
     * Null unless the multipleTableLookup alternative has been set.
     */
    private nl.ixvodex.fews.castor.MultipleTableLookupComplexType _multipleTableLookup;

    private nl.ixvodex.fews.castor.TwoDimensionalLookupComplexType _twoDimensionalLookup;

    private nl.ixvodex.fews.castor.CriticalConditionalLookupTransformationComplexType _criticalConditionLookup;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LookupTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.SimpleTableLookupComplexType getSimpleTableLookup() {
        return this._simpleTableLookup;
    }

    /**
     * Setting one alternative leaves the other three unchanged; this class does not clear them.
     */
    public void setSimpleTableLookup(final nl.ixvodex.fews.castor.SimpleTableLookupComplexType simpleTableLookup) {
        this._simpleTableLookup = simpleTableLookup;
    }

    public nl.ixvodex.fews.castor.MultipleTableLookupComplexType getMultipleTableLookup() {
        return this._multipleTableLookup;
    }

    public void setMultipleTableLookup(final nl.ixvodex.fews.castor.MultipleTableLookupComplexType multipleTableLookup) {
        this._multipleTableLookup = multipleTableLookup;
    }

    public nl.ixvodex.fews.castor.TwoDimensionalLookupComplexType getTwoDimensionalLookup() {
        return this._twoDimensionalLookup;
    }

    public void setTwoDimensionalLookup(final nl.ixvodex.fews.castor.TwoDimensionalLookupComplexType twoDimensionalLookup) {
        this._twoDimensionalLookup = twoDimensionalLookup;
    }

    /**
     * The field and accessors use the name criticalConditionLookup, which is also the XML element
     * name, while the type is CriticalConditionalLookupTransformationComplexType.
     */
    public nl.ixvodex.fews.castor.CriticalConditionalLookupTransformationComplexType getCriticalConditionLookup() {
        return this._criticalConditionLookup;
    }

    public void setCriticalConditionLookup(final nl.ixvodex.fews.castor.CriticalConditionalLookupTransformationComplexType criticalConditionLookup) {
        this._criticalConditionLookup = criticalConditionLookup;
    }

}
