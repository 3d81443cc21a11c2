package nl.ixvodex.fews.castor;

/**
 * Class RuleConstraintChoice.
 */
@SuppressWarnings("all")
public class RuleConstraintChoice implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * The not operator
     */
    private nl.ixvodex.fews.castor.RuleConstraintComplexType _not;

    /**
     * The any valid operator
     */
    private nl.ixvodex.fews.castor.RuleConstraintsComplexType _anyValid;

    /**
     * The all valid operator
     */
    private nl.ixvodex.fews.castor.RuleConstraintsComplexType _allValid;

    /**
     * If true the constraint always evaluates to true, else false
     */
    private java.lang.String _alwaysTrue;

    /**
     * If false the constraint always evaluates to true,  else
     * false
     */
    private java.lang.String _alwaysFalse;

    /**
     * The input id to check on true (boolean)
     */
    private java.lang.String _isTrue;

    /**
     * The input id to check on false (boolean)
     */
    private java.lang.String _isFalse;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleConstraintChoice() {
        // After construction every alternative is null. Each setter writes only its own field, so
        // setting one alternative does not clear the others. The setters do not enforce that only
        // one is set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allValid'. The field 'allValid'
     * has the following description: The all valid operator
     * 
     * @return the value of field 'AllValid'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintsComplexType getAllValid(
    ) {
        return this._allValid;
    }

    /**
     * Returns the value of field 'alwaysFalse'. The field
     * 'alwaysFalse' has the following description: If false the
     * constraint always evaluates to true,  else false
     * 
     * @return the value of field 'AlwaysFalse'.
     */
    public java.lang.String getAlwaysFalse(
    ) {
        // This is a String, not a boolean, and it is returned exactly as stored. Its meaning is
        // settled by whatever reads it, not by this class.
        return this._alwaysFalse;
    }

    /**
     * Returns the value of field 'alwaysTrue'. The field
     * 'alwaysTrue' has the following description: If true the
     * constraint always evaluates to true, else false
     * 
     * @return the value of field 'AlwaysTrue'.
     */
    public java.lang.String getAlwaysTrue(
    ) {
        // Like alwaysFalse, the text is returned unparsed, and it is null when unset.
        return this._alwaysTrue;
    }

    /**
     * Returns the value of field 'anyValid'. The field 'anyValid'
     * has the following description: The any valid operator
     * 
     * @return the value of field 'AnyValid'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintsComplexType getAnyValid(
    ) {
        // It wraps a list of further RuleConstraintChoice objects, so constraints can nest to any
        // depth through anyValid and allValid.
        return this._anyValid;
    }

    /**
     * Returns the value of field 'isFalse'. The field 'isFalse'
     * has the following description: The input id to check on
     * false (boolean)
     * 
     * @return the value of field 'IsFalse'.
     */
    public java.lang.String getIsFalse(
    ) {
        return this._isFalse;
    }

    /**
     * Returns the value of field 'isTrue'. The field 'isTrue' has
     * the following description: The input id to check on true
     * (boolean)
     * 
     * @return the value of field 'IsTrue'.
     */
    public java.lang.String getIsTrue(
    ) {
        return this._isTrue;
    }

    /**
     * Returns the value of field 'not'. The field 'not' has the
     * following description: The not operator
     * 
     * @return the value of field 'Not'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintComplexType getNot(
    ) {
        return this._not;
    }

    /**
     * Any ValidationException, including one from a nested constraint, yields false without its
     * message.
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
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The signature declares ValidationException, so an invalid instance can stop marshalling.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allValid'. The field 'allValid' has
     * the following description: The all valid operator
     * 
     * @param allValid the value of field 'allValid'.
     */
    public void setAllValid(
            final nl.ixvodex.fews.castor.RuleConstraintsComplexType allValid) {
        this._allValid = allValid;
    }

    /**
     * Sets the value of field 'alwaysFalse'. The field 'alwaysFalse'
     * has the following description: If false the constraint always
     * evaluates to true,  else false
     * 
     * @param alwaysFalse the value of field 'alwaysFalse'.
     */
    public void setAlwaysFalse(
            final java.lang.String alwaysFalse) {
        this._alwaysFalse = alwaysFalse;
    }

    /**
     * Sets the value of field 'alwaysTrue'. The field 'alwaysTrue'
     * has the following description: If true the constraint always
     * evaluates to true, else false
     * 
     * @param alwaysTrue the value of field 'alwaysTrue'.
     */
    public void setAlwaysTrue(
            final java.lang.String alwaysTrue) {
        // The value is stored without parsing, and null clears it.
        this._alwaysTrue = alwaysTrue;
    }

    /**
     * Sets the value of field 'anyValid'. The field 'anyValid' has
     * the following description: The any valid operator
     * 
     * @param anyValid the value of field 'anyValid'.
     */
    public void setAnyValid(
            final nl.ixvodex.fews.castor.RuleConstraintsComplexType anyValid) {
        // It is stored by reference. Adding choices to the passed list later changes this
        // constraint too.
        this._anyValid = anyValid;
    }

    /**
     * Sets the value of field 'isFalse'. The field 'isFalse' has
     * the following description: The input id to check on false
     * (boolean)
     * 
     * @param isFalse the value of field 'isFalse'.
     */
    public void setIsFalse(
            final java.lang.String isFalse) {
        this._isFalse = isFalse;
    }

    /**
     * Sets the value of field 'isTrue'. The field 'isTrue' has the
     * following description: The input id to check on true
     * (boolean)
     * 
     * @param isTrue the value of field 'isTrue'.
     */
    public void setIsTrue(
            final java.lang.String isTrue) {
        this._isTrue = isTrue;
    }

    /**
     * Sets the value of field 'not'. The field 'not' has the
     * following description: The not operator
     * 
     * @param not the value of field 'not'.
     */
    public void setNot(
            final nl.ixvodex.fews.castor.RuleConstraintComplexType not) {
        // This holds a single nested constraint, unlike anyValid and allValid, which hold lists of
        // choices.
        this._not = not;
    }

    /**
     * Method unmarshalRuleConstraintChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RuleConstraintChoice
     */
    public static nl.ixvodex.fews.castor.RuleConstraintChoice unmarshalRuleConstraintChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast always matches because the target class is passed explicitly.
        return (nl.ixvodex.fews.castor.RuleConstraintChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RuleConstraintChoice.class, reader);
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
        // A new Validator is created for each call.
        validator.validate(this);
    }

}
