/*
 * Holds one constraint from a set of alternatives: a negated constraint, any-valid or all-valid
 * groups, ID prefix, suffix and substring tests, a related-location test, and attribute tests for
 * existence, text match and true or false. Each field has a plain getter and setter, and a setter
 * never clears the other fields. Nothing in this class limits how many fields are set; validate()
 * leaves every check to Castor's Validator. Objects are written through Castor's Marshaller to a
 * Writer or SAX ContentHandler, and read back through the static unmarshal method.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ConstraintChoice implements Serializable {

    /**
     * _not holds a single nested constraint, while _anyValid and _allValid hold
     * ConstraintsComplexType groups, so constraints can nest to any depth.
     */
    private ConstraintComplexType _not;
    private ConstraintsComplexType _anyValid;
    private ConstraintsComplexType _allValid;
    private IdStartsWithComplexType _idStartsWith;
    private IdEndsWithComplexType _idEndsWith;
    private IdContainsComplexType _idContains;
    private RelatedLocationExistsComplexType _relatedLocationExists;
    private AttributeExistsComplexType _attributeExists;
    private AttributeTextStartsWithComplexType _attributeTextStartsWith;
    private AttributeTextEndsWithComplexType _attributeTextEndsWith;
    private AttributeTextContainsComplexType _attributeTextContains;
    private AttributeTextEqualsComplexType _attributeTextEquals;
    /**
     * _attributeTrue and _attributeFalse share one type, so which field holds the value is the
     * only thing that tells a true test from a false one.
     */
    private AttributeTrueOrFalseComplexType _attributeTrue;
    private AttributeTrueOrFalseComplexType _attributeFalse;

    public ConstraintChoice() {

    }

    public ConstraintsComplexType getAllValid() {
        return _allValid;
    }

    public ConstraintsComplexType getAnyValid() {
        return _anyValid;
    }

    public AttributeExistsComplexType getAttributeExists() {
        return _attributeExists;
    }

    public AttributeTrueOrFalseComplexType getAttributeFalse() {
        return _attributeFalse;
    }

    public AttributeTextContainsComplexType getAttributeTextContains() {
        return _attributeTextContains;
    }

    public AttributeTextEndsWithComplexType getAttributeTextEndsWith() {
        return _attributeTextEndsWith;
    }

    public AttributeTextEqualsComplexType getAttributeTextEquals() {
        return _attributeTextEquals;
    }

    public AttributeTextStartsWithComplexType getAttributeTextStartsWith() {
        return _attributeTextStartsWith;
    }

    public AttributeTrueOrFalseComplexType getAttributeTrue() {
        return _attributeTrue;
    }

    public IdContainsComplexType getIdContains() {
        return _idContains;
    }

    public IdEndsWithComplexType getIdEndsWith() {
        return _idEndsWith;
    }

    public IdStartsWithComplexType getIdStartsWith() {
        return _idStartsWith;
    }

    public ConstraintComplexType getNot() {
        return _not;
    }

    public RelatedLocationExistsComplexType getRelatedLocationExists() {
        return _relatedLocationExists;
    }

    /**
     * Returns false when validate() throws, and drops the exception's message; use validate()
     * directly to see why a value was rejected.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Marshaller.marshal may throw ValidationException here too, so an object that fails
     * validation is not written.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * The SAX overload sends events to the given handler instead of text, for use inside a larger
     * XML stream.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAllValid(ConstraintsComplexType allValid) {
        _allValid = allValid;
    }

    public void setAnyValid(ConstraintsComplexType anyValid) {
        _anyValid = anyValid;
    }

    public void setAttributeExists(AttributeExistsComplexType attributeExists) {
        _attributeExists = attributeExists;
    }

    /**
     * A setter stores the given reference as is, and null is accepted, which leaves that
     * alternative unset.
     */
    public void setAttributeFalse(AttributeTrueOrFalseComplexType attributeFalse) {
        _attributeFalse = attributeFalse;
    }

    public void setAttributeTextContains(AttributeTextContainsComplexType attributeTextContains) {
        _attributeTextContains = attributeTextContains;
    }

    public void setAttributeTextEndsWith(AttributeTextEndsWithComplexType attributeTextEndsWith) {
        _attributeTextEndsWith = attributeTextEndsWith;
    }

    public void setAttributeTextEquals(AttributeTextEqualsComplexType attributeTextEquals) {
        _attributeTextEquals = attributeTextEquals;
    }

    public void setAttributeTextStartsWith(AttributeTextStartsWithComplexType attributeTextStartsWith) {
        _attributeTextStartsWith = attributeTextStartsWith;
    }

    public void setAttributeTrue(AttributeTrueOrFalseComplexType attributeTrue) {
        _attributeTrue = attributeTrue;
    }

    public void setIdContains(IdContainsComplexType idContains) {
        _idContains = idContains;
    }

    public void setIdEndsWith(IdEndsWithComplexType idEndsWith) {
        _idEndsWith = idEndsWith;
    }

    public void setIdStartsWith(IdStartsWithComplexType idStartsWith) {
        _idStartsWith = idStartsWith;
    }

    public void setNot(ConstraintComplexType not) {
        _not = not;
    }

    public void setRelatedLocationExists(RelatedLocationExistsComplexType relatedLocationExists) {
        _relatedLocationExists = relatedLocationExists;
    }

    /**
     * The cast is safe because the target class passed to Unmarshaller fixes the type of the
     * object it builds.
     */
    public static ConstraintChoice unmarshalConstraintChoice(Reader reader) throws MarshalException, ValidationException {
        return (ConstraintChoice) Unmarshaller.unmarshal(ConstraintChoice.class, reader);
    }

    /**
     * Creates a new Validator on every call, so no state is kept between checks.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
