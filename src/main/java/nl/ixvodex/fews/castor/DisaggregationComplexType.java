/*
 * Serializable bean holding one disaggregation rule and an ordered, growable list of coefficients.
 * Coefficients can only be appended, through addCoefficient, and are read back as an enumeration,
 * an array or a count. The rule is a single reference replaced by each setRule call.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisaggregationComplexType.
 * 
 * Bound through DisaggregationComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class DisaggregationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _rule.
     */
    private nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType _rule;

    /**
     * Field _coefficientList.
     */
    private java.util.ArrayList _coefficientList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisaggregationComplexType() {
        super();
        // The list is created here so that add, enumerate, array and count calls never meet a null
        // list; a fresh instance reports a count of 0 and an empty array.
        this._coefficientList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficient(final CoefficientComplexType vCoefficient) throws java.lang.IndexOutOfBoundsException {
        // Appends in call order with no null or duplicate check; adding the same coefficient twice
        // gives a count of 2.
        this._coefficientList.add(vCoefficient);
    }

    public java.util.Enumeration enumerateCoefficient() {
        // The enumeration walks the live list, so appending while it is being read breaks the
        // walk.
        return java.util.Collections.enumeration(this._coefficientList);
    }

    public CoefficientComplexType[] getCoefficient() {
        // A zero-length seed array makes toArray allocate a new array of exactly the list size, so
        // three coefficients give a length-3 array that is separate from the list.
        CoefficientComplexType[] array = new CoefficientComplexType[0];
        return (CoefficientComplexType[]) this._coefficientList.toArray(array);
    }

    public int getCoefficientCount() {
        return this._coefficientList.size();
    }

    public nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType getRule() {
        // Null until setRule has been called.
        return this._rule;
    }

    public void setRule(final nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType rule) {
        this._rule = rule;
    }

}
