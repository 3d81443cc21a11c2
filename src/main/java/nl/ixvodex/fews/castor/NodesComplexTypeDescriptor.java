/*
 * Tells Castor's XML binding how a NodesComplexType is read from and written to XML in the fews
 * namespace, under the element name NodesComplexType. The constructor builds one field descriptor
 * per property. Each descriptor pairs an XML name and node kind with a handler made from the
 * bean's getter and setter method references, and is registered through addFieldDescriptor. Two
 * properties are attributes and the rest are elements. Three of the elements are containers whose
 * own class descriptors lay out their nested fields. The overridden getters only return values
 * fixed in the constructor or left unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NodesComplexTypeDescriptor.
 */
public class NodesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodesComplexTypeDescriptor() {
        super();
        // Every field below repeats this namespace URI, so the attributes and child elements are
        // qualified in the same namespace as the element itself.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "NodesComplexType";
        // temp is reused for every field: it is created, configured and passed to
        // addFieldDescriptor before being replaced by the next field's descriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // When marshalling, the handler reads the id attribute through getId; when unmarshalling,
        // it stores the value through setId.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getId, NodesComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so a NodesComplexType carries at most one id.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getName, NodesComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _backgroundNonSelectionColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backgroundNonSelectionColor", "backgroundNonSelectionColor", 
                org.exolab.castor.xml.NodeType.Element);
        // From here on each property is a child element rather than an attribute, handled through
        // the same getter and setter pattern.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getBackgroundNonSelectionColor, NodesComplexType::setBackgroundNonSelectionColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _backgroundSelectionColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_backgroundSelectionColor", "backgroundSelectionColor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getBackgroundSelectionColor, NodesComplexType::setBackgroundSelectionColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);


        //-- _localRun
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_localRun", "localRun", 
                org.exolab.castor.xml.NodeType.Element);
        // The value is a primitive boolean, which can never be null, so the handler also gets
        // hasLocalRun and deleteLocalRun. These let Castor tell an unset localRun apart from one
        // explicitly holding false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodesComplexType::getLocalRun,
                NodesComplexType::hasLocalRun,
                NodesComplexType::setLocalRun,
                NodesComplexType::deleteLocalRun));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _mapExtentId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mapExtentId", "mapExtentId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getMapExtentId, NodesComplexType::setMapExtentId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _nodesComplexTypeChoiceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NodesComplexTypeChoice.class, "_nodesComplexTypeChoiceList", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Each choice item read from XML is created with the NodesComplexTypeChoice constructor
        // and appended through addNodesComplexTypeChoice. getNodesComplexTypeChoice supplies the
        // current items when writing.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NodesComplexType, nl.ixvodex.fews.castor.NodesComplexTypeChoice>(NodesComplexType::getNodesComplexTypeChoice, NodesComplexType::addNodesComplexTypeChoice,
                nl.ixvodex.fews.castor.NodesComplexTypeChoice::new));
        // As a container, the choice has no wrapping element of its own: its members are read and
        // written directly inside the NodesComplexType element, laid out by the
        // NodesComplexTypeChoiceDescriptor set on the next line.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.NodesComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued because the choice may repeat, giving one NodesComplexTypeChoice per
        // occurrence in the list.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _nodesComplexTypeChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero lets a NodesComplexType hold no choice entries at all.
        fieldValidator.setMinOccurs(0);
        // This must run before temp is reassigned below, otherwise the validator would be attached
        // to the runOptionsGroup descriptor instead of the choice list.
        temp.setValidator(fieldValidator);

        //-- _runOptionsGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RunOptionsGroup.class, "_runOptionsGroup", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The new-instance handler supplies the RunOptionsGroup constructor, so Castor can create
        // the group object when unmarshalling needs one and then store it through
        // setRunOptionsGroup.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NodesComplexType::getRunOptionsGroup, NodesComplexType::setRunOptionsGroup,
                nl.ixvodex.fews.castor.RunOptionsGroup::new));
        // A container like the choice list, but single-valued: the group's members appear directly
        // in this element, as described by RunOptionsGroupDescriptor.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.RunOptionsGroupDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _saveLocalRunEnabled
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_saveLocalRunEnabled", "saveLocalRunEnabled", 
                org.exolab.castor.xml.NodeType.Element);
        // Follows the same optional-primitive pattern as localRun. The has and delete methods
        // track whether the flag was set, and showModifiers and showRunApprovedForecastButton
        // below work the same way.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodesComplexType::getSaveLocalRunEnabled,
                NodesComplexType::hasSaveLocalRunEnabled,
                NodesComplexType::setSaveLocalRunEnabled,
                NodesComplexType::deleteSaveLocalRunEnabled));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _sharedNodeOptionsGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedNodeOptionsGroup.class, "_sharedNodeOptionsGroup", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The shared node options group is handled like the run options group: it is created on
        // demand through its constructor and described by its own descriptor.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(NodesComplexType::getSharedNodeOptionsGroup, NodesComplexType::setSharedNodeOptionsGroup,
                nl.ixvodex.fews.castor.SharedNodeOptionsGroup::new));
        // Being a container, this group's fields sit directly among the other children of
        // NodesComplexType and have no element of their own.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SharedNodeOptionsGroupDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _showModifiers
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showModifiers", "showModifiers", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodesComplexType::getShowModifiers,
                NodesComplexType::hasShowModifiers,
                NodesComplexType::setShowModifiers,
                NodesComplexType::deleteShowModifiers));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _showRunApprovedForecastButton
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showRunApprovedForecastButton", "showRunApprovedForecastButton", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(NodesComplexType::getShowRunApprovedForecastButton,
                NodesComplexType::hasShowRunApprovedForecastButton,
                NodesComplexType::setShowRunApprovedForecastButton,
                NodesComplexType::deleteShowRunApprovedForecastButton));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _textNonSelectionColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_textNonSelectionColor", "textNonSelectionColor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getTextNonSelectionColor, NodesComplexType::setTextNonSelectionColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _textSelectionColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_textSelectionColor", "textSelectionColor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getTextSelectionColor, NodesComplexType::setTextSelectionColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _workflowId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NodesComplexType::getWorkflowId, NodesComplexType::setWorkflowId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- NodesComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so no access mode is declared for NodesComplexType.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this returns null and NodesComplexType has
        // no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to NodesComplexType, the class whose instances it reads and writes.
        return nl.ixvodex.fews.castor.NodesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no particular prefix is requested; only the namespace URI
        // is fixed.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the fews namespace URI set in the constructor, which matches the URI given to
        // each field descriptor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so validation of a NodesComplexType goes
        // through the field validators registered in the constructor, such as the zero minimum on
        // the choice list.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the element name NodesComplexType, assigned in the constructor.
        return xmlName;
    }

}
