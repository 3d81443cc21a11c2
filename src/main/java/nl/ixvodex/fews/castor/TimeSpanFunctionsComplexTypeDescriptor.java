/*
 * Maps TimeSpanFunctionsComplexType to XML as the attributes unit, divider and multiplier, built
 * the same way as the TimeSpanComplexType descriptor. Each attribute gets a getter/setter handler
 * and a whitespace-preserving string validator, and only unit is required. The bound class starts
 * divider and multiplier at "1" in both its field initialisers and its constructor. The descriptor
 * has no base type or identity and validates instances itself.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class TimeSpanFunctionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace of the type itself; the attribute descriptors below set none of their own.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "TimeSpanFunctionsComplexType";

    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSpanFunctionsComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize attribute descriptors

        //-- _unit
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSpanFunctionsComplexType::getUnit, TimeSpanFunctionsComplexType::setUnit));
        // Required plus the minOccurs of 1 below: an element without a unit attribute fails
        // validation.
        desc2.setRequired(true);
        addFieldDescriptor(desc2);

        //-- validation code for: _unit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        //-- _divider
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_divider", "divider", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSpanFunctionsComplexType::getDivider, TimeSpanFunctionsComplexType::setDivider));
        addFieldDescriptor(desc2);

        //-- validation code for: _divider
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        //-- _multiplier
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_multiplier", "multiplier", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSpanFunctionsComplexType::getMultiplier, TimeSpanFunctionsComplexType::setMultiplier));
        addFieldDescriptor(desc2);

        //-- validation code for: _multiplier
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Only whitespace handling is configured, so any string, such as "0", passes here;
            // nothing in this descriptor checks it as a number.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
    } //-- TimeSpanFunctionsComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    public AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    public ClassDescriptor getExtends() {
        // No base type is reported for this descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    public FieldDescriptor getIdentity() {
        // identity is never assigned here, so this returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType.class;
    } //-- java.lang.Class getJavaClass()

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    public TypeValidator getValidator() {
        // Returns itself, so validating a TimeSpanFunctionsComplexType runs the field validators
        // set up in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
