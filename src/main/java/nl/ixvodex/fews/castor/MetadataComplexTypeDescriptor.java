/*
 * Tells Castor that a MetadataComplexType element in the fews namespace holds exactly one
 * MetadataGroup. The group is mapped as a container, so its own elements, described by
 * MetadataGroupDescriptor, sit directly inside the MetadataComplexType element. The handler reads
 * and writes the group through the getter and setter and creates new groups with the MetadataGroup
 * constructor. Validation runs through this descriptor, and the group is required.
 */
package nl.ixvodex.fews.castor;

public class MetadataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "MetadataComplexType";

    @SuppressWarnings({"FieldCanBeLocal"})
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public MetadataComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.XMLFieldDescriptor desc;
        org.exolab.castor.xml.TypeValidator type;
        setCompositorAsSequence();

        //-- _metadataGroup
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl elementDefinitionGroupDescriptor =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(MetadataGroup.class, "_metadataGroup", "-error-if-this-is-used-",
                        org.exolab.castor.xml.NodeType.Element);
        // When reading XML, the constructor reference supplies a new MetadataGroup to fill, which
        // is then stored with setMetadataGroup.
        elementDefinitionGroupDescriptor.setHandler(
                new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                        MetadataComplexType::getMetadataGroup,
                        MetadataComplexType::setMetadataGroup,
                        MetadataGroup::new));
        // A container field writes no element of its own, so the XML name given above is not
        // written or matched.
        elementDefinitionGroupDescriptor.setContainer(true);
        // The nested descriptor supplies the group's elements, which are read and written in place
        // within this type's element.
        elementDefinitionGroupDescriptor.setClassDescriptor(new MetadataGroupDescriptor());
        elementDefinitionGroupDescriptor.setRequired(true);
        elementDefinitionGroupDescriptor.setMultivalued(false);
        addFieldDescriptor(elementDefinitionGroupDescriptor);

        //-- validation code for: elementDefinitionGroupDescriptor
        org.exolab.castor.xml.FieldValidator elementDefinitionGroupFieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired, the minimum of 1 makes a MetadataComplexType whose group is
        // null fail validation.
        elementDefinitionGroupFieldValidator.setMinOccurs(1);
        elementDefinitionGroupDescriptor.setValidator(elementDefinitionGroupFieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor, so the group is the type's whole content.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so this returns null.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return MetadataComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own type validator, so the group rule above is what validation
        // checks.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
