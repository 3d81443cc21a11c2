/*
 * Describes to Castor how ThresholdSkillScoreParameterPairComplexType maps to XML: two required
 * string attributes, parameterIdObs and parameterIdFor, each limited to 1 to 64 characters. The
 * constructor registers one field descriptor per attribute, with a handler built from the data
 * class's getter and setter. It then attaches a validator carrying the occurrence and length
 * rules. The type maps no child elements, so no compositor is set. The getters report the
 * described class, the namespace and the type's XML name.
 */
package nl.ixvodex.fews.castor;

public class ThresholdSkillScoreParameterPairComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ThresholdSkillScoreParameterPairComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ThresholdSkillScoreParameterPairComplexTypeDescriptor() {
        super();
        java.lang.String _xmlName = null;
        java.lang.String _nsPrefix = null;
        java.lang.String _nsURI = null;
// -- initialize element and attribute fields
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc6 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterIdObs", "parameterIdObs", org.exolab.castor.xml.NodeType.Attribute);
        desc6.setImmutable(true);
        desc6.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdSkillScoreParameterPairComplexType::getParameterIdObs, ThresholdSkillScoreParameterPairComplexType::setParameterIdObs));
        // Required with minOccurs 1: validating a pair with no parameterIdObs throws a
        // ValidationException, and isValid returns false.
        desc6.setRequired(true);
        addFieldDescriptor(desc6);

        org.exolab.castor.xml.FieldValidator _fieldValidator6 = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            _fieldValidator6.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator stringValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The value must be 1 to 64 characters with whitespace preserved. An empty value
            // fails, and so does a 65-character one; spaces count toward the length, so " x " has
            // length 3.
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            _fieldValidator6.setValidator(stringValidator);
            desc6.setValidator(_fieldValidator6);
        }
// -- initialize node type for "_parameterIdFor"
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _id = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterIdFor", "parameterIdFor", org.exolab.castor.xml.NodeType.Attribute);
        // The descriptor held in _id maps the parameterIdFor attribute, with the same required
        // flag and 1 to 64 character rule as parameterIdObs.
        _id.setImmutable(true);
        _id.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdSkillScoreParameterPairComplexType::getParameterIdFor, ThresholdSkillScoreParameterPairComplexType::setParameterIdFor));
        _id.setRequired(true);
        addFieldDescriptor(_id);

        // This is a separate FieldValidator from the one on parameterIdObs, so each attribute
        // carries its own rules.
        org.exolab.castor.xml.FieldValidator _id_FV = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            _id_FV.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator stringValidator = new org.exolab.castor.xml.validators.StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            _id_FV.setValidator(stringValidator);
            _id.setValidator(_id_FV);
        }
    }//-- ThresholdSkillScoreParameterPairComplexTypeDescriptor()


    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }//-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdSkillScoreParameterPairComplexType.class;
    }//-- java.lang.Class getJavaClass() 

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix() 

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI() 

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, so the two field validators above are what
        // validate() on the data class applies.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator() 

    public java.lang.String getXMLName() {
        return xmlName;
    }//-- java.lang.String getXMLName() 

}
