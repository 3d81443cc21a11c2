/*
 * Tells the Castor XML binding how RoleComplexType maps to XML in the fews namespace, under the
 * name RoleComplexType. The constructor builds one field descriptor per bean field and registers
 * each with addFieldDescriptor: id as an attribute and the other six as elements. Each descriptor
 * is bound to the bean through method-reference handlers. The overridden getters then report the
 * class, name and namespace set in the constructor, and null for prefix, identity and access mode.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RoleComplexTypeDescriptor.
 */
public class RoleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned in the constructor; nsPrefix above is never assigned, so getNameSpacePrefix returns
     * null.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RoleComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RoleComplexType";
        // One temp variable is reused for each field in turn; each instance is handed to
        // addFieldDescriptor before temp is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // id is a String, so unlike noPasswordRequired it needs no separate presence flag: null
        // already marks it unset.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RoleComplexType::getId, RoleComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one id per role, unlike the role list in RolesComplexType, which
        // is marked multivalued.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _buttonText
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_buttonText", "buttonText", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RoleComplexType::getButtonText, RoleComplexType::setButtonText));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _description
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RoleComplexType::getDescription, RoleComplexType::setDescription));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _grants
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GrantsComplexType.class, "_grants", "grants", 
                org.exolab.castor.xml.NodeType.Element);
        // Grants is a nested complex type, so besides the getter and setter the handler gets
        // GrantsComplexType::new as a factory for a fresh instance; the String fields need none.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RoleComplexType::getGrants, RoleComplexType::setGrants,
                nl.ixvodex.fews.castor.GrantsComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _noPasswordRequired
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_noPasswordRequired", "noPasswordRequired", 
                org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so presence is tracked separately.
        // setNoPasswordRequired also sets the bean's _has_ flag, deleteNoPasswordRequired clears
        // it, and hasNoPasswordRequired reports it. A role whose value was never set returns false
        // from both getNoPasswordRequired and hasNoPasswordRequired. A role set to false returns
        // false and true, which is how the two cases are told apart.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(RoleComplexType::getNoPasswordRequired,
                RoleComplexType::hasNoPasswordRequired,
                RoleComplexType::setNoPasswordRequired,
                RoleComplexType::deleteNoPasswordRequired));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _password
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_password", "password", 
                org.exolab.castor.xml.NodeType.Element);
        // password and userGroups follow the same plain String getter and setter pattern as
        // buttonText and description.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RoleComplexType::getPassword, RoleComplexType::setPassword));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _userGroups
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userGroups", "userGroups", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RoleComplexType::getUserGroups, RoleComplexType::setUserGroups));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- RoleComplexTypeDescriptor()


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
        // Returning null leaves no access mode specified for this class.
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
        // Ties this descriptor to RoleComplexType; the field handlers above are written against
        // that class.
        return nl.ixvodex.fews.castor.RoleComplexType.class;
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
        // The descriptor returns itself, since XMLClassDescriptorImpl already serves as a
        // TypeValidator.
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
