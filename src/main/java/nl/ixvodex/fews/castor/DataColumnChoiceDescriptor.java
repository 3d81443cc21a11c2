/*
 * Describes to Castor how a DataColumnChoice maps to XML: a choice between two elements,
 * relativeViewPeriod and singleValue, in the fews namespace. DataColumnDescriptor embeds this
 * descriptor through a container field, which is why it has no XML name of its own. Each field
 * pairs a handler built from DataColumnChoice's getter and setter with a FieldValidator. Neither
 * validator sets a minimum, so neither element is required on its own, and the choice compositor
 * keeps a valid instance to one of them.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.SingleValueEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DataColumnChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null because the choice is written through its container field in DataColumnDescriptor
     * and has no element name of its own.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public DataColumnChoiceDescriptor() {
        // Choice compositor: at most one of the fields added below may hold a value in a valid
        // instance.
        setCompositorAsChoice();
        Object extractMethod = null;
        Object createMethod = null;
        Object fieldType = null;

        XMLFieldDescriptorImpl relativeViewPeriodField = new XMLFieldDescriptorImpl(
                TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod",
                NodeType.Element);
        // Unlike the plain getter/setter handler used for singleValue, this handler is also passed
        // the period type's constructor reference.
        relativeViewPeriodField
                .setHandler(new XmlFieldGetterSetterNewInstance(DataColumnChoice::getRelativeViewPeriod,
                        DataColumnChoice::setRelativeViewPeriod, TimeSeriesSetRelativePeriodComplexType::new));
        relativeViewPeriodField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        relativeViewPeriodField.setMultivalued(false);
        addFieldDescriptor(relativeViewPeriodField);
        final FieldValidator relativeViewPeriodFieldValidator = new FieldValidator();
        relativeViewPeriodField.setValidator(relativeViewPeriodFieldValidator);

        XMLFieldDescriptorImpl singleValueField = new XMLFieldDescriptorImpl(SingleValueEnumStringType.class,
                "_singleValue", "singleValue", NodeType.Element);
        XmlFieldGetterSetter fieldHandler = new XmlFieldGetterSetter(DataColumnChoice::getSingleValue,
                DataColumnChoice::setSingleValue);
        // The enum handler wraps the getter/setter pair so the element text is converted to and
        // from SingleValueEnumStringType values rather than kept as a raw string.
        singleValueField.setHandler(new EnumFieldHandler(SingleValueEnumStringType.class, fieldHandler));
        singleValueField.setImmutable(true);
        singleValueField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        singleValueField.setMultivalued(false);
        addFieldDescriptor(singleValueField);
        final FieldValidator singleValueFieldValidator = new FieldValidator();
        singleValueField.setValidator(singleValueFieldValidator);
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
        return DataColumnChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor validates instances itself, using the field validators attached in the
        // constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
