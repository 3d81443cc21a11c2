/*
 * Collects ValidationRuleComplexType entries in the order they are added, in a list the
 * constructor creates so that it is never null. Rules can only be added, and they are read back
 * all at once as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValidationRulesGroup.
 * 
 * Bound through ValidationRulesGroupDescriptor; fields and XML names follow the descriptor.
 */
public class ValidationRulesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _validationRuleList.
     */
    private java.util.ArrayList _validationRuleList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationRulesGroup() {
        super();
        this._validationRuleList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addValidationRule(final ValidationRuleComplexType vValidationRule) throws java.lang.IndexOutOfBoundsException {
        // The list accepts null, and adding the same rule twice makes it appear twice.
        this._validationRuleList.add(vValidationRule);
    }

    public ValidationRuleComplexType[] getValidationRule() {
        ValidationRuleComplexType[] array = new ValidationRuleComplexType[0];
        // A zero-length typed array makes toArray return a new array of exactly the right size, or
        // an empty array when no rule was added. Changing that array leaves the list untouched.
        return (ValidationRuleComplexType[]) this._validationRuleList.toArray(array);
    }

}
