/*
 * Castor XML class descriptor that maps RibasimFileComplexType to XML. Its conversionfile, fileIn,
 * fileOut and headerId fields become string child elements, while type (a string) and unit (a
 * primitive int) become attributes, all under one namespace URI. The constructor builds one field
 * descriptor per bean field, wires each to the bean's accessors through method references, and
 * registers it with addFieldDescriptor. The overrides then report the fixed class, XML name and
 * namespace held in the fields below.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RibasimFileComplexTypeDescriptor.
 */
public class RibasimFileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI returned by getNameSpaceURI; the constructor sets it to the same value that
     * each field descriptor gets.
     */
    private java.lang.String nsURI;

    /**
     * Name returned by getXMLName; the constructor sets it to the bean's class name.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimFileComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RibasimFileComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _conversionfile
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_conversionfile", "conversionfile", 
                org.exolab.castor.xml.NodeType.Element);
        // String element: the handler reads and writes through the bean's plain getter and setter,
        // with no separate presence flag, so a missing value is simply a null field.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFileComplexType::getConversionfile, RibasimFileComplexType::setConversionfile));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _fileIn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileIn", "fileIn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFileComplexType::getFileIn, RibasimFileComplexType::setFileIn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _fileOut
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileOut", "fileOut", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFileComplexType::getFileOut, RibasimFileComplexType::setFileOut));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _headerId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_headerId", "headerId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFileComplexType::getHeaderId, RibasimFileComplexType::setHeaderId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _type
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_type", "type", 
                org.exolab.castor.xml.NodeType.Attribute);
        // Registered as NodeType.Attribute, so type is written as an attribute of the owning
        // element rather than as a child element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RibasimFileComplexType::getType, RibasimFileComplexType::setType));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _unit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_unit", "unit", 
                org.exolab.castor.xml.NodeType.Attribute);
        // unit is a primitive int, which cannot be null, so presence is tracked apart from the
        // value: the handler gets hasUnit and deleteUnit along with the getter and setter. In
        // RibasimFileComplexType, setUnit stores the value and sets _has_unit, while deleteUnit
        // clears only the flag. Example: after setUnit(0), getUnit() is 0 and hasUnit() is true;
        // after deleteUnit(), getUnit() still returns 0 but hasUnit() is false, so the value
        // counts as absent.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RibasimFileComplexType::getUnit,
                RibasimFileComplexType::hasUnit,
                RibasimFileComplexType::setUnit,
                RibasimFileComplexType::deleteUnit));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // false: each field holds one value rather than a list.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RibasimFileComplexTypeDescriptor()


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
        // Ties this descriptor to the bean class whose accessors the handlers above reference.
        return nl.ixvodex.fews.castor.RibasimFileComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is not assigned in the constructor, so this returns null.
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
        // Returns the descriptor itself as the TypeValidator for RibasimFileComplexType instances.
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
