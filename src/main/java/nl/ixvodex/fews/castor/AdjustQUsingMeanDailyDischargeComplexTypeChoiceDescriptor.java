/*
 * Describes the coefficient part of the mean daily adjust-Q function as an XML choice between two
 * forms. The first is a coefficient reference group whose content sits inline. The second is a
 * list of coefficientSet elements. Both fields go through getters, setters or adders and
 * constructor references on the choice bean, so Castor can build missing objects while
 * unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQUsingMeanDailyDischargeComplexTypeChoiceDescriptor: the XML form of AdjustQUsingMeanDailyDischargeComplexTypeChoice (embedded coefficient sets or a coefficient reference; the empty `coefficientSetFunctions` type is not described).
 */
public class AdjustQUsingMeanDailyDischargeComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public AdjustQUsingMeanDailyDischargeComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AdjustQUsingMeanDailyDischargeComplexTypeChoice");
        // Choice compositor: the two fields below are alternatives rather than a sequence, so a
        // configuration gives either the reference group content or coefficient sets.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Container mode: the group's own fields are read and written directly inside the parent.
        // As a result, the placeholder XML name given above never appears as an element.
        desc.setContainer(true);
        // A container needs an explicit descriptor for its inner fields, because there is no
        // element name Castor could use to look one up.
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AdjustQUsingMeanDailyDischargeComplexTypeChoice::getCoefficientReferenceGroup, AdjustQUsingMeanDailyDischargeComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // When marshalling, the getter supplies the list. When unmarshalling, Castor creates one
        // coefficient set per coefficientSet element through the constructor reference and hands
        // it to addCoefficientSet.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AdjustQUsingMeanDailyDischargeComplexTypeChoice, nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType>(AdjustQUsingMeanDailyDischargeComplexTypeChoice::getCoefficientSet, AdjustQUsingMeanDailyDischargeComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so several coefficientSet elements in a row are collected into the one list
        // rather than each replacing the last.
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
        return nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice.class;
    }
}
