/*
 * Holds one attribute-file configuration element: id, description, charset, date-time pattern,
 * time zone offset, a flag for ids missing from the location set, a choice that names the file,
 * and a table sequence with a time range and attributes. Alongside the plain accessors are
 * shortcut getters that reach into the choice and the table sequence, returning null or 0 when the
 * nested object is absent. Castor's Marshaller, Unmarshaller and Validator convert and check
 * instances.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class AttributeFileComplexType implements Serializable {
    private String _description;
    private AttributeFileComplexTypeChoice _attributeFileComplexTypeChoice;
    /**
     * The defaults are set here and set again by the constructor through the setters.
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");
    private String _id;
    private boolean _ignoreIdsMissingInLocationSet = false;
    /**
     * Presence flag for the primitive, which cannot be null. Only the setter sets it and only
     * deleteIgnoreIdsMissingInLocationSet clears it.
     */
    private boolean _has_ignoreIdsMissingInLocationSet;
    private String _timeZoneOffset;
    private String _dateTimePattern = "yyyyMMdd";
    private AttributesTableSequence _attributesTableSequence;

    /**
     * Reapplies the defaults through the setters, so a new instance starts with charset ISO-8859-1
     * and pattern yyyyMMdd.
     */
    public AttributeFileComplexType() {
        setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
        setDateTimePattern("yyyyMMdd");
    }

    /**
     * Clears only the presence flag; the stored value stays, so getIgnoreIdsMissingInLocationSet
     * still returns the last value set.
     */
    public void deleteIgnoreIdsMissingInLocationSet() {
        _has_ignoreIdsMissingInLocationSet = false;
    }

    public AttributeFileComplexTypeChoice getAttributeFileComplexTypeChoice() {
        return _attributeFileComplexTypeChoice;
    }

    public AttributesTableSequence getAttributesTableSequence() {
        return _attributesTableSequence;
    }

    /**
     * The dbf file of the choice, directly or in its dbf sequence; null when none is set.
     */
    public String getDbfFile() {
        AttributeFileComplexTypeChoice choice = _attributeFileComplexTypeChoice;
        if (choice == null) return null;
        // A dbf file set directly on the choice takes precedence; the nested sequence is consulted
        // only when that one is null.
        if (choice.getDbfFile() != null) return choice.getDbfFile();
        AttributeFileComplexTypeChoiceSequence4 sequence = choice.getAttributeFileComplexTypeChoiceSequence4();
        return sequence == null ? null : sequence.getDbfFile();
    }

    public String getStartDateTime() {
        return _attributesTableSequence == null ? null : _attributesTableSequence.getStartDateTime();
    }

    public String getEndDateTime() {
        return _attributesTableSequence == null ? null : _attributesTableSequence.getEndDateTime();
    }

    /**
     * Returns 0 when either the table sequence or its attributes sequence is missing, the same
     * result as an empty attribute list.
     */
    public int getAttributeCount() {
        if (_attributesTableSequence == null || _attributesTableSequence.getAttributesSequence() == null) return 0;
        return _attributesTableSequence.getAttributesSequence().getAttributeCount();
    }

    public AttributeComplexType getAttribute(int index) throws IndexOutOfBoundsException {
        // With no attributes sequence, the message reports the range of an empty list, [0..-1], so
        // every index, even 0, throws.
        if (_attributesTableSequence == null || _attributesTableSequence.getAttributesSequence() == null)
            throw new IndexOutOfBoundsException("getAttribute: Index value '" + index + "' not in range [0..-1]");
        return _attributesTableSequence.getAttributesSequence().getAttribute(index);
    }

    public CharsetEnumStringType getCharset() {
        return _charset;
    }

    public String getDateTimePattern() {
        return _dateTimePattern;
    }

    public String getDescription() {
        return _description;
    }

    public String getId() {
        return _id;
    }

    public boolean getIgnoreIdsMissingInLocationSet() {
        return _ignoreIdsMissingInLocationSet;
    }

    public String getTimeZoneOffset() {
        return _timeZoneOffset;
    }

    public boolean hasIgnoreIdsMissingInLocationSet() {
        return _has_ignoreIdsMissingInLocationSet;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAttributeFileComplexTypeChoice(AttributeFileComplexTypeChoice attributeFileComplexTypeChoice) {
        _attributeFileComplexTypeChoice = attributeFileComplexTypeChoice;
    }

    public void setAttributesTableSequence(AttributesTableSequence attributesTableSequence) {
        _attributesTableSequence = attributesTableSequence;
    }

    public void setCharset(CharsetEnumStringType charset) {
        _charset = charset;
    }

    public void setDateTimePattern(String dateTimePattern) {
        _dateTimePattern = dateTimePattern;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Also marks the value as present, so hasIgnoreIdsMissingInLocationSet returns true even after
     * setting false, which is the default.
     */
    public void setIgnoreIdsMissingInLocationSet(boolean ignoreIdsMissingInLocationSet) {
        _ignoreIdsMissingInLocationSet = ignoreIdsMissingInLocationSet;
        _has_ignoreIdsMissingInLocationSet = true;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        _timeZoneOffset = timeZoneOffset;
    }

    /**
     * Static because it builds a new instance from XML. Malformed or rule-breaking input surfaces
     * as MarshalException or ValidationException.
     */
    public static AttributeFileComplexType unmarshalAttributeFileComplexType(Reader reader) throws MarshalException, ValidationException {
        return (AttributeFileComplexType) Unmarshaller.unmarshal(AttributeFileComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
