/*
 * Maps TimeSpanComplexType to XML as three attributes, unit, divider and multiplier, with no child
 * elements. The constructor gives each attribute a getter/setter handler and a FieldValidator that
 * wraps a StringValidator. Only unit is required. The descriptor has no base type and no identity
 * and acts as its own TypeValidator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class TimeSpanComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace of the type itself; the attribute descriptors below set no namespace URI of their
     * own.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "TimeSpanComplexType";

    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSpanComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize attribute descriptors

        //-- _unit
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSpanComplexType::getUnit, TimeSpanComplexType::setUnit));
        // Only unit is required; with the minOccurs of 1 below, validation fails when the unit
        // attribute is missing.
        desc2.setRequired(true);
        addFieldDescriptor(desc2);

        //-- validation code for: _unit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The StringValidator sets no length or pattern limit, only preserved whitespace, so
            // any string value passes this check.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        //-- _divider
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_divider", "divider", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSpanComplexType::getDivider, TimeSpanComplexType::setDivider));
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
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSpanComplexType::getMultiplier, TimeSpanComplexType::setMultiplier));
        addFieldDescriptor(desc2);

        //-- validation code for: _multiplier
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
    } //-- TimeSpanComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.TimeSpanComplexType.class;
    } //-- java.lang.Class getJavaClass()

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    public TypeValidator getValidator() {
        // Returns itself, so validating a TimeSpanComplexType runs the field validators set up in
        // the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
