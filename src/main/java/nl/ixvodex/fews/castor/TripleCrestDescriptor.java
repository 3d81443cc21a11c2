/*
 * Maps TripleCrest to XML as a sequence of three elements, crest1, crest2 and crest3, in the
 * package namespace. The crest1 field uses StructureCrumpWeirFirstCrestComplexType, while crest2
 * and crest3 share StructureCrumpWeirNextCrestComplexType, so only the element name tells the last
 * two apart. Each field descriptor binds its element name to the bean's getter and setter and to
 * the child type's constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TripleCrestDescriptor: the XML form of TripleCrest.
 */
public class TripleCrestDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TripleCrestDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TripleCrest");
        // With the sequence compositor, the crests follow the registration order below: crest1
        // first, crest3 last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _crest1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType.class, "_crest1", "crest1", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TripleCrest::getCrest1, TripleCrest::setCrest1, nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _crest2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType.class, "_crest2", "crest2", org.exolab.castor.xml.NodeType.Element);
        // The XML name crest2, not the type, decides which setter receives the element; swapping
        // the names here and for crest3 would swap the two crests on reading.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TripleCrest::getCrest2, TripleCrest::setCrest2, nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _crest3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType.class, "_crest3", "crest3", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TripleCrest::getCrest3, TripleCrest::setCrest3, nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, giving no access mode for this class, as the other descriptors here do.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TripleCrest.class;
    }
}
