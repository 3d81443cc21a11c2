/*
 * Describes SystemMonitorBulletinBoardPlusComplexType to Castor as an extension of the bulletin
 * board type. It builds on the parent descriptor through its superclass and through a registered
 * base descriptor, and it adds one required field, forecasterNotesElements. Namespace, XML name
 * and identity are looked up here first, and identity falls back to the parent when it is unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemMonitorBulletinBoardPlusComplexTypeDescriptor.
 */
public class SystemMonitorBulletinBoardPlusComplexTypeDescriptor extends nl.ixvodex.fews.castor.SystemMonitorBulletinBoardComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    // field descriptors

    /** Identity field, null if class has no identity. */
    @SuppressWarnings("unused")
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SystemMonitorBulletinBoardPlusComplexTypeDescriptor() {
        super();
        // Registers a new parent descriptor as the base without flattening its fields into this
        // one; getExtends below returns it.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.SystemMonitorBulletinBoardComplexTypeDescriptor());
        // Assigned in the constructor; getNameSpaceURI and getXMLName below read these private
        // fields of this class.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemMonitorBulletinBoardPlusComplexType";

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor;
        org.exolab.castor.xml.FieldValidator      _fv;

        //-- initialize element descriptors

        //-- _forecasterNotesElements
        _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecasterNotesElements.class, "_forecasterNotesElements", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMonitorBulletinBoardPlusComplexType::getForecasterNotesElements, SystemMonitorBulletinBoardPlusComplexType::setForecasterNotesElements,ForecasterNotesElements::new));
        _fieldDescriptor.setContainer(true);
        _fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.ForecasterNotesElementsDescriptor());
        // Required, with minOccurs 1: an instance whose forecasterNotesElements is null fails
        // validate().
        _fieldDescriptor.setRequired(true);
        _fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_fieldDescriptor);

        //-- validation code for: _forecasterNotesElements
        _fv = new org.exolab.castor.xml.FieldValidator();
        _fv.setMinOccurs(1);
        _fieldDescriptor.setValidator(_fv);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned here, so this returns the parent descriptor's identity.
        return identity != null ?  identity : super.getIdentity();
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SystemMonitorBulletinBoardPlusComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
