/*
 * Maps SystemMonitorDisplayComplexType to XML for Castor with five single-valued child elements in
 * the fews namespace: bulletinBoard, bulletinBoardPlus, defaultSelectedTab, exportStatus and
 * importStatus. The three complex children use handlers that also receive a constructor reference,
 * so a child object can be created when its element is read, while the two string children need
 * only a getter and setter. Namespace URI, XML name, prefix and identity are kept in fields of
 * this class and handed out by the overriding getters instead of being stored through base class
 * setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemMonitorDisplayComplexTypeDescriptor.
 */
public class SystemMonitorDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor; read back by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Set in the constructor; read back by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemMonitorDisplayComplexTypeDescriptor() {
        super();
        // These two assignments are what getNameSpaceURI and getXMLName later return.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemMonitorDisplayComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _bulletinBoard
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BulletinBoard.class, "_bulletinBoard", "bulletinBoard", 
                org.exolab.castor.xml.NodeType.Element);
        // Complex child: besides getter and setter, the handler gets BulletinBoard::new as the way
        // to make a new BulletinBoard for the element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMonitorDisplayComplexType::getBulletinBoard, SystemMonitorDisplayComplexType::setBulletinBoard,
                nl.ixvodex.fews.castor.BulletinBoard::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the element fills one field, not a collection.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _bulletinBoardPlus
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.BulletinBoardPlus.class, "_bulletinBoardPlus", "bulletinBoardPlus", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as bulletinBoard, under its own element name and with
        // BulletinBoardPlus::new as the factory.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMonitorDisplayComplexType::getBulletinBoardPlus, SystemMonitorDisplayComplexType::setBulletinBoardPlus,
                nl.ixvodex.fews.castor.BulletinBoardPlus::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _defaultSelectedTab
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultSelectedTab", "defaultSelectedTab", 
                org.exolab.castor.xml.NodeType.Element);
        // Text element: getter and setter only, since the String comes straight from the element
        // content and needs no factory.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemMonitorDisplayComplexType::getDefaultSelectedTab, SystemMonitorDisplayComplexType::setDefaultSelectedTab));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _exportStatus
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportStatus", "exportStatus", 
                org.exolab.castor.xml.NodeType.Element);
        // Second text element, same handler form as defaultSelectedTab.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemMonitorDisplayComplexType::getExportStatus, SystemMonitorDisplayComplexType::setExportStatus));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _importStatus
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType.class, "_importStatus", "importStatus", 
                org.exolab.castor.xml.NodeType.Element);
        // importStatus is a complex type, so its handler gets
        // SystemMonitorImportStatusComplexType::new as the factory.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SystemMonitorDisplayComplexType::getImportStatus, SystemMonitorDisplayComplexType::setImportStatus,
                nl.ixvodex.fews.castor.SystemMonitorImportStatusComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SystemMonitorDisplayComplexTypeDescriptor()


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
        // Returns null: no access mode declared for this class.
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
        // Returns the identity field, which stays null.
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
        // The class whose instances this descriptor reads and writes.
        return nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null because nsPrefix is never assigned.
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
        // Returns the fews namespace URI stored in the constructor.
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
        // The descriptor serves as its own type validator.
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
        // Returns the XML name stored in the constructor.
        return xmlName;
    }

}
