/*
 * Tells Castor how ThresholdComplexType maps to XML, as an element named ThresholdComplexType in
 * the fews namespace that carries two double attributes, lower and upper. Each attribute is bound
 * through the bean's getter and setter method references: marshalling reads the values through the
 * getters, and unmarshalling writes them back through the setters. Unlike the element fields of
 * the neighbouring descriptors, these attribute descriptors get no namespace URI and no validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdComplexTypeDescriptor.
 */
public class ThresholdComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ThresholdComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ThresholdComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;

        //-- _lower
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_lower", "lower", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The constructor of ThresholdComplexType leaves both fields unset, so if an attribute is
        // absent from the input and the setter is never called, the value stays at the primitive
        // default of 0.0.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdComplexType::getLower, ThresholdComplexType::setLower));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _upper
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_upper", "upper", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdComplexType::getUpper, ThresholdComplexType::setUpper));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ThresholdComplexTypeDescriptor()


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
        // identity, like nsPrefix, is never assigned, so both getters return null and the type has
        // no identity field.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ThresholdComplexType.class;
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
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
