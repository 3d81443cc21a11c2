/*
 * Maps WhatIfScenarioFiltersComplexType to XML for Castor. Rather than passing the namespace URI,
 * XML name, prefix and identity to base-class setters, it keeps them in its own fields and
 * overrides the getters to return them. The constructor registers six child elements. Four are
 * nested objects whose handlers also get a constructor reference. Two are optional booleans whose
 * handlers use the bean's has and delete methods, so an unset value can be told apart from false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioFiltersComplexTypeDescriptor.
 */
public class WhatIfScenarioFiltersComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Set once in the constructor and returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Nothing in this class assigns identity, so getIdentity returns null, meaning this type has
     * no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioFiltersComplexTypeDescriptor() {
        // The base constructor runs first, and the field descriptors below are then added to it.
        super();
        // Stored in the local field, so the getNameSpaceURI override below returns it instead of
        // relying on any value kept by the base class.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WhatIfScenarioFiltersComplexType";
        // One descriptor variable is reused for each field in turn; each instance is registered
        // before the next one replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _configFiles
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigFiles.class, "_configFiles", "configFiles", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler receives the ConfigFiles constructor, giving
        // it a way to create the nested object while a configFiles element is being read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioFiltersComplexType::getConfigFiles, WhatIfScenarioFiltersComplexType::setConfigFiles,
                nl.ixvodex.fews.castor.ConfigFiles::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so at most one configFiles element maps onto the field.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _enumerations
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType.class, "_enumerations", "enumerations", 
                org.exolab.castor.xml.NodeType.Element);
        // Same nested-object pattern as configFiles, for the enumerations element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioFiltersComplexType::getEnumerations, WhatIfScenarioFiltersComplexType::setEnumerations,
                nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _properties
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType.class, "_properties", "properties", 
                org.exolab.castor.xml.NodeType.Element);
        // Same nested-object pattern, for the properties element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioFiltersComplexType::getProperties, WhatIfScenarioFiltersComplexType::setProperties,
                nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _propertiesTabVisible
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_propertiesTabVisible", "propertiesTabVisible", 
                org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean can't be null, so the handler uses hasPropertiesTabVisible to decide
        // whether a value exists. If the setter never ran, has returns false and the default false
        // is treated as absent. Calling setPropertiesTabVisible(false) makes has return true, so
        // the explicit false is written. The delete method clears only the flag and leaves the
        // stored value as it was.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioFiltersComplexType::getPropertiesTabVisible,
                WhatIfScenarioFiltersComplexType::hasPropertiesTabVisible,
                WhatIfScenarioFiltersComplexType::setPropertiesTabVisible,
                WhatIfScenarioFiltersComplexType::deletePropertiesTabVisible));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _relativeT0DateFormat
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_relativeT0DateFormat", "relativeT0DateFormat", 
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-boolean pattern as propertiesTabVisible, driven by hasRelativeT0DateFormat
        // and deleteRelativeT0DateFormat.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(WhatIfScenarioFiltersComplexType::getRelativeT0DateFormat,
                WhatIfScenarioFiltersComplexType::hasRelativeT0DateFormat,
                WhatIfScenarioFiltersComplexType::setRelativeT0DateFormat,
                WhatIfScenarioFiltersComplexType::deleteRelativeT0DateFormat));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _variableSets
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableSetsComplexType.class, "_variableSets", "variableSets", 
                org.exolab.castor.xml.NodeType.Element);
        // Same nested-object pattern, for the variableSets element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WhatIfScenarioFiltersComplexType::getVariableSets, WhatIfScenarioFiltersComplexType::setVariableSets,
                nl.ixvodex.fews.castor.VariableSetsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- WhatIfScenarioFiltersComplexTypeDescriptor()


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
        // No access mode is given for this class.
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
        // Always null here, because identity is never set.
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
        // Links the descriptor to the bean class it maps.
        return nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null and no prefix is
        // specified for marshalling.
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
        // Returns the URI stored by the constructor.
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
        // The descriptor acts as its own TypeValidator, which the XMLClassDescriptorImpl base
        // class makes possible.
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
        // Returns the element name stored by the constructor.
        return xmlName;
    }

}
