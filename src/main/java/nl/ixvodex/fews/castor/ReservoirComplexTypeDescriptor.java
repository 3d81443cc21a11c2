/*
 * Maps ReservoirComplexType to XML as three child elements in the fews namespace: a repeatable
 * elevationStorageTable, a single float elevationInterval and a single functionType enumeration.
 * Each field descriptor is bound to the bean through method references. On unmarshalling, Castor
 * calls the add or set method as each element is parsed; on marshalling, it reads the values back
 * through the getters. The descriptors are registered in the order shown, and no compositor is set
 * in this constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReservoirComplexTypeDescriptor.
 */
public class ReservoirComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ReservoirComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReservoirComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        //-- initialize attribute descriptors

        //-- _elevationStorageTable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ElevationStorageTableComplexType.class, "_elevationStorageTable", "elevationStorageTable", 
                org.exolab.castor.xml.NodeType.Element);
        // The list handler gets a new ElevationStorageTableComplexType from the constructor
        // reference for each element and fills it from the nested content. It then passes the
        // object to addElevationStorageTable; for marshalling it reads the entries through
        // getElevationStorageTable.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReservoirComplexType, nl.ixvodex.fews.castor.ElevationStorageTableComplexType>(ReservoirComplexType::getElevationStorageTable, ReservoirComplexType::addElevationStorageTable, nl.ixvodex.fews.castor.ElevationStorageTableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets elevationStorageTable repeat, and each occurrence is added as one more
        // entry.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- _elevationInterval
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_elevationInterval", "elevationInterval", 
                org.exolab.castor.xml.NodeType.Element);
        // The element text is parsed as a float and passed to setElevationInterval. No factory is
        // given, because a primitive needs no instance.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ReservoirComplexType::getElevationInterval, ReservoirComplexType::setElevationInterval));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _functionType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ReservoirMethodEnumStringType.class, "_functionType", "functionType", 
                org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts the functionType text to and from
        // ReservoirMethodEnumStringType values around the plain getter and setter.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ReservoirMethodEnumStringType.class,
                new org.exolab.castor.xml.XmlFieldGetterSetter(ReservoirComplexType::getFunctionType, ReservoirComplexType::setFunctionType)));
        // The enum value is replaced whole when set, not modified in place.
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
    } //-- ReservoirComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.ReservoirComplexType.class;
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
