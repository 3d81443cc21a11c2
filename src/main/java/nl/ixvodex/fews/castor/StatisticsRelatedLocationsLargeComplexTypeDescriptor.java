/*
 * Tells the Castor XML framework how StatisticsRelatedLocationsLargeComplexType maps to elements
 * in the fews namespace. The constructor registers one field descriptor per child element, in
 * sequence order. Each descriptor gets a handler built from the bean's getter and setter
 * references and a FieldValidator holding occurrence and value rules. Fields inherited from the
 * function base type are resolved through a FunctionBaseComplexTypeDescriptor registered as the
 * parent. The overriding methods report the Java class, XML name and namespace, and offer this
 * descriptor itself as the validator.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatisticsRelatedLocationsLargeComplexTypeDescriptor.
 */
public class StatisticsRelatedLocationsLargeComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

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

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsLargeComplexTypeDescriptor() {
        super();
        // The parent is linked without flattening, so base-type fields stay on their own
        // descriptor and are not copied into this one.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsRelatedLocationsLargeComplexType";

        //-- set compositor type
        setCompositorAsSequence();
        // Both locals are reused for every field. Each block must call desc.setValidator before
        // desc is reassigned, or the rules end up on the next field.
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        //-- _inputVariable
        desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // Passing the constructor reference lets Castor create a fresh InputVariableComplexType
        // when the child element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsRelatedLocationsLargeComplexType::getInputVariable,
                StatisticsRelatedLocationsLargeComplexType::setInputVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new FieldValidator();
        // Together with setRequired(true), a minimum of one makes a missing inputVariable element
        // a validation error.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _rank
        desc = new XMLFieldDescriptorImpl(int.class, "_rank", "rank", NodeType.Element);
        // An int has no null, so this handler calls hasRank to tell whether rank was ever set.
        // setRank sets that flag.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StatisticsRelatedLocationsLargeComplexType::getRank,
                StatisticsRelatedLocationsLargeComplexType::hasRank,
                StatisticsRelatedLocationsLargeComplexType::setRank));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rank
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            IntegerValidator iv = new IntegerValidator();
            // A rank of 0 or below fails validation, while 1 is the smallest value accepted.
            iv.setMinInclusive(1);
            fieldValidator.setValidator(iv);
        }
        desc.setValidator(fieldValidator);
        //-- _validationRulesGroup
        desc = new XMLFieldDescriptorImpl(ValidationRulesGroup.class, "_validationRulesGroup", "-error-if-this-is-used-", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsRelatedLocationsLargeComplexType::getValidationRulesGroup,
                StatisticsRelatedLocationsLargeComplexType::setValidationRulesGroup, ValidationRulesGroup::new));
        // As a container, the group's own elements appear directly inside this element, described
        // by ValidationRulesGroupDescriptor. The placeholder XML name is not used as an element
        // name.
        desc.setContainer(true);
        desc.setClassDescriptor(new ValidationRulesGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _validationRulesGroup
        fieldValidator = new FieldValidator();
        // No minimum occurrence is set here, unlike the required fields above.
        desc.setValidator(fieldValidator);
        //-- _locationRelationId
        desc = new XMLFieldDescriptorImpl(String.class, "_locationRelationId", "locationRelationId", NodeType.Element);
        desc.setImmutable(true);
        // Plain getter and setter are enough, because a String element is set as a whole value.
        desc.setHandler(new XmlFieldGetterSetter(StatisticsRelatedLocationsLargeComplexType::getLocationRelationId,
                StatisticsRelatedLocationsLargeComplexType::setLocationRelationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _locationRelationId
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // The id must be between 1 and 64 characters long, so an empty string or a
            // 65-character id fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // With preserve, leading and trailing spaces are kept and count toward the length
            // limits.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _ignoreMissing
        desc = new XMLFieldDescriptorImpl(boolean.class, "_ignoreMissing", "ignoreMissing", NodeType.Element);
        // The delete reference lets Castor clear the has-flag. getIgnoreMissing still returns the
        // bean's field value, which starts as true when the element is absent.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(StatisticsRelatedLocationsLargeComplexType::getIgnoreMissing,
                StatisticsRelatedLocationsLargeComplexType::hasIgnoreMissing,
                StatisticsRelatedLocationsLargeComplexType::setIgnoreMissing,
                StatisticsRelatedLocationsLargeComplexType::deleteIgnoreMissing));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call is made here, so ignoreMissing may be left out of the XML.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _ignoreMissing
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsRelatedLocationsLargeComplexType::getOutputVariable,
                StatisticsRelatedLocationsLargeComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        // The bean's constructor already fills className, so an absent element leaves that value
        // in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsRelatedLocationsLargeComplexType::getClassName,
                StatisticsRelatedLocationsLargeComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Only a minimum length of 1 applies to className, with no upper limit, unlike
            // locationRelationId.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return AccessMode
     */
    @Override
    public AccessMode getAccessMode() {
        // This descriptor reports no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return ClassDescriptor
     */
    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return FieldDescriptor
     */
    @Override
    public FieldDescriptor getIdentity() {
        // The identity field of this descriptor is used when it is set; otherwise the parent's
        // identity is returned.
        return (identity == null) ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return Class
     */
    @Override
    public Class getJavaClass() {
        // Castor uses this class to instantiate the bean and match it to this descriptor.
        return StatisticsRelatedLocationsLargeComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return String
     */
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return String
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return TypeValidator
     */
    @Override
    public TypeValidator getValidator() {
        // Returning this makes validate() on the bean run the field validators registered in the
        // constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return String
     */
    @Override
    public String getXMLName() {
        // Used together with the namespace URI to match the element name when marshalling and
        // unmarshalling.
        return xmlName;
    }

}
