package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 Describes the attribute file of a module
 *
 */
@SuppressWarnings("serial")
public class ModuleInstanceDescriptorAttributeFileComplexType implements java.io.Serializable {
    private String _description;

    private String _csvFile;

    /**
     * ISO-8859-1 is the charset when the charset element is absent. The constructor sets the same
     * value again, so both defaults must be changed together.
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");

    private String _id;

    private AttributesSequence _attributesSequence;

    public ModuleInstanceDescriptorAttributeFileComplexType() {
        super();
        setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
    }

    /**
     @return Returns the attributesSequence.
     */
    public AttributesSequence getAttributesSequence() {
        return _attributesSequence;
    }

    /**
     Returns the value of field 'charset'.

     @return Returns the charset.
     */
    public CharsetEnumStringType getCharset() {
        return _charset;
    }

    /**
     Returns the value of field 'csvFile'.

     @return Returns the csvFile.
     */
    public String getCsvFile() {
        return _csvFile;
    }

    /**
     Returns the value of field 'description'.

     @return Returns the description.
     */
    public String getDescription() {
        return _description;
    }

    public String getId() {
        return _id;
    }

    /**
     * Returns true only when validate() throws no ValidationException. The reason for a failure is
     * discarded, so call validate() directly to see it.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     @param attributesSequence The attributesSequence to set.
     */
    public void setAttributesSequence(AttributesSequence attributesSequence) {
        _attributesSequence = attributesSequence;
    }

    /**
     Sets the value of field 'charset'.

     @param charset the value of field 'charset'.
     */
    public void setCharset(CharsetEnumStringType charset) {
        this._charset = charset;
    }

    /**
     Sets the value of field 'csvFile'.

     @param csvFile the value of field 'csvFile'.
     */
    public void setCsvFile(String csvFile) {
        this._csvFile = csvFile;
    }

    /**
     Sets the value of field 'description'.

     @param description the value of field 'description'.
     */
    public void setDescription(String description) {
        this._description = description;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Reads a whole document from the reader. It throws if the content does not match the mapping
     * for this type.
     */
    public static ModuleInstanceDescriptorAttributeFileComplexType unmarshalModuleInstanceDescriptorAttributeFileComplexType(java.io.Reader reader)
            throws MarshalException, ValidationException {
        return (ModuleInstanceDescriptorAttributeFileComplexType) Unmarshaller.unmarshal(ModuleInstanceDescriptorAttributeFileComplexType.class, reader);
    }

    /**
     * Checks this object against its descriptor rules, for example that csvFile and id are present
     * and at least one character long.
     */
    public void validate()
            throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
