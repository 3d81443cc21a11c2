/*
 * Maps ReservoirInflowComplexType to XML as two child elements in the fews namespace: an
 * inflowFunction enumeration and a repeatable list of coefficient elements. Each coefficient
 * element is a ReservoirCoefficientComplexType, so Castor reads and writes its coefficientType and
 * value attributes through ReservoirCoefficientComplexTypeDescriptor. This descriptor is used when
 * ReservoirModelComplexTypeDescriptor handles the inflowFunctions element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReservoirInflowComplexTypeDescriptor.
 */
public class ReservoirInflowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ReservoirInflowComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReservoirInflowComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        //-- initialize attribute descriptors

        //-- _inflowFunction
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ReservoirInflowfunctionEnumStringType.class, "_inflowFunction", "inflowFunction", 
                org.exolab.castor.xml.NodeType.Element);
        // The inflowFunction element text is converted to and from
        // ReservoirInflowfunctionEnumStringType values before it reaches setInflowFunction or
        // after it leaves getInflowFunction.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ReservoirInflowfunctionEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(ReservoirInflowComplexType::getInflowFunction, ReservoirInflowComplexType::setInflowFunction)));
        // Immutable makes Castor replace the enum value whole instead of changing it in place.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _coefficient
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReservoirCoefficientComplexType.class, "_coefficient", "coefficient", 
                org.exolab.castor.xml.NodeType.Element);
        // For each coefficient element, the list handler creates an empty
        // ReservoirCoefficientComplexType from the constructor reference. That object's attributes
        // are set through its own descriptor, and the handler then passes it to addCoefficient.
        // Marshalling reads the entries through getCoefficient.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReservoirInflowComplexType, nl.ixvodex.fews.castor.ReservoirCoefficientComplexType>(ReservoirInflowComplexType::getCoefficient, ReservoirInflowComplexType::addCoefficient, nl.ixvodex.fews.castor.ReservoirCoefficientComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Coefficient may repeat; each occurrence adds one more entry, so the order of the parsed
        // elements is the order in which they are added.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
    } //-- ReservoirInflowComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.ReservoirInflowComplexType.class;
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
        // Validation checks the inflowFunction and coefficient descriptors registered above.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
