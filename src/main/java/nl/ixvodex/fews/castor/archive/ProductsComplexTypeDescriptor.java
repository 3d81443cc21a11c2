package nl.ixvodex.fews.castor.archive;

/**
 * Class ProductsComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ProductsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /** Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /** Field nsURI.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";

    /** Field xmlName.
     */
    private java.lang.String xmlName = "ProductsComplexType";

    /** Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    /**
     * Maps ProductsComplexType to a sequence of one or more relativeFilePath elements in the
     * archive namespace.
     */
    public ProductsComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldDescriptor xmlFieldDesc  = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator  = null;

        //-- _relativeFilePathList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_relativeFilePathList", "relativeFilePath", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Reads through the array getter and adds each unmarshalled path through
        // addRelativeFilePath, so document order is kept.
        org.exolab.castor.xml.XmlListFieldHandler handler = new org.exolab.castor.xml.XmlListFieldHandler<ProductsComplexType, java.lang.String>(ProductsComplexType::getRelativeFilePath, ProductsComplexType::addRelativeFilePath);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required together with minOccurs 1, so a products element with no path is invalid.
        desc.setRequired(true);

        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _relativeFilePathList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Sets no minimum length; the pattern on the next line already rules out an empty
            // path.
            typeValidator.setMaxLength(255);
            // Requires the first and last characters to be non-whitespace. For example, "a"
            // matches the first branch and "a b" matches the second, but " a", "a " and "" all
            // fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            // Whitespace is preserved, so the pattern sees the raw text, including any edge spaces
            // that would make it fail.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.archive.ProductsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
