/*
 * Tells Castor how EventComplexType maps to XML: an element named EventComplexType in the
 * namespace held in nsURI, whose five fields are all written as attributes. The constructor builds
 * one field descriptor per field, gives it a handler wrapping the bean's accessor method
 * references, and attaches a FieldValidator; date and time are required, while mean, min and max
 * are optional doubles tracked by the bean's presence flags. The other methods return fixed
 * metadata, and getValidator hands back the descriptor itself.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DateTimeValidator;
import org.exolab.castor.xml.validators.DoubleValidator;

public class EventComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * No value is assigned to this, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Not assigned in the constructor, so getIdentity returns null and no field acts as identity.
     */
    private XMLFieldDescriptor identity;

    public EventComplexTypeDescriptor() {
        super();
        xmlName = "EventComplexType";
        nsURI = "http://www.ixvodex.nl/fews";

        // These three locals are reused for every field; each block overwrites them, so a block
        // must attach its handler and validator to its own descriptor before the next block
        // begins.
        XMLFieldDescriptorImpl fieldDescriptor = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- _date
        fieldDescriptor = new XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_date", "date", NodeType.Attribute);
        // Besides the getter and setter, the handler receives Date.parseDate, which turns XML date
        // text into a Date, and a reference to the Date constructor.
        handler = new XmlFieldGetterSetterParserNewInstance(EventComplexType::getDate, EventComplexType::setDate,
                org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new);
        fieldDescriptor.setHandler(handler);
        // Marks the date attribute as mandatory; the FieldValidator below states the same rule
        // again with minOccurs 1.
        fieldDescriptor.setRequired(true);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _date
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        // The same DateTimeValidator class is used again for the time field below.
        fieldValidator.setValidator(new DateTimeValidator());
        fieldDescriptor.setValidator(fieldValidator);

        //-- _time
        fieldDescriptor = new XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_time", "time", NodeType.Attribute);
        handler = new XmlFieldGetterSetterParserNewInstance(EventComplexType::getTime, EventComplexType::setTime,
                org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setRequired(true);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _time
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldValidator.setValidator(new DateTimeValidator());
        fieldDescriptor.setValidator(fieldValidator);

        //-- _mean
        fieldDescriptor = new XMLFieldDescriptorImpl(double.class, "_mean", "mean", NodeType.Attribute);
        // Optional doubles get a handler built from get, has, set and delete methods, so presence
        // follows the bean's _has_ flags rather than a null check a primitive cannot have.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(EventComplexType::getMean, EventComplexType::hasMean,
                EventComplexType::setMean, EventComplexType::deleteMean);
        fieldDescriptor.setHandler(handler);
        // No setRequired call here, so the mean attribute may be absent, and likewise for min and
        // max below.
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _mean
        fieldValidator = new FieldValidator();
        // No bounds are set on this DoubleValidator and no minOccurs on the FieldValidator.
        fieldValidator.setValidator(new DoubleValidator());
        fieldDescriptor.setValidator(fieldValidator);

        //-- _min
        fieldDescriptor = new XMLFieldDescriptorImpl(double.class, "_min", "min", NodeType.Attribute);
        handler = new XmlOptionalPrimitiveFieldGetterSetter(EventComplexType::getMin, EventComplexType::hasMin,
                EventComplexType::setMin, EventComplexType::deleteMin);
        fieldDescriptor.setHandler(handler);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _min
        fieldValidator = new FieldValidator();
        fieldValidator.setValidator(new DoubleValidator());
        fieldDescriptor.setValidator(fieldValidator);

        //-- _max
        fieldDescriptor = new XMLFieldDescriptorImpl(double.class, "_max", "max", NodeType.Attribute);
        handler = new XmlOptionalPrimitiveFieldGetterSetter(EventComplexType::getMax, EventComplexType::hasMax,
                EventComplexType::setMax, EventComplexType::deleteMax);
        fieldDescriptor.setHandler(handler);
        addFieldDescriptor(fieldDescriptor);

        //-- validation code for: _max
        fieldValidator = new FieldValidator();
        fieldValidator.setValidator(new DoubleValidator());
        fieldDescriptor.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        // Null leaves the access mode unspecified for this descriptor.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Null means no parent class descriptor, so only the fields added in the constructor are
        // mapped.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Ties this descriptor to EventComplexType; Castor uses this class for new instances and
        // casts.
        return EventComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, so validating an event checks each field
        // with the FieldValidator attached in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
