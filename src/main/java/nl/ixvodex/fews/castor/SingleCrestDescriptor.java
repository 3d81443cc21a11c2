/*
 * Tells Castor the XML form of SingleCrest: one optional crest1 element in a sequence, bound
 * through the getCrest1 and setCrest1 references. The namespace and element name are stored
 * through the base class setters, so the inherited getters report them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SingleCrestDescriptor: the XML form of SingleCrest.
 */
public class SingleCrestDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SingleCrestDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SingleCrest");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _crest1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType.class, "_crest1", "crest1", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets Castor create the crest object when unmarshalling. No
        // required flag is set, so crest1 may be absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SingleCrest::getCrest1, SingleCrest::setCrest1, nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType::new));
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
        return nl.ixvodex.fews.castor.SingleCrest.class;
    }
}
