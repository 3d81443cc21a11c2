/*
 * Maps ReservoirCoefficientComplexType to XML in the fews namespace, with both of its properties
 * written as attributes. The constructor builds one XMLFieldDescriptorImpl per property, gives it
 * a handler made from the bean's getter and setter method references, and registers it with
 * addFieldDescriptor. Castor's Marshaller and Unmarshaller then read and write each attribute
 * through those handlers.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReservoirCoefficientComplexTypeDescriptor.
 */
public class ReservoirCoefficientComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ReservoirCoefficientComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReservoirCoefficientComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        //-- initialize attribute descriptors

        //-- _coefficientType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ReservoirCoefficientTypeEnumStringType.class, "_coefficientType", "coefficientType", 
                org.exolab.castor.xml.NodeType.Attribute);
        // EnumFieldHandler wraps the getter and setter pair, so the attribute text is converted to
        // and from ReservoirCoefficientTypeEnumStringType values. The text is not stored as a raw
        // string.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ReservoirCoefficientTypeEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(ReservoirCoefficientComplexType::getCoefficientType, ReservoirCoefficientComplexType::setCoefficientType)));
        // Immutable tells Castor to replace the enum value whole when it sets the field, rather
        // than change an existing object in place.
        temp.setImmutable(true);
        temp.setMultivalued(false);
        // Unlike the element descriptors in the other reservoir descriptors, neither attribute
        // descriptor here is given a namespace URI.
        addFieldDescriptor(temp);

        //-- _value
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_value", "value", 
                org.exolab.castor.xml.NodeType.Attribute);
        // Float.TYPE declares the primitive float. The attribute text is parsed and passed to
        // setValue, so if the value attribute is absent, _value keeps Java's default of 0.0f.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReservoirCoefficientComplexType::getValue, ReservoirCoefficientComplexType::setValue));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
    } //-- ReservoirCoefficientComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.ReservoirCoefficientComplexType.class;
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
        // Validation of a ReservoirCoefficientComplexType runs against the two attribute
        // descriptors added in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
