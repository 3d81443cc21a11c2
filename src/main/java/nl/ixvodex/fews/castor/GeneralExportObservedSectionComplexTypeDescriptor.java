/*
 * Tells the Castor XML framework how GeneralExportObservedSectionComplexType is read from and
 * written to XML in the fews namespace. The constructor builds one field descriptor per bean
 * field, in the order the elements must appear, and gives each one a handler built from the bean's
 * method references plus a validator holding its occurrence and type rules. Primitive boolean
 * fields also get the bean's has and delete methods, so an absent element can be told apart from
 * an explicit false. The getters at the end report the class-level facts Castor asks for: the
 * target class, the XML name and namespace, and the lack of a base type or identity.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;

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
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeneralExportObservedSectionComplexTypeDescriptor.
 */
public class GeneralExportObservedSectionComplexTypeDescriptor extends XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;

    /**
     * Namespace of the type itself; each element field below repeats the same URI through
     * setNameSpaceURI, so the two must be changed together.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "GeneralExportObservedSectionComplexType";


    private XMLFieldDescriptor identity;


    public GeneralExportObservedSectionComplexTypeDescriptor() {
        super();
        // Elements are checked as a sequence, so the order of the addFieldDescriptor calls below
        // is the order the elements must take in the XML; moving a block changes the accepted
        // document layout.
        setCompositorAsSequence();
        // desc and fieldValidator are reused for every field, so each block must call setValidator
        // before desc is reassigned, or the validator lands on the next field.
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _sharedGeneralSettingsGroup
        desc = new XMLFieldDescriptorImpl(SharedGeneralSettingsGroup.class,
                "_sharedGeneralSettingsGroup",
                "-error-if-this-is-used-",
                NodeType.Element);
        {XmlFieldGetterSetterNewInstance getterSetter = new XmlFieldGetterSetterNewInstance(
                GeneralExportObservedSectionComplexType::getSharedGeneralSettingsGroup,
                GeneralExportObservedSectionComplexType::setSharedGeneralSettingsGroup,
                SharedGeneralSettingsGroup::new);
            desc.setHandler(getterSetter);}
        // As a container the group has no element of its own: its fields are read and written
        // directly inside this element, which is why the XML name above is a placeholder that is
        // never matched.
        desc.setContainer(true);
        // The nested descriptor supplies the group's own fields, and the constructor reference
        // passed to the handler gives Castor a way to create the group instance.
        desc.setClassDescriptor(new SharedGeneralSettingsGroupDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _sharedGeneralSettingsGroup
        fieldValidator = new FieldValidator();
        // Together with setRequired, a minimum of one makes validate, and so isValid, fail when no
        // group is set on the bean.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _dataSetPeriod
        desc = new XMLFieldDescriptorImpl(DataSetPeriodStringType.class,
                "_dataSetPeriod",
                "dataSetPeriod",
                NodeType.Element);
        {XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getDataSetPeriod,
                GeneralExportObservedSectionComplexType::setDataSetPeriod);
            // The enum handler wraps the plain getter and setter, so the dataSetPeriod element
            // text is converted to and from DataSetPeriodStringType instead of being handled as a
            // raw string.
            desc.setHandler(new EnumFieldHandler(DataSetPeriodStringType.class, getterSetter));}
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _dataSetPeriod
        fieldValidator = new FieldValidator();
        // No minimum occurrence is set, unlike the required fields, so dataSetPeriod may be left
        // out of the XML.
        desc.setValidator(fieldValidator);
        //-- _relativePeriod
        desc = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class,
                "_relativePeriod",
                "relativePeriod",
                NodeType.Element);
        {XmlFieldGetterSetterNewInstance getterSetter = new XmlFieldGetterSetterNewInstance(
                GeneralExportObservedSectionComplexType::getRelativePeriod,
                GeneralExportObservedSectionComplexType::setRelativePeriod,
                RelativePeriodComplexType::new);
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // relativePeriod is required while dataSetPeriod before it is optional, so a document with
        // only dataSetPeriod fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _relativePeriod
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _idMapId
        desc = new XMLFieldDescriptorImpl(String.class,
                "_idMapId",
                "idMapId",
                NodeType.Element);
        desc.setImmutable(true);
        {XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getIdMapId,
                GeneralExportObservedSectionComplexType::setIdMapId);
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _idMapId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // idMapId is limited to 255 characters, and because whitespace is preserved the
            // pattern sees the raw text.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The pattern accepts either one non-space character or text whose first and last
            // characters are non-space: "a" and "map 1" pass, while "", " map" and "map " fail.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _ignoreNonExistingLocationSets
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_ignoreNonExistingLocationSets",
                "ignoreNonExistingLocationSets",
                NodeType.Element);
        {XmlOptionalPrimitiveFieldGetterSetter getterSetter = new XmlOptionalPrimitiveFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getIgnoreNonExistingLocationSets,
                GeneralExportObservedSectionComplexType::hasIgnoreNonExistingLocationSets,
                GeneralExportObservedSectionComplexType::setIgnoreNonExistingLocationSets,
                GeneralExportObservedSectionComplexType::deleteIgnoreNonExistingLocationSets);
            // A primitive boolean cannot be null, so the has and delete references stand in for
            // presence: the bean's setter also sets its has flag, delete clears only that flag,
            // and an unset field reads as its default false.
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _ignoreNonExistingLocationSets
        fieldValidator = new FieldValidator();
        { //-- local scope
            // BooleanValidator checks the value as a boolean; every boolean field below repeats
            // this same validator setup.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _allowIFD
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_allowIFD",
                "allowIFD",
                NodeType.Element);
        {XmlOptionalPrimitiveFieldGetterSetter getterSetter = new XmlOptionalPrimitiveFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getAllowIFD,
                GeneralExportObservedSectionComplexType::hasAllowIFD,
                GeneralExportObservedSectionComplexType::setAllowIFD,
                GeneralExportObservedSectionComplexType::deleteAllowIFD);
            // Same optional-primitive handling as above; with no minimum occurrence, allowIFD may
            // be omitted and then reads false from the bean's default.
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _allowIFD
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _unitConversionsId
        desc = new XMLFieldDescriptorImpl(String.class,
                "_unitConversionsId",
                "unitConversionsId",
                NodeType.Element);
        desc.setImmutable(true);
        {XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getUnitConversionsId,
                GeneralExportObservedSectionComplexType::setUnitConversionsId);
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _unitConversionsId
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // unitConversionsId must be 1 to 64 characters and, unlike idMapId, has no pattern, so
            // with whitespace preserved " x " (3 characters) passes while an empty string fails
            // the minimum.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _omitMissingValues
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_omitMissingValues",
                "omitMissingValues",
                NodeType.Element);
        {XmlOptionalPrimitiveFieldGetterSetter getterSetter = new XmlOptionalPrimitiveFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getOmitMissingValues,
                GeneralExportObservedSectionComplexType::hasOmitMissingValues,
                GeneralExportObservedSectionComplexType::setOmitMissingValues,
                GeneralExportObservedSectionComplexType::deleteOmitMissingValues);
            // Same has and delete pairing as the other booleans; deleting keeps the stored value
            // but makes hasOmitMissingValues report false.
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _omitMissingValues
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _verifyExportedTimeSeries
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_verifyExportedTimeSeries",
                "verifyExportedTimeSeries",
                NodeType.Element);
        {XmlOptionalPrimitiveFieldGetterSetter getterSetter = new XmlOptionalPrimitiveFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getVerifyExportedTimeSeries,
                GeneralExportObservedSectionComplexType::hasVerifyExportedTimeSeries,
                GeneralExportObservedSectionComplexType::setVerifyExportedTimeSeries,
                GeneralExportObservedSectionComplexType::deleteVerifyExportedTimeSeries);
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _verifyExportedTimeSeries
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _ignoreMultipleHeaderMappingWarning
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_ignoreMultipleHeaderMappingWarning",
                "ignoreMultipleHeaderMappingWarning",
                NodeType.Element);
        {XmlOptionalPrimitiveFieldGetterSetter getterSetter = new XmlOptionalPrimitiveFieldGetterSetter(
                GeneralExportObservedSectionComplexType::getIgnoreMultipleHeaderMappingWarning,
                GeneralExportObservedSectionComplexType::hasIgnoreMultipleHeaderMappingWarning,
                GeneralExportObservedSectionComplexType::setIgnoreMultipleHeaderMappingWarning,
                GeneralExportObservedSectionComplexType::deleteIgnoreMultipleHeaderMappingWarning);
            // This is the last descriptor added, so ignoreMultipleHeaderMappingWarning must be the
            // final element of the sequence.
            desc.setHandler(getterSetter);}
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _ignoreMultipleHeaderMappingWarning
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     */
    public ClassDescriptor getExtends() {
        // No base class descriptor is given, so every field of this type comes from the
        // constructor above.
        return null;
    }

    /**
     * Method getIdentity.
     */
    public FieldDescriptor getIdentity() {
        // identity is not assigned anywhere in this class, so this returns null and the type has
        // no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     */
    public Class getJavaClass() {
        // Ties the descriptor to the bean class whose method references the constructor uses.
        return nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     */
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so null is returned and no particular prefix is asked for.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     */
    public TypeValidator getValidator() {
        // XMLClassDescriptorImpl is itself a TypeValidator, so returning this makes the descriptor
        // validate instances with the field validators set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     */
    public String getXMLName() {
        return xmlName;
    }

}
