/*
 * Describes to Castor how FiltersTableComplexType maps to XML: an element named
 * FiltersTableComplexType in the fews namespace with ten single string child elements naming table
 * columns, and no attributes. This descriptor keeps the namespace, XML name, prefix and identity
 * in its own fields and returns them from overridden getters. The constructor sets those fields
 * first, then registers each column field through addFieldDescriptor with a handler built from the
 * bound class's getter and setter method references. No compositor is set in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FiltersTableComplexTypeDescriptor.
 */
public class FiltersTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set to the fews namespace URI in the constructor and returned by getNameSpaceURI.
     */
    private java.lang.String nsURI;

    /**
     * Set in the constructor to FiltersTableComplexType and returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public FiltersTableComplexTypeDescriptor() {
        // The superclass constructor runs first; the fields read by the overridden getters are
        // then set before any field descriptor is added.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "FiltersTableComplexType";
        // One descriptor variable is reused for each field below; each object is complete and
        // registered before the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _table
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table", 
                org.exolab.castor.xml.NodeType.Element);
        // Marshalling reads the table value through getTable, and unmarshalling stores the element
        // text through setTable.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getTable, FiltersTableComplexType::setTable));
        // Each column element gets the same namespace as the class, so table and its siblings are
        // qualified in the fews namespace.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so one string per element; no field validator is attached to these
        // element descriptors in this constructor.
        temp.setMultivalued(false);
        // Fields are registered in the order table, keyColumn, idColumn, nameColumn,
        // descriptionColumn, parentFilterIdColumn, validationIconsVisibleColumn,
        // mapExtentIdColumn, viewPermissionColumn, editPermissionColumn.
        addFieldDescriptor(temp);

        //-- _keyColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as table; only the field name, the XML name and the getter and setter pair
        // change.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getKeyColumn, FiltersTableComplexType::setKeyColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _idColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idColumn", "idColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getIdColumn, FiltersTableComplexType::setIdColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _nameColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nameColumn", "nameColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getNameColumn, FiltersTableComplexType::setNameColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _descriptionColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_descriptionColumn", "descriptionColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getDescriptionColumn, FiltersTableComplexType::setDescriptionColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _parentFilterIdColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parentFilterIdColumn", "parentFilterIdColumn", 
                org.exolab.castor.xml.NodeType.Element);
        // Again the table pattern, bound to the parentFilterIdColumn getter and setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getParentFilterIdColumn, FiltersTableComplexType::setParentFilterIdColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _validationIconsVisibleColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_validationIconsVisibleColumn", "validationIconsVisibleColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getValidationIconsVisibleColumn, FiltersTableComplexType::setValidationIconsVisibleColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _mapExtentIdColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mapExtentIdColumn", "mapExtentIdColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getMapExtentIdColumn, FiltersTableComplexType::setMapExtentIdColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _viewPermissionColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermissionColumn", "viewPermissionColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getViewPermissionColumn, FiltersTableComplexType::setViewPermissionColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _editPermissionColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editPermissionColumn", "editPermissionColumn", 
                org.exolab.castor.xml.NodeType.Element);
        // Last of the ten column fields, registered after viewPermissionColumn.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(FiltersTableComplexType::getEditPermissionColumn, FiltersTableComplexType::setEditPermissionColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- FiltersTableComplexTypeDescriptor()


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
        // Returns null, so this descriptor states no access mode of its own.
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
        // Returns the identity field, which stays null, so this type has no identity field.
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
        // Binds the descriptor to FiltersTableComplexType, whose getters and setters the handlers
        // above call.
        return nl.ixvodex.fews.castor.FiltersTableComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null and the descriptor names
        // no prefix.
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
        // Returns the fews namespace URI stored in the constructor, not a value kept by the
        // superclass.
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
        // The descriptor itself serves as the validator for FiltersTableComplexType objects.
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
        // Returns FiltersTableComplexType, as set in the constructor.
        return xmlName;
    }

}
