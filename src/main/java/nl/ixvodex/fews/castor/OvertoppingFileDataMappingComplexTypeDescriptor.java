/*
 * Describes to Castor how OvertoppingFileDataMappingComplexType maps to XML. The constructor
 * registers five attribute descriptors, each wired through method references to the bound class's
 * getters and setters. The overridden methods report the class, element name and namespace. Castor
 * uses these descriptors when marshalling or unmarshalling, so the attribute names given here are
 * the ones read and written in the document, while the underscore field names only label the
 * descriptors. No element descriptors are registered, so every value of the type travels as an
 * attribute.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingFileDataMappingComplexTypeDescriptor.
 */
public class OvertoppingFileDataMappingComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity always returns null and the described type has
     * no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingFileDataMappingComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "OvertoppingFileDataMappingComplexType";
        // One scratch descriptor variable is reused for every attribute; each instance is passed
        // to addFieldDescriptor before the variable is overwritten with the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        //-- initialize attribute descriptors

        //-- _column
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_column", "column", 
                org.exolab.castor.xml.NodeType.Attribute);
        // column is described as a primitive int through a plain getter and setter pair; unlike an
        // optional primitive handler, no has or delete method is passed.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingFileDataMappingComplexType::getColumn, OvertoppingFileDataMappingComplexType::setColumn));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _columnHeader
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnHeader", "columnHeader", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingFileDataMappingComplexType::getColumnHeader, OvertoppingFileDataMappingComplexType::setColumnHeader));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _dataType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_dataType", "dataType", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The getter and setter pair is wrapped in an EnumFieldHandler for DataTypeEnumStringType,
        // which converts between the attribute text and the enum value; the descriptor is marked
        // immutable, so the value is replaced as a whole.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingFileDataMappingComplexType::getDataType, OvertoppingFileDataMappingComplexType::setDataType)));
        temp.setImmutable(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _ordering
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.OvertoppingOrderingEnumStringType.class, "_ordering", "ordering", 
                org.exolab.castor.xml.NodeType.Attribute);
        // ordering follows the same enum pattern as dataType, using
        // OvertoppingOrderingEnumStringType.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.OvertoppingOrderingEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingFileDataMappingComplexType::getOrdering, OvertoppingFileDataMappingComplexType::setOrdering)));
        temp.setImmutable(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _variable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variable", "variable", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingFileDataMappingComplexType::getVariable, OvertoppingFileDataMappingComplexType::setVariable));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- OvertoppingFileDataMappingComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so no access mode is specified for this class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator for the described class.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
