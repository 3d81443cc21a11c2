/*
 * Describes the alternatives that can fill the coefficient part of a speed-discharge pump
 * function. The choice compositor lets one of three fields hold content: an inline coefficient
 * reference group, a list of `coefficientSet` elements, or a single `coefficientSetFunctions`
 * element. The list is filled one element at a time through an add method. The parent descriptor
 * embeds this descriptor as a container, so its elements sit directly inside the parent element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedDischargeTableComplexTypeChoiceDescriptor: the XML form of StructurePumpSpeedDischargeTableComplexTypeChoice (embedded coefficient sets, a coefficient reference or coefficient set functions).
 */
public class StructurePumpSpeedDischargeTableComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructurePumpSpeedDischargeTableComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpSpeedDischargeTableComplexTypeChoice");
        // Makes the fields below mutually exclusive alternatives rather than a sequence, so a
        // document supplies one of them.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // As a container, the reference group's own fields are written inline with no wrapping
        // element, which is why its XML name is a placeholder that must never match a real
        // element.
        desc.setContainer(true);
        // The nested class descriptor tells Castor how to lay out the group's inline fields.
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedDischargeTableComplexTypeChoice::getCoefficientReferenceGroup, StructurePumpSpeedDischargeTableComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole collection through the array getter, appends each
        // parsed `coefficientSet` through `addCoefficientSet`, and uses the constructor to make a
        // fresh object per element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructurePumpSpeedDischargeTableComplexTypeChoice, nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType>(StructurePumpSpeedDischargeTableComplexTypeChoice::getCoefficientSet, StructurePumpSpeedDischargeTableComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets `coefficientSet` repeat; no minimum count is set here, so zero
        // occurrences pass this validator.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetFunctions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType.class, "_coefficientSetFunctions", "coefficientSetFunctions", org.exolab.castor.xml.NodeType.Element);
        // Single-valued, unlike the list; the constructor reference creates the functions object
        // when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpSpeedDischargeTableComplexTypeChoice::getCoefficientSetFunctions, StructurePumpSpeedDischargeTableComplexTypeChoice::setCoefficientSetFunctions, nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType::new));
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
        // Binds this descriptor to the choice holder class that the parent's container field
        // creates.
        return nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexTypeChoice.class;
    }
}
