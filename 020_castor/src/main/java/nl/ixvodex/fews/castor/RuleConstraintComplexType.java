package nl.ixvodex.fews.castor;

/**
 * Class RuleConstraintComplexType.
 */
public class RuleConstraintComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RuleConstraintsComplexType _ruleConstraintChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleConstraintComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RuleConstraintComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ruleConstraintChoice'.
     * 
     * @return the value of field 'RuleConstraintChoice'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintsComplexType getRuleConstraintChoice(
    ) {
        return this._ruleConstraintChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'ruleConstraintChoice'.
     * 
     * @param ruleConstraintChoice the value of field 'ruleConstraintChoice'.
     */
    public void setRuleConstraintChoice(
            final nl.ixvodex.fews.castor.RuleConstraintsComplexType ruleConstraintChoice) {
        this._ruleConstraintChoice = ruleConstraintChoice;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
