package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for SampleYearsModifierComplexType. It adds no fields, and everything it
 * describes is inherited from the ModifierBaseComplexType descriptor.
 */
public class SampleYearsModifierComplexTypeDescriptor extends ModifierBaseComplexTypeDescriptor {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public SampleYearsModifierComplexTypeDescriptor() {
        super();

        // Links the base descriptor without flattening, so the inherited fields stay with the
        // parent descriptor.
        setExtendsWithoutFlatten(new ModifierBaseComplexTypeDescriptor());
        // Elements of this type are read and written in this namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SampleYearsModifierComplexType";
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the inherited identity if
     * this class defines none.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Falls back to the superclass identity whenever this descriptor holds none of its own.
        return identity==null?super.getIdentity():identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SampleYearsModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator for the class it describes.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
