/*
 * Maps DisaggregationComplexType to XML for Castor. It has a required rule attribute holding an
 * enumerated value, and any number of coefficient child elements, in sequence order. The
 * constructor registers both field descriptors with their handlers and occurrence rules. The
 * overrides report the class, the namespace and the type name.
 */
package nl.ixvodex.fews.castor;

public class DisaggregationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "DisaggregationComplexType";

    public DisaggregationComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _ruleFD = null;
        org.exolab.castor.xml.FieldValidator _ruleFV = null;
        // rule is read from an attribute, and no namespace is set on it, unlike the coefficient
        // element below.
        _ruleFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType.class, "_rule", "rule", org.exolab.castor.xml.NodeType.Attribute);
        _ruleFD.setImmutable(true);
        // EnumFieldHandler wraps the getRule/setRule pair and converts between the attribute text
        // and a DisaggregationRuleEnumStringType value.
        _ruleFD.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DisaggregationRuleEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DisaggregationComplexType::getRule, DisaggregationComplexType::setRule)));
        _ruleFD.setRequired(true);
        addFieldDescriptor(_ruleFD);
        _ruleFV = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 together with setRequired makes a missing rule attribute a validation error.
        _ruleFV.setMinOccurs(1);
        _ruleFD.setValidator(_ruleFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _coefficientFD = null;
        org.exolab.castor.xml.FieldValidator _coefficientFV = null;
        _coefficientFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CoefficientComplexType.class, "_coefficientList", "coefficient", org.exolab.castor.xml.NodeType.Element);
        // List handler: each coefficient element is created through the CoefficientComplexType
        // constructor and appended with addCoefficient. Marshalling takes the entries from
        // getCoefficient.
        _coefficientFD.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisaggregationComplexType, nl.ixvodex.fews.castor.CoefficientComplexType>(DisaggregationComplexType::getCoefficient, DisaggregationComplexType::addCoefficient, CoefficientComplexType::new));
        _coefficientFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _coefficientFD.setMultivalued(true);
        addFieldDescriptor(_coefficientFD);
        _coefficientFV = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 and no required flag: an element with no coefficient children is valid. No
        // upper limit is set, so one entry or thirty are accepted alike.
        _coefficientFV.setMinOccurs(0);
        _coefficientFD.setValidator(_coefficientFV);
    }

    /**
     * No access mode, base descriptor or identity field is declared, so these overrides return
     * null.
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

    @Override
    public java.lang.Class getJavaClass() {
        return DisaggregationComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {

        return nsPrefix;

    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns itself, so validating an instance applies the rule and coefficient validators
     * registered above.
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
