/*
 * Tells Castor how PeriodConditionComplexTypeChoice maps to XML in the fews PI namespace. The
 * constructor registers seven field descriptors under a choice compositor. Two are containers
 * whose own descriptors supply the date-pair and month-day-pair elements; then come the
 * validBeforeDate and validAfterDate elements, and the repeating monthDay, month and day elements.
 * Each field gets a handler built from the bean's accessors plus a constructor reference for new
 * values, and a FieldValidator with minOccurs 1. The trailing getters report the described class
 * and namespace, and return the descriptor itself as its type validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.types.GDay;
import org.exolab.castor.types.GMonth;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DateTimeValidator;

public class PeriodConditionComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    /**
     * nsPrefix, xmlName and identity are never assigned in this class, so their getters return
     * null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PeriodConditionComplexTypeChoiceDescriptor() {
        // The choice compositor tells Castor that the fields registered below are alternatives, so
        // at most one of them is expected to be set on an instance.
        this.setCompositorAsChoice();
        Object unused1 = null;
        Object unused2 = null;
        Object unused3 = null;
        // The container flag makes Castor read and write the nested startDate and endDate elements
        // directly inside this element, with no wrapper element. The nested descriptor set below
        // supplies their names and types.
        XMLFieldDescriptorImpl sequenceField = new XMLFieldDescriptorImpl(PeriodConditionComplexTypeChoiceSequence.class, "_periodConditionComplexTypeChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
        // The handler reads and writes the field through the bean's getter and setter. The
        // constructor reference supplies new instances of the field type.
        sequenceField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoice::getPeriodConditionComplexTypeChoiceSequence, PeriodConditionComplexTypeChoice::setPeriodConditionComplexTypeChoiceSequence, PeriodConditionComplexTypeChoiceSequence::new));
        sequenceField.setContainer(true);
        sequenceField.setClassDescriptor(new PeriodConditionComplexTypeChoiceSequenceDescriptor());
        // Every field in this descriptor is marked required with minOccurs 1. Together with the
        // choice compositor, this describes one mandatory alternative out of seven.
        sequenceField.setRequired(true);
        sequenceField.setMultivalued(false);
        this.addFieldDescriptor(sequenceField);
        FieldValidator sequenceValidator = new FieldValidator();
        sequenceValidator.setMinOccurs(1);
        sequenceField.setValidator(sequenceValidator);
        // No simple-type validator is set for this complex-typed element, unlike the monthDay,
        // month and day lists below.
        XMLFieldDescriptorImpl validBeforeDateField = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_validBeforeDate", "validBeforeDate", NodeType.Element);
        validBeforeDateField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoice::getValidBeforeDate, PeriodConditionComplexTypeChoice::setValidBeforeDate, DateTimeComplexType::new));
        validBeforeDateField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        validBeforeDateField.setRequired(true);
        validBeforeDateField.setMultivalued(false);
        this.addFieldDescriptor(validBeforeDateField);
        FieldValidator validBeforeDateValidator = new FieldValidator();
        validBeforeDateValidator.setMinOccurs(1);
        validBeforeDateField.setValidator(validBeforeDateValidator);
        XMLFieldDescriptorImpl validAfterDateField = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_validAfterDate", "validAfterDate", NodeType.Element);
        validAfterDateField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoice::getValidAfterDate, PeriodConditionComplexTypeChoice::setValidAfterDate, DateTimeComplexType::new));
        validAfterDateField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        validAfterDateField.setRequired(true);
        validAfterDateField.setMultivalued(false);
        this.addFieldDescriptor(validAfterDateField);
        FieldValidator validAfterDateValidator = new FieldValidator();
        validAfterDateValidator.setMinOccurs(1);
        validAfterDateField.setValidator(validAfterDateValidator);
        // The second container, for the startMonthDay and endMonthDay pair, is flattened into this
        // element in the same way as the first.
        XMLFieldDescriptorImpl sequence2Field = new XMLFieldDescriptorImpl(PeriodConditionComplexTypeChoiceSequence2.class, "_periodConditionComplexTypeChoiceSequence2", "-error-if-this-is-used-", NodeType.Element);
        sequence2Field.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoice::getPeriodConditionComplexTypeChoiceSequence2, PeriodConditionComplexTypeChoice::setPeriodConditionComplexTypeChoiceSequence2, PeriodConditionComplexTypeChoiceSequence2::new));
        sequence2Field.setContainer(true);
        sequence2Field.setClassDescriptor(new PeriodConditionComplexTypeChoiceSequence2Descriptor());
        sequence2Field.setRequired(true);
        sequence2Field.setMultivalued(false);
        this.addFieldDescriptor(sequence2Field);
        FieldValidator sequence2Validator = new FieldValidator();
        sequence2Validator.setMinOccurs(1);
        sequence2Field.setValidator(sequence2Validator);
        // The list handler reads the whole list through getMonthDay(), which returns a copied
        // array. It adds each unmarshalled value through the single-argument addMonthDay, so
        // values keep document order.
        XMLFieldDescriptorImpl monthDayField = new XMLFieldDescriptorImpl(GMonthDay.class, "_monthDayList", "monthDay", NodeType.Element);
        monthDayField.setHandler(new XmlListFieldHandler<PeriodConditionComplexTypeChoice, GMonthDay>(PeriodConditionComplexTypeChoice::getMonthDay, PeriodConditionComplexTypeChoice::addMonthDay, GMonthDay::new));
        monthDayField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        monthDayField.setRequired(true);
        // Multivalued lets the monthDay element repeat, and each occurrence becomes one list
        // entry.
        monthDayField.setMultivalued(true);
        this.addFieldDescriptor(monthDayField);
        FieldValidator monthDayValidator = new FieldValidator();
        monthDayValidator.setMinOccurs(1);
        // DateTimeValidator checks each GMonthDay entry as a date/time value; the month and day
        // lists below get the same kind of validator.
        monthDayValidator.setValidator(new DateTimeValidator());
        monthDayField.setValidator(monthDayValidator);
        XMLFieldDescriptorImpl monthField = new XMLFieldDescriptorImpl(GMonth.class, "_monthList", "month", NodeType.Element);
        monthField.setHandler(new XmlListFieldHandler<PeriodConditionComplexTypeChoice, GMonth>(PeriodConditionComplexTypeChoice::getMonth, PeriodConditionComplexTypeChoice::addMonth, GMonth::new));
        monthField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        monthField.setRequired(true);
        monthField.setMultivalued(true);
        this.addFieldDescriptor(monthField);
        FieldValidator monthValidator = new FieldValidator();
        monthValidator.setMinOccurs(1);
        monthValidator.setValidator(new DateTimeValidator());
        monthField.setValidator(monthValidator);
        // Last of the seven alternatives; since addFieldDescriptor appends, registration order is
        // also the order in which the fields are listed to Castor.
        XMLFieldDescriptorImpl dayField = new XMLFieldDescriptorImpl(GDay.class, "_dayList", "day", NodeType.Element);
        dayField.setHandler(new XmlListFieldHandler<PeriodConditionComplexTypeChoice, GDay>(PeriodConditionComplexTypeChoice::getDay, PeriodConditionComplexTypeChoice::addDay, GDay::new));
        dayField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        dayField.setRequired(true);
        dayField.setMultivalued(true);
        this.addFieldDescriptor(dayField);
        FieldValidator dayValidator = new FieldValidator();
        dayValidator.setMinOccurs(1);
        dayValidator.setValidator(new DateTimeValidator());
        dayField.setValidator(dayValidator);
    }

    /**
     * Returns no access mode, and getExtends returns no base descriptor, so Castor treats the
     * class as extending nothing it must describe.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null and instances have no identity field.
     */
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return PeriodConditionComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * The descriptor serves as its own TypeValidator, so validating an instance runs the checks of
     * the field descriptors registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName is never set, so this returns null and the descriptor names no element of its own.
     */
    public String getXMLName() {
        return this.xmlName;
    }
}
