/*
 * Tells Castor how StatisticsVerticalAverageGridSigmaLayerComplexType maps to XML elements in its
 * namespace. The constructor registers one field descriptor for each of the bean's five child
 * elements, and each descriptor is wired to the bean's getter and setter through method
 * references. Content inherited from the base type is described by a separate
 * FunctionBaseComplexTypeDescriptor rather than copied into this one. During marshaling and
 * unmarshaling Castor reads the class, XML name and namespace through the overrides below and
 * moves values through the handlers added in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsVerticalAverageGridSigmaLayerComplexTypeDescriptor.
 */
public class StatisticsVerticalAverageGridSigmaLayerComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI. The same URI is also set
     * separately on each of the five field descriptors, so changing the namespace means editing
     * six places.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsVerticalAverageGridSigmaLayerComplexTypeDescriptor() {
        super();
        // Links a new parent descriptor as the base without flattening, so the inherited fields
        // stay described there and are not added to this descriptor's field list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsVerticalAverageGridSigmaLayerComplexType";
        // temp is reused for every field: each block creates a new descriptor, configures it and
        // passes it to addFieldDescriptor before temp is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _endDepth
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_endDepth", "endDepth", 
                org.exolab.castor.xml.NodeType.Element);
        // startDepth and endDepth are typed as String here, so the element text is stored as text
        // and nothing here converts it to a number.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsVerticalAverageGridSigmaLayerComplexType::getEndDepth, StatisticsVerticalAverageGridSigmaLayerComplexType::setEndDepth));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks this as a single value rather than a collection, so the handler reads and writes
        // one object.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _input
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_input", "input", 
                org.exolab.castor.xml.NodeType.Element);
        // The third argument is a factory that gives Castor a new InputVariableComplexType to fill
        // when it reads an input element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageGridSigmaLayerComplexType::getInput, StatisticsVerticalAverageGridSigmaLayerComplexType::setInput,
                nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outputVariable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as input, with OutputVariableComplexType::new as the factory for the
        // outputVariable element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageGridSigmaLayerComplexType::getOutputVariable, StatisticsVerticalAverageGridSigmaLayerComplexType::setOutputVariable,
                nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _startDepth
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_startDepth", "startDepth", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsVerticalAverageGridSigmaLayerComplexType::getStartDepth, StatisticsVerticalAverageGridSigmaLayerComplexType::setStartDepth));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _totalWaterDepth
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_totalWaterDepth", "totalWaterDepth", 
                org.exolab.castor.xml.NodeType.Element);
        // totalWaterDepth uses the same InputVariableComplexType as input, so only the element
        // names keep the two apart.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StatisticsVerticalAverageGridSigmaLayerComplexType::getTotalWaterDepth, StatisticsVerticalAverageGridSigmaLayerComplexType::setTotalWaterDepth,
                nl.ixvodex.fews.castor.InputVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- StatisticsVerticalAverageGridSigmaLayerComplexTypeDescriptor()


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
        // Returns null, so this class declares no access mode.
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
        // Because identity is never set, this always returns the identity from the parent
        // descriptor.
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
        // The bean class that every handler registered in the constructor reads from and writes
        // to.
        return nl.ixvodex.fews.castor.StatisticsVerticalAverageGridSigmaLayerComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this always returns null and this class sets no prefix.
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
        // The descriptor serves as its own TypeValidator, with the validation behaviour inherited
        // from its parent class.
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
        // Returns the name fixed in the constructor, which equals the bean's simple class name.
        return xmlName;
    }

}
