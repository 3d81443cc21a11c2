/*
 * Tells the Castor XML framework how a SamplePropertyValueTypesComplexTypeItem maps to XML. The
 * constructor registers five child-element field descriptors: dateTime, double, enumeration,
 * enumerationsCsvFile and string. Each one is bound by method references to the item's getter and
 * setter and to a constructor for the child type. The overridden getters then return the
 * namespace, Java class and validator that Castor asks for while marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyValueTypesComplexTypeItemDescriptor.
 */
public class SamplePropertyValueTypesComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace returned by getNameSpaceURI; the constructor gives it the same URI that each field
     * descriptor receives.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned here, so getXMLName returns null for this item descriptor.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity reports that the item has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyValueTypesComplexTypeItemDescriptor() {
        super();
        // Class-level namespace; each field descriptor below repeats the same URI so its child
        // elements are matched in that namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the content model as a sequence, so the order of the addFieldDescriptor calls
        // below (dateTime, double, enumeration, enumerationsCsvFile, string) is the order of the
        // children.
        setCompositorAsSequence();
        // temp is reassigned for each field in turn; fieldValidator is declared, but no field in
        // this class is given a validator.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _dateTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType.class, "_dateTime", "dateTime", 
                org.exolab.castor.xml.NodeType.Element);
        // The getter and setter move the value in and out of the item, and the constructor
        // reference supplies a new empty child. dateTime, double and string all share the child
        // type SamplePropertyValueTypeComplexType, so only the XML name passed above tells them
        // apart.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SamplePropertyValueTypesComplexTypeItem::getDateTime, SamplePropertyValueTypesComplexTypeItem::setDateTime,
                nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, matching the one reference field the item keeps for each child.
        temp.setMultivalued(false);
        // Registers the descriptor; the order of registration is the sequence order set above.
        addFieldDescriptor(temp);

        //-- _double
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType.class, "_double", "double", 
                org.exolab.castor.xml.NodeType.Element);
        // Same child type as dateTime, bound to the double getter and setter and matched by the
        // element name double.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SamplePropertyValueTypesComplexTypeItem::getDouble, SamplePropertyValueTypesComplexTypeItem::setDouble,
                nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _enumeration
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleEnumerationComplexType.class, "_enumeration", "enumeration", 
                org.exolab.castor.xml.NodeType.Element);
        // The enumeration child has its own type, SampleEnumerationComplexType, which the
        // constructor reference creates.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SamplePropertyValueTypesComplexTypeItem::getEnumeration, SamplePropertyValueTypesComplexTypeItem::setEnumeration,
                nl.ixvodex.fews.castor.SampleEnumerationComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _enumerationsCsvFile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType.class, "_enumerationsCsvFile", "enumerationsCsvFile", 
                org.exolab.castor.xml.NodeType.Element);
        // The enumerationsCsvFile child uses SampleEnumerationsCsvFileComplexType for both the
        // handler and the new instance.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SamplePropertyValueTypesComplexTypeItem::getEnumerationsCsvFile, SamplePropertyValueTypesComplexTypeItem::setEnumerationsCsvFile,
                nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _string
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType.class, "_string", "string", 
                org.exolab.castor.xml.NodeType.Element);
        // Last child in the sequence; again SamplePropertyValueTypeComplexType, told apart by the
        // element name string.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SamplePropertyValueTypesComplexTypeItem::getString, SamplePropertyValueTypesComplexTypeItem::setString,
                nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SamplePropertyValueTypesComplexTypeItemDescriptor()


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
        // Returning null leaves the access mode unspecified for this class.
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
        // Castor creates and fills instances of this class when it unmarshals the item.
        return nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no namespace prefix is supplied.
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
        // The descriptor serves as its own TypeValidator and checks the item against the field
        // descriptors registered in the constructor.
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
