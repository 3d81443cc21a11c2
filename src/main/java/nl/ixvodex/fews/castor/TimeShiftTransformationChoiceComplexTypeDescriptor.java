/*
 * Maps TimeShiftTransformationChoiceComplexType to XML as a choice between four child elements:
 * constant, referenceDateTime, length and variable. The constructor adds one field descriptor per
 * alternative. Each gets a handler built from the class's getter and setter and the child type's
 * constructor, plus a FieldValidator with minOccurs 1. The descriptor has no base type and no
 * identity. It serves as its own TypeValidator, so validating an instance runs through the field
 * validators built here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class TimeShiftTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * The element descriptors below repeat this URI as their own literal, so changing it here
     * alone leaves the elements in the old namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Element name used for this type when it is marshalled or looked up.
     */
    private java.lang.String xmlName = "TimeShiftTransformationChoiceComplexType";

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeShiftTransformationChoiceComplexTypeDescriptor() {
        super();
        // Choice compositor: the four elements registered below are alternatives of a choice
        // rather than members of an ordered sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc2;
        org.exolab.castor.xml.FieldValidator fieldValidator;
        //-- initialize element descriptors

        //-- _constant
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeShiftConstantComplexType.class, "_constant", "constant", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies how a new TimeShiftConstantComplexType is created for
        // this element; the other three alternatives follow the same pattern with their own types.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftTransformationChoiceComplexType::getConstant, TimeShiftTransformationChoiceComplexType::setConstant, TimeShiftConstantComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _constant
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _referenceDateTime
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeShiftReferenceDateTimeComplexType.class, "_referenceDateTime", "referenceDateTime", org.exolab.castor.xml.NodeType.Element);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftTransformationChoiceComplexType::getReferenceDateTime, TimeShiftTransformationChoiceComplexType::setReferenceDateTime, TimeShiftReferenceDateTimeComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _referenceDateTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _length
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeShiftLengthComplexType.class, "_length", "length", org.exolab.castor.xml.NodeType.Element);
        // This alternative carries a TimeShiftLengthComplexType, whose own descriptor lays out the
        // inputVariable, lookupVariable, lookupDirection and outputVariable sequence.
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftTransformationChoiceComplexType::getLength, TimeShiftTransformationChoiceComplexType::setLength, TimeShiftLengthComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _length
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
        //-- _variable
        desc2 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeShiftVariableComplexType.class, "_variable", "variable", org.exolab.castor.xml.NodeType.Element);
        desc2.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeShiftTransformationChoiceComplexType::getVariable, TimeShiftTransformationChoiceComplexType::setVariable, TimeShiftVariableComplexType::new));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);

        //-- validation code for: _variable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc2.setValidator(fieldValidator);
    } //-- TimeShiftTransformationChoiceComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    public AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    public ClassDescriptor getExtends() {
        // No base type: this descriptor does not call setExtendsWithoutFlatten, unlike the
        // TimeShiftLength descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    public FieldDescriptor getIdentity() {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeShiftTransformationChoiceComplexType.class;
    } //-- java.lang.Class getJavaClass()

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    public TypeValidator getValidator() {
        // Returns itself, so Validator.validate on a choice object checks the field validators
        // added in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
