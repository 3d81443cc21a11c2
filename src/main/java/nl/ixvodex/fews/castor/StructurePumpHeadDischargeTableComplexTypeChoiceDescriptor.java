/*
 * Describes to Castor the coefficient alternatives of the head-discharge table pump: either a
 * coefficient reference group or any number of coefficientSet elements, each a table coefficient
 * set. The pump descriptor attaches it as the class descriptor of a container field, so these
 * alternatives have no wrapping element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpHeadDischargeTableComplexTypeChoiceDescriptor: the XML form of StructurePumpHeadDischargeTableComplexTypeChoice (embedded coefficient sets or a coefficient reference).
 */
public class StructurePumpHeadDischargeTableComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructurePumpHeadDischargeTableComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpHeadDischargeTableComplexTypeChoice");
        // Only one alternative may appear in an instance, whereas the enclosing pump type lists
        // its elements as a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The group is a container, so the placeholder name above is never written; its own
        // descriptor, set on the next line, maps the elements inside it.
        desc.setContainer(true);
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpHeadDischargeTableComplexTypeChoice::getCoefficientReferenceGroup, StructurePumpHeadDischargeTableComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // Each coefficientSet element is created through the table coefficient set constructor and
        // appended by addCoefficientSet, and getCoefficientSet supplies the array when writing. No
        // minimum count is set here, unlike the record list inside each set.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructurePumpHeadDischargeTableComplexTypeChoice, nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType>(StructurePumpHeadDischargeTableComplexTypeChoice::getCoefficientSet, StructurePumpHeadDischargeTableComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableComplexTypeChoice.class;
    }
}
