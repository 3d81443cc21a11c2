/*
 * Describes, for Castor XML binding, how QualifierSetsTableComplexType maps to the
 * QualifierSetsTableComplexType type in the fews namespace. The constructor registers eight
 * single-valued String element fields. Each field is tied to the bean through a getter and setter
 * method reference. The overridden getters then report the fixed namespace, XML name and bound
 * class to the marshaller and unmarshaller. Nothing is assigned outside the constructor, so the
 * namespace prefix, identity and access mode all come back null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class QualifierSetsTableComplexTypeDescriptor.
 */
public class QualifierSetsTableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor. Every field descriptor below repeats the same URI on itself, so
     * changing the namespace means editing each of those calls as well.
     */
    private java.lang.String nsURI;

    /**
     * Local name of the complex type, returned by getXMLName; it is set only in the constructor.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity always reports that there is no identity field (null).
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierSetsTableComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "QualifierSetsTableComplexType";
        // One reusable slot: each block below builds a new descriptor into it, configures it and
        // passes it to addFieldDescriptor before the next block overwrites the variable.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _table
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_table", "table", 
                org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the value through the getTable and setTable method
        // references. The first constructor argument above, String, is the Java type of that
        // value, and "table" is the element's local name.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getTable, QualifierSetsTableComplexType::setTable));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the field holds one plain String rather than a collection.
        temp.setMultivalued(false);
        // Registration order is the element order this descriptor exposes. Keep the blocks in
        // schema sequence order when adding or moving a column.
        addFieldDescriptor(temp);

        //-- _keyColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_keyColumn", "keyColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getKeyColumn, QualifierSetsTableComplexType::setKeyColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _idColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idColumn", "idColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getIdColumn, QualifierSetsTableComplexType::setIdColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _persistentIdColumn
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_persistentIdColumn", "persistentIdColumn", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getPersistentIdColumn, QualifierSetsTableComplexType::setPersistentIdColumn));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _qualifierKey1Column
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierKey1Column", "qualifierKey1Column", 
                org.exolab.castor.xml.NodeType.Element);
        // The four qualifier key columns repeat the pattern above and differ only in names and
        // accessors. A further key would need its own block plus matching accessors on the bean.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getQualifierKey1Column, QualifierSetsTableComplexType::setQualifierKey1Column));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _qualifierKey2Column
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierKey2Column", "qualifierKey2Column", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getQualifierKey2Column, QualifierSetsTableComplexType::setQualifierKey2Column));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _qualifierKey3Column
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierKey3Column", "qualifierKey3Column", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getQualifierKey3Column, QualifierSetsTableComplexType::setQualifierKey3Column));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _qualifierKey4Column
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierKey4Column", "qualifierKey4Column", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(QualifierSetsTableComplexType::getQualifierKey4Column, QualifierSetsTableComplexType::setQualifierKey4Column));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- QualifierSetsTableComplexTypeDescriptor()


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
        // Null means no access mode is declared for this class.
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
        return nl.ixvodex.fews.castor.QualifierSetsTableComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no particular prefix is requested
        // for the namespace.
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
        // The descriptor acts as its own TypeValidator, so validation runs against the field
        // descriptors registered in the constructor.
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
