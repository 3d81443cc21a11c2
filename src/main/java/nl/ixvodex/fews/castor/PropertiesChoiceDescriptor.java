/*
 * Builds the Castor XML descriptor for PropertiesChoice, which PropertiesComplexTypeDescriptor
 * attaches to its container field for the list of property choices. The constructor registers six
 * element fields, bool, dateTime, double, float, int and string, under a choice compositor. Each
 * field is bound to PropertiesChoice through getter and setter method references plus a
 * constructor reference for the field's type, so no reflection is needed. The remaining methods
 * hand Castor the namespace, class, validator and the unset name, prefix, identity and access
 * mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PropertiesChoiceDescriptor.
 */
public class PropertiesChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor to the same namespace URI that each element field below uses.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned, so getXMLName returns null. PropertiesComplexTypeDescriptor marks its field
     * for this class as a container, so each choice's element is written directly inside the
     * parent element with no wrapper of its own.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and PropertiesChoice has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public PropertiesChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Treats the six elements as alternatives, so one PropertiesChoice stands for one property
        // element such as bool or string rather than a sequence of all six.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _bool
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BoolPropertyComplexType.class, "_bool", "bool", 
                org.exolab.castor.xml.NodeType.Element);
        // The getter and setter move the value between Castor and PropertiesChoice, and the
        // constructor reference supplies a fresh BoolPropertyComplexType when one is needed while
        // reading XML.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesChoice::getBool, PropertiesChoice::setBool,
                nl.ixvodex.fews.castor.BoolPropertyComplexType::new));
        // The element must be in the same namespace as nsURI to match this field.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the field maps to one reference in PropertiesChoice, not a list.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _dateTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimePropertyComplexType.class, "_dateTime", "dateTime", 
                org.exolab.castor.xml.NodeType.Element);
        // Same wiring as bool, with the dateTime accessors and a DateTimePropertyComplexType
        // factory; double, float, int and string below follow the same pattern.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesChoice::getDateTime, PropertiesChoice::setDateTime,
                nl.ixvodex.fews.castor.DateTimePropertyComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _double
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DoublePropertyComplexType.class, "_double", "double", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesChoice::getDouble, PropertiesChoice::setDouble,
                nl.ixvodex.fews.castor.DoublePropertyComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _float
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FloatPropertyComplexType.class, "_float", "float", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesChoice::getFloat, PropertiesChoice::setFloat,
                nl.ixvodex.fews.castor.FloatPropertyComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _int
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.IntPropertyComplexType.class, "_int", "int", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesChoice::getInt, PropertiesChoice::setInt,
                nl.ixvodex.fews.castor.IntPropertyComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _string
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StringPropertyComplexType.class, "_string", "string", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PropertiesChoice::getString, PropertiesChoice::setString,
                nl.ixvodex.fews.castor.StringPropertyComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- PropertiesChoiceDescriptor()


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
        // Returns null, so no access mode is specified for this class.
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
        // Must name the class whose accessors the handlers above reference, or those handlers
        // would be applied to objects of the wrong type.
        return nl.ixvodex.fews.castor.PropertiesChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no namespace prefix is chosen by this descriptor.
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
        // Returning this makes validation use the field descriptors and compositor registered in
        // the constructor.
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
