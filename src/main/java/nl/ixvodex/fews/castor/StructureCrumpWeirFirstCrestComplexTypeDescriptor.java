/*
 * Describes to Castor how a StructureCrumpWeirFirstCrestComplexType maps to XML: a sequence with
 * one relativeLevel float element, read and written through the class's getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirFirstCrestComplexTypeDescriptor: the XML form of StructureCrumpWeirFirstCrestComplexType (the level of the first crest).
 */
public class StructureCrumpWeirFirstCrestComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructureCrumpWeirFirstCrestComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureCrumpWeirFirstCrestComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _relativeLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_relativeLevel", "relativeLevel", org.exolab.castor.xml.NodeType.Element);
        // This plain getter-setter handler has no presence check, so a first crest that was never
        // given a level holds 0.0, the float default, and its getter returns that value.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureCrumpWeirFirstCrestComplexType::getRelativeLevel, StructureCrumpWeirFirstCrestComplexType::setRelativeLevel));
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
        return nl.ixvodex.fews.castor.StructureCrumpWeirFirstCrestComplexType.class;
    }
}
