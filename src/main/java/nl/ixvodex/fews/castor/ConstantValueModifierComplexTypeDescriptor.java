/*
 * Maps ConstantValueModifierComplexType to and from XML for Castor, as an extension of the base
 * time-series-modifier descriptor. The constructor registers the base descriptor as the extended
 * type and then adds one field descriptor per element, in sequence order: time series, soft
 * limits, hard limits, slider and spinner step sizes, the period-dates group and the default
 * value. Each descriptor gets a handler of method references into
 * ConstantValueModifierComplexType, and a FieldValidator that sets its occurrence and value
 * limits. The getters report the namespace, the XML type name and the mapped class, and fall back
 * to the base descriptor for identity.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;

public class ConstantValueModifierComplexTypeDescriptor extends TimeSeriesModifierBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ConstantValueModifierComplexTypeDescriptor() {
        super();
        // The class inherits from the base descriptor, and a separate base descriptor instance is
        // also registered as the extended type. Without flattening, the base fields are kept in
        // that descriptor rather than copied into this one.
        this.setExtendsWithoutFlatten(new TimeSeriesModifierBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ConstantValueModifierComplexType";
        // With the sequence compositor the elements are ordered, so the order of the
        // addFieldDescriptor calls below is the order the elements take.
        this.setCompositorAsSequence();
        FieldValidator fieldValidator;

        XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", NodeType.Element);
        // The constructor reference lets the list handler create a new TimeSeriesFilterComplexType
        // for each timeSeries element before it is filled and added.
        descriptor.setHandler(new XmlListFieldHandler<ConstantValueModifierComplexType, TimeSeriesFilterComplexType>(ConstantValueModifierComplexType::getTimeSeries, ConstantValueModifierComplexType::addTimeSeries, TimeSeriesFilterComplexType::new ));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(true);
        this.addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        // Required together with minOccurs 1, so a modifier with no timeSeries element fails
        // validation.
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(SoftLimitsComplexType.class, "_softLimits", "softLimits", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ConstantValueModifierComplexType::getSoftLimits, ConstantValueModifierComplexType::setSoftLimits, SoftLimitsComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(HardLimitsComplexType.class, "_hardLimits", "hardLimits", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ConstantValueModifierComplexType::getHardLimits, ConstantValueModifierComplexType::setHardLimits, HardLimitsComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not marked required and given no minOccurs, so hardLimits may be left out, unlike
        // softLimits.
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(Integer.TYPE, "_sliderTicksStepSize", "sliderTicksStepSize", NodeType.Element);
        descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ConstantValueModifierComplexType::getSliderTicksStepSize, ConstantValueModifierComplexType::hasSliderTicksStepSize, ConstantValueModifierComplexType::setSliderTicksStepSize, ConstantValueModifierComplexType::deleteSliderTicksStepSize));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        IntegerValidator integerValidator = new IntegerValidator();
        // For example, 0 fails and 1 passes; the element itself stays optional through the
        // has/delete handler.
        integerValidator.setMinInclusive(1);
        fieldValidator.setValidator(integerValidator);
        descriptor.setValidator(fieldValidator);
        descriptor = new XMLFieldDescriptorImpl(Double.TYPE, "_spinnerStepSize", "spinnerStepSize", NodeType.Element);
        descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ConstantValueModifierComplexType::getSpinnerStepSize, ConstantValueModifierComplexType::hasSpinnerStepSize, ConstantValueModifierComplexType::setSpinnerStepSize, ConstantValueModifierComplexType::deleteSpinnerStepSize));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        DoubleValidator doubleValidator = new DoubleValidator();
        // The minimum is exclusive, so 0.0 is rejected while any positive step such as 0.1 passes.
        doubleValidator.setMinExclusive(0.0);
        fieldValidator.setValidator(doubleValidator);
        descriptor.setValidator(fieldValidator);
        // Marked as a container with its own class descriptor, so the group's fields appear in
        // this element's content, not inside an element of their own; the XML name given here is
        // not meant to appear in documents.
        descriptor = new XMLFieldDescriptorImpl(PeriodModifierDatesGroup.class, "_periodModifierDatesGroup", "-error-if-this-is-used-", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ConstantValueModifierComplexType::getPeriodModifierDatesGroup, ConstantValueModifierComplexType::setPeriodModifierDatesGroup, PeriodModifierDatesGroup::new));
        descriptor.setContainer(true);
        descriptor.setClassDescriptor(new PeriodModifierDatesGroupDescriptor());
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        descriptor.setValidator(fieldValidator);
        descriptor = new XMLFieldDescriptorImpl(Float.TYPE, "_defaultValue", "defaultValue", NodeType.Element);
        // The required primitive handler has no delete method; hasDefaultValue tells whether the
        // value was ever set.
        descriptor.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(ConstantValueModifierComplexType::getDefaultValue, ConstantValueModifierComplexType::hasDefaultValue, ConstantValueModifierComplexType::setDefaultValue));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        // The float validator sets no range, so any float is accepted; only the element's presence
        // is checked.
        fieldValidator.setMinOccurs(1);
        FloatValidator floatValidator = new FloatValidator();
        fieldValidator.setValidator(floatValidator);
        descriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so this always returns the base descriptor's
        // identity.
        return identity == null ? super.getIdentity() : identity;
    }

    public Class getJavaClass() {
        return ConstantValueModifierComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
