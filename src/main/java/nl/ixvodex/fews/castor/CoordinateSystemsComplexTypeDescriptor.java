package nl.ixvodex.fews.castor;

/**
 * Class CoordinateSystemsComplexTypeDescriptor.
 */
@SuppressWarnings("rawtypes")
public class CoordinateSystemsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public CoordinateSystemsComplexTypeDescriptor() {
        super();
        // The namespace and element name the type is matched against in XML.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CoordinateSystemsComplexType";

        //-- set compositor type
        setCompositorAsSequence();



        org.exolab.castor.xml.XMLFieldDescriptor desc           = null;
        org.exolab.castor.xml.XMLFieldDescriptor [] members     = null;
        org.exolab.castor.xml.FieldValidator fieldValidator     = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl coordinateSystemDescriptor = null;
        org.exolab.castor.mapping.FieldHandler handler          = null;
        org.exolab.castor.xml.FieldValidator fieldInfo          = null;
        org.exolab.castor.xml.validators.StringValidator stringValidator = null;

        //-- _coordinateSystemList
        coordinateSystemDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_coordinateSystemList", "CoordinateSystem", org.exolab.castor.xml.NodeType.Element);
        coordinateSystemDescriptor.setImmutable(true);
        // Marshalling reads through the array getter. Each unmarshalled element is appended with
        // addCoordinateSystem, so document order becomes list order.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<CoordinateSystemsComplexType, java.lang.String>(CoordinateSystemsComplexType::getCoordinateSystem,
                CoordinateSystemsComplexType::addCoordinateSystem);
        coordinateSystemDescriptor.setHandler(handler);
        coordinateSystemDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and repeating: the element may occur many times but may not be absent.
        coordinateSystemDescriptor.setRequired(true);
        coordinateSystemDescriptor.setMultivalued(true);
        addFieldDescriptor(coordinateSystemDescriptor);

        //-- validation code for: _coordinateSystemList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one CoordinateSystem element is needed; no upper bound is set.
        fieldValidator.setMinOccurs(1);
        stringValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Each value must be 1 to 64 characters long. For example, an empty element fails, and so
        // does a 65-character one.
        stringValidator.setMinLength( 1 );
        stringValidator.setMaxLength( 64 );
        // Leading and trailing spaces are kept and count toward the length limits.
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        coordinateSystemDescriptor.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null means this type extends no other described type.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.CoordinateSystemsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself validates, applying the field validators registered in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
