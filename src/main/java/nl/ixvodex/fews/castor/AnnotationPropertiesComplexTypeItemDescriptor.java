/*
 * Describes to Castor how an AnnotationPropertiesComplexTypeItem maps to XML: a choice between a
 * propertiesCsvFile element and a property element, both in the same namespace. The constructor
 * registers one field descriptor per branch. Each descriptor's handler reads and writes the item
 * through its getter and setter, and builds the child through the child's no-argument constructor.
 * The accessors report a fixed XML name and namespace, no parent descriptor and no access mode,
 * and the descriptor acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class AnnotationPropertiesComplexTypeItemDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AnnotationPropertiesComplexType";
    /**
     * No member of this class assigns identity, so getIdentity returns null and the item has no
     * identity field.
     */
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
        return AnnotationPropertiesComplexTypeItem.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returning this makes the inherited XMLClassDescriptorImpl logic, which checks the field
        // validators registered in the constructor, the validator for this type.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }


    public AnnotationPropertiesComplexTypeItemDescriptor() {
        super();
        // A choice compositor makes the two fields below alternatives of one XML choice rather
        // than a sequence in which both appear.
        setCompositorAsChoice();
        Object target = null;
        Object handler = null;
        Object defaultValueField = null;
        XMLFieldDescriptorImpl desc = null;
        FieldValidator typeValidator = null;
        desc = new XMLFieldDescriptorImpl(AnnotationPropertiesCsvFileComplexType.class, "_propertiesCsvFile", "propertiesCsvFile",
                NodeType.Element);
        // The third argument is the factory Castor calls to create an
        // AnnotationPropertiesCsvFileComplexType when it meets a propertiesCsvFile element.
        handler = (new XmlFieldGetterSetterNewInstance(AnnotationPropertiesComplexTypeItem::getPropertiesCsvFile,
                AnnotationPropertiesComplexTypeItem::setPropertiesCsvFile, AnnotationPropertiesCsvFileComplexType::new));
        desc.setHandler((XmlFieldGetterSetterNewInstance) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        // Setting the validator after addFieldDescriptor still takes effect because the descriptor
        // is registered by reference, but it must happen before desc is reassigned below.
        desc.setValidator(typeValidator);
        // desc, handler and typeValidator are reused for the second branch, so every setting for
        // the first branch has to be complete by this point.
        desc = new XMLFieldDescriptorImpl(AnnotationPropertyDefComplexType.class, "_property", "property", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(AnnotationPropertiesComplexTypeItem::getProperty,
                AnnotationPropertiesComplexTypeItem::setProperty, AnnotationPropertyDefComplexType::new));
        desc.setHandler((XmlFieldGetterSetterNewInstance) handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        typeValidator = new FieldValidator();
        typeValidator.setMinOccurs(1);
        desc.setValidator(typeValidator);
    }
}
