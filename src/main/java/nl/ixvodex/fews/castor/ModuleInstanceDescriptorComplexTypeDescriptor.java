/*
 * Tells the Castor XML binding how ModuleInstanceDescriptorComplexType maps to XML in the fews
 * namespace. The constructor registers seven field descriptors. Each pairs a Java field name with
 * an XML name, a node kind and a handler built from the type's own getter and setter references.
 * Id and name become attributes, while description, moduleId, simulatedHistoricalModuleInstanceId,
 * updateModuleRunTimesOnCompletion and waterCoachExternalForecastDelay become child elements. The
 * overridden getters then report the fixed class, XML name and namespace set in the constructor,
 * and the descriptor acts as its own validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceDescriptorComplexTypeDescriptor.
 */
public class ModuleInstanceDescriptorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI; each field descriptor below
     * also sets the same URI on itself.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null, meaning the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceDescriptorComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleInstanceDescriptorComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The handler reads through getId and writes through setId, so reading an attribute such
        // as id="m1" ends in setId("m1") on the target object.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceDescriptorComplexType::getId, ModuleInstanceDescriptorComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceDescriptorComplexType::getName, ModuleInstanceDescriptorComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _description
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", 
                org.exolab.castor.xml.NodeType.Element);
        // From here on the node kind is Element, so these values are written as child elements and
        // not as attributes like id and name.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceDescriptorComplexType::getDescription, ModuleInstanceDescriptorComplexType::setDescription));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _moduleId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleId", "moduleId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceDescriptorComplexType::getModuleId, ModuleInstanceDescriptorComplexType::setModuleId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _simulatedHistoricalModuleInstanceId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_simulatedHistoricalModuleInstanceId", "simulatedHistoricalModuleInstanceId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceDescriptorComplexType::getSimulatedHistoricalModuleInstanceId, ModuleInstanceDescriptorComplexType::setSimulatedHistoricalModuleInstanceId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _updateModuleRunTimesOnCompletion
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_updateModuleRunTimesOnCompletion", "updateModuleRunTimesOnCompletion", 
                org.exolab.castor.xml.NodeType.Element);
        // The boolean field alone cannot tell unset from false, so the handler also gets the has
        // and delete methods. On a new object the getter returns false and
        // hasUpdateModuleRunTimesOnCompletion returns false. After
        // setUpdateModuleRunTimesOnCompletion(false) the getter still returns false, but has
        // returns true. deleteUpdateModuleRunTimesOnCompletion clears only the flag and leaves the
        // last stored value in place.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ModuleInstanceDescriptorComplexType::getUpdateModuleRunTimesOnCompletion,
                ModuleInstanceDescriptorComplexType::hasUpdateModuleRunTimesOnCompletion,
                ModuleInstanceDescriptorComplexType::setUpdateModuleRunTimesOnCompletion,
                ModuleInstanceDescriptorComplexType::deleteUpdateModuleRunTimesOnCompletion));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _waterCoachExternalForecastDelay
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class, "_waterCoachExternalForecastDelay", "waterCoachExternalForecastDelay", 
                org.exolab.castor.xml.NodeType.Element);
        // The nested value is an object and not a string, so besides the getter and setter the
        // handler gets CalendarTimeSpanComplexType::new as a way to create an empty instance to
        // fill for this element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModuleInstanceDescriptorComplexType::getWaterCoachExternalForecastDelay, ModuleInstanceDescriptorComplexType::setWaterCoachExternalForecastDelay,
                nl.ixvodex.fews.castor.CalendarTimeSpanComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ModuleInstanceDescriptorComplexTypeDescriptor()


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
        // Must name the same class whose method references the handlers above use, since this is
        // how the descriptor is tied to the type.
        return nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // Stays null because the constructor never sets a prefix, so no fixed namespace prefix is
        // asked for.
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
        // The descriptor serves as its own validator; this compiles because the inherited base
        // class implements TypeValidator.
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
        return xmlName;
    }

}
