/*
 * Describes to Castor how a MarkUnreliableModifierComplexType is read from and written to XML in
 * the fews namespace. The constructor first links the base modifier descriptor. It then registers
 * two fields in sequence order: a required, repeatable list of timeSeries elements, and a
 * period-dates group that is mapped as a container. The getters at the end report the Java class,
 * XML name, namespace and validator that Castor asks for while marshalling, unmarshalling and
 * validating.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class MarkUnreliableModifierComplexTypeDescriptor extends TimeSeriesModifierBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public MarkUnreliableModifierComplexTypeDescriptor() {
        super();
        // Records the base modifier descriptor as the one this type extends, so the inherited
        // fields are described there and are not added again here.
        setExtendsWithoutFlatten(new TimeSeriesModifierBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MarkUnreliableModifierComplexType";
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below, timeSeries first.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;

        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class,
                "_timeSeriesList", "timeSeries",
                org.exolab.castor.xml.NodeType.Element);
        // The handler is built from the item's array getter, its add method and the filter
        // constructor, so each timeSeries child maps to one TimeSeriesFilterComplexType in the
        // list.
        FieldHandler handler = new XmlListFieldHandler<MarkUnreliableModifierComplexType, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType>(
                MarkUnreliableModifierComplexType::getTimeSeries,
                MarkUnreliableModifierComplexType::addTimeSeries,
                TimeSeriesFilterComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(nsURI);
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _timeSeriesList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one timeSeries element must be present, so together with setRequired an item
        // with an empty list fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(PeriodModifierDatesGroup.class,
                "_periodModifierDatesGroup", "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(
                MarkUnreliableModifierComplexType::getPeriodModifierDatesGroup,
                MarkUnreliableModifierComplexType::setPeriodModifierDatesGroup,
                PeriodModifierDatesGroup::new));
        desc.setHandler(handler);
        // As a container, the group's own fields are mapped directly inside this element, so the
        // placeholder XML name is not meant to appear in documents.
        desc.setContainer(true);
        desc.setClassDescriptor(new PeriodModifierDatesGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set on this validator, so it keeps its defaults.
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Uses the inherited identity whenever no identity of its own has been assigned.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return MarkUnreliableModifierComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
