package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;

/**
 * Class CriteriaComplexTypeDescriptor.
 *
 */
public class CriteriaComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public CriteriaComplexTypeDescriptor() {
        // Maps a criterion with criteria, value and violationOfCriteriaFaggedAs attributes and an
        // optional description element.
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "CriteriaComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp      = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;

        //-- initialize attribute descriptors
        
        //-- _criteria
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CriteriaEnumStringType.class, "_criteria", "criteria", org.exolab.castor.xml.NodeType.Attribute);
            // EnumFieldHandler wraps the plain getter and setter, so the attribute text is mapped
            // to and from a CriteriaEnumStringType constant.
            org.exolab.castor.xml.XmlFieldGetterSetter castorGetterSetterCriteria = new org.exolab.castor.xml.XmlFieldGetterSetter(CriteriaComplexType::getCriteria, CriteriaComplexType::setCriteria);
            temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(CriteriaEnumStringType.class, castorGetterSetterCriteria));
            temp.setImmutable(true);
            // This is set after the handler, as with the other fields. The order between
            // setHandler, setImmutable and setRequired does not matter, but addFieldDescriptor
            // comes last.
            temp.setRequired(true);            addFieldDescriptor(temp);

            //-- validation code for: _criteria
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // criteria must be present.
            fieldValidator.setMinOccurs(1);
            temp.setValidator(fieldValidator);
        }

        //-- _value
        {
            
            // value is held as text with no length limit and with whitespace preserved.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CriteriaComplexType::getValue, CriteriaComplexType::setValue));
            temp.setRequired(true);            addFieldDescriptor(temp);

            //-- validation code for: _value
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // value must be present, but an empty string still passes, because no minimum length
            // is set.
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _violationOfCriteriaFaggedAs
        {
            
            // This has the same enum wrapping as criteria, using FlagEnumStringType. It has no
            // setRequired and no minOccurs, so the attribute may be left out.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.FlagEnumStringType.class, "_violationOfCriteriaFaggedAs", "violationOfCriteriaFaggedAs", org.exolab.castor.xml.NodeType.Attribute);
            org.exolab.castor.xml.XmlFieldGetterSetter castorGetterSetterViolationOfCriteriaFaggedAs = new org.exolab.castor.xml.XmlFieldGetterSetter(CriteriaComplexType::getViolationOfCriteriaFaggedAs, CriteriaComplexType::setViolationOfCriteriaFaggedAs);
            temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(FlagEnumStringType.class, castorGetterSetterViolationOfCriteriaFaggedAs));
            temp.setImmutable(true);            addFieldDescriptor(temp);

            //-- validation code for: _violationOfCriteriaFaggedAs
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // This validator sets no occurrence or type rules. Only the enum mapping in the
            // handler constrains the text.
            temp.setValidator(fieldValidator);
        }

        //-- initialize element descriptors

        //-- _description
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
            // A String can't be changed in place, so each value read is stored whole through
            // setDescription.
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CriteriaComplexType::getDescription, CriteriaComplexType::setDescription));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _description
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // Only whitespace handling is set, so description may be absent, empty or of any
                // length.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this is always null and the type has no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.CriteriaComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this is always null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor validates instances itself, applying the field validators registered in
        // the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
