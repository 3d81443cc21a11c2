/*
 * Tells the Castor XML framework how an
 * InterpolationSerialExtrapolatePatternWithSmoothingComplexType object maps to an XML element of
 * that name. The constructor builds one field descriptor per child element, gives each a handler
 * made from the type's getter and setter method references plus a validator, and registers them
 * under a sequence compositor. The marshaller, unmarshaller and Validator then read these
 * descriptors and the getters below to find the class, namespace, element name and rules. All
 * setup happens in the constructor; the methods below only return what it stored or defer to the
 * parent descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

public class InterpolationSerialExtrapolatePatternWithSmoothingComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace of this element; each child element descriptor below is given the same namespace
     * string.
     */
    private java.lang.String nsURI;
    /**
     * Element name returned by getXMLName; assigned once in the constructor.
     */
    private java.lang.String xmlName;
    /**
     * Not assigned anywhere in this class, so getIdentity always falls through to the parent
     * descriptor.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


//----------------/
//- Constructors -/
//----------------/

    public InterpolationSerialExtrapolatePatternWithSmoothingComplexTypeDescriptor() {
        super();
        xmlName = "InterpolationSerialExtrapolatePatternWithSmoothingComplexType";
        // One validator per child element; each is created further down and attached to the
        // descriptor built just before it.
        FieldValidator fieldValidator = null;
        FieldValidator fieldValidator0 = null;
        FieldValidator fieldValidator1 = null;
        FieldValidator fieldValidator2 = null;
        FieldValidator fieldValidator3 = null;
        FieldValidator fieldValidator4 = null;

        // Links the parent FunctionBaseComplexTypeDescriptor as the base type without copying its
        // field descriptors into this one, so this descriptor's own list holds only the six fields
        // added below.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        //-- set grouping compositor
        setCompositorAsSequence();
        // Reused for each child element in turn; each descriptor must be fully configured and
        // registered before the variable is pointed at the next one, or the settings would land on
        // the wrong field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Besides the getter and setter, this handler gets the child type's constructor reference,
        // which the plain String handlers further down do not get.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolatePatternWithSmoothingComplexType::getInputVariable,
                InterpolationSerialExtrapolatePatternWithSmoothingComplexType::setInputVariable,
                InputVariableComplexType::new));
        // Required, together with minOccurs 1 on the validator below, makes a document without
        // inputVariable fail validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _matchingPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_matchingPeriod", "matchingPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolatePatternWithSmoothingComplexType::getMatchingPeriod,
                InterpolationSerialExtrapolatePatternWithSmoothingComplexType::setMatchingPeriod,
                TimeSpanComplexType::new));
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _matchingPeriod
        fieldValidator0 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator0.setMinOccurs(1);
        desc.setValidator(fieldValidator0);
        //-- _smoothingPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_smoothingPeriod", "smoothingPeriod", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolatePatternWithSmoothingComplexType::getSmoothingPeriod,
                InterpolationSerialExtrapolatePatternWithSmoothingComplexType::setSmoothingPeriod,
                TimeSpanComplexType::new));
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _smoothingPeriod
        fieldValidator1 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator1.setMinOccurs(1);
        desc.setValidator(fieldValidator1);
        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSerialExtrapolatePatternWithSmoothingComplexType::getOutputVariable,
                InterpolationSerialExtrapolatePatternWithSmoothingComplexType::setOutputVariable,
                OutputVariableComplexType::new));
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _outputVariable
        fieldValidator2 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator2.setMinOccurs(1);
        desc.setValidator(fieldValidator2);
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable, as a String value is replaced through the setter rather than changed
        // in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolatePatternWithSmoothingComplexType::getClassName,
                InterpolationSerialExtrapolatePatternWithSmoothingComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _className
        fieldValidator3 = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 rejects an empty className; with whitespace preserved, a
            // single space still has length 1 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator3.setValidator(typeValidator);
        }
        // No minimum occurrence is set for className, unlike the four elements above; only the
        // string rules apply.
        desc.setValidator(fieldValidator3);
        //-- _outputComment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputComment", "outputComment", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(InterpolationSerialExtrapolatePatternWithSmoothingComplexType::getOutputComment,
                InterpolationSerialExtrapolatePatternWithSmoothingComplexType::setOutputComment));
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
    } //-- nl.ixvodex.fews.castor.InterpolationSerialExtrapolatePatternWithSmoothingComplexTypeDescriptor()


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
        // Returns the descriptor linked in the constructor through setExtendsWithoutFlatten.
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
        // identity stays null here, so this branch is the one taken.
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
        // Ties this descriptor to the concrete class whose getters and setters the handlers
        // reference.
        return nl.ixvodex.fews.castor.InterpolationSerialExtrapolatePatternWithSmoothingComplexType.class;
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
        // The descriptor itself acts as the type validator, so the field validators registered in
        // the constructor are what get checked.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
