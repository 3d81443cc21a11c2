/*
 * Maps TimeSeriesModifiersDisplayConfigComplexType to and from its XML element for the Castor XML
 * framework. The constructor builds one field descriptor per child element, in the order the
 * elements must appear, and attaches to each a handler and a validator. The handlers wrap method
 * references on the bound class, so reading and writing go through its accessors rather than
 * reflection on its fields. The overridden ClassDescriptor methods report the bound class, the
 * namespace and the XML name, and report that there is no parent descriptor, no identity field and
 * no access mode.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.TimeSeriesModifierOperationEnumStringType;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;

/**
 * Registers with Castor only the seven child elements added in the constructor; no attributes are
 * described.
 */
public class TimeSeriesModifiersDisplayConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    /**
     * Same URI that each field descriptor sets for its own element, so the type and its children
     * share one namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Element name reported by getXMLName when this type is marshaled.
     */
    private java.lang.String xmlName = "TimeSeriesModifiersDisplayConfigComplexType";

    //------------------------------------------------------------------
    // private ClassDescriptor fields
    //------------------------------------------------------------------

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------

    public TimeSeriesModifiersDisplayConfigComplexTypeDescriptor() {
        super();
        // Sequence compositor: the order of the addFieldDescriptor calls below is the order the
        // child elements are expected in, so reordering these blocks changes the expected XML
        // layout.
        setCompositorAsSequence();
        // The same variables are reused for every field; each desc is finished (validator set)
        // before the next new descriptor replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _showTimeShiftModifierButtons
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showTimeShiftModifierButtons", "showTimeShiftModifierButtons", org.exolab.castor.xml.NodeType.Element);
        // The four references give the handler a get, a presence test, a set and a delete. The
        // presence test lets an unset primitive be told apart from one set to false. For example,
        // calling setShowTimeShiftModifierButtons(false) makes hasShowTimeShiftModifierButtons
        // report a value even though it equals the default.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getShowTimeShiftModifierButtons,
                TimeSeriesModifiersDisplayConfigComplexType::hasShowTimeShiftModifierButtons,
                TimeSeriesModifiersDisplayConfigComplexType::setShowTimeShiftModifierButtons,
                TimeSeriesModifiersDisplayConfigComplexType::deleteShowTimeShiftModifierButtons
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one showTimeShiftModifierButtons element maps to this field.
        desc.setMultivalued(false);
        // The validator is attached after registration through the same desc reference, so
        // validation settings still reach this field.
        addFieldDescriptor(desc);

        //-- validation code for: _showTimeShiftModifierButtons
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // BooleanValidator checks that the element's text is a valid boolean value.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
        //-- _showTablePanel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showTablePanel", "showTablePanel", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive wiring as above, for showTablePanel.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getShowTablePanel,
                TimeSeriesModifiersDisplayConfigComplexType::hasShowTablePanel,
                TimeSeriesModifiersDisplayConfigComplexType::setShowTablePanel,
                TimeSeriesModifiersDisplayConfigComplexType::deleteShowTablePanel
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _showTablePanel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
        //-- _showChartPanel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showChartPanel", "showChartPanel", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive wiring, for showChartPanel.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getShowChartPanel,
                TimeSeriesModifiersDisplayConfigComplexType::hasShowChartPanel,
                TimeSeriesModifiersDisplayConfigComplexType::setShowChartPanel,
                TimeSeriesModifiersDisplayConfigComplexType::deleteShowChartPanel
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _showChartPanel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
        //-- _showChartLegend
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showChartLegend", "showChartLegend", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive wiring, for showChartLegend.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getShowChartLegend,
                TimeSeriesModifiersDisplayConfigComplexType::hasShowChartLegend,
                TimeSeriesModifiersDisplayConfigComplexType::setShowChartLegend,
                TimeSeriesModifiersDisplayConfigComplexType::deleteShowChartLegend
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _showChartLegend
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
        //-- _defaultOperationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesModifierOperationEnumStringType.class, "_defaultOperationType", "defaultOperationType", org.exolab.castor.xml.NodeType.Element);
        // Plain get/set with no presence test or delete, because this field holds an object
        // reference rather than a primitive.
        XmlFieldGetterSetter defaultOperationType = new XmlFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getDefaultOperationType,
                TimeSeriesModifiersDisplayConfigComplexType::setDefaultOperationType
        );
        // EnumFieldHandler sits between Castor and the accessors, converting the element text to
        // and from TimeSeriesModifierOperationEnumStringType values.
        desc.setHandler(new EnumFieldHandler(TimeSeriesModifierOperationEnumStringType.class, defaultOperationType));
        // Marked immutable: the enum value is replaced whole through the setter, never built and
        // then filled in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _defaultOperationType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator is set here, so the only checks on the text are the ones done by the
        // enum handler's conversion.
        desc.setValidator(fieldValidator);
        //-- _incrementOperationTypeAdd
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_incrementOperationTypeAdd", "incrementOperationTypeAdd", org.exolab.castor.xml.NodeType.Element);
        // Optional float; the has/delete pair again tracks whether incrementOperationTypeAdd was
        // given.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getIncrementOperationTypeAdd,
                TimeSeriesModifiersDisplayConfigComplexType::hasIncrementOperationTypeAdd,
                TimeSeriesModifiersDisplayConfigComplexType::setIncrementOperationTypeAdd,
                TimeSeriesModifiersDisplayConfigComplexType::deleteIncrementOperationTypeAdd
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _incrementOperationTypeAdd
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // FloatValidator checks that the text parses as a float.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.FloatValidator());
        desc.setValidator(fieldValidator);
        //-- _viewPeriodExtension
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_viewPeriodExtension", "viewPeriodExtension", org.exolab.castor.xml.NodeType.Element);
        // Optional int; absent and explicitly set values are tracked apart through
        // hasViewPeriodExtension.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesModifiersDisplayConfigComplexType::getViewPeriodExtension,
                TimeSeriesModifiersDisplayConfigComplexType::hasViewPeriodExtension,
                TimeSeriesModifiersDisplayConfigComplexType::setViewPeriodExtension,
                TimeSeriesModifiersDisplayConfigComplexType::deleteViewPeriodExtension
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _viewPeriodExtension
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // IntegerValidator checks that the text parses as an integer.
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.IntegerValidator());
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TimeSeriesModifiersDisplayConfigComplexTypeDescriptor()

    //------------------------------------------------------/
    //- Methods from org.exolab.castor.mapping.ClassDescriptor
    //------------------------------------------------------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extended class descriptor for this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null: there is no parent descriptor, so every field of this type comes from the
        // constructor above.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null, since identity is never assigned; the type has no identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        // Class Castor instantiates when unmarshaling this element and expects when marshaling.
        return nl.ixvodex.fews.castor.TimeSeriesModifiersDisplayConfigComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // Returns the unassigned prefix, which is null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        // Returns the namespace URI set in the field initializer.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns this descriptor itself as the TypeValidator, so validation of the whole type
        // runs through the field descriptors and validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        // Returns the XML name set in the field initializer.
        return xmlName;
    } //-- java.lang.String getXMLName()

}
