/*
 * Describes to Castor how ChartAxisComplexType maps to XML. min and max are optional double
 * attributes. The axis format sequence is a required container field whose child elements sit
 * directly inside this element, handled by AxisFormatSequenceDescriptor. The attribute handlers go
 * through the bean's has/delete methods, so unset limits are omitted rather than written as 0.0.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;

public class ChartAxisComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ChartAxisComplexType";
    private XMLFieldDescriptor identity;

    public ChartAxisComplexTypeDescriptor() {
        super();
        Object typeHandler = null;
        Object itemHandler = null;
        Object fieldHandler = null;

        XMLFieldDescriptorImpl descriptor;
        FieldValidator requiredValidator;
        AxisFormatSequenceDescriptor sequenceDescriptor;
        FieldValidator fieldValidator;
        DoubleValidator doubleValidator;
        XmlFieldGetterSetterNewInstance containerHandler;
        XmlOptionalPrimitiveFieldGetterSetter optionalHandler;
        // hasMin decides whether min is present when writing, and reading the attribute calls
        // setMin, which also raises the flag.
        optionalHandler = new XmlOptionalPrimitiveFieldGetterSetter(ChartAxisComplexType::getMin, ChartAxisComplexType::hasMin, ChartAxisComplexType::setMin, ChartAxisComplexType::deleteMin);

        descriptor = new XMLFieldDescriptorImpl(Double.TYPE, "_min", "min", NodeType.Attribute);
        descriptor.setHandler(optionalHandler);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        doubleValidator = new DoubleValidator();
        // No bounds are set on this DoubleValidator, so any double, for example -1e6, passes.
        fieldValidator.setValidator(doubleValidator);
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(Double.TYPE, "_max", "max", NodeType.Attribute);
        // Same scheme as min: hasMax controls whether the attribute is written, and deleteMax
        // clears it.
        optionalHandler = new XmlOptionalPrimitiveFieldGetterSetter(ChartAxisComplexType::getMax, ChartAxisComplexType::hasMax, ChartAxisComplexType::setMax, ChartAxisComplexType::deleteMax);

        descriptor.setHandler(optionalHandler);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        doubleValidator = new DoubleValidator();
        fieldValidator.setValidator(doubleValidator);
        descriptor.setValidator(fieldValidator);

        // The NewInstance handler is given AxisFormatSequence::new, so Castor can create the group
        // object when the first of its child elements is read.
        containerHandler = new XmlFieldGetterSetterNewInstance(ChartAxisComplexType::getAxisFormatSequence,
                ChartAxisComplexType::setAxisFormatSequence, AxisFormatSequence::new);

        // As a container the field has no element of its own: its children are matched through
        // AxisFormatSequenceDescriptor, so this placeholder name is never written or matched.
        descriptor = new XMLFieldDescriptorImpl(AxisFormatSequence.class, "_axisFormatSequence", "-error-if-this-is-used-", NodeType.Element);
        descriptor.setHandler(containerHandler);
        descriptor.setContainer(true);
        sequenceDescriptor = new AxisFormatSequenceDescriptor();
        // The nested descriptor is supplied directly, so Castor does not have to look one up for
        // AxisFormatSequence.
        descriptor.setClassDescriptor(sequenceDescriptor);
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        requiredValidator = new FieldValidator();
        // minOccurs 1 makes validation fail when the sequence is null, for example on a freshly
        // constructed bean.
        requiredValidator.setMinOccurs(1);
        descriptor.setValidator(requiredValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return ChartAxisComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
