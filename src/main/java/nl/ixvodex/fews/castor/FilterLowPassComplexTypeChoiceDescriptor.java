/*
 * Tells Castor how FilterLowPassComplexTypeChoice maps to XML in the fews namespace: a coefficient
 * reference group whose own fields sit directly in the parent element, or repeated coefficientSet
 * elements. The choice compositor registers the two field descriptors as alternatives rather than
 * as a sequence. Each field descriptor gets a handler built from method references, so reading and
 * writing go through the bean's getters, setters, adder and constructors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterLowPassComplexTypeChoiceDescriptor: the XML form of FilterLowPassComplexTypeChoice (embedded coefficient sets or a coefficient reference).
 */
public class FilterLowPassComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public FilterLowPassComplexTypeChoiceDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("FilterLowPassComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _coefficientReferenceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // As a container the group has no wrapping element, so the placeholder XML name is not
        // written, and its fields are matched through the CoefficientReferenceGroupDescriptor set
        // on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        // The third reference creates an empty group for unmarshalling to fill before the setter
        // stores it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterLowPassComplexTypeChoice::getCoefficientReferenceGroup, FilterLowPassComplexTypeChoice::setCoefficientReferenceGroup, nl.ixvodex.fews.castor.CoefficientReferenceGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _coefficientSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet", org.exolab.castor.xml.NodeType.Element);
        // The adder appends one set for each coefficientSet element read; when writing, the getter
        // supplies the whole array.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FilterLowPassComplexTypeChoice, nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType>(FilterLowPassComplexTypeChoice::getCoefficientSet, FilterLowPassComplexTypeChoice::addCoefficientSet, nl.ixvodex.fews.castor.FilterLowPassCoefficientSetComplexType::new));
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
        return nl.ixvodex.fews.castor.FilterLowPassComplexTypeChoice.class;
    }
}
