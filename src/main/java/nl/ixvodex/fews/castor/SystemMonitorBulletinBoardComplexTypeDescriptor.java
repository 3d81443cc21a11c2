/*
 * Describes SystemMonitorBulletinBoardComplexType to Castor as a fews-namespace type with a
 * sequence compositor and no field descriptors, so it maps no child content. Rather than the base
 * class setters, it keeps the namespace URI and XML name in its own fields, assigned once in the
 * constructor and returned by the overriding getters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemMonitorBulletinBoardComplexTypeDescriptor.
 * 
 * Describes the sequence elements of SystemMonitorBulletinBoardComplexType for castor, one field per element.
 */
public class SystemMonitorBulletinBoardComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned in the constructor and returned by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Assigned in the constructor and returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null: the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemMonitorBulletinBoardComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemMonitorBulletinBoardComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence compositor set even though no fields are added below.
        setCompositorAsSequence();
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null: there is no parent descriptor whose fields would be inherited.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SystemMonitorBulletinBoardComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
