package nl.ixvodex.fews.castor;

/**
 * Class TimeColumnComplexTypeDescriptor.
 */
@SuppressWarnings("UnusedDeclaration")
public class TimeColumnComplexTypeDescriptor extends nl.ixvodex.fews.castor.ColumnComplexTypeDescriptor {

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //--------------/
    //- Constructors -/
    //--------------/

    public TimeColumnComplexTypeDescriptor()
    {
        // The column descriptor's fields are kept in a separate parent descriptor rather than
        // merged into this one.
        super();
        // getExtends returns this parent through super, so the column fields are found there and
        // not in this descriptor's own field list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ColumnComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeColumnComplexType";

        //-- _pattern
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_pattern", "pattern", org.exolab.castor.xml.NodeType.Attribute);
        // pattern is an immutable String, so Castor assigns a new value instead of changing the
        // existing one.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeColumnComplexType::getPattern, TimeColumnComplexType::setPattern));
        addFieldDescriptor(desc);

        //-- validation code for: _pattern
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // With preserve, leading and trailing spaces stay part of the pattern value as written.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means this class declares no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends super class for this class descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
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
        // identity is never assigned here, so this always falls back to the column parent's
        // identity.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeColumnComplexType.class;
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
        // This descriptor serves as its own type validator.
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
