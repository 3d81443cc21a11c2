/*
 * Maps the SchematicStatusDisplayPanelSnapshotComplexType bean to XML for Castor: an id attribute
 * plus fileName, fileNamePrefix, fileNameSuffix and relativeTime elements, all in the fews
 * namespace. The constructor registers one field descriptor for each of these members, pairing the
 * XML name with the bean's getter and setter. The complex members also get a constructor
 * reference, so the handler can make a new child object when the element is read. The remaining
 * methods return the class, names and validator that were fixed when the constructor ran.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SchematicStatusDisplayPanelSnapshotComplexTypeDescriptor.
 */
public class SchematicStatusDisplayPanelSnapshotComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchematicStatusDisplayPanelSnapshotComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // The descriptor matches elements under this name in the nsURI namespace set on the line
        // above.
        xmlName = "SchematicStatusDisplayPanelSnapshotComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The id is read from an attribute rather than a child element, and is passed through
        // unchanged as a String.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchematicStatusDisplayPanelSnapshotComplexType::getId, SchematicStatusDisplayPanelSnapshotComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _fileName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", 
                org.exolab.castor.xml.NodeType.Element);
        // fileName is a plain string element, so it needs no factory, unlike the complex members
        // that follow.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SchematicStatusDisplayPanelSnapshotComplexType::getFileName, SchematicStatusDisplayPanelSnapshotComplexType::setFileName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _fileNamePrefix
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PrefixComplexType.class, "_fileNamePrefix", "fileNamePrefix", 
                org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a new PrefixComplexType to fill when
        // fileNamePrefix is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelSnapshotComplexType::getFileNamePrefix, SchematicStatusDisplayPanelSnapshotComplexType::setFileNamePrefix,
                nl.ixvodex.fews.castor.PrefixComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _fileNameSuffix
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PrefixComplexType.class, "_fileNameSuffix", "fileNameSuffix", 
                org.exolab.castor.xml.NodeType.Element);
        // The suffix element reuses PrefixComplexType, so the prefix and suffix share one shape
        // and one factory but are stored in separate bean fields.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelSnapshotComplexType::getFileNameSuffix, SchematicStatusDisplayPanelSnapshotComplexType::setFileNameSuffix,
                nl.ixvodex.fews.castor.PrefixComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _relativeTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class, "_relativeTime", "relativeTime", 
                org.exolab.castor.xml.NodeType.Element);
        // relativeTime is the last element registered; its RelativeTimeComplexType child is made
        // by the constructor reference in the same way.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SchematicStatusDisplayPanelSnapshotComplexType::getRelativeTime, SchematicStatusDisplayPanelSnapshotComplexType::setRelativeTime,
                nl.ixvodex.fews.castor.RelativeTimeComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SchematicStatusDisplayPanelSnapshotComplexTypeDescriptor()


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
        // Null tells Castor that no access mode is set for this class.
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
        // Names the bean class whose accessors the field handlers above call.
        return nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // Returns the SchematicStatusDisplayPanelSnapshotComplexType name set in the constructor.
        return xmlName;
    }

}
