package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ParameterComplexTypeSequenceDescriptor.
 */
public class ParameterComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ParameterComplexTypeSequenceDescriptor() {
        super();
        // xmlName is never set. This class is only used as a container, so its fields appear
        // inside the parent element.
        nsURI = "http://www.ixvodex.nl/fews";
        // standardName must come before standardNameModifier when both are present.
        setCompositorAsSequence();
        java.lang.reflect.Field  temp       = null;
        java.lang.reflect.Method method     = null;
        java.lang.reflect.Method setMethod  = null;



        //-- _standardName
        XMLFieldDescriptorImpl standardName = new XMLFieldDescriptorImpl(java.lang.String.class, "_standardName", "standardName", NodeType.Element);
        // standardName is optional, but when present it must have at least one character, with no
        // upper limit.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = standardName;
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ParameterComplexTypeSequence::getStandardName,
                ParameterComplexTypeSequence::setStandardName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(standardName);

        //-- validation code for: _standardName
        FieldValidator fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength( 1 );
            // Whitespace is preserved, so a value of only spaces still meets the minimum length.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _standardNameModifier
        XMLFieldDescriptorImpl standardNameModifier = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StandardNameModifierTypeEnum.class, "_standardNameModifier", "standardNameModifier", NodeType.Element);
        desc = standardNameModifier;
        XmlFieldGetterSetter typeHandler = new XmlFieldGetterSetter(ParameterComplexTypeSequence::getStandardNameModifier,
                ParameterComplexTypeSequence::setStandardNameModifier);
        // The modifier text is converted to StandardNameModifierTypeEnum by the enum handler.
        desc.setHandler(new EnumFieldHandler(StandardNameModifierTypeEnum.class, typeHandler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(standardNameModifier);

        //-- validation code for: _standardNameModifier
        fieldValidator = new FieldValidator();
        // Apart from the enum conversion, the modifier has no further constraint and may be
        // absent.
        desc.setValidator(fieldValidator);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor specified for this
     * class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identify XMLFieldDescriptor specified for this
     * class.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned here, so no identity field is declared.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java Class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ParameterComplexTypeSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so no particular prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Instances are validated through the field validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // This returns null because xmlName is never set; the fields are written under the parent
        // element's name.
        return xmlName;
    }

}
