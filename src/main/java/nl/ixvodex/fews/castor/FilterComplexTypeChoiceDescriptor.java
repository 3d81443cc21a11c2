package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FilterComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    @SuppressWarnings("unchecked")
    //----------------/
    //- Constructors -/
    //----------------/

    public FilterComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: the two sequence groups and the child list below are alternatives for
        // the content of this group.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl target = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _filterComplexTypeChoiceSequence
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence.class, "_filterComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The element name "-error-if-this-is-used-" is never written because the field is a
        // container. The handler creates a FilterComplexTypeChoiceSequence when unmarshalling
        // needs one and none is set.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.FilterComplexTypeChoice::getFilterComplexTypeChoiceSequence, nl.ixvodex.fews.castor.FilterComplexTypeChoice::setFilterComplexTypeChoiceSequence, nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence::new);
        target.setHandler(handler);
        // Container: the group has no wrapper element of its own. Its fields appear directly
        // inside the enclosing element and are matched through the class descriptor set next.
        target.setContainer(true);
        target.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequenceDescriptor());
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);

        // With minOccurs 1, this alternative, when chosen, must be present.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);

        //-- _filterComplexTypeChoiceSequence2
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2.class, "_filterComplexTypeChoiceSequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Second sequence group, handled the same way as the first: a container with its own
        // descriptor and no element name in the XML.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.FilterComplexTypeChoice::getFilterComplexTypeChoiceSequence2, nl.ixvodex.fews.castor.FilterComplexTypeChoice::setFilterComplexTypeChoiceSequence2, nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2::new);
        target.setHandler(handler);
        target.setContainer(true);
        target.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2Descriptor());
        target.setRequired(true);
        target.setMultivalued(false);
        addFieldDescriptor(target);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);

        //-- _childList
        target = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChildComplexType.class, "_childList", "child", org.exolab.castor.xml.NodeType.Element);
        // The child alternative is a plain element list, not a container, so each entry is written
        // as a child element in the fews namespace.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.FilterComplexTypeChoice, nl.ixvodex.fews.castor.ChildComplexType>(nl.ixvodex.fews.castor.FilterComplexTypeChoice::getChild, nl.ixvodex.fews.castor.FilterComplexTypeChoice::addChild, nl.ixvodex.fews.castor.ChildComplexType::new);
        target.setHandler(handler);
        target.setNameSpaceURI("http://www.ixvodex.nl/fews");
        target.setRequired(true);
        target.setMultivalued(true);
        addFieldDescriptor(target);

        // When the child alternative is chosen, at least one child element is needed.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        target.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this type has no identity field and this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FilterComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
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
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // xmlName is never assigned, so this returns null. The choice group is not an element of
        // its own; its content sits in the parent.
        return xmlName;
    }

}
