/*
 * Tells Castor how TimeStepComplexType maps to XML: three attributes in the PI namespace, each
 * tied to the bean through method references to its getter and setter. The constructor builds one
 * field descriptor per attribute and registers it with addFieldDescriptor. The overrides name the
 * bean class, namespace and XML name, and return the descriptor itself as its type validator. Only
 * unit is marked required with a minimum of one occurrence.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.TimeStepUnitEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for TimeStepComplexType: the required attribute unit and the optional
 * attributes multiplier and divider (1 when absent).
 */
public class TimeStepComplexTypeDescriptor extends XMLClassDescriptorImpl {

    public TimeStepComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(TimeStepUnitEnumStringType.class, "_unit", "unit", NodeType.Attribute);
        // The attribute text becomes a TimeStepUnitEnumStringType through its valueOf.
        desc.setHandler(new EnumFieldHandler(TimeStepUnitEnumStringType.class,
                new XmlFieldGetterSetter(TimeStepComplexType::getUnit, TimeStepComplexType::setUnit)));
        // Unit is immutable and required, and its validator below asks for at least one
        // occurrence, so a time step without a unit attribute fails validation.
        desc.setImmutable(true);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_multiplier", "multiplier", NodeType.Attribute);
        // Besides the getter and setter, the handler gets hasMultiplier, which is true only after
        // setMultiplier. That lets it tell a read value from the field's default of 1. No delete
        // method is passed.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(TimeStepComplexType::getMultiplier,
                TimeStepComplexType::hasMultiplier, TimeStepComplexType::setMultiplier));
        addFieldDescriptor(desc);
        // This validator sets no minimum occurrence, so the multiplier attribute may be left out
        // and the bean then keeps 1.
        desc.setValidator(new FieldValidator());

        // Same pattern as multiplier: divider is optional and stays 1 when the attribute is
        // absent.
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_divider", "divider", NodeType.Attribute);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(TimeStepComplexType::getDivider,
                TimeStepComplexType::hasDivider, TimeStepComplexType::setDivider));
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return null;
    }

    @Override
    public Class getJavaClass() {
        return TimeStepComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return "http://www.ixvodex.nl/fews/PI";
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return "TimeStepComplexType";
    }
}
