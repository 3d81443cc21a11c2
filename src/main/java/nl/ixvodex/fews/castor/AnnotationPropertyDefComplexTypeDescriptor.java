/*
 * Tells Castor how AnnotationPropertyDefComplexType maps to XML: an element carrying the
 * attributes id, name and valueTypeId, with an optional description child element. id and
 * valueTypeId are required and must be non-empty. name and description may be left unset but must
 * be non-empty when given. AnnotationPropertiesComplexTypeItemDescriptor uses this type for its
 * property branch.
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

public class AnnotationPropertyDefComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AnnotationPropertyDefComplexType";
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
        return nl.ixvodex.fews.castor.AnnotationPropertyDefComplexType.class;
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

    public AnnotationPropertyDefComplexTypeDescriptor() {
        super();
        // Attributes have no order in XML, so the sequence constrains only the element children,
        // and description is the only one.
        setCompositorAsSequence();
        Object target = null;
        Object handler = null;
        Object defaultValueField = null;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator typeValidator = null;
        // NodeType.Attribute makes Castor read and write id as an attribute of the property
        // element rather than as a child element.
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertyDefComplexType::getId, AnnotationPropertyDefComplexType::setId));
        // No namespace is set on the three attribute descriptors, unlike description below, so the
        // attributes are written unqualified.
        desc.setHandler((XmlFieldGetterSetter) handler);
        // A required attribute also gets minOccurs 1, so a property without an id fails
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        {
            StringValidator typeValidator2 = new StringValidator();
            // The length check rejects id="", while whitespace is preserved, so id=" " is
            // accepted.
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
        // name is neither required nor given a minOccurs, so the attribute may be left out, but
        // name="" fails the length check.
        desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertyDefComplexType::getName, AnnotationPropertyDefComplexType::setName));
        desc.setHandler((XmlFieldGetterSetter) handler);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        {
            StringValidator typeValidator2 = new StringValidator();
            typeValidator2.setMinLength(1);
            typeValidator2.setWhiteSpace("preserve");
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_valueTypeId", "valueTypeId", NodeType.Attribute);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertyDefComplexType::getValueTypeId,
                AnnotationPropertyDefComplexType::setValueTypeId));
        desc.setHandler((XmlFieldGetterSetter) handler);
        // valueTypeId is required like id, and both follow the same non-empty rule.
        desc.setRequired(true);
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
        // description is a child element in the shared namespace and is optional; a present value
        // must have at least one character.
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AnnotationPropertyDefComplexType::getDescription, AnnotationPropertyDefComplexType::setDescription));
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
