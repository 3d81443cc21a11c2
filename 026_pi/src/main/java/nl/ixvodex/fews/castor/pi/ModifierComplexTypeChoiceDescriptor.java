/*
 * Describes to Castor how a choice group inside the PI modifier type maps onto
 * ModifierComplexTypeChoice, so that marshalling, unmarshalling and validation of that class use
 * this descriptor. The constructor registers eleven element alternatives. Each one gets a field
 * descriptor, an access handler built from method references on ModifierComplexTypeChoice, and a
 * validator with a lower bound of one occurrence. Six alternatives are lists filled through add
 * methods, and five are single values stored through setters. The getters at the end report the
 * bound Java class and the namespace, and return this descriptor as its own type validator.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModifierComplexTypeChoiceDescriptor.
 */
@SuppressWarnings({"UnusedAssignment", "UnusedDeclaration"})
public class ModifierComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /** Namespace declarations */
    private java.lang.String nsPrefix;
    // Every alternative below also sets this same URI explicitly, so changing the namespace means
    // changing it in twelve places.
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/PI";

    /** Schema declarations */
    private java.lang.String xmlName;
    // Never assigned in this class, so getIdentity returns null.
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // Each new descriptor instance rebuilds the full set of field descriptors; the three locals
    // below are reused for each alternative in turn.
    public ModifierComplexTypeChoiceDescriptor() {
        super();
        // Declares the fields as alternatives of a choice compositor, so Castor treats them as
        // mutually exclusive rather than as a sequence.
        this.setCompositorAsChoice();

        this.nsPrefix = null;

        // Left null, so the group reports no element name of its own; only the alternatives below
        // carry element names.
        this.xmlName = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // The Java field name ends in List but the XML name does not; this descriptor links the
        // element locationAttributeModifier to that list field.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                LocationAttributeModifierComplexType.class,
                "_locationAttributeModifierList",
                "locationAttributeModifier",
                org.exolab.castor.xml.NodeType.Element);
        // Multivalued alternatives pass the add method instead of a setter, paired with a
        // constructor reference for new LocationAttributeModifierComplexType objects.
        handler = new org.exolab.castor.xml.XmlListFieldHandler(
                ModifierComplexTypeChoice::getLocationAttributeModifier,
                ModifierComplexTypeChoice::addLocationAttributeModifier,
                LocationAttributeModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        // Multivalued because the mapped field is a list; each single-value alternative further
        // down sets false instead.
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);


        // The validator is attached after addFieldDescriptor. It still takes effect because desc
        // is the very object that was registered, but it must happen before desc is reassigned to
        // the next alternative.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Sets a lower bound of one occurrence; the constructor applies the same bound to all
        // eleven alternatives.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // Same list pattern as the previous alternative, for locationAttributeMultiValueModifier
        // elements.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                LocationAttributeMultiValueModifierComplexType.class,
                "_locationAttributeMultiValueModifierList",
                "locationAttributeMultiValueModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler(
                ModifierComplexTypeChoice::getLocationAttributeMultiValueModifier,
                ModifierComplexTypeChoice::addLocationAttributeMultiValueModifier,
                LocationAttributeMultiValueModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                TableRatingCurveModifierComplexType.class,
                "_tableRatingCurveModifier",
                "tableRatingCurveModifier",
                org.exolab.castor.xml.NodeType.Element);
        // Single-value alternatives pass a setter instead of an add method, so this field holds at
        // most one TableRatingCurveModifierComplexType.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModifierComplexTypeChoice::getTableRatingCurveModifier,
                ModifierComplexTypeChoice::setTableRatingCurveModifier,
                TableRatingCurveModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                TransformationRatingCurveModifierComplexType.class,
                "_transformationRatingCurveModifier",
                "transformationRatingCurveModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModifierComplexTypeChoice::getTransformationRatingCurveModifier,
                ModifierComplexTypeChoice::setTransformationRatingCurveModifier,
                TransformationRatingCurveModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // The element timeValueTimeSeriesModifier maps to TimeSeriesModifierComplexType objects,
        // whose class name differs from the element name; the list field still follows the element
        // name.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                TimeSeriesModifierComplexType.class,
                "_timeValueTimeSeriesModifierList",
                "timeValueTimeSeriesModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler(
                ModifierComplexTypeChoice::getTimeValueTimeSeriesModifier,
                ModifierComplexTypeChoice::addTimeValueTimeSeriesModifier,
                TimeSeriesModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // Of the time-series modifiers here, only qualityTimeSeriesModifier is single-valued; the
        // timeValue, constantValue, transformation and typicalProfile ones are all lists.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                QualityTimeSeriesModifierComplexType.class,
                "_qualityTimeSeriesModifier",
                "qualityTimeSeriesModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModifierComplexTypeChoice::getQualityTimeSeriesModifier,
                ModifierComplexTypeChoice::setQualityTimeSeriesModifier,
                QualityTimeSeriesModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                ConstantValueTimeSeriesModifierComplexType.class,
                "_constantValueTimeSeriesModifierList",
                "constantValueTimeSeriesModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler(
                ModifierComplexTypeChoice::getConstantValueTimeSeriesModifier,
                ModifierComplexTypeChoice::addConstantValueTimeSeriesModifier,
                ConstantValueTimeSeriesModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                TransformationTimeSeriesModifierComplexType.class,
                "_transformationTimeSeriesModifierList",
                "transformationTimeSeriesModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler(
                ModifierComplexTypeChoice::getTransformationTimeSeriesModifier,
                ModifierComplexTypeChoice::addTransformationTimeSeriesModifier,
                TransformationTimeSeriesModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // Both module parameter modifiers, the plain one and the multiple-model one, are
        // single-value alternatives stored through setters.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                ModuleParameterModifierComplexType.class,
                "_moduleParameterModifier",
                "moduleParameterModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModifierComplexTypeChoice::getModuleParameterModifier,
                ModifierComplexTypeChoice::setModuleParameterModifier,
                ModuleParameterModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                MultipleModelModuleParameterModifierComplexType.class,
                "_multipleModelModuleParameterModifier",
                "multipleModelModuleParameterModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ModifierComplexTypeChoice::getMultipleModelModuleParameterModifier,
                ModifierComplexTypeChoice::setMultipleModelModuleParameterModifier,
                MultipleModelModuleParameterModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // The last alternative is another list and follows the same three steps: descriptor,
        // handler, then a validator attached after registration.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                TypicalProfileTimeSeriesModifierComplexType.class,
                "_typicalProfileTimeSeriesModifierList",
                "typicalProfileTimeSeriesModifier",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler(
                ModifierComplexTypeChoice::getTypicalProfileTimeSeriesModifier,
                ModifierComplexTypeChoice::addTypicalProfileTimeSeriesModifier,
                TypicalProfileTimeSeriesModifierComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);


        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    // No access mode is declared for this class.
    public org.exolab.castor.mapping.AccessMode getAccessMode(){
        return null;
    }

    // No parent descriptor is reported, so Castor sees no mapped supertype.
    public org.exolab.castor.mapping.ClassDescriptor getExtends(){
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity(){
        return identity;
    }

    // Binds the descriptor to ModifierComplexTypeChoice, whose getters, setters and add methods
    // the handlers above call, so both classes must change together.
    public java.lang.Class getJavaClass(){
        return nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice.class;
    }

    // The constructor sets this to null, so no namespace prefix is declared.
    public java.lang.String getNameSpacePrefix(){
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI(){
        return nsURI;
    }

    // Returns the descriptor itself as the type validator; the choice compositor and the field
    // validators set above are the rules it holds.
    public org.exolab.castor.xml.TypeValidator getValidator(){
        return this;
    }

    // Returns null, as set in the constructor.
    public java.lang.String getXMLName(){
        return xmlName;
    }
}
