/*
 * Maps a WhatIfScenarioComplexType bean to XML for the Castor binding. The constructor builds one
 * field descriptor per bean property: id and name become attributes, and the others become child
 * elements. String fields use a plain getter/setter handler. Nested complex types also get a
 * constructor reference for creating new instances. The three booleans use a handler that also
 * checks and clears a presence flag. A separate WhatIfScenarioGroup descriptor is attached as a
 * container so its fields sit directly in this element. The overridden getters expose the class,
 * name and namespace fixed at construction.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioComplexTypeDescriptor.
 */
public class WhatIfScenarioComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace for the type and for every field below, returned by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Returned by getXMLName as the name of this complex type.
     */
    private java.lang.String xmlName;

    /**
     * Not assigned anywhere in this class, so getIdentity reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfScenarioComplexType";
        // One descriptor object is built, configured and registered per block, and temp then moves
        // on to the next.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // id is an attribute read and written through the bean's getId and setId.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioComplexType::getId, WhatIfScenarioComplexType::setId));
        // Each field repeats the type's namespace, so attributes and child elements are qualified
        // alike.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioComplexType::getName, WhatIfScenarioComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _configFiles
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigComplexType.class, "_configFiles", "configFiles", 
                org.exolab.castor.xml.NodeType.Element);
        // The ConfigComplexType constructor reference lets the handler create the nested object
        // when unmarshaling needs one.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioComplexType::getConfigFiles, WhatIfScenarioComplexType::setConfigFiles,
                nl.ixvodex.fews.castor.ConfigComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _description
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain string element, needing no factory.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioComplexType::getDescription, WhatIfScenarioComplexType::setDescription));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _isPendingDeletion
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_isPendingDeletion", "isPendingDeletion", 
                org.exolab.castor.xml.NodeType.Element);
        // The bean stores isPendingDeletion as a primitive boolean with a separate presence flag.
        // For example, setIsPendingDeletion(false) leaves hasIsPendingDeletion true, so an
        // explicit false differs from never set. deleteIsPendingDeletion makes
        // hasIsPendingDeletion false while getIsPendingDeletion still returns the last value, so
        // the has check is what tells presence.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioComplexType::getIsPendingDeletion,
                WhatIfScenarioComplexType::hasIsPendingDeletion,
                WhatIfScenarioComplexType::setIsPendingDeletion,
                WhatIfScenarioComplexType::deleteIsPendingDeletion));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _isPersistent
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_isPersistent", "isPersistent", 
                org.exolab.castor.xml.NodeType.Element);
        // isPersistent follows the same pattern: setIsPersistent raises the presence flag, and
        // deleteIsPersistent clears it without resetting the value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioComplexType::getIsPersistent,
                WhatIfScenarioComplexType::hasIsPersistent,
                WhatIfScenarioComplexType::setIsPersistent,
                WhatIfScenarioComplexType::deleteIsPersistent));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _isVisible
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_isVisible", "isVisible", 
                org.exolab.castor.xml.NodeType.Element);
        // isVisible uses the same set, has and delete trio over the bean's visibility flag.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioComplexType::getIsVisible,
                WhatIfScenarioComplexType::hasIsVisible,
                WhatIfScenarioComplexType::setIsVisible,
                WhatIfScenarioComplexType::deleteIsVisible));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _properties
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", 
                org.exolab.castor.xml.NodeType.Element);
        // Nested properties element, created through its constructor reference when needed.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioComplexType::getProperties, WhatIfScenarioComplexType::setProperties,
                nl.ixvodex.fews.castor.PropertiesComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _transformationSets
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransformationSetsComplexType.class, "_transformationSets", "transformationSets", 
                org.exolab.castor.xml.NodeType.Element);
        // Nested transformationSets element, with the same new-instance wiring as configFiles and
        // properties.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioComplexType::getTransformationSets, WhatIfScenarioComplexType::setTransformationSets,
                nl.ixvodex.fews.castor.TransformationSetsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _visibilityEndTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeComplexType.class, "_visibilityEndTime", "visibilityEndTime", 
                org.exolab.castor.xml.NodeType.Element);
        // visibilityEndTime is bound as a nested DateTimeComplexType element rather than as a
        // string.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioComplexType::getVisibilityEndTime, WhatIfScenarioComplexType::setVisibilityEndTime,
                nl.ixvodex.fews.castor.DateTimeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _whatIfScenarioGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WhatIfScenarioGroup.class, "_whatIfScenarioGroup", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The group's XML name is a placeholder because, as a container, the group is not written
        // as an element of its own.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioComplexType::getWhatIfScenarioGroup, WhatIfScenarioComplexType::setWhatIfScenarioGroup,
                nl.ixvodex.fews.castor.WhatIfScenarioGroup::new));
        // As a container, the WhatIfScenarioGroup's own fields appear directly inside this
        // scenario element.
        temp.setContainer(true);
        // The container needs its own descriptor so Castor knows the group's fields and their XML
        // names.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.WhatIfScenarioGroupDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _workflowId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowId", "workflowId", 
                org.exolab.castor.xml.NodeType.Element);
        // Last element descriptor, a plain string for workflowId.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioComplexType::getWorkflowId, WhatIfScenarioComplexType::setWorkflowId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- WhatIfScenarioComplexTypeDescriptor()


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
        // No access mode is declared for this class.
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
        // Always null here, since identity is never assigned.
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
        // The bean class whose getters and setters the handlers registered in the constructor
        // call.
        return nl.ixvodex.fews.castor.WhatIfScenarioComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so no prefix is supplied.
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
        // Returns the namespace fixed in the constructor.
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
        // The descriptor validates its own class through the TypeValidator behaviour inherited
        // from XMLClassDescriptorImpl.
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
        // Returns the type name fixed in the constructor.
        return xmlName;
    }

}
