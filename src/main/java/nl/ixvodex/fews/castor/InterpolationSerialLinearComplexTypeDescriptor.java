/*
 * Tells the Castor XML framework how an InterpolationSerialLinearComplexType maps to XML. The
 * constructor creates one field descriptor for each of seven child elements, attaches a handler
 * built from that class's method references and a validator, and registers them under a sequence
 * compositor, so registration order is element order. Object fields get handlers that also carry a
 * constructor reference; String fields get plain getter/setter handlers; the one primitive boolean
 * gets a handler that also uses the class's has and delete methods, so "unset" stays distinct from
 * false. The methods after the constructor only report what it stored or defer to the parent
 * descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

public class InterpolationSerialLinearComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace of this element; every child descriptor below is set to the same string.
     */
    private java.lang.String nsURI;
    /**
     * Element name returned by getXMLName.
     */
    private java.lang.String xmlName;
    /**
     * Not assigned in this class, so getIdentity always defers to the parent descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


//----------------/
//- Constructors -/
//----------------/

    public InterpolationSerialLinearComplexTypeDescriptor() {
        super();
        xmlName = "InterpolationSerialLinearComplexType";
        FieldValidator fieldValidator = null;
        FieldValidator fieldValidator0 = null;
        FieldValidator fieldValidator1 = null;
        FieldValidator fieldValidator2 = null;
        FieldValidator fieldValidator3 = null;
        FieldValidator fieldValidator4 = null;

        // Seventh validator, for outputCustomFlagSourceId.
        org.exolab.castor.xml.FieldValidator fieldValidator5 = null;
        // Links FunctionBaseComplexTypeDescriptor as the base without copying its fields, so only
        // the seven fields registered below are this descriptor's own.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        //-- set grouping compositor
        setCompositorAsSequence();
        // Reused for every child element; each must be registered and given its validator before
        // being replaced by the next.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The handler takes the getter, the setter and InputVariableComplexType's constructor.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialLinearComplexType::getInputVariable,
                InterpolationSerialLinearComplexType::setInputVariable, InputVariableComplexType::new));
        // Required plus minOccurs 1 below means a document lacking inputVariable fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _maxGapLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_maxGapLength", "maxGapLength", org.exolab.castor.xml.NodeType.Element);
        // Immutable because String values are replaced through the setter, not modified in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialLinearComplexType::getMaxGapLength,
                InterpolationSerialLinearComplexType::setMaxGapLength));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _maxGapLength
        fieldValidator0 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Unlike the other String fields here, no minimum length is set, so an empty
            // maxGapLength passes; hasMaxGapLength on the class reports only whether the value is
            // non-null.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator0.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator0);
        //-- _interpolateMissingGridCells
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_interpolateMissingGridCells", "interpolateMissingGridCells", org.exolab.castor.xml.NodeType.Element);
        // optional primitive: unset is reported through has/delete
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(InterpolationSerialLinearComplexType::getInterpolateMissingGridCells,
                InterpolationSerialLinearComplexType::hasInterpolateMissingGridCells,
                InterpolationSerialLinearComplexType::setInterpolateMissingGridCells,
                InterpolationSerialLinearComplexType::deleteInterpolateMissingGridCells));
        // Namespace is set after the handler here; the order of these setter calls does not matter
        // as long as both happen before the validator is attached.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _interpolateMissingGridCells
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Only checks the boolean type; no occurrence limit is set, so the element may be
            // absent.
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator1.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator1);
        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same handler shape as inputVariable, with OutputVariableComplexType's constructor.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialLinearComplexType::getOutputVariable,
                InterpolationSerialLinearComplexType::setOutputVariable, OutputVariableComplexType::new));
        // Required, and with minOccurs 1 below, outputVariable must appear.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputVariable
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator2.setMinOccurs(1);
        desc.setValidator(fieldValidator2);
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // InterpolationSerialLinearComplexType's constructor already fills className with a
        // default, so even when the element is absent the value is non-null and meets the length
        // rule below.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialLinearComplexType::getClassName,
                InterpolationSerialLinearComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _className
        fieldValidator3 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Minimum length 1 rejects an empty string; with whitespace preserved, a lone space
            // counts as length 1 and is accepted.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator3.setValidator(typeValidator);
        }
        // No minOccurs is set, so className is optional in the document.
        desc.setValidator(fieldValidator3);
        //-- _outputComment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputComment", "outputComment", org.exolab.castor.xml.NodeType.Element);
        // outputComment uses the same immutable String handling and rules as className.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialLinearComplexType::getOutputComment,
                InterpolationSerialLinearComplexType::setOutputComment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputComment
        fieldValidator4 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator4.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator4);
        //-- _outputCustomFlagSourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputCustomFlagSourceId", "outputCustomFlagSourceId", org.exolab.castor.xml.NodeType.Element);
        // Another optional String element with its own getter/setter pair on the class.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialLinearComplexType::getOutputCustomFlagSourceId,
                InterpolationSerialLinearComplexType::setOutputCustomFlagSourceId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputCustomFlagSourceId
        fieldValidator5 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            // Bounds the value to between 1 and 64 characters: a 64-character id passes, a
            // 65-character one fails validation.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator5.setValidator(typeValidator);
        }
        // This is the last registration, so outputCustomFlagSourceId is the final element of the
        // sequence.
        desc.setValidator(fieldValidator5);
    } //-- nl.ixvodex.fews.castor.InterpolationSerialLinearComplexTypeDescriptor()


//-----------/
//- Methods -/
//-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so this descriptor supplies no access mode of its own.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the descriptor of the class extended by this class.
     */
    public ClassDescriptor getExtends(
    ) {
        // Returns the parent descriptor linked in the constructor.
        return super.getExtends();
    } //-- ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the identity of the super
     * descriptor if none is set here.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned here, so this branch is always taken.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Ties the descriptor to the class whose method references the handlers use.
        return nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is left unset by the constructor, so this returns null.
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
        // Returns the namespace assigned in the constructor.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, so validation relies on the field
        // validators attached in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the element name assigned at the start of the constructor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
