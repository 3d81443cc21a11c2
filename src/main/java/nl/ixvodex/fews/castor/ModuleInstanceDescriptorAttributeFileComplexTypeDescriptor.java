/*
 * Castor class descriptor that maps ModuleInstanceDescriptorAttributeFileComplexType to an XML
 * sequence in the fews namespace. It covers the elements description, csvFile, charset and id,
 * followed by the inlined content of an AttributesSequence. The constructor registers the fields
 * in that order, so the order matters for the sequence compositor. Only csvFile and id are
 * required and must be non-empty strings, while description and charset may be absent. charset
 * goes through an enum handler that converts between element text and CharsetEnumStringType.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ModuleInstanceDescriptorAttributeFileComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix, nsURI;

    private String xmlName;
    private XMLFieldDescriptor identity;

    public ModuleInstanceDescriptorAttributeFileComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleInstanceDescriptorAttributeFileComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        XMLFieldDescriptorImpl fieldDescriptor;
        // Only the charset field uses this variable: it holds the plain getter/setter pair that
        // the EnumFieldHandler wraps.
        org.exolab.castor.mapping.FieldHandler handler;
        FieldValidator fieldValidator;

        // description is optional because it has neither setRequired nor minOccurs. When it is
        // present, its minimum length of 1 rejects an empty element.
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ModuleInstanceDescriptorAttributeFileComplexType::getDescription, ModuleInstanceDescriptorAttributeFileComplexType::setDescription));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setWhiteSpace("preserve");

        fieldValidator.setValidator(stringValidator);
        fieldDescriptor.setValidator(fieldValidator);
        //-- initialize element descriptors

        fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_csvFile", "csvFile", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ModuleInstanceDescriptorAttributeFileComplexType::getCsvFile, ModuleInstanceDescriptorAttributeFileComplexType::setCsvFile));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // csvFile must appear exactly once (minOccurs 1 below) and be at least one character long.
        // Whitespace is preserved, so "  " counts as two characters.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _csvFile
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator2 = new StringValidator();
        stringValidator2.setMinLength(1);
        stringValidator2.setWhiteSpace("preserve");

        fieldValidator.setValidator(stringValidator2);
        fieldDescriptor.setValidator(fieldValidator);
        //-- initialize element descriptors

        fieldDescriptor = new XMLFieldDescriptorImpl(CharsetEnumStringType.class, "_charset", "charset", NodeType.Element);
        handler = new XmlFieldGetterSetter(ModuleInstanceDescriptorAttributeFileComplexType::getCharset, ModuleInstanceDescriptorAttributeFileComplexType::setCharset);
        // EnumFieldHandler converts between the element's text and a CharsetEnumStringType value
        // on top of the getter/setter pair. Text that does not match an enum value fails
        // conversion.
        fieldDescriptor.setHandler(new EnumFieldHandler(CharsetEnumStringType.class, handler));
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _charset
        fieldValidator = new FieldValidator();
        // This validator has no minOccurs and no type validator, so a document without charset
        // passes. The model then keeps the ISO-8859-1 value set in its constructor.
        fieldDescriptor.setValidator(fieldValidator);
        //-- initialize element descriptors

        fieldDescriptor = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ModuleInstanceDescriptorAttributeFileComplexType::getId, ModuleInstanceDescriptorAttributeFileComplexType::setId));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // id is required and, as with csvFile, must hold at least one character.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator3 = new StringValidator();
        stringValidator3.setMinLength(1);
        stringValidator3.setWhiteSpace("preserve");

        fieldValidator.setValidator(stringValidator3);
        fieldDescriptor.setValidator(fieldValidator);
        //-- initialize element descriptors

        fieldDescriptor = new XMLFieldDescriptorImpl(AttributesSequence.class, "_attributesSequence", "-error-if-this-is-used-", NodeType.Element);
        // The third argument creates a new AttributesSequence during unmarshalling when the model
        // does not hold one yet, and then passes it to the setter.
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ModuleInstanceDescriptorAttributeFileComplexType::getAttributesSequence, ModuleInstanceDescriptorAttributeFileComplexType::setAttributesSequence, AttributesSequence::new));
        fieldDescriptor.setContainer(true);
        // Supplies the nested descriptor explicitly, so Castor reads the container's inner
        // elements through AttributesSequenceDescriptor.
        fieldDescriptor.setClassDescriptor(new AttributesSequenceDescriptor());
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _attributesSequence
        fieldValidator = new FieldValidator();
        // An empty FieldValidator with no minOccurs, so the attribute sequence may be absent.
        fieldDescriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No parent descriptor: every mapped field is declared in this constructor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return ModuleInstanceDescriptorAttributeFileComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returns itself, so Castor validates instances with the field validators registered in
        // the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
