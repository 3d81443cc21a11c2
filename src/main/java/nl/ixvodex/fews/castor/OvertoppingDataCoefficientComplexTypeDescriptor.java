/*
 * Tells Castor how OvertoppingDataCoefficientComplexType maps to XML. The constructor registers
 * three single-valued attribute descriptors, for dataType, value and variable, each bound to the
 * bean's getter and setter by method references, so reading and writing XML goes through those
 * accessors. The getters report the element name and namespace set in the constructor, and the
 * descriptor acts as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingDataCoefficientComplexTypeDescriptor.
 */
public class OvertoppingDataCoefficientComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingDataCoefficientComplexTypeDescriptor() {
        super();
        // All three attributes are described with this namespace, and getNameSpaceURI returns it.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "OvertoppingDataCoefficientComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        //-- initialize attribute descriptors

        //-- _dataType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class, "_dataType", "dataType", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The enum handler wraps the plain getter and setter so attribute text is converted to and
        // from DataTypeEnumStringType.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DataTypeEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingDataCoefficientComplexType::getDataType, OvertoppingDataCoefficientComplexType::setDataType)));
        // Marks the enum value as immutable, so it is replaced as a whole rather than changed in
        // place.
        temp.setImmutable(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _value
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", 
                org.exolab.castor.xml.NodeType.Attribute);
        // A plain String attribute needs no conversion, so the getter and setter are used
        // directly.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingDataCoefficientComplexType::getValue, OvertoppingDataCoefficientComplexType::setValue));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _variable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variable", "variable", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(OvertoppingDataCoefficientComplexType::getVariable, OvertoppingDataCoefficientComplexType::setVariable));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- OvertoppingDataCoefficientComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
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
        return nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // The descriptor extends XMLClassDescriptorImpl, which implements TypeValidator, so it
        // returns itself.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
