/*
 * Describes ThresholdValueSetSequenceChoice to Castor. The constructor registers one element field
 * descriptor per list, each with a handler that reads the list through its array getter, appends
 * through its add method and creates new elements with the element type's no-argument constructor.
 * The compositor is set to choice, so the two elements are treated as alternatives, and each field
 * carries a validator with a minimum of one occurrence. ThresholdValueSetSequenceDescriptor
 * installs an instance of this class as the class descriptor of its container field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ThresholdValueSetSequenceChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public ThresholdValueSetSequenceChoiceDescriptor() {
        super();

        this.nsURI = "http://www.ixvodex.nl/fews";
        // Choice compositor: Castor treats the field descriptors added below as alternatives
        // instead of a fixed sequence.
        this.setCompositorAsChoice();

        Object getMethod = null;
        Object setMethod = null;
        Object addMethod = null;
        FieldValidator fieldValidator = null;

        // The second argument must match the private list field in
        // ThresholdValueSetSequenceChoice, and the third is the element's local name in the fews
        // namespace.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.LevelThresholdValueComplexType.class,
                "_levelThresholdValueList", "levelThresholdValue",
                NodeType.Element);
        // The getter yields an array copy, the adder appends one element, and the constructor
        // reference supplies a fresh LevelThresholdValueComplexType for each element read.
        desc.setHandler(new XmlListFieldHandler<ThresholdValueSetSequenceChoice,LevelThresholdValueComplexType>
                ((ThresholdValueSetSequenceChoice t) -> (t).getLevelThresholdValue(),
                (ThresholdValueSetSequenceChoice t, LevelThresholdValueComplexType e) -> (t).addLevelThresholdValue(e),
                LevelThresholdValueComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued makes repeated levelThresholdValue elements accumulate through the adder
        // instead of overwriting one value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation code for: _levelThresholdValueList
        fieldValidator = new FieldValidator();
        // A minimum of one occurrence; validate reports a breach as a ValidationException.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // desc can be reused because addFieldDescriptor has already registered the previous
        // descriptor.
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType.class,
                "_aggregationLevelThresholdValuesList",
                "aggregationLevelThresholdValues", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<ThresholdValueSetSequenceChoice,AggregationLevelThresholdValuesComplexType>
                ((ThresholdValueSetSequenceChoice t) -> (t).getAggregationLevelThresholdValues(),
                (ThresholdValueSetSequenceChoice t, AggregationLevelThresholdValuesComplexType e) -> (t).addAggregationLevelThresholdValues(e),
                AggregationLevelThresholdValuesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation code for: _aggregationLevelThresholdValuesList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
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
        return nl.ixvodex.fews.castor.ThresholdValueSetSequenceChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    // The descriptor is its own type validator, so validating an instance applies the field
    // validators registered in the constructor.
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
