package nl.ixvodex.fews.castor;

/**
 * Holds one location constraint, with one field per kind of test. No setter clears the other
 * fields, so this class itself does not prevent more than one from being set at once.
 */
public class LocationConstraintChoice implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationConstraintChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allValid'. The field 'allValid'
     * has the following description: a valid location should
     * comply with all child location constraints
     * 
     * @return LocationConstraintsComplexType
     * @return the value of field 'AllValid'.
     */
    public nl.ixvodex.fews.castor.LocationConstraintsComplexType getAllValid()
    {
        // Null unless set. allValid and anyValid share the same list type, so only the field that
        // holds the list decides between "all children must hold" and "any child may hold".
        return this._allValid;
    }

    /**
     * Returns the value of field 'anyValid'. The field 'anyValid'
     * has the following description: a valid location should
     * comply with any child location constraints
     * 
     * @return LocationConstraintsComplexType
     * @return the value of field 'AnyValid'.
     */
    public nl.ixvodex.fews.castor.LocationConstraintsComplexType getAnyValid()
    {
        // Null unless set. It holds the same list type as allValid but means that one matching
        // child is enough.
        return this._anyValid;
    }

    /**
     * Returns the value of field 'attributeExists'. The field
     * 'attributeExists' has the following description: a valid
     * location should have the attribute with the given id
     * 
     * @return LocationAttributeExistsComplexType
     * @return the value of field 'AttributeExists'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeExistsComplexType getAttributeExists()
    {
        // Null unless set. This tests only that the attribute with the given id exists, not its
        // text.
        return this._attributeExists;
    }

    /**
     * Returns the value of field 'attributeTextContains'. The
     * field 'attributeTextContains' has the following description:
     * a valid location attribute with the given id should contain
     * the given text
     * 
     * @return LocationAttributeTextContainsComplexType
     * @return the value of field 'AttributeTextContains'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeTextContainsComplexType getAttributeTextContains()
    {
        // The attributeText getters test the text of a named location attribute, while the id
        // getters test the location id itself.
        return this._attributeTextContains;
    }

    /**
     * Returns the value of field 'attributeTextEndsWith'. The
     * field 'attributeTextEndsWith' has the following description:
     * location attribute with the given id should end with the
     * given text
     * 
     * @return LocationAttributeTextEndsWithComplexType
     * @return the value of field 'AttributeTextEndsWith'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeTextEndsWithComplexType getAttributeTextEndsWith()
    {
        return this._attributeTextEndsWith;
    }

    /**
     * Returns the value of field 'attributeTextEquals'. The field
     * 'attributeTextEquals' has the following description: a valid
     * location attribute with the given id should be equal to the
     * given text
     * 
     * @return LocationAttributeTextEqualsComplexType
     * @return the value of field 'AttributeTextEquals'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeTextEqualsComplexType getAttributeTextEquals()
    {
        return this._attributeTextEquals;
    }

    /**
     * Returns the value of field 'attributeTextStartsWith'. The
     * field 'attributeTextStartsWith' has the following
     * description: a valid location attribute with the given id
     * should start with the given text
     * 
     * @return LocationAttributeTextStartsWithComplexType
     * @return the value of field 'AttributeTextStartsWith'.
     */
    public nl.ixvodex.fews.castor.LocationAttributeTextStartsWithComplexType getAttributeTextStartsWith()
    {
        // Null unless set. The other attribute text tests are kept in separate fields, so several
        // of them can be non-null together.
        return this._attributeTextStartsWith;
    }

    /**
     * Returns the value of field 'idContains'. The field
     * 'idContains' has the following description: a valid location
     * id should contain the given text
     * 
     * @return LocationIdContainsComplexType
     * @return the value of field 'IdContains'.
     */
    public nl.ixvodex.fews.castor.LocationIdContainsComplexType getIdContains()
    {
        // The id getters test the location id, not an attribute. Each one is null unless its
        // setter was called.
        return this._idContains;
    }

    /**
     * Returns the value of field 'idEndsWith'. The field
     * 'idEndsWith' has the following description: a valid location
     * id should end with the given text
     * 
     * @return LocationIdEndsWithComplexType
     * @return the value of field 'IdEndsWith'.
     */
    public nl.ixvodex.fews.castor.LocationIdEndsWithComplexType getIdEndsWith()
    {
        return this._idEndsWith;
    }

    /**
     * Returns the value of field 'idStartsWith'. The field
     * 'idStartsWith' has the following description: a valid
     * location id should start with the given text
     * 
     * @return LocationIdStartsWithComplexType
     * @return the value of field 'IdStartsWith'.
     */
    public nl.ixvodex.fews.castor.LocationIdStartsWithComplexType getIdStartsWith()
    {
        return this._idStartsWith;
    }

    /**
     * Returns the value of field 'not'. The field 'not' has the
     * following description: a valid location should not comply
     * with the given location constraint
     * 
     * @return LocationConstraintComplexType
     * @return the value of field 'Not'.
     */
    public nl.ixvodex.fews.castor.LocationConstraintComplexType getNot()
    {
        // Null unless set. This holds a single constraint rather than a list, so negating several
        // tests needs an allValid or anyValid inside it.
        return this._not;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Every validation failure becomes false here and its message is lost. Call validate to
        // see the reason.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Writes this object as XML text to the writer. A validation failure is thrown as
        // ValidationException, not returned.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Sends the same content as SAX events to the handler instead of writing text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allValid'. The field 'allValid' has
     * the following description: a valid location should comply
     * with all child location constraints
     * 
     * @param allValid the value of field 'allValid'.
     */
    public void setAllValid(final nl.ixvodex.fews.castor.LocationConstraintsComplexType allValid)
    {
        // The other constraint fields keep their values. Set them to null when switching to a
        // different kind of constraint.
        this._allValid = allValid;
    }

    /**
     * Sets the value of field 'anyValid'. The field 'anyValid' has
     * the following description: a valid location should comply
     * with any child location constraints
     * 
     * @param anyValid the value of field 'anyValid'.
     */
    public void setAnyValid(final nl.ixvodex.fews.castor.LocationConstraintsComplexType anyValid)
    {
        // The other constraint fields, including allValid, keep their values.
        this._anyValid = anyValid;
    }

    /**
     * Sets the value of field 'attributeExists'. The field
     * 'attributeExists' has the following description: a valid
     * location should have the attribute with the given id
     * 
     * @param attributeExists the value of field 'attributeExists'.
     */
    public void setAttributeExists(final nl.ixvodex.fews.castor.LocationAttributeExistsComplexType attributeExists)
    {
        // This overwrites any earlier attributeExists value. The other fields are left as they
        // are.
        this._attributeExists = attributeExists;
    }

    /**
     * Sets the value of field 'attributeTextContains'. The field
     * 'attributeTextContains' has the following description: a
     * valid location attribute with the given id should contain
     * the given text
     * 
     * @param attributeTextContains the value of field
     * 'attributeTextContains'.
     */
    public void setAttributeTextContains(final nl.ixvodex.fews.castor.LocationAttributeTextContainsComplexType attributeTextContains)
    {
        this._attributeTextContains = attributeTextContains;
    }

    /**
     * Sets the value of field 'attributeTextEndsWith'. The field
     * 'attributeTextEndsWith' has the following description:
     * location attribute with the given id should end with the
     * given text
     * 
     * @param attributeTextEndsWith the value of field
     * 'attributeTextEndsWith'.
     */
    public void setAttributeTextEndsWith(final nl.ixvodex.fews.castor.LocationAttributeTextEndsWithComplexType attributeTextEndsWith)
    {
        this._attributeTextEndsWith = attributeTextEndsWith;
    }

    /**
     * Sets the value of field 'attributeTextEquals'. The field
     * 'attributeTextEquals' has the following description: a valid
     * location attribute with the given id should be equal to the
     * given text
     * 
     * @param attributeTextEquals the value of field
     * 'attributeTextEquals'.
     */
    public void setAttributeTextEquals(final nl.ixvodex.fews.castor.LocationAttributeTextEqualsComplexType attributeTextEquals)
    {
        this._attributeTextEquals = attributeTextEquals;
    }

    /**
     * Sets the value of field 'attributeTextStartsWith'. The field
     * 'attributeTextStartsWith' has the following description: a
     * valid location attribute with the given id should start with
     * the given text
     * 
     * @param attributeTextStartsWith the value of field
     * 'attributeTextStartsWith'.
     */
    public void setAttributeTextStartsWith(final nl.ixvodex.fews.castor.LocationAttributeTextStartsWithComplexType attributeTextStartsWith)
    {
        this._attributeTextStartsWith = attributeTextStartsWith;
    }

    /**
     * Sets the value of field 'idContains'. The field 'idContains'
     * has the following description: a valid location id should
     * contain the given text
     * 
     * @param idContains the value of field 'idContains'.
     */
    public void setIdContains(final nl.ixvodex.fews.castor.LocationIdContainsComplexType idContains)
    {
        // The id tests are independent fields, so setting one leaves any earlier idStartsWith or
        // idEndsWith in place.
        this._idContains = idContains;
    }

    /**
     * Sets the value of field 'idEndsWith'. The field 'idEndsWith'
     * has the following description: a valid location id should
     * end with the given text
     * 
     * @param idEndsWith the value of field 'idEndsWith'.
     */
    public void setIdEndsWith(final nl.ixvodex.fews.castor.LocationIdEndsWithComplexType idEndsWith)
    {
        this._idEndsWith = idEndsWith;
    }

    /**
     * Sets the value of field 'idStartsWith'. The field
     * 'idStartsWith' has the following description: a valid
     * location id should start with the given text
     * 
     * @param idStartsWith the value of field 'idStartsWith'.
     */
    public void setIdStartsWith(final nl.ixvodex.fews.castor.LocationIdStartsWithComplexType idStartsWith)
    {
        this._idStartsWith = idStartsWith;
    }

    /**
     * Sets the value of field 'not'. The field 'not' has the
     * following description: a valid location should not comply
     * with the given location constraint
     * 
     * @param not the value of field 'not'.
     */
    public void setNot(final nl.ixvodex.fews.castor.LocationConstraintComplexType not)
    {
        // This replaces only the negated constraint. The other fields are left as they are.
        this._not = not;
    }

    /**
     * Method unmarshalLocationConstraintChoice.
     * 
     * @param reader
     * @return the unmarshaled LocationConstraintChoice
     */
    public static nl.ixvodex.fews.castor.LocationConstraintChoice unmarshalLocationConstraintChoice(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds an instance of the class it is given, so the cast matches the requested
        // type.
        return (nl.ixvodex.fews.castor.LocationConstraintChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationConstraintChoice.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call and checks this object against the rules Castor
        // holds for its class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _not
     */
    private nl.ixvodex.fews.castor.LocationConstraintComplexType _not;

    /**
     * Field _anyValid
     */
    private nl.ixvodex.fews.castor.LocationConstraintsComplexType _anyValid;

    /**
     * Field _allValid
     */
    private nl.ixvodex.fews.castor.LocationConstraintsComplexType _allValid;

    /**
     * Field _idStartsWith
     */
    private nl.ixvodex.fews.castor.LocationIdStartsWithComplexType _idStartsWith;

    /**
     * Field _idEndsWith
     */
    private nl.ixvodex.fews.castor.LocationIdEndsWithComplexType _idEndsWith;

    /**
     * Field _idContains
     */
    private nl.ixvodex.fews.castor.LocationIdContainsComplexType _idContains;

    /**
     * Field _attributeExists
     */
    private nl.ixvodex.fews.castor.LocationAttributeExistsComplexType _attributeExists;

    /**
     * Field _attributeTextStartsWith
     */
    private nl.ixvodex.fews.castor.LocationAttributeTextStartsWithComplexType _attributeTextStartsWith;

    /**
     * Field _attributeTextEndsWith
     */
    private nl.ixvodex.fews.castor.LocationAttributeTextEndsWithComplexType _attributeTextEndsWith;

    /**
     * Field _attributeTextContains
     */
    private nl.ixvodex.fews.castor.LocationAttributeTextContainsComplexType _attributeTextContains;

    /**
     * Field _attributeTextEquals
     */
    private nl.ixvodex.fews.castor.LocationAttributeTextEqualsComplexType _attributeTextEquals;
}
