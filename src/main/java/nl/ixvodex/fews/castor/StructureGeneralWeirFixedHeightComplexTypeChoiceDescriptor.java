/*
 * Describes to Castor how StructureGeneralWeirFixedHeightComplexTypeChoice maps to XML under the
 * FEWS namespace. The constructor registers one field descriptor for the coefficient reference
 * group and one for the repeated coefficientSet element. Both are read and written only through
 * the method references given to their handlers.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirFixedHeightComplexTypeChoiceDescriptor: the XML form of StructureGeneralWeirFixedHeightComplexTypeChoice (embedded coefficient sets or a coefficient reference).
 */
public class StructureGeneralWeirFixedHeightComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StructureGeneralWeirFixedHeightComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureGeneralWeirFixedHeightComplexTypeChoice");
        // Choice compositor: a valid instance holds content in only one of the two fields below,
        // either the reference group or the coefficient sets.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Container field: the group's own children are written directly inside the parent
        // element, so the placeholder XML name is never written as an element.
        // CoefficientReferenceGroupDescriptor supplies the mapping of those children.
        desc.setContainer(true);
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructureGeneralWeirFixedHeightComplexTypeChoice::getCoefficientReferenceGroup, StructureGeneralWeirFixedHeightComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the whole list through getCoefficientSet. It adds each parsed element
        // through addCoefficientSet, using the constructor reference to create a fresh set for
        // every coefficientSet element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StructureGeneralWeirFixedHeightComplexTypeChoice, nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType>(StructureGeneralWeirFixedHeightComplexTypeChoice::getCoefficientSet, StructureGeneralWeirFixedHeightComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued: coefficientSet elements may repeat, so for example two such elements
        // produce a list of two sets.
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
        return nl.ixvodex.fews.castor.StructureGeneralWeirFixedHeightComplexTypeChoice.class;
    }
}
