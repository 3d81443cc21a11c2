/*
 * Tells Castor how WeeklyTimeStepComplexType maps to XML in the namespace held in nsURI. The
 * constructor registers one field descriptor per property, and each descriptor pairs a handler
 * built from getter and setter references with a validator; the getters below report the Java
 * class, XML name and namespace. The two string attributes id and label come first, followed by a
 * timeZone string element and seven day elements, sunday through saturday, each holding a
 * TimesOfWeekDayComplexType. Each validator is attached after its descriptor has been added, which
 * works because the registered descriptor is the same object that the later setter calls change.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class WeeklyTimeStepComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WeeklyTimeStepComplexType";
    private XMLFieldDescriptor identity;

    public WeeklyTimeStepComplexTypeDescriptor() {
        super();
        // With a sequence compositor the child elements are expected in the order their
        // descriptors are added below, so moving a block changes the accepted element order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl descriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator = null;
        XMLFieldDescriptorImpl nsElementDesc = null;

        // Attribute descriptors get no namespace URI, so id and label are unqualified, while every
        // element descriptor below is given nsURI explicitly.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        // Marked immutable because a String value is replaced through the setter, not changed in
        // place.
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WeeklyTimeStepComplexType::getId, WeeklyTimeStepComplexType::setId));
        descriptor.setRequired(true);
        addFieldDescriptor(descriptor);

        // id must occur once and be 1 to 64 characters long, with whitespace kept as written; for
        // example an empty id or a 65-character id fails validation.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_identity = new StringValidator();
        typeValidator_identity.setMinLength(1);
        typeValidator_identity.setMaxLength(64);
        typeValidator_identity.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_identity);
        descriptor.setValidator(fieldValidator);

        // label is not marked required and its validator sets no minimum occurrence or length, so
        // it may be absent or any length.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_label", "label", NodeType.Attribute);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WeeklyTimeStepComplexType::getLabel, WeeklyTimeStepComplexType::setLabel));
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        StringValidator typeValidator_label = new StringValidator();
        typeValidator_label.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_label);
        descriptor.setValidator(fieldValidator);



        // timeZone is a single element, not required, whose text is kept unchanged by the preserve
        // whitespace rule.
        descriptor = new XMLFieldDescriptorImpl(String.class, "_timeZone", "timeZone", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlFieldGetterSetter(WeeklyTimeStepComplexType::getTimeZone, WeeklyTimeStepComplexType::setTimeZone));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator_timeZone = new StringValidator();
            typeValidator_timeZone.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator_timeZone);
        }
        descriptor.setValidator(fieldValidator);

        // The handler also takes TimesOfWeekDayComplexType::new, which supplies new instances for
        // the nested day element. The descriptor is not immutable because that nested object is
        // filled in rather than replaced.
        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_sunday", "sunday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getSunday, WeeklyTimeStepComplexType::setSunday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        // An empty FieldValidator sets no minimum occurrence, so any day element may be left out.
        descriptor.setValidator(new FieldValidator());



        // Same pattern as sunday; the remaining six days differ only in element name and accessor
        // pair, and their order here is the order Monday to Saturday must appear in.
        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_monday", "monday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getMonday, WeeklyTimeStepComplexType::setMonday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());

        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_tuesday", "tuesday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getTuesday, WeeklyTimeStepComplexType::setTuesday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());

        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_wednesday", "wednesday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getWednesday, WeeklyTimeStepComplexType::setWednesday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());

        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_thursday", "thursday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getThursday, WeeklyTimeStepComplexType::setThursday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());

        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_friday", "friday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getFriday, WeeklyTimeStepComplexType::setFriday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());

        descriptor = new XMLFieldDescriptorImpl(TimesOfWeekDayComplexType.class, "_saturday", "saturday", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(WeeklyTimeStepComplexType::getSaturday, WeeklyTimeStepComplexType::setSaturday, TimesOfWeekDayComplexType::new));
        descriptor.setNameSpaceURI(this.nsURI);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        descriptor.setValidator(new FieldValidator());
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because the type has no base-type descriptor to inherit fields from.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return WeeklyTimeStepComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself acts as the type validator, applying the field validators registered
     * in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
