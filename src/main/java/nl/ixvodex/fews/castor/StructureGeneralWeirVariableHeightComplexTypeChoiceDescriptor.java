/*
 * Tells Castor how StructureGeneralWeirVariableHeightComplexTypeChoice maps to XML under the FEWS
 * namespace. The constructor registers the coefficient reference group as an inline container and
 * the coefficient sets as a repeated coefficientSet element. Apart from the set type, it is built
 * the same way as the fixed-height choice descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightComplexTypeChoiceDescriptor: the XML form of StructureGeneralWeirVariableHeightComplexTypeChoice (embedded coefficient sets or a coefficient reference).
 */
public class StructureGeneralWeirVariableHeightComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructureGeneralWeirVariableHeightComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureGeneralWeirVariableHeightComplexTypeChoice");
        // Choice compositor: a valid instance carries either the reference group or coefficient
        // sets, not both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // As a container the group has no element of its own. Its children, mapped by
        // CoefficientReferenceGroupDescriptor, sit directly inside the parent, and the placeholder
        // name is never written.
        desc.setContainer(true);
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirVariableHeightComplexTypeChoice::getCoefficientReferenceGroup, StructureGeneralWeirVariableHeightComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // Each coefficientSet element becomes a new variable-height set from the constructor
        // reference and is passed to addCoefficientSet. Marshalling reads the current sets through
        // getCoefficientSet.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructureGeneralWeirVariableHeightComplexTypeChoice, nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType>(StructureGeneralWeirVariableHeightComplexTypeChoice::getCoefficientSet, StructureGeneralWeirVariableHeightComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued: any number of coefficientSet elements may follow one another; for example,
        // three elements give a list of three sets.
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
        return nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightComplexTypeChoice.class;
    }
}
