/*
 * Tells Castor how a VADColumnChoice maps to XML in the fews namespace. The constructor registers
 * eight element field descriptors, one per VADColumnChoice property, each backed by a handler
 * built from that property's getter, setter and a constructor for the element's type. Marking the
 * compositor as a choice treats these elements as alternatives rather than as a sequence. The
 * overridden accessors then report the described class, the namespace URI and this descriptor
 * itself as validator to the marshalling framework.
 */
package nl.ixvodex.fews.castor;

/**
 * Class VADColumnChoiceDescriptor.
 */
public class VADColumnChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned in the constructor and handed out unchanged by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * No statement in this class assigns it, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity reports that the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public VADColumnChoiceDescriptor() {
        super();
        // The class namespace is set here, and each element descriptor below repeats the same URI.
        nsURI = "http://www.ixvodex.nl/fews";
        // Declares the registered fields to be an XML choice, so the elements below are handled as
        // alternatives of one group.
        setCompositorAsChoice();
        // A single descriptor variable is reused for every field; each one is fully configured and
        // registered before the next is created.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _forecastLowerValueColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_forecastLowerValueColumn", "forecastLowerValueColumn", 
                org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the property through the VADColumnChoice accessors, and the
        // constructor reference supplies a new VADLocationColumnComplexType when the element's
        // content has to be built during unmarshalling.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getForecastLowerValueColumn, VADColumnChoice::setForecastLowerValueColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        // Qualifies the element with the fews namespace, so an element of the same local name in
        // another namespace does not match this field.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the handler stores one object through the setter instead of adding to a
        // collection.
        temp.setMultivalued(false);
        // Registers the finished descriptor with this class descriptor under the element name
        // "forecastLowerValueColumn", after which temp is free for reuse.
        addFieldDescriptor(temp);

        //-- _forecastPredictionTimeColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_forecastPredictionTimeColumn", "forecastPredictionTimeColumn", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the block above; only the XML name and the accessor pair differ, and
        // each later column block repeats it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getForecastPredictionTimeColumn, VADColumnChoice::setForecastPredictionTimeColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _forecastTimeColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_forecastTimeColumn", "forecastTimeColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getForecastTimeColumn, VADColumnChoice::setForecastTimeColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _forecastUpperValueColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_forecastUpperValueColumn", "forecastUpperValueColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getForecastUpperValueColumn, VADColumnChoice::setForecastUpperValueColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _forecastValueColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_forecastValueColumn", "forecastValueColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getForecastValueColumn, VADColumnChoice::setForecastValueColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationIdColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_locationIdColumn", "locationIdColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getLocationIdColumn, VADColumnChoice::setLocationIdColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _locationNameColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VADLocationColumnComplexType.class, "_locationNameColumn", "locationNameColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getLocationNameColumn, VADColumnChoice::setLocationNameColumn,
                nl.ixvodex.fews.castor.VADLocationColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _valuePropertyColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValuePropertyColumnComplexType.class, "_valuePropertyColumn", "valuePropertyColumn", 
                org.exolab.castor.xml.NodeType.Element);
        // Unlike the seven column fields, this one uses ValuePropertyColumnComplexType, so its
        // factory constructs that type.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(VADColumnChoice::getValuePropertyColumn, VADColumnChoice::setValuePropertyColumn,
                nl.ixvodex.fews.castor.ValuePropertyColumnComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- VADColumnChoiceDescriptor()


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
        // No access mode is specified for this class.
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
        // Returns the unassigned field, so the result is null.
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
        // The class whose getters and setters the handlers registered in the constructor call.
        return nl.ixvodex.fews.castor.VADColumnChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so no namespace prefix is supplied.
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
        // Returns the namespace set in the constructor.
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
        // Returning this makes validation of a VADColumnChoice run through the validate method
        // inherited from XMLClassDescriptorImpl, against the field descriptors registered in the
        // constructor.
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
        // Returns xmlName, which stays null because no code in this class sets it.
        return xmlName;
    }

}
