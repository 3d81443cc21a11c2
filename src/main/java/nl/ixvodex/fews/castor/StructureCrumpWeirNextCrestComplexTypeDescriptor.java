/*
 * Describes to Castor how a StructureCrumpWeirNextCrestComplexType maps to XML: a sequence of
 * relativeLevel then width, both float elements bound to the class's getters and setters. Apart
 * from its XML name, it differs from the first-crest descriptor only by the added width element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirNextCrestComplexTypeDescriptor: the XML form of StructureCrumpWeirNextCrestComplexType (level and width of a higher crest).
 */
public class StructureCrumpWeirNextCrestComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructureCrumpWeirNextCrestComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureCrumpWeirNextCrestComplexType");
        // Sequence compositor: relativeLevel is expected before width, the order in which the
        // fields are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _relativeLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_relativeLevel", "relativeLevel", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureCrumpWeirNextCrestComplexType::getRelativeLevel, StructureCrumpWeirNextCrestComplexType::setRelativeLevel));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Element);
        // Like relativeLevel, width has no presence check, so an unset width reads as 0.0, the
        // float default.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureCrumpWeirNextCrestComplexType::getWidth, StructureCrumpWeirNextCrestComplexType::setWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so this descriptor sets no access mode of its own.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureCrumpWeirNextCrestComplexType.class;
    }
}
