/*
 * Builds the Castor class descriptor that maps TimeAxisTickComplexType to and from XML. The
 * constructor registers six element fields in one namespace, and each field gets a handler made
 * from the bean's method references. Font and timeStep use a handler that is also given a
 * constructor for their child type. The two primitive booleans use a handler that also takes the
 * has and delete methods, so a boolean that was never set can be told apart from false. The
 * overridden methods return the fixed name, namespace and class, and null where a field was never
 * assigned.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeAxisTickComplexTypeDescriptor.
 */
public class TimeAxisTickComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor and returned by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Set in the constructor to the type name and returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeAxisTickComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeAxisTickComplexType";
        // One variable is reused for every field; each descriptor is passed to addFieldDescriptor
        // before temp is pointed at the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _font
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FontComplexType.class, "_font", "font", 
                org.exolab.castor.xml.NodeType.Element);
        // The third argument lets the handler create a fresh FontComplexType for the nested font
        // element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeAxisTickComplexType::getFont, TimeAxisTickComplexType::setFont,
                nl.ixvodex.fews.castor.FontComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _format
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_format", "format", 
                org.exolab.castor.xml.NodeType.Element);
        // A String needs no factory, so the plain getter and setter pair is enough.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeAxisTickComplexType::getFormat, TimeAxisTickComplexType::setFormat));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _gridLineStyle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_gridLineStyle", "gridLineStyle", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeAxisTickComplexType::getGridLineStyle, TimeAxisTickComplexType::setGridLineStyle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelVisible
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_labelVisible", "labelVisible", 
                org.exolab.castor.xml.NodeType.Element);
        // Boolean.TYPE marks a primitive boolean. hasLabelVisible reports whether the value has
        // been set since construction or the last delete. For example, after
        // setLabelVisible(false), hasLabelVisible is true; after deleteLabelVisible it is false,
        // while getLabelVisible still returns false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeAxisTickComplexType::getLabelVisible,
                TimeAxisTickComplexType::hasLabelVisible,
                TimeAxisTickComplexType::setLabelVisible,
                TimeAxisTickComplexType::deleteLabelVisible));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _tickMarkVisible
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_tickMarkVisible", "tickMarkVisible", 
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern as labelVisible, driven by the _has_tickMarkVisible
        // flag.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeAxisTickComplexType::getTickMarkVisible,
                TimeAxisTickComplexType::hasTickMarkVisible,
                TimeAxisTickComplexType::setTickMarkVisible,
                TimeAxisTickComplexType::deleteTickMarkVisible));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _timeStep
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_timeStep", "timeStep", 
                org.exolab.castor.xml.NodeType.Element);
        // Like font, the nested element gets a factory so a new TimeStepComplexType can be created
        // for it.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeAxisTickComplexType::getTimeStep, TimeAxisTickComplexType::setTimeStep,
                nl.ixvodex.fews.castor.TimeStepComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TimeAxisTickComplexTypeDescriptor()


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
        // Returns no access mode for this class.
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
        // Stays null because identity is never assigned.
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
        return nl.ixvodex.fews.castor.TimeAxisTickComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is supplied.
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
        // The descriptor serves as its own type validator.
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
        // Holds the type name set in the constructor.
        return xmlName;
    }

}
