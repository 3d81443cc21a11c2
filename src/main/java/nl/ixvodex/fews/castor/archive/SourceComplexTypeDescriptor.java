/*
 * Tells Castor how SourceComplexType maps to XML through two string attributes, id and name,
 * accessed with the bean's getters and setters. Validation needs id to be present, while name may
 * be left out. Neither attribute gets a length limit, and whitespace is kept as written.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Descriptor for SourceComplexType: the attributes id (required) and name of a source element.
 */
public class SourceComplexTypeDescriptor extends XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace of the type itself; the two attribute descriptors below are given no namespace URI
     * of their own.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "SourceComplexType";
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SourceComplexTypeDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Marked immutable because a String cannot be changed in place, so Castor sets a whole new
        // value through setId.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SourceComplexType::getId, SourceComplexType::setId));
        // Required, and given minOccurs 1 below, so a source without an id fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Only whitespace handling is set; no minimum or maximum length is given for id.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SourceComplexType::getName, SourceComplexType::setName));
        // name is not marked required, and its validator below sets no minOccurs, so a source
        // without name still validates.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Same string rules as id: whitespace preserved and no length bounds.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.archive.SourceComplexType.class;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * nsPrefix is never assigned in this class, so this returns null.
     */
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Returning the descriptor itself makes Castor apply the field validators built in the
     * constructor when a SourceComplexType is validated.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        return this;
    }

}
