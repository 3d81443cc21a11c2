package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class IdMapComplexTypeDescriptor.
 * 
 */
public class IdMapComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI;

    /**
     * Field xmlName.
     */
    private String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public IdMapComplexTypeDescriptor() {
        super();
        // Elements and the version attribute of this type are matched in this namespace, and no
        // prefix is used.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "IdMapComplexType";
        nsPrefix = null;
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // The compositor is a sequence, so elements are expected in the order added below: full
        // map, compact map, threshold map, enableOneToOneMapping,
        // ignoreExternalQualifiersWhenMappingToInternal. The version attribute is not part of that
        // order.
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- _version
        desc = new XMLFieldDescriptorImpl(String.class, "_version", "version",  NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(IdMapComplexType::getVersion, IdMapComplexType::setVersion));
        // Together with minOccurs 1, a missing version attribute fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _version
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // The length bounds of 1 to 64 characters are checked alongside the fixed value.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is preserved, so a value with leading or trailing spaces, such as " 1.1",
            // does not match the fixed value.
            typeValidator.setWhiteSpace("preserve");
            // Only "1.1" passes. "1.2" is within the length bounds and is still rejected.
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        //-- _fullIdMapSequence
        desc = new XMLFieldDescriptorImpl(FullIdMapSequence.class, "_fullIdMapSequence", "-error-if-this-is-used-",  NodeType.Element);
        // During unmarshalling the handler creates the sequence through the constructor reference
        // when none is present yet.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(IdMapComplexType::getFullIdMapSequence,
                IdMapComplexType::setFullIdMapSequence, FullIdMapSequence::new));
        // As a container the sequence has no wrapping element. Its members appear directly inside
        // the id map, and the nested descriptor supplies their names.
        desc.setContainer(true);
        desc.setClassDescriptor(new FullIdMapSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fullIdMapSequence
        fieldValidator = new FieldValidator();
        // No occurrence bounds are set, so the full map may be absent.
        desc.setValidator(fieldValidator);
        //-- _compactIdMapSequence
        desc = new XMLFieldDescriptorImpl(CompactIdMapSequence.class, "_compactIdMapSequence", "-error-if-this-is-used-",  NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(IdMapComplexType::getCompactIdMapSequence,
                IdMapComplexType::setCompactIdMapSequence, CompactIdMapSequence::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new CompactIdMapSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _compactIdMapSequence
        fieldValidator = new FieldValidator();
        // Optional, like the full map. Nothing here requires exactly one of the map sequences.
        desc.setValidator(fieldValidator);
        //-- _thresholdIdMapSequence
        desc = new XMLFieldDescriptorImpl(ThresholdIdMapSequence.class, "_thresholdIdMapSequence", "-error-if-this-is-used-",  NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(IdMapComplexType::getThresholdIdMapSequence,
                IdMapComplexType::setThresholdIdMapSequence, ThresholdIdMapSequence::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new ThresholdIdMapSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _thresholdIdMapSequence
        fieldValidator = new FieldValidator();
        // Optional; absence simply leaves the field null.
        desc.setValidator(fieldValidator);
        //-- _enableOneToOneMapping
        desc = new XMLFieldDescriptorImpl(EmptyElement.class, "_enableOneToOneMapping", "enableOneToOneMapping",  NodeType.Element);
        // Presence of the empty element alone turns the option on; the handler creates an
        // EmptyElement when the element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(IdMapComplexType::getEnableOneToOneMapping,
                IdMapComplexType::setEnableOneToOneMapping, EmptyElement::new));
        // Unlike the container sequences, this element carries its own name and namespace.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _enableOneToOneMapping
        fieldValidator = new FieldValidator();
        // No occurrence bounds are set, so the flag element may be absent.
        desc.setValidator(fieldValidator);
        //-- _ignoreExternalQualifiersWhenMappingToInternal
        desc = new XMLFieldDescriptorImpl(EmptyElement.class, "_ignoreExternalQualifiersWhenMappingToInternal", "ignoreExternalQualifiersWhenMappingToInternal",  NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(IdMapComplexType::getIgnoreExternalQualifiersWhenMappingToInternal,
                IdMapComplexType::setIgnoreExternalQualifiersWhenMappingToInternal, EmptyElement::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _ignoreExternalQualifiersWhenMappingToInternal
        fieldValidator = new FieldValidator();
        // No occurrence bounds are set, so the flag element may be absent.
        desc.setValidator(fieldValidator);
        //-- _enableCaseInsensitivity
        desc = new XMLFieldDescriptorImpl(EmptyElement.class, "_enableCaseInsensitivity", "enableCaseInsensitivity",  NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(IdMapComplexType::getEnableCaseInsensitivity,
                IdMapComplexType::setEnableCaseInsensitivity, EmptyElement::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _enableCaseInsensitivity
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    } //-- IdMapComplexTypeDescriptor()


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
        // No access mode is defined for this class.
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned in this class, so this always returns null.
        return identity;
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        return IdMapComplexType.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the validator for id map instances.
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public String getXMLName(
    ) {
        return xmlName;
    } //-- String getXMLName() 

    /**
     * Method getExtends.
     * 
     * @return the extends.
     */
    public ClassDescriptor getExtends()
    {
        // The type extends no other described type.
        return null;
    }

}
