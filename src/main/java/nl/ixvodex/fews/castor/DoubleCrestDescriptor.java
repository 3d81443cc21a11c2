/*
 * Maps DoubleCrest to and from the XML element DoubleCrest in the namespace set below. The
 * constructor registers one element field descriptor per property, crest1 then crest2, and each
 * descriptor is bound to DoubleCrest's getter and setter through method references. Castor's
 * marshaller and unmarshaller read these descriptors to write and fill the bean, and getJavaClass
 * ties them to DoubleCrest.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DoubleCrestDescriptor: the XML form of DoubleCrest.
 */
public class DoubleCrestDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DoubleCrestDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DoubleCrest");
        // With a sequence compositor, crest1 is registered before crest2, and that registration
        // order gives the order of the two child elements.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _crest1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType.class, "_crest1", "crest1", org.exolab.castor.xml.NodeType.Element);
        // The handler gets the getter and setter plus a constructor reference for the child type,
        // which handlers for plain String values elsewhere in this package do not take.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DoubleCrest::getCrest1, DoubleCrest::setCrest1, nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _crest2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType.class, "_crest2", "crest2", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DoubleCrest::getCrest2, DoubleCrest::setCrest2, nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DoubleCrest.class;
    }
}
