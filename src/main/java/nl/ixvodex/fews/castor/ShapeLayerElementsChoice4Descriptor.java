package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsChoice4Descriptor.
 */
public class ShapeLayerElementsChoice4Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ShapeLayerElementsChoice4Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _pointIconId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pointIconId", "pointIconId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsChoice4::getPointIconId, ShapeLayerElementsChoice4::setPointIconId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _pointSize
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pointSize", "pointSize", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsChoice4::getPointSize, ShapeLayerElementsChoice4::setPointSize));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ShapeLayerElementsChoice4Descriptor()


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
        return nl.ixvodex.fews.castor.ShapeLayerElementsChoice4.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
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
