/*
 * Describes for Castor how SubLocationsTableComplexType maps to the XML type
 * SubLocationsTableComplexType. The constructor first registers a required id attribute. In
 * document order it then adds two required identifier elements, a required list of choice groups
 * whose contents come from SubLocationsTableComplexTypeChoiceDescriptor, and an optional
 * templateFile element. Every field gets a validator that Castor applies when it validates an
 * instance through this descriptor. The getters report the class, namespace and element name used
 * for marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SubLocationsTableComplexTypeDescriptor.
 */
public class SubLocationsTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "SubLocationsTableComplexType";
    /**
     * Never assigned, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Init descriptors
     */
    public SubLocationsTableComplexTypeDescriptor() {
        super();
        // Sequence compositor: the element descriptors must appear in the order they are added
        // below, so moving an addFieldDescriptor call changes the expected element order.
        setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fd = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _id
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The id is an attribute, so it sits outside the element sequence and gets no namespace
        // URI, unlike the elements below.
        fd.setImmutable(true);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SubLocationsTableComplexType::getId, SubLocationsTableComplexType::setId));
        fd.setRequired(true);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator sv = new org.exolab.castor.xml.validators.StringValidator();
            // Length 1 to 64 with whitespace preserved: an empty id fails the minimum, a
            // 65-character id fails the maximum, and surrounding spaces count towards the length.
            sv.setMinLength(1);
            sv.setMaxLength(64);
            sv.setWhiteSpace("preserve");
            fieldValidator.setValidator(sv);
        }
        fd.setValidator(fieldValidator);
        //-- _subLocationsVariableId
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_subLocationsVariableId", "subLocationsVariableId", org.exolab.castor.xml.NodeType.Element);
        fd.setImmutable(true);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SubLocationsTableComplexType::getSubLocationsVariableId, SubLocationsTableComplexType::setSubLocationsVariableId));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        // Same 1 to 64 character, whitespace-preserving rule as id, repeated for
        // matchingLocationAttributeId below.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator sv = new org.exolab.castor.xml.validators.StringValidator();
            sv.setMinLength(1);
            sv.setMaxLength(64);
            sv.setWhiteSpace("preserve");
            fieldValidator.setValidator(sv);
        }
        fd.setValidator(fieldValidator);
        //-- _matchingLocationAttributeId
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_matchingLocationAttributeId", "matchingLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        fd.setImmutable(true);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SubLocationsTableComplexType::getMatchingLocationAttributeId, SubLocationsTableComplexType::setMatchingLocationAttributeId));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fd.setRequired(true);
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator sv = new org.exolab.castor.xml.validators.StringValidator();
            sv.setMinLength(1);
            sv.setMaxLength(64);
            sv.setWhiteSpace("preserve");
            fieldValidator.setValidator(sv);
        }
        fd.setValidator(fieldValidator);
        //-- _subLocationsTableComplexTypeChoiceList
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SubLocationsTableComplexTypeChoice.class, "_subLocationsTableComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The list handler is given the list getter, the add method that appends one choice, and a
        // constructor reference for new SubLocationsTableComplexTypeChoice entries.
        fd.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubLocationsTableComplexType, SubLocationsTableComplexTypeChoice>(SubLocationsTableComplexType::getSubLocationsTableComplexTypeChoice, SubLocationsTableComplexType::addSubLocationsTableComplexTypeChoice, SubLocationsTableComplexTypeChoice::new));
        // Container field: it has no element of its own, so its placeholder XML name is not meant
        // to appear; the elements of each choice, described by the descriptor set next, stand
        // directly in this type's content.
        fd.setContainer(true);
        fd.setClassDescriptor(new SubLocationsTableComplexTypeChoiceDescriptor());
        fd.setRequired(true);
        // Multivalued with minOccurs 1, so at least one choice must be present and further ones
        // are added to the list in document order.
        fd.setMultivalued(true);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        fd.setValidator(fieldValidator);
        //-- _templateFile
        fd = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_templateFile", "templateFile", org.exolab.castor.xml.NodeType.Element);
        fd.setImmutable(true);
        fd.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SubLocationsTableComplexType::getTemplateFile, SubLocationsTableComplexType::setTemplateFile));
        fd.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired and no minOccurs on this field, so templateFile may be left out.
        fd.setMultivalued(false);
        addFieldDescriptor(fd);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator sv = new org.exolab.castor.xml.validators.StringValidator();
            sv.setMaxLength(255);
            sv.setWhiteSpace("preserve");
            // At most 255 characters, and the pattern requires the value to start and end with a
            // non-whitespace character: "x" matches the first branch, "a b.xml" the second, while
            // " a.xml", "a.xml " and the empty string match neither.
            sv.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(sv);
        }
        fd.setValidator(fieldValidator);
    }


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
     * @return the class descriptor of the class extended by this
     * class, null here.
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
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Castor links this descriptor to SubLocationsTableComplexType through this class, which
        // must be the class whose getters, setters and add method are referenced above.
        return nl.ixvodex.fews.castor.SubLocationsTableComplexType.class;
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
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Validation runs through this descriptor, using the field validators set in the
        // constructor, including the list's minimum of one choice.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
