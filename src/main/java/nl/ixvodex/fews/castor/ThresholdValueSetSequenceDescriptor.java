/*
 * Describes ThresholdValueSetSequence to Castor as a sequence. The sequence holds a unit string
 * element, a container field holding the level or aggregation choice, and three optional repeated
 * elements: rate, max and event threshold values. Each field descriptor pairs a Java field name
 * with an XML element name and a handler built from lambdas over the target's accessors. List
 * fields append through add methods and get new elements from constructor references. Fields are
 * registered in sequence order.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"rawtypes", "unchecked", "unused"})
public class ThresholdValueSetSequenceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public ThresholdValueSetSequenceDescriptor() {
        super();

        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "ThresholdValueSetSequence";
        // Sequence compositor: the fields added below are marshalled in the order they are
        // registered, so reordering the blocks changes the XML output.
        this.setCompositorAsSequence();

        Object getMethod = null;
        Object setMethod = null;
        Object addMethod = null;
        FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_unit", "unit", NodeType.Element);
        // String is immutable, so Castor stores a whole new value through the setter instead of
        // filling an existing instance.
        desc.setImmutable(true);
        // Raw XmlFieldGetterSetter with typed lambdas: the getter reads getUnit and the setter
        // passes the parsed text to setUnit.
        desc.setHandler(new XmlFieldGetterSetter((ThresholdValueSetSequence t) -> t.getUnit(),
                (ThresholdValueSetSequence t, String s) -> t.setUnit(s)));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation code for: _unit
        fieldValidator = new FieldValidator();
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            // Preserve keeps the unit text exactly as read, with no trimming or collapsing of
            // whitespace.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        // Container field: the choice object's own elements, levelThresholdValue or
        // aggregationLevelThresholdValues, are written directly inside this element, so the
        // placeholder XML name is not used as an element name.
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ThresholdValueSetSequenceChoice.class, "_thresholdValueSetSequenceChoice",
                "-error-if-this-is-used-", NodeType.Element);
        // The NewInstance handler also carries a factory, so Castor can create a
        // ThresholdValueSetSequenceChoice to fill during unmarshalling and store it through the
        // setter.
        desc.setHandler(new XmlFieldGetterSetterNewInstance((ThresholdValueSetSequence t) -> (t).getThresholdValueSetSequenceChoice(),
                (ThresholdValueSetSequence t, ThresholdValueSetSequenceChoice s) -> (t).setThresholdValueSetSequenceChoice(s),
                ThresholdValueSetSequenceChoice::new));
        desc.setContainer(true);
        // The nested descriptor tells Castor which elements belong to the container and that they
        // form a choice.
        desc.setClassDescriptor(new ThresholdValueSetSequenceChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation code for: _thresholdValueSetSequenceChoice
        fieldValidator = new FieldValidator();
        // No occurrence bounds for the container itself; the nested descriptor's validators govern
        // its content.
        desc.setValidator(fieldValidator);
        // Optional repeated element: entries are appended in document order through
        // addRateThresholdValue.
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RateThresholdValueComplexType.class,
                "_rateThresholdValueList", "rateThresholdValue",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<ThresholdValueSetSequence,RateThresholdValueComplexType>
                ((ThresholdValueSetSequence t) -> (t).getRateThresholdValue(),
                (ThresholdValueSetSequence t, RateThresholdValueComplexType e) -> (t).addRateThresholdValue(e),
                RateThresholdValueComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation code for: _rateThresholdValueList
        fieldValidator = new FieldValidator();
        // A minimum of 0 lets validation pass when no rateThresholdValue elements are present.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // Same optional list pattern as the rate values, appended through addMaxThresholdValue.
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.MaxThresholdValueComplexType.class,
                "_maxThresholdValueList", "maxThresholdValue",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<ThresholdValueSetSequence,MaxThresholdValueComplexType>
                ((ThresholdValueSetSequence t) -> (t).getMaxThresholdValue(),
                (ThresholdValueSetSequence t, MaxThresholdValueComplexType e) -> (t).addMaxThresholdValue(e),
                MaxThresholdValueComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation code for: _maxThresholdValueList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // Same optional list pattern, appended through addEventThresholdValues.
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.EventThresholdValuesComplexType.class,
                "_eventThresholdValuesList", "eventThresholdValues",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<ThresholdValueSetSequence,EventThresholdValuesComplexType>
                ((ThresholdValueSetSequence t) -> (t).getEventThresholdValues(),
                (ThresholdValueSetSequence t, EventThresholdValuesComplexType e) -> (t).addEventThresholdValues(e),
                EventThresholdValuesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation code for: _eventThresholdValuesList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdValueSetSequence.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    // Returning this makes the registered field validators apply when a ThresholdValueSetSequence
    // is validated.
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
