/*
 * Tells Castor how to map OracleTablespaceInstallationGroup to XML in the package namespace. The
 * constructor registers, in sequence order, two single-valued String elements and one nested
 * group, each bound to the group's getter and setter through method references. The overridden
 * methods give Castor the target class, the namespace and this object as its own type validator.
 * nsPrefix, xmlName and identity are never assigned here, so their getters return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OracleTablespaceInstallationGroupDescriptor.
 * 
 * Describes the sequence elements of OracleTablespaceInstallationGroup for castor, one field per element.
 */
public class OracleTablespaceInstallationGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public OracleTablespaceInstallationGroupDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence compositor: the elements are expected in the order their descriptors are added
        // below, so reordering the addFieldDescriptor calls changes the expected XML order.
        setCompositorAsSequence();
        //-- _datTablespaceDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_datTablespaceDir", "datTablespaceDir", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable because a String cannot be changed in place, so Castor sets a whole new
        // value through the handler.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OracleTablespaceInstallationGroup::getDatTablespaceDir, OracleTablespaceInstallationGroup::setDatTablespaceDir));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after addFieldDescriptor and still takes effect, because temp
        // refers to the same descriptor object that was registered.
        temp.setValidator(fieldValidator);
        //-- _lobIdxTablespaceDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lobIdxTablespaceDir", "lobIdxTablespaceDir", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OracleTablespaceInstallationGroup::getLobIdxTablespaceDir, OracleTablespaceInstallationGroup::setLobIdxTablespaceDir));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _oracleTablespaceMaxSizeGroup
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OracleTablespaceMaxSizeGroup.class, "_oracleTablespaceMaxSizeGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The third argument is a factory, so Castor can create an OracleTablespaceMaxSizeGroup
        // when the parent holds none before it fills in the group's fields.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(OracleTablespaceInstallationGroup::getOracleTablespaceMaxSizeGroup, OracleTablespaceInstallationGroup::setOracleTablespaceMaxSizeGroup, nl.ixvodex.fews.castor.OracleTablespaceMaxSizeGroup::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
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
        // No parent class descriptor, so the class is described only by the three fields
        // registered in the constructor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.OracleTablespaceInstallationGroup.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, checking instances against the field
        // descriptors it registered.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
