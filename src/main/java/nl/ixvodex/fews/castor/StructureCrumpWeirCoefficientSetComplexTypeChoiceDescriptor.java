/*
 * Describes to Castor how a StructureCrumpWeirCoefficientSetComplexTypeChoice maps to XML as a
 * choice among singleCrest, doubleCrest and tripleCrest elements, each bound to the matching
 * getter, setter and constructor of the choice class.
 * StructureCrumpWeirCoefficientSetComplexTypeDescriptor nests this descriptor as a required
 * container, so these crest elements appear directly inside a coefficient set element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetComplexTypeChoiceDescriptor: the XML form of StructureCrumpWeirCoefficientSetComplexTypeChoice (one, two or three crests).
 */
public class StructureCrumpWeirCoefficientSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructureCrumpWeirCoefficientSetComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureCrumpWeirCoefficientSetComplexTypeChoice");
        // Choice compositor: the three crest fields are alternatives, one per coefficient set,
        // rather than a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _singleCrest
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SingleCrest.class, "_singleCrest", "singleCrest", org.exolab.castor.xml.NodeType.Element);
        // When reading, Castor builds a SingleCrest with the constructor reference and stores it
        // with setSingleCrest; the choice class keeps each crest in its own field, so setting one
        // leaves the other two as they were.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureCrumpWeirCoefficientSetComplexTypeChoice::getSingleCrest, StructureCrumpWeirCoefficientSetComplexTypeChoice::setSingleCrest, nl.ixvodex.fews.castor.SingleCrest::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _doubleCrest
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DoubleCrest.class, "_doubleCrest", "doubleCrest", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureCrumpWeirCoefficientSetComplexTypeChoice::getDoubleCrest, StructureCrumpWeirCoefficientSetComplexTypeChoice::setDoubleCrest, nl.ixvodex.fews.castor.DoubleCrest::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tripleCrest
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TripleCrest.class, "_tripleCrest", "tripleCrest", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureCrumpWeirCoefficientSetComplexTypeChoice::getTripleCrest, StructureCrumpWeirCoefficientSetComplexTypeChoice::setTripleCrest, nl.ixvodex.fews.castor.TripleCrest::new));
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

    /**
     * Tells Castor to create StructureCrumpWeirCoefficientSetComplexTypeChoice instances for this
     * description.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice.class;
    }
}
