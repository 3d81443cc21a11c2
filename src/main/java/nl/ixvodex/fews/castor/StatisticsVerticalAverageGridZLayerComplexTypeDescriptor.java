/*
 * Describes to Castor's XML binding how StatisticsVerticalAverageGridZLayerComplexType maps to
 * elements in the fews namespace. The constructor builds one field descriptor per Java field, in a
 * fixed order. Each descriptor pairs the Java field name with an XML element name and a handler
 * made from the bound class's accessor method references. The base type's fields are described by
 * a separately linked FunctionBaseComplexTypeDescriptor. The overriding getters then hand the
 * bound class, namespace, XML name and validator back to the framework.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsVerticalAverageGridZLayerComplexTypeDescriptor.
 */
public class StatisticsVerticalAverageGridZLayerComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace of the type itself; the same literal is also set on each field descriptor below,
     * so a change of namespace has to be made in every one of those places.
     */
    private java.lang.String nsURI;

    /**
     * Holds the type name that getXMLName returns.
     */
    private java.lang.String xmlName;

    /**
     * Nothing in this class assigns it, so getIdentity defers to the superclass.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsVerticalAverageGridZLayerComplexTypeDescriptor() {
        super();
        // Links a new FunctionBaseComplexTypeDescriptor as the type this one extends; only the
        // fields declared in the subclass itself are added below.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsVerticalAverageGridZLayerComplexType";
        // temp is reused for each field in turn, so each block must finish configuring it and call
        // addFieldDescriptor before the next assignment replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Only the list field at the end gets a validator, so this stays null until then.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _endDepth
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_endDepth", "endDepth", 
                org.exolab.castor.xml.NodeType.Element);
        // Handler built from method references: reads through getEndDepth and writes through
        // setEndDepth, which stores the string unchanged.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsVerticalAverageGridZLayerComplexType::getEndDepth, StatisticsVerticalAverageGridZLayerComplexType::setEndDepth));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, unlike the zLayerBorder list at the end of the constructor.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ignoreWaterBedLevel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreWaterBedLevel", "ignoreWaterBedLevel", 
                org.exolab.castor.xml.NodeType.Element);
        // The optional-primitive handler also receives hasIgnoreWaterBedLevel and
        // deleteIgnoreWaterBedLevel, which read and clear the presence flag in the bound class; a
        // primitive boolean cannot be null, so false alone would not show whether the value was
        // ever set.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticsVerticalAverageGridZLayerComplexType::getIgnoreWaterBedLevel,
                StatisticsVerticalAverageGridZLayerComplexType::hasIgnoreWaterBedLevel,
                StatisticsVerticalAverageGridZLayerComplexType::setIgnoreWaterBedLevel,
                StatisticsVerticalAverageGridZLayerComplexType::deleteIgnoreWaterBedLevel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _input
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_input", "input", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the InputVariableComplexType constructor reference is
        // passed, giving the handler a way to create the nested object.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageGridZLayerComplexType::getInput, StatisticsVerticalAverageGridZLayerComplexType::setInput,
                nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as input, with the OutputVariableComplexType constructor.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageGridZLayerComplexType::getOutputVariable, StatisticsVerticalAverageGridZLayerComplexType::setOutputVariable,
                nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _startAndEndDepthIndependentOfWaterLevel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_startAndEndDepthIndependentOfWaterLevel", "startAndEndDepthIndependentOfWaterLevel", 
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive wiring as ignoreWaterBedLevel, so this flag's presence is
        // tracked apart from its value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(StatisticsVerticalAverageGridZLayerComplexType::getStartAndEndDepthIndependentOfWaterLevel,
                StatisticsVerticalAverageGridZLayerComplexType::hasStartAndEndDepthIndependentOfWaterLevel,
                StatisticsVerticalAverageGridZLayerComplexType::setStartAndEndDepthIndependentOfWaterLevel,
                StatisticsVerticalAverageGridZLayerComplexType::deleteStartAndEndDepthIndependentOfWaterLevel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _startDepth
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_startDepth", "startDepth", 
                org.exolab.castor.xml.NodeType.Element);
        // Start depth is kept as text, like endDepth; this descriptor does no numeric conversion.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsVerticalAverageGridZLayerComplexType::getStartDepth, StatisticsVerticalAverageGridZLayerComplexType::setStartDepth));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _waterLevelReference
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_waterLevelReference", "waterLevelReference", 
                org.exolab.castor.xml.NodeType.Element);
        // Uses the same nested type as input, so both elements produce InputVariableComplexType
        // objects and are told apart only by element name and field.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageGridZLayerComplexType::getWaterLevelReference, StatisticsVerticalAverageGridZLayerComplexType::setWaterLevelReference,
                nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _zLayerBorderList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zLayerBorderList", "zLayerBorder", 
                org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through getZLayerBorder and writes through addZLayerBorder, which
        // appends each value to the end of the backing list.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StatisticsVerticalAverageGridZLayerComplexType, java.lang.String>(StatisticsVerticalAverageGridZLayerComplexType::getZLayerBorder, StatisticsVerticalAverageGridZLayerComplexType::addZLayerBorder));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated zLayerBorder elements all map into the one list field.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _zLayerBorderList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero means a document with no zLayerBorder elements is accepted, and the
        // list created in the bound class's constructor stays empty.
        fieldValidator.setMinOccurs(0);
        // temp still refers to the list descriptor here, so the validator attaches to that field;
        // moving this line after another field's block would attach it to that field instead.
        temp.setValidator(fieldValidator);

    } //-- StatisticsVerticalAverageGridZLayerComplexTypeDescriptor()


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
        // No access mode is declared, so callers receive null rather than a default.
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
        // When no identity field was set on this descriptor, the base type's identity is used.
        if (identity == null) {
            return super.getIdentity();
        }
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
        // Names the class whose instances the field handlers above read and write.
        return nl.ixvodex.fews.castor.StatisticsVerticalAverageGridZLayerComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null and no particular prefix
        // is requested.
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
        // Returns the namespace set in the constructor, the same literal used on each field
        // descriptor.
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
        // Returns the descriptor itself as the TypeValidator, which carries the field validators
        // attached in the constructor.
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
        // Returns the type name set in the constructor.
        return xmlName;
    }

}
