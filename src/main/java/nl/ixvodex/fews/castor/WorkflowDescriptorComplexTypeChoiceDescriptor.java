package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class WorkflowDescriptorComplexTypeChoiceDescriptor.
 * 
 */
public class WorkflowDescriptorComplexTypeChoiceDescriptor
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public WorkflowDescriptorComplexTypeChoiceDescriptor() {

        org.exolab.castor.xml.XMLFieldDescriptor desc = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl                       desc2 = null;
        org.exolab.castor.xml.FieldValidator                       fieldValidator = null;
        // Marks the two fields as a choice, so validation allows no more than one of them to carry
        // a value.
        setCompositorAsChoice();

        // -- initialize element descriptors

        // -- _editablePropertiesGroup
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EditablePropertiesGroup.class,
                "_editablePropertiesGroup",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);

        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                WorkflowDescriptorComplexTypeChoice::getEditablePropertiesGroup,
                WorkflowDescriptorComplexTypeChoice::setEditablePropertiesGroup,
                EditablePropertiesGroup::new));

        // The group is a container, so its child elements appear directly inside the parent
        // element. The placeholder XML name given above is therefore never written as an element.
        desc2.setContainer(true);
        desc2.setClassDescriptor(new nl.ixvodex.fews.castor.
                EditablePropertiesGroupDescriptor());
        // Required with at least one occurrence. The moduleConfigProperties validator below sets
        // no minimum, so that field may be absent.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: desc2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
        // -- _moduleConfigProperties
        desc2 = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.PropertiesComplexType.class,
                "_moduleConfigProperties",
                "moduleConfigProperties",
                org.exolab.castor.xml.NodeType.Element);

        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                WorkflowDescriptorComplexTypeChoice::getModuleConfigProperties,
                WorkflowDescriptorComplexTypeChoice::setModuleConfigProperties,
                PropertiesComplexType::new));

        // The namespace is set on this element only, because the container field has no element of
        // its own to qualify.
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: desc2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc2.setValidator(fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode and no superclass descriptor, so the two fields added in the constructor
        // are the whole description.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends super class name
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no fixed prefix is given for marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own validator, using the choice compositor and field
        // validators set in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // xmlName is never assigned, so the choice has no element name of its own.
        return xmlName;
    }

}
