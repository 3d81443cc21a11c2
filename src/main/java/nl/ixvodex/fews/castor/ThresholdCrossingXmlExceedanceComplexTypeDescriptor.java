/*
 * Tells Castor how ThresholdCrossingXmlExceedanceComplexType maps to XML, as the element
 * ThresholdCrossingXmlExceedanceComplexType in the fews namespace. The constructor registers one
 * string attribute, numberFormatId, then four single-valued child elements: the strings
 * belowMinimumLabel and minEnsembleMembers and the nested types earliestExceedanceTimeStep and
 * scenarios. Each field descriptor pairs a getter and a setter method reference. The two nested
 * types also get a constructor reference, so the unmarshaller can build the child object before
 * handing it to the setter. The remaining overrides only report the fixed class, the names and the
 * null values set up here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingXmlExceedanceComplexTypeDescriptor.
 */
public class ThresholdCrossingXmlExceedanceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ThresholdCrossingXmlExceedanceComplexTypeDescriptor() {
        super();
        // These two values name the element this descriptor writes and matches, and each field
        // below repeats the same namespace URI for its own node.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ThresholdCrossingXmlExceedanceComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _numberFormatId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_numberFormatId", "numberFormatId", 
                org.exolab.castor.xml.NodeType.Attribute);
        // Registered with NodeType.Attribute, so numberFormatId is written on the element itself
        // rather than as a child, and it stays a plain string.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdCrossingXmlExceedanceComplexType::getNumberFormatId, ThresholdCrossingXmlExceedanceComplexType::setNumberFormatId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _belowMinimumLabel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_belowMinimumLabel", "belowMinimumLabel", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdCrossingXmlExceedanceComplexType::getBelowMinimumLabel, ThresholdCrossingXmlExceedanceComplexType::setBelowMinimumLabel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _earliestExceedanceTimeStep
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_earliestExceedanceTimeStep", "earliestExceedanceTimeStep", 
                org.exolab.castor.xml.NodeType.Element);
        // XmlFieldGetterSetterNewInstance carries TimeStepComplexType::new so that, when an
        // earliestExceedanceTimeStep element is read, a fresh instance can be created and filled
        // before setEarliestExceedanceTimeStep stores it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdCrossingXmlExceedanceComplexType::getEarliestExceedanceTimeStep, ThresholdCrossingXmlExceedanceComplexType::setEarliestExceedanceTimeStep,
                nl.ixvodex.fews.castor.TimeStepComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _minEnsembleMembers
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_minEnsembleMembers", "minEnsembleMembers", 
                org.exolab.castor.xml.NodeType.Element);
        // minEnsembleMembers is mapped as a String, so no numeric conversion or range check
        // happens at this layer.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdCrossingXmlExceedanceComplexType::getMinEnsembleMembers, ThresholdCrossingXmlExceedanceComplexType::setMinEnsembleMembers));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _scenarios
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType.class, "_scenarios", "scenarios", 
                org.exolab.castor.xml.NodeType.Element);
        // Uses the same new-instance pattern as the time step above, creating a
        // ThresholdCrossingXmlScenariosComplexType when a scenarios element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdCrossingXmlExceedanceComplexType::getScenarios, ThresholdCrossingXmlExceedanceComplexType::setScenarios,
                nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ThresholdCrossingXmlExceedanceComplexTypeDescriptor()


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
        // No access mode is defined for this type, so null is returned.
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
        // identity is never assigned, so this always returns null and the type has no identity
        // field.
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
        return nl.ixvodex.fews.castor.ThresholdCrossingXmlExceedanceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is supplied from here and only the namespace
        // URI is fixed.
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
        // The descriptor returns itself as the TypeValidator and relies on the validation that
        // XMLClassDescriptorImpl performs over the registered field descriptors.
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
        // Returns the element name set in the constructor.
        return xmlName;
    }

}
