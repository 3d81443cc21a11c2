/*
 * Tells Castor how DischargeStageMergedRatingCurvesComplexType maps to XML in the namespace set
 * below. The constructor registers one field descriptor per element, in the order discharge,
 * weight, ratingCurve, stage, className. Each descriptor gets a handler that reads and writes the
 * bean through its getters and setters, and a validator that sets occurrence or length limits. The
 * parent FunctionWithCoefficientSetBaseComplexTypeDescriptor is attached as a separate descriptor.
 * The getters at the end report the namespace, XML name, Java class, identity and validator that
 * marshalling, unmarshalling and validation look up.
 */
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class DischargeStageMergedRatingCurvesComplexTypeDescriptor extends 
        nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor
{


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
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public DischargeStageMergedRatingCurvesComplexTypeDescriptor()
    {
        super();
        // Links a fresh parent descriptor instead of copying its fields here, so inherited fields
        // stay described by the parent.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "DischargeStageMergedRatingCurvesComplexType";
        // Sequence compositor: elements are expected in the order the descriptors are added below,
        // so reordering the addFieldDescriptor calls changes the expected XML element order.
        setCompositorAsSequence();
        XMLFieldDescriptor temp = null;
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;

        //-- initialize element descriptors

        //-- _discharge
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_discharge", "discharge", NodeType.Element);
        // The getter and setter references move the value between bean and XML; the constructor
        // reference creates a new InputVariableComplexType for each discharge element read during
        // unmarshalling.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(DischargeStageMergedRatingCurvesComplexType::getDischarge,
                DischargeStageMergedRatingCurvesComplexType::setDischarge, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _discharge
        fieldValidator = new FieldValidator();
        // Together with setRequired(true), a minimum of one makes a missing discharge element a
        // validation failure; weight and stage below follow the same rule.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _weight
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_weight", "weight", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(DischargeStageMergedRatingCurvesComplexType::getWeight,
                DischargeStageMergedRatingCurvesComplexType::setWeight, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _weight
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _ratingCurveList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType.class, "_ratingCurveList", "ratingCurve", NodeType.Element);
        // The list handler reads the whole array through getRatingCurve() and appends each
        // unmarshalled element through addRatingCurve. The bean's limit therefore applies while
        // reading: a third ratingCurve element makes addRatingCurve throw
        // IndexOutOfBoundsException.
        desc.setHandler(new XmlListFieldHandler<DischargeStageMergedRatingCurvesComplexType, nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType>(DischargeStageMergedRatingCurvesComplexType::getRatingCurve,
                DischargeStageMergedRatingCurvesComplexType::addRatingCurve,
                MergedRatingCurvesTransformationRatingCurveComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _ratingCurveList
        fieldValidator = new FieldValidator();
        // Minimum and maximum are both 2, so exactly two rating curves are valid; for example, a
        // count of 1 is below minOccurs 2 and validation fails.
        fieldValidator.setMinOccurs(2);
        fieldValidator.setMaxOccurs(2);
        desc.setValidator(fieldValidator);
        //-- _stage
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_stage", "stage", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(DischargeStageMergedRatingCurvesComplexType::getStage,
                DischargeStageMergedRatingCurvesComplexType::setStage, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _stage
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        // setRequired is not called for className, so the element may be absent; the bean then
        // keeps the class name its constructor assigns.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(DischargeStageMergedRatingCurvesComplexType::getClassName,
                DischargeStageMergedRatingCurvesComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
            // A minimum length of 1 rejects an empty className. With whitespace preserved, a value
            // of two spaces has length 2 and passes.
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.DischargeStageMergedRatingCurvesComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public AccessMode getAccessMode()
    {
        // No access mode is given for this type.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends
     */
    public ClassDescriptor getExtends()
    {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity
     */
    public FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this always falls back to the parent
        // descriptor's identity.
        return identity == null ? super.getIdentity() : identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.DischargeStageMergedRatingCurvesComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned in this class, so this returns null and only the namespace
        // URI qualifies the elements.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator
     */
    public TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, so validating a bean uses the field
        // validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
