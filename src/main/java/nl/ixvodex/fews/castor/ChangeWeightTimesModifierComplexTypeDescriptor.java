/*
 * Describes ChangeWeightTimesModifierComplexType for Castor XML binding. The constructor links a
 * new ModifierBaseComplexTypeDescriptor as the parent without flattening its fields into this one,
 * then sets the namespace URI and XML name that the getters below report. Identity falls back to
 * the parent's when this class sets none.
 */
package nl.ixvodex.fews.castor;

public class ChangeWeightTimesModifierComplexTypeDescriptor extends nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor {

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

    public ChangeWeightTimesModifierComplexTypeDescriptor() {
        super();
        // The parent descriptor is kept as a separate link, and getExtends returns it through the
        // superclass.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ChangeWeightTimesModifierComplexType";
        
    } //-- nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Returning null leaves no access mode specified for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // The identity field is not assigned in this class, so this returns the parent
        // descriptor's identity.
        return (identity == null) ? super.getIdentity() : identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType.class;
    } //-- java.lang.Class getJavaClass()

    @Override
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned here, so this returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself acts as the type validator.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
