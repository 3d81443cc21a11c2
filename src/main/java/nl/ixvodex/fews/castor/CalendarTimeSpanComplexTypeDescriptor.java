/*
 * Tells Castor how CalendarTimeSpanComplexType maps onto XML as three attributes: unit, divider
 * and multiplier. Each attribute is read and written through the class's getter and setter. The
 * constructor builds one field descriptor per attribute, attaches its handler and validator, and
 * registers it. The overridden accessors report the element name and namespace, and return this
 * descriptor as its own type validator. Only unit is required; the other two may be absent.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({ "rawtypes", "unused" })
public class CalendarTimeSpanComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "CalendarTimeSpanComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public CalendarTimeSpanComplexTypeDescriptor() {

        java.lang.Class javaClass = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // The Attribute node type means the value appears as unit="..." on the element, not as a
        // child element.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalendarTimeSpanComplexType::getUnit, CalendarTimeSpanComplexType::setUnit);
        desc.setHandler(handler);
        // setRequired together with setMinOccurs(1) below makes a missing unit attribute a
        // validation failure, for example when validate runs on an object whose unit is null.
        desc.setRequired(true);
        this.addFieldDescriptor(desc);
        //-- validation code for: _unit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Preserve keeps the attribute text exactly as written, including leading and trailing
            // spaces, instead of collapsing them.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        
        // Divider gets no setRequired and no minimum occurrence, so an object without a divider
        // still validates; multiplier below follows the same pattern.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_divider", "divider", org.exolab.castor.xml.NodeType.Attribute);
        desc2.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalendarTimeSpanComplexType::getDivider, CalendarTimeSpanComplexType::setDivider);
        desc2.setHandler(handler);
        this.addFieldDescriptor(desc2);
        //-- validation code for: _divider
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc3 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_multiplier", "multiplier", org.exolab.castor.xml.NodeType.Attribute);
        desc3.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(CalendarTimeSpanComplexType::getMultiplier, CalendarTimeSpanComplexType::setMultiplier);
        desc3.setHandler(handler);
        this.addFieldDescriptor(desc3);
        //-- validation code for: _multiplier
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc3.setValidator(fieldValidator);
        
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CalendarTimeSpanComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned in this class, so this returns null.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    // The descriptor serves as its own type validator and checks an object against the field
    // validators registered in the constructor.
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so no field acts as the identity and null is returned.
        return identity;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }
}
