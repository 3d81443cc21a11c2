package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class RelativePeriodComplexTypeDescriptor.
 */
public class RelativePeriodComplexTypeDescriptor extends XMLClassDescriptorImpl {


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
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "RelativePeriodComplexType";

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public RelativePeriodComplexTypeDescriptor() {
        // The sequence order applies only to elements, and description is the only element.
        // Attributes start, end and unit carry no order.
        setCompositorAsSequence();

        java.lang.reflect.Field field;
        java.lang.reflect.Method getMethod;
        java.lang.reflect.Method setMethod;

        FieldValidator typeValidator;
        XMLFieldDescriptorImpl desc;

        //--------/
        //- init -/
        //--------/

        //-- _start
        getMethod = null;
        setMethod = null;
        // Integer.TYPE is the primitive int, so the value is an attribute holding an int rather
        // than an Integer object.
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_start", "start", NodeType.Attribute);
        // The required-primitive handler uses hasStart to tell a missing attribute from a value of
        // 0.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(RelativePeriodComplexType::getStart, RelativePeriodComplexType::hasStart, RelativePeriodComplexType::setStart));

        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _start
        typeValidator = new FieldValidator();
        // A document without a start attribute fails validation.
        typeValidator.setMinOccurs(1);
        { //-- local scope
            // The IntValidator has no bounds, so negative values are accepted. Nothing here
            // requires start to be less than or equal to end.
            IntValidator typeInteger = new IntValidator();
            typeValidator.setValidator(typeInteger);
        }
        desc.setValidator(typeValidator);

        //-- _end
        getMethod = null;
        setMethod = null;
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_end", "end", NodeType.Attribute);
        // The required-primitive handler uses hasEnd to tell a missing attribute from a value of
        // 0.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(RelativePeriodComplexType::getEnd, RelativePeriodComplexType::hasEnd, RelativePeriodComplexType::setEnd));

        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _end
        typeValidator = new FieldValidator();
        // A document without an end attribute fails validation. Any int value is accepted.
        typeValidator.setMinOccurs(1);
        { //-- local scope
            IntValidator typeInteger = new IntValidator();
            typeValidator.setValidator(typeInteger);
        }
        desc.setValidator(typeValidator);

        //-- _unit
        getMethod = null;
        setMethod = null;
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.types.TimeUnitEnumStringType.class, "_unit", "unit", NodeType.Attribute);
        XmlFieldGetterSetter unitHandler = new XmlFieldGetterSetter(RelativePeriodComplexType::getUnit, RelativePeriodComplexType::setUnit);
        // EnumFieldHandler converts between the attribute text and TimeUnitEnumStringType, using
        // the plain getter and setter underneath.
        desc.setHandler(new EnumFieldHandler(TimeUnitEnumStringType.class, unitHandler));
        desc.setImmutable(true);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _unit
        typeValidator = new FieldValidator();
        // unit is required, so a missing or null unit fails validation.
        typeValidator.setMinOccurs(1);
        desc.setValidator(typeValidator);

        //-- _description
        getMethod = null;
        setMethod = null;
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(RelativePeriodComplexType::getDescription, RelativePeriodComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");

        // There is no setRequired and no minOccurs, so description may be absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _description
        typeValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator2 = new StringValidator();
            // Whitespace is kept as written, and no length limit is set, so an empty description
            // is accepted.
            typeValidator2.setWhiteSpace( "preserve" );
            typeValidator.setValidator(typeValidator2);
        }
        desc.setValidator(typeValidator);
    } //-- nl.ixvodex.fews.castor.archive.RelativePeriodComplexTypeDescriptor()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the class descriptor for the extended class.
     */
    public ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return RelativePeriodComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the type validator for RelativePeriodComplexType.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
