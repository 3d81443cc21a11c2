/*
 * Maps ReservoirModelComplexType to XML as four child elements in the fews namespace: general,
 * inflowFunctions, outflowFunctions and reservoir. Single nested objects use
 * XmlFieldGetterSetterNewInstance handlers, and the repeatable outflowFunctions element uses an
 * XmlListFieldHandler. Castor finds a descriptor for each nested class as it goes down the tree.
 * inflowFunctions leads to ReservoirInflowComplexTypeDescriptor and its coefficients, and
 * reservoir leads to ReservoirComplexTypeDescriptor and its storage tables, so one unmarshal call
 * builds the whole object graph.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReservoirModelComplexTypeDescriptor.
 */
public class ReservoirModelComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ReservoirModelComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ReservoirModelComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        //-- initialize attribute descriptors

        //-- _general
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType.class, "_general", "general", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler takes a constructor reference. Castor uses
        // it to create an empty CommonAdapterGeneralComplexType for the general element, fills it
        // from the nested content, and then passes it to setGeneral.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReservoirModelComplexType::getGeneral, ReservoirModelComplexType::setGeneral, nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _inflowFunctions
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReservoirInflowComplexType.class, "_inflowFunctions", "inflowFunctions", 
                org.exolab.castor.xml.NodeType.Element);
        // inflowFunctions is single-valued, and its content is read through
        // ReservoirInflowComplexTypeDescriptor, which maps the inflowFunction enumeration and the
        // list of coefficient elements.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReservoirModelComplexType::getInflowFunctions, ReservoirModelComplexType::setInflowFunctions, nl.ixvodex.fews.castor.ReservoirInflowComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _outflowFunctions
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReservoirOutflowComplexType.class, "_outflowFunctions", "outflowFunctions", 
                org.exolab.castor.xml.NodeType.Element);
        // Unlike inflowFunctions, outflowFunctions may repeat. Each occurrence is built with
        // ReservoirOutflowComplexType::new and passed to addOutflowFunctions, so a model can hold
        // several outflow functions.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReservoirModelComplexType, nl.ixvodex.fews.castor.ReservoirOutflowComplexType>(ReservoirModelComplexType::getOutflowFunctions, ReservoirModelComplexType::addOutflowFunctions, nl.ixvodex.fews.castor.ReservoirOutflowComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued is what lets outflowFunctions repeat, with each occurrence added as one more
        // entry.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- _reservoir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReservoirComplexType.class, "_reservoir", "reservoir", 
                org.exolab.castor.xml.NodeType.Element);
        // The reservoir element is created through ReservoirComplexType::new and filled through
        // ReservoirComplexTypeDescriptor before it is handed to setReservoir.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReservoirModelComplexType::getReservoir, ReservoirModelComplexType::setReservoir, nl.ixvodex.fews.castor.ReservoirComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
    } //-- ReservoirModelComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.ReservoirModelComplexType.class;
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
        // Validation of a model checks these four element descriptors; the nested objects are
        // checked against their own descriptors.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
