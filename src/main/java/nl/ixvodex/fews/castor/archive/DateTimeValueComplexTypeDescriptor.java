package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

//---------------------------------/
//- Imported classes and packages -/
//---------------------------------/

/**
 * Class DateTimeValueComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class DateTimeValueComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public DateTimeValueComplexTypeDescriptor() {

        // All three fields are attributes in the archive namespace. nsPrefix is never assigned, so
        // getNameSpacePrefix returns null.
        nsURI = "http://www.ixvodex.nl/fews/archive";
        xmlName = "DateTimeValueComplexType";


        //- initialize attribute descriptors


        XMLFieldDescriptorImpl target_descriptor = null;
        org.exolab.castor.mapping.FieldHandler targetHandler = null;
        org.exolab.castor.xml.FieldValidator targetFV = null;

        // Date, time and value each map to an XML attribute, not a child element, and none of them
        // sets a namespace URI of its own.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(Date.class, "_date", "date",
                NodeType.Attribute);
        // On unmarshalling, Date::parseDate turns the attribute text into a Date. Date::new
        // supplies an instance when Castor needs a fresh one.
        desc.setHandler(new XmlFieldGetterSetterParserNewInstance(DateTimeValueComplexType::getDate, DateTimeValueComplexType::setDate, Date::parseDate, Date::new));
        // Required together with minOccurs 1, so a missing date attribute fails validation.
        // DateTimeValidator then checks the value itself.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator dateFv = new org.exolab.castor.xml.FieldValidator();
        dateFv.setMinOccurs(1);
        org.exolab.castor.xml.validators.DateTimeValidator dateTimeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
        dateFv.setValidator(dateTimeValidator);
        desc.setValidator(dateFv);

        desc = new XMLFieldDescriptorImpl(Time.class, "_time", "time",
                NodeType.Attribute);
        // Same pattern as date, with the attribute text parsed by Time::parseTime.
        desc.setHandler(new XmlFieldGetterSetterParserNewInstance(DateTimeValueComplexType::getTime, DateTimeValueComplexType::setTime, Time::parseTime, Time::new));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator timeFv = new org.exolab.castor.xml.FieldValidator();
        timeFv.setMinOccurs(1);
        org.exolab.castor.xml.validators.DateTimeValidator timeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
        timeFv.setValidator(timeValidator);
        desc.setValidator(timeFv);

        desc = new XMLFieldDescriptorImpl(Double.TYPE, "_value", "value",
                NodeType.Attribute);
        // A primitive double has no null, so hasValue decides whether the attribute counts as
        // present. A 0.0 set through setValue is present; a field that was never set is not.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(DateTimeValueComplexType::getValue, DateTimeValueComplexType::hasValue, DateTimeValueComplexType::setValue));
        desc.setRequired(true);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator valueFv = new org.exolab.castor.xml.FieldValidator();
        valueFv.setMinOccurs(1);
        // No bounds are set on this DoubleValidator, so it adds no range limit on the value.
        org.exolab.castor.xml.validators.DoubleValidator doubleValidator = new org.exolab.castor.xml.validators.DoubleValidator();
        valueFv.setValidator(doubleValidator);
        desc.setValidator(valueFv);

    } //-- DateTimeValueComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extended "ClassDescriptor".
     */
    @Override
    public ClassDescriptor getExtends() {
        // This type extends no other described type, so only the three fields added in the
        // constructor apply.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity "FieldDescriptor".
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.DateTimeValueComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the validator, applying the field validators attached in
        // the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
