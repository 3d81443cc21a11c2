/*
 * Castor class descriptor for LocationIdColumnComplexType: it tells Castor the element's XML name
 * and namespace, and maps the columnName attribute to the class's getter and setter. The
 * constructor registers one field descriptor and attaches a validator that requires the attribute
 * and at least one character. Because the descriptor returns itself as its TypeValidator, Castor's
 * Validator applies these field rules when the data class calls validate. No namespace prefix or
 * identity field is assigned, so those getters return null.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("unused")
public class LocationIdColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public LocationIdColumnComplexTypeDescriptor()
    {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "LocationIdColumnComplexType";

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        //-- initialize attribute descriptors

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnName", "columnName", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        // Castor reads and writes _columnName through the getter and setter method references, not
        // by reflection on the field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdColumnComplexType::getColumnName, LocationIdColumnComplexType::setColumnName));
        // Marks the attribute as required, so Castor treats a missing columnName as invalid.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _columnName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum of one occurrence backs the required flag during validation.
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator strValidator7 = new org.exolab.castor.xml.validators.StringValidator();
        // Rejects an empty string, so columnName of length 0 fails validate.
        strValidator7.setMinLength(1);
        // Whitespace is kept as is, so a value of only spaces still counts toward the length.
        strValidator7.setWhiteSpace("preserve");
        fieldValidator.setValidator(strValidator7);
        desc.setValidator(fieldValidator);
    }

    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.LocationIdColumnComplexType.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // XMLClassDescriptorImpl implements TypeValidator, so returning this makes Validator run
        // the field validators registered in the constructor.
        return this;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this descriptor.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so Castor maps no inherited fields.
        return null;
    }

}
