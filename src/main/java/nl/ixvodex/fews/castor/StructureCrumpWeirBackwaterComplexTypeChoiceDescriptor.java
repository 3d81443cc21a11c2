/*
 * Describes to Castor how a StructureCrumpWeirBackwaterComplexTypeChoice maps to XML as a choice
 * among three alternatives: a coefficient reference group, a list of coefficientSet elements, or
 * one coefficientSetFunctions element. Each field descriptor binds an element to getter and setter
 * method references and to a constructor that Castor uses to make new child objects while reading.
 * The backwater descriptor nests this one as a container, so these elements sit directly inside
 * the backwater element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirBackwaterComplexTypeChoiceDescriptor: the XML form of StructureCrumpWeirBackwaterComplexTypeChoice (embedded coefficient sets, a coefficient reference or coefficient set functions).
 */
public class StructureCrumpWeirBackwaterComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructureCrumpWeirBackwaterComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureCrumpWeirBackwaterComplexTypeChoice");
        // Marks the fields below as alternatives, so an instance is expected to fill one of them
        // rather than all of them in sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // As a container, the reference group has no element of its own; its child elements,
        // described by CoefficientReferenceGroupDescriptor, appear directly in the enclosing
        // element.
        desc.setContainer(true);
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureCrumpWeirBackwaterComplexTypeChoice::getCoefficientReferenceGroup, StructureCrumpWeirBackwaterComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // Each coefficientSet element that is read is appended through addCoefficientSet, so
        // several may follow one another and keep their document order; writing walks the list
        // returned by getCoefficientSet.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructureCrumpWeirBackwaterComplexTypeChoice, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType>(StructureCrumpWeirBackwaterComplexTypeChoice::getCoefficientSet, StructureCrumpWeirBackwaterComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetFunctions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType.class, "_coefficientSetFunctions", "coefficientSetFunctions", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureCrumpWeirBackwaterComplexTypeChoice::getCoefficientSetFunctions, StructureCrumpWeirBackwaterComplexTypeChoice::setCoefficientSetFunctions, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType::new));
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
        return nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice.class;
    }
}
