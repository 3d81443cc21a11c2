/*
 * Registers with Castor the XML form of DateTimeComplexType in the PI namespace: two required
 * attributes, date and time. Each attribute is bound to the bean's getter and setter, a parser for
 * the attribute text and a no-argument factory. Both attributes get a minimum of one occurrence
 * and a DateTimeValidator, so an instance missing either one fails validation. The descriptor
 * returns itself as the type validator, and extends, identity and the compositor are left to the
 * base class.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor descriptor for DateTimeComplexType: the required attributes date and time.
 */
public class DateTimeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * No code in this class assigns nsPrefix, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;

    public DateTimeComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        this.xmlName = "DateTimeComplexType";

        // Both locals are reused for the time field below, but each field still gets its own newly
        // created handler and validator objects.
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                org.exolab.castor.types.Date.class, "_date", "date",
                org.exolab.castor.xml.NodeType.Attribute);
        // Date::parseDate is Castor's static parser from String to Date, and Date::new supplies an
        // empty instance.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(
                DateTimeComplexType::getDate, DateTimeComplexType::setDate,
                org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.DateTimeValidator());
        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                org.exolab.castor.types.Time.class, "_time", "time",
                org.exolab.castor.xml.NodeType.Attribute);
        // This has the same shape as the date handler, using Time.parseTime and the Time
        // constructor.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(
                DateTimeComplexType::getTime, DateTimeComplexType::setTime,
                org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.DateTimeValidator());
        desc.setValidator(fieldValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.DateTimeComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return this.xmlName;
    }

}
