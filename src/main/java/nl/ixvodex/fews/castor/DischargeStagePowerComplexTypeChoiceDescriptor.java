/*
 * Describes DischargeStagePowerComplexTypeChoice for Castor as a choice with three alternatives.
 * The first is a coefficient reference group whose fields sit directly in the enclosing element.
 * The second is a list of one or more coefficientSet elements, and the third is a single
 * coefficientSetFunctions element. The constructor registers one field descriptor per alternative,
 * each with a handler built from method references, and the getter overrides report the class and
 * the namespace. xmlName is left unset, so the choice has no element name of its own.
 */
package nl.ixvodex.fews.castor;

public class DischargeStagePowerComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null, and getXMLName returns it as it is.
     */
    private java.lang.String xmlName;

    public DischargeStagePowerComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: only one of the three alternatives below may be present, and the
        // required flags apply to whichever one is chosen.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _coefficientReferenceGroupFD = null;
        org.exolab.castor.xml.FieldValidator _coefficientReferenceGroupFV = null;
        // Container field: the reference group's fields are read and written directly inside the
        // enclosing element, so this XML name never appears as an element.
        _coefficientReferenceGroupFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        _coefficientReferenceGroupFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DischargeStagePowerComplexTypeChoice::getCoefficientReferenceGroup, DischargeStagePowerComplexTypeChoice::setCoefficientReferenceGroup, CoefficientReferenceGroup::new));
        _coefficientReferenceGroupFD.setContainer(true);
        // Attaching the group's descriptor lets Castor map the group's inner fields, while the
        // group itself writes no wrapper element.
        nl.ixvodex.fews.castor.CoefficientReferenceGroupDescriptor temp1 = new nl.ixvodex.fews.castor.CoefficientReferenceGroupDescriptor();
        _coefficientReferenceGroupFD.setClassDescriptor(temp1);
        _coefficientReferenceGroupFD.setRequired(true);
        _coefficientReferenceGroupFD.setMultivalued(false);
        addFieldDescriptor(_coefficientReferenceGroupFD);
        _coefficientReferenceGroupFV = new org.exolab.castor.xml.FieldValidator();
        _coefficientReferenceGroupFV.setMinOccurs(1);
        _coefficientReferenceGroupFD.setValidator(_coefficientReferenceGroupFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _coefficientSetFD = null;
        org.exolab.castor.xml.FieldValidator _coefficientSetFV = null;
        // coefficientSet is the only multivalued alternative. Each element is created with the
        // StageDischargePowerCoefficientSetComplexType constructor and appended through
        // addCoefficientSet.
        _coefficientSetFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        _coefficientSetFD.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DischargeStagePowerComplexTypeChoice, nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType>(DischargeStagePowerComplexTypeChoice::getCoefficientSet, DischargeStagePowerComplexTypeChoice::addCoefficientSet, StageDischargePowerCoefficientSetComplexType::new));
        _coefficientSetFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _coefficientSetFD.setRequired(true);
        _coefficientSetFD.setMultivalued(true);
        addFieldDescriptor(_coefficientSetFD);
        _coefficientSetFV = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1: choosing this alternative needs at least one coefficientSet. Two or five
        // are accepted too, because no maximum is set.
        _coefficientSetFV.setMinOccurs(1);
        _coefficientSetFD.setValidator(_coefficientSetFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _coefficientSetFunctionsFD = null;
        org.exolab.castor.xml.FieldValidator _coefficientSetFunctionsFV = null;
        // coefficientSetFunctions is a single child element, created through its constructor and
        // stored with setCoefficientSetFunctions.
        _coefficientSetFunctionsFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetFunctionsComplexType.class, "_coefficientSetFunctions", "coefficientSetFunctions", org.exolab.castor.xml.NodeType.Element);
        _coefficientSetFunctionsFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DischargeStagePowerComplexTypeChoice::getCoefficientSetFunctions, DischargeStagePowerComplexTypeChoice::setCoefficientSetFunctions, StageDischargePowerCoefficientSetFunctionsComplexType::new));
        _coefficientSetFunctionsFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _coefficientSetFunctionsFD.setRequired(true);
        _coefficientSetFunctionsFD.setMultivalued(false);
        addFieldDescriptor(_coefficientSetFunctionsFD);
        _coefficientSetFunctionsFV = new org.exolab.castor.xml.FieldValidator();
        _coefficientSetFunctionsFV.setMinOccurs(1);
        _coefficientSetFunctionsFD.setValidator(_coefficientSetFunctionsFV);
    }

    /**
     * Null access mode, no base descriptor and no identity field: this descriptor adds none of
     * these to the mapping.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }


    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return null;

    }

    /**
     * The class that is created and filled when this choice is read.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return DischargeStagePowerComplexTypeChoice.class;
    }

    /**
     * nsPrefix is never assigned, so null is returned here.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {

        return nsPrefix;

    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns itself, so validating an instance checks that one alternative is present and, if
     * coefficientSet is chosen, that it has at least one entry.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
