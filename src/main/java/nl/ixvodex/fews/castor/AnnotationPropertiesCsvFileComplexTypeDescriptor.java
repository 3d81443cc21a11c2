/*
 * Tells Castor how AnnotationPropertiesCsvFileComplexType maps to XML. The type is a sequence of a
 * required, non-empty file element, an optional charset element converted through an enum handler,
 * and a required group. That group's fields come from
 * AnnotationPropertiesResourceSequenceDescriptor and are written inline. The constructor registers
 * the descriptors in the order the elements must appear, and a shared desc and typeValidator
 * variable is reassigned for each field.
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

public class AnnotationPropertiesCsvFileComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AnnotationPropertiesCsvFileComplexType";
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
        return nl.ixvodex.fews.castor.AnnotationPropertiesCsvFileComplexType.class;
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

    public AnnotationPropertiesCsvFileComplexTypeDescriptor() {
        super();
        // With a sequence compositor the fields are expected in the order they are registered
        // below: file, then charset, then the resource group.
        setCompositorAsSequence();
        Object target = null;
        Object handler = null;
        Object defaultValueField = null;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator typeValidator = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_file", "file", NodeType.Element);
        // Strings cannot be changed in place, so marking the field immutable makes Castor replace
        // the value through the setter.
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertiesCsvFileComplexType::getFile, AnnotationPropertiesCsvFileComplexType::setFile));
        desc.setHandler((XmlFieldGetterSetter) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        // minOccurs 1 together with setRequired(true) makes the file element mandatory.
        typeValidator.setMinOccurs(1);
        {
            StringValidator typeValidator2 = new StringValidator();
            // The length check rejects "", while whitespace "preserve" keeps spaces, so a name of
            // " " has length 1 and passes.
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
        desc = new XMLFieldDescriptorImpl(CharsetEnumStringType.class, "_charset", "charset", NodeType.Element);
        handler = (new XmlFieldGetterSetter(AnnotationPropertiesCsvFileComplexType::getCharset, AnnotationPropertiesCsvFileComplexType::setCharset));
        // EnumFieldHandler wraps the plain getter and setter so that the charset text is converted
        // to and from CharsetEnumStringType rather than stored as a String.
        desc.setHandler(new EnumFieldHandler(CharsetEnumStringType.class, (XmlFieldGetterSetter) handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // This validator has no minOccurs and the descriptor is not marked required, so charset
        // may be absent and the bean's ISO-8859-1 default stays.
        typeValidator = new FieldValidator();
        desc.setValidator(typeValidator);
        // setContainer(true) below means the group's own fields are written directly inside this
        // element, so the XML name given here is not emitted as an element.
        desc = new XMLFieldDescriptorImpl(AnnotationPropertiesResourceSequence.class, "_annotationPropertiesResourceSequence",
                "-error-if-this-is-used-", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(AnnotationPropertiesCsvFileComplexType::getAnnotationPropertiesResourceSequence,
                AnnotationPropertiesCsvFileComplexType::setAnnotationPropertiesResourceSequence, AnnotationPropertiesResourceSequence::new));
        desc.setHandler((XmlFieldGetterSetterNewInstance) handler);
        desc.setContainer(true);
        // The nested descriptor supplies the element rules for id, name, description and
        // valueTypeId.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.AnnotationPropertiesResourceSequenceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        desc.setValidator(typeValidator);
    }
}
