/*
 * Tells Castor how AnnotationPropertiesResourceSequence maps to XML: four String elements in
 * order, namely id, name, description and valueTypeId, all in the same namespace. Only id is
 * required. Each of the four, when present, must be at least one character long, with whitespace
 * preserved. AnnotationPropertiesCsvFileComplexTypeDescriptor uses this descriptor for its
 * container field, so these elements appear inline in the enclosing CSV-file element. The
 * constructor reuses one desc and one typeValidator variable, and each field gets its own fresh
 * StringValidator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class AnnotationPropertiesResourceSequenceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AnnotationPropertiesResourceSequence";
    private XMLFieldDescriptor identity;

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return AnnotationPropertiesResourceSequence.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

    public AnnotationPropertiesResourceSequenceDescriptor() {
        super();
        // A sequence compositor fixes the element order to the registration order below.
        setCompositorAsSequence();
        Object target = null;
        Object handler = null;
        Object defaultValueField = null;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator typeValidator = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Element);
        // Strings are immutable, so Castor sets a new value through the setter instead of updating
        // the old one.
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertiesResourceSequence::getId, AnnotationPropertiesResourceSequence::setId));
        desc.setHandler((XmlFieldGetterSetter) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // id is the only field here marked required and given minOccurs 1, so a group without an
        // id fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        {
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
        // name is neither marked required nor given a minOccurs, so it may be left unset. If it is
        // set, the length check applies, so "" fails.
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertiesResourceSequence::getName, AnnotationPropertiesResourceSequence::setName));
        desc.setHandler((XmlFieldGetterSetter) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        {
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
        // description follows the same optional rule as name: absent is accepted, while a present
        // value must have at least one character.
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertiesResourceSequence::getDescription,
                AnnotationPropertiesResourceSequence::setDescription));
        desc.setHandler((XmlFieldGetterSetter) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        {
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
        // valueTypeId is optional in this group, unlike the valueTypeId attribute of
        // AnnotationPropertyDefComplexTypeDescriptor, which is required.
        desc = new XMLFieldDescriptorImpl(String.class, "_valueTypeId", "valueTypeId", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertiesResourceSequence::getValueTypeId,
                AnnotationPropertiesResourceSequence::setValueTypeId));
        desc.setHandler((XmlFieldGetterSetter) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        {
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
    }
}
