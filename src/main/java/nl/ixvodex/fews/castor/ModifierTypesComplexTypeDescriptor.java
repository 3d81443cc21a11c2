/*
 * Describes to the Castor XML framework how a ModifierTypesComplexType object maps to and from a
 * "ModifierTypesComplexType" element in the fews namespace. All the work happens in the
 * constructor. It declares the children as a sequence, then registers one field descriptor per
 * child element: four optional booleans, then a mix of repeatable lists and single nested objects.
 * Each descriptor pairs the Java field name and XML element name with a handler built from
 * ModifierTypesComplexType method references, a namespace, a multivalued flag and a
 * FieldValidator. The getter methods report the fixed class, name and namespace that Castor uses
 * to match this descriptor to documents and objects.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ModifierTypesComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ModifierTypesComplexTypeDescriptor extends XMLClassDescriptorImpl {
  /**
   * Namespace prefix reported by getNameSpacePrefix; nothing in this class assigns it, so it keeps
   * its default null.
   */
  private String nsPrefix;
  /**
   * Namespace of the element itself; every field descriptor below repeats the same URI literal, so
   * a namespace change must update all of them together.
   */
  private String nsURI;
  /**
   * Local element name that getXMLName reports for the whole complex type.
   */
  private String xmlName;
  /**
   * Identity descriptor returned by getIdentity; nothing in this class assigns it, so it stays
   * null and no child field is marked as a key.
   */
  private XMLFieldDescriptor identity;
  
  /**
   * Each new descriptor instance rebuilds the full field list, in the order the addFieldDescriptor
   * calls appear below.
   */
  @SuppressWarnings("deprecation")
  public ModifierTypesComplexTypeDescriptor() {
    // Runs the XMLClassDescriptorImpl setup first, which holds the field descriptor collection
    // that addFieldDescriptor appends to.
    super();
    // Set here and returned by getNameSpaceURI; it matches the URI given to each child descriptor,
    // so parent and children share one namespace.
    nsURI = "http://www.ixvodex.nl/fews";
    xmlName = "ModifierTypesComplexType";
    
    //-- set grouping compositor
    setCompositorAsSequence();
    // These three locals are reused by every field block below; each block overwrites desc first,
    // so the setValidator call at the end of a block lands on that block's descriptor, and moving
    // a validation block away from its field would attach it to the wrong one.
    XMLFieldDescriptorImpl desc                             = null;
    org.exolab.castor.mapping.FieldHandler handler          = null;
    org.exolab.castor.xml.FieldValidator fieldValidator     = null;
    
    //-- initialize element descriptors
    
    //-- _restoreModifiersWhenApprovingForecastRun
    desc = new XMLFieldDescriptorImpl(boolean.class, "_restoreModifiersWhenApprovingForecastRun", "restoreModifiersWhenApprovingForecastRun", org.exolab.castor.xml.NodeType.Element);
    // A primitive boolean cannot be null, so besides get and set the handler also receives has and
    // delete references, which let it track whether the element was present rather than just
    // reading false.
    handler = new XmlOptionalPrimitiveFieldGetterSetter(ModifierTypesComplexType::getRestoreModifiersWhenApprovingForecastRun,
        ModifierTypesComplexType::hasRestoreModifiersWhenApprovingForecastRun,
        ModifierTypesComplexType::setRestoreModifiersWhenApprovingForecastRun,
        ModifierTypesComplexType::deleteRestoreModifiersWhenApprovingForecastRun);
    // The handler is attached before registration, so the descriptor is complete when
    // addFieldDescriptor adds it.
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Only one restoreModifiersWhenApprovingForecastRun element maps to this field; it is the
    // first child registered in the sequence.
    desc.setMultivalued(false);
    // Registration order sets the position in the sequence compositor, so inserting a new field
    // between existing addFieldDescriptor calls changes the expected element order.
    addFieldDescriptor(desc);
    
    //-- validation code for: _restoreModifiersWhenApprovingForecastRun
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      // The BooleanValidator checks the field's value as a boolean, and the enclosing
      // FieldValidator carries it; no occurrence bounds are set for this element.
      org.exolab.castor.xml.validators.BooleanValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(typeValidator);
    }
    // desc still refers to the restoreModifiersWhenApprovingForecastRun descriptor here because
    // the next field's block has not yet reassigned it.
    desc.setValidator(fieldValidator);
    //-- _rollbackOverlappingModifiers
    desc = new XMLFieldDescriptorImpl(boolean.class, "_rollbackOverlappingModifiers", "rollbackOverlappingModifiers", org.exolab.castor.xml.NodeType.Element);
    // Same four-reference optional boolean pattern as the field above, here bound to the
    // rollbackOverlappingModifiers accessors on ModifierTypesComplexType.
    handler = new XmlOptionalPrimitiveFieldGetterSetter(ModifierTypesComplexType::getRollbackOverlappingModifiers,
        ModifierTypesComplexType::hasRollbackOverlappingModifiers,
        ModifierTypesComplexType::setRollbackOverlappingModifiers,
        ModifierTypesComplexType::deleteRollbackOverlappingModifiers);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    // Second element of the sequence, directly after restoreModifiersWhenApprovingForecastRun.
    addFieldDescriptor(desc);
    
    //-- validation code for: _rollbackOverlappingModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      org.exolab.castor.xml.validators.BooleanValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(typeValidator);
    }
    // Attaches the boolean check to rollbackOverlappingModifiers before desc is reused for
    // autoCommit.
    desc.setValidator(fieldValidator);
    //-- _autoCommit
    desc = new XMLFieldDescriptorImpl(boolean.class, "_autoCommit", "autoCommit", org.exolab.castor.xml.NodeType.Element);
    // autoCommit follows the same get, has, set and delete pattern, so an absent element can be
    // told apart from an explicit false.
    handler = new XmlOptionalPrimitiveFieldGetterSetter(ModifierTypesComplexType::getAutoCommit,
        ModifierTypesComplexType::hasAutoCommit, ModifierTypesComplexType::setAutoCommit,
        ModifierTypesComplexType::deleteAutoCommit);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    // Third element of the sequence.
    addFieldDescriptor(desc);
    
    //-- validation code for: _autoCommit
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      org.exolab.castor.xml.validators.BooleanValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(typeValidator);
    }
    // Completes the autoCommit descriptor with its boolean validator.
    desc.setValidator(fieldValidator);
    //-- _autoExtendExpiryTime
    desc = new XMLFieldDescriptorImpl(boolean.class, "_autoExtendExpiryTime", "autoExtendExpiryTime", org.exolab.castor.xml.NodeType.Element);
    // autoExtendExpiryTime is the last of the four optional booleans; all of them come before
    // every list and object element in the sequence.
    handler = new XmlOptionalPrimitiveFieldGetterSetter(ModifierTypesComplexType::getAutoExtendExpiryTime,
        ModifierTypesComplexType::hasAutoExtendExpiryTime, ModifierTypesComplexType::setAutoExtendExpiryTime,
        ModifierTypesComplexType::deleteAutoExtendExpiryTime);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _autoExtendExpiryTime
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      org.exolab.castor.xml.validators.BooleanValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(typeValidator);
    }
    // Final step for the boolean fields; every field from here on holds nested complex types
    // rather than primitives.
    desc.setValidator(fieldValidator);
    //-- _missingValueModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MissingValueModifierComplexType.class, "_missingValueModifierList", "missingValueModifier", org.exolab.castor.xml.NodeType.Element);
    // The list handler is typed by parent and item class; the getter supplies the list when
    // writing, the add method appends when reading, and the constructor reference supplies a fresh
    // MissingValueModifierComplexType for each element read.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.MissingValueModifierComplexType>(ModifierTypesComplexType::getMissingValueModifier,
        ModifierTypesComplexType::addMissingValueModifier, MissingValueModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Multivalued lets repeated missingValueModifier elements all map into this one field instead
    // of overwriting each other.
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _missingValueModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // A minimum of zero with no maximum set allows any number of these elements, including none.
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _typicalProfileModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TypicalProfileModifierComplexType.class, "_typicalProfileModifierList", "typicalProfileModifier", org.exolab.castor.xml.NodeType.Element);
    // typicalProfileModifier uses the same list pattern; each element read becomes a new
    // TypicalProfileModifierComplexType appended through addTypicalProfileModifier.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.TypicalProfileModifierComplexType>(ModifierTypesComplexType::getTypicalProfileModifier,
        ModifierTypesComplexType::addTypicalProfileModifier, TypicalProfileModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _typicalProfileModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Zero or more typicalProfileModifier elements are accepted.
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _timeSeriesModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesModifierComplexType.class, "_timeSeriesModifierList", "timeSeriesModifier", org.exolab.castor.xml.NodeType.Element);
    // Repeated timeSeriesModifier elements are collected through addTimeSeriesModifier, one new
    // TimeSeriesModifierComplexType each.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.TimeSeriesModifierComplexType>(ModifierTypesComplexType::getTimeSeriesModifier,
        ModifierTypesComplexType::addTimeSeriesModifier, TimeSeriesModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _timeSeriesModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _constantValueModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConstantValueModifierComplexType.class, "_constantValueModifierList", "constantValueModifier", org.exolab.castor.xml.NodeType.Element);
    // constantValueModifier elements are read into ConstantValueModifierComplexType instances and
    // appended in document order.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.ConstantValueModifierComplexType>(ModifierTypesComplexType::getConstantValueModifier,
        ModifierTypesComplexType::addConstantValueModifier, ConstantValueModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _constantValueModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _singleValueModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType.class, "_singleValueModifierList", "singleValueModifier", org.exolab.castor.xml.NodeType.Element);
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType>(ModifierTypesComplexType::getSingleValueModifier,
        ModifierTypesComplexType::addSingleValueModifier, SingleValueModifierTypeComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _singleValueModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _enumerationModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnumerationModifierComplexType.class, "_enumerationModifierList", "enumerationModifier", org.exolab.castor.xml.NodeType.Element);
    // enumerationModifier list, built like the lists above with zero or more occurrences.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.EnumerationModifierComplexType>(ModifierTypesComplexType::getEnumerationModifier,
        ModifierTypesComplexType::addEnumerationModifier, EnumerationModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _enumerationModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _markUnreliableModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MarkUnreliableModifierComplexType.class, "_markUnreliableModifierList", "markUnreliableModifier", org.exolab.castor.xml.NodeType.Element);
    // markUnreliableModifier list; each element yields one MarkUnreliableModifierComplexType via
    // the constructor reference.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.MarkUnreliableModifierComplexType>(ModifierTypesComplexType::getMarkUnreliableModifier,
        ModifierTypesComplexType::addMarkUnreliableModifier, MarkUnreliableModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _markUnreliableModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _adjustQModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustQModifiersComplexType.class, "_adjustQModifiers", "adjustQModifiers", org.exolab.castor.xml.NodeType.Element);
    // This handler takes a getter, a setter and a constructor reference; the constructor supplies
    // the AdjustQModifiersComplexType instance that is filled from the element and then stored
    // through setAdjustQModifiers.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getAdjustQModifiers,
        ModifierTypesComplexType::setAdjustQModifiers, AdjustQModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Single-valued, unlike the lists before it, so the field holds one
    // AdjustQModifiersComplexType object.
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _adjustQModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // The FieldValidator gets no occurrence or type settings, so Castor's FieldValidator defaults
    // apply to this element.
    desc.setValidator(fieldValidator);
    //-- _timeShiftConstantModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeShiftConstantModifiersComplexType.class, "_timeShiftConstantModifiers", "timeShiftConstantModifiers", org.exolab.castor.xml.NodeType.Element);
    // timeShiftConstantModifiers is another single nested object, filled through a new
    // TimeShiftConstantModifiersComplexType and setTimeShiftConstantModifiers.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getTimeShiftConstantModifiers,
        ModifierTypesComplexType::setTimeShiftConstantModifiers, TimeShiftConstantModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _timeShiftConstantModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _sampleHistoricalModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleHistoricalModifiersComplexType.class, "_sampleHistoricalModifiers", "sampleHistoricalModifiers", org.exolab.castor.xml.NodeType.Element);
    // sampleHistoricalModifiers follows the same single-object getter, setter and constructor
    // pattern.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getSampleHistoricalModifiers,
        ModifierTypesComplexType::setSampleHistoricalModifiers, SampleHistoricalModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _sampleHistoricalModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _mergeSimpleModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeSimpleModifiersComplexType.class, "_mergeSimpleModifiers", "mergeSimpleModifiers", org.exolab.castor.xml.NodeType.Element);
    // mergeSimpleModifiers is the last single object before the sequence switches back to lists.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getMergeSimpleModifiers,
        ModifierTypesComplexType::setMergeSimpleModifiers, MergeSimpleModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _mergeSimpleModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _compoundModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CompoundModifierComplexType.class, "_compoundModifierList", "compoundModifier", org.exolab.castor.xml.NodeType.Element);
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.CompoundModifierComplexType>(ModifierTypesComplexType::getCompoundModifier,
        ModifierTypesComplexType::addCompoundModifier, CompoundModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _compoundModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Zero or more compoundModifier elements are allowed.
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _highLowSurgeSelectionModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType.class, "_highLowSurgeSelectionModifierList", "highLowSurgeSelectionModifier", org.exolab.castor.xml.NodeType.Element);
    // highLowSurgeSelectionModifier list, appended one HighLowSurgeSelectionModifierComplexType
    // per element.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType>(ModifierTypesComplexType::getHighLowSurgeSelectionModifier,
        ModifierTypesComplexType::addHighLowSurgeSelectionModifier,
        HighLowSurgeSelectionModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _highLowSurgeSelectionModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _switchOptionModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SwitchOptionModifierComplexType.class, "_switchOptionModifierList", "switchOptionModifier", org.exolab.castor.xml.NodeType.Element);
    // switchOptionModifier list, built with the same list handler pattern.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.SwitchOptionModifierComplexType>(ModifierTypesComplexType::getSwitchOptionModifier,
        ModifierTypesComplexType::addSwitchOptionModifier, SwitchOptionModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _switchOptionModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _optionModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OptionModifierComplexType.class, "_optionModifierList", "optionModifier", org.exolab.castor.xml.NodeType.Element);
    // optionModifier list; getOptionModifier feeds marshalling and addOptionModifier collects
    // elements when reading.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.OptionModifierComplexType>(ModifierTypesComplexType::getOptionModifier,
        ModifierTypesComplexType::addOptionModifier, OptionModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _optionModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _moduleParameterModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleParameterModifierComplexType.class, "_moduleParameterModifierList", "moduleParameterModifier", org.exolab.castor.xml.NodeType.Element);
    // moduleParameterModifier list, zero or more entries.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.ModuleParameterModifierComplexType>(ModifierTypesComplexType::getModuleParameterModifier,
        ModifierTypesComplexType::addModuleParameterModifier, ModuleParameterModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _moduleParameterModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _priorityModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PriorityModifierComplexType.class, "_priorityModifierList", "priorityModifier", org.exolab.castor.xml.NodeType.Element);
    // priorityModifier list, zero or more entries.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.PriorityModifierComplexType>(ModifierTypesComplexType::getPriorityModifier,
        ModifierTypesComplexType::addPriorityModifier, PriorityModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _priorityModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _multipleModuleParameterModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultipleModuleModifierComplexType.class, "_multipleModuleParameterModifierList", "multipleModuleParameterModifier", org.exolab.castor.xml.NodeType.Element);
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.MultipleModuleModifierComplexType>(ModifierTypesComplexType::getMultipleModuleParameterModifier,
        ModifierTypesComplexType::addMultipleModuleParameterModifier, MultipleModuleModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _multipleModuleParameterModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _spatialCopyModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialModifierComplexType.class, "_spatialCopyModifierList", "spatialCopyModifier", org.exolab.castor.xml.NodeType.Element);
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.SpatialModifierComplexType>(ModifierTypesComplexType::getSpatialCopyModifier,
        ModifierTypesComplexType::addSpatialCopyModifier, SpatialModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _spatialCopyModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _spatialProfileModifierList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialProfileModifierComplexType.class, "_spatialProfileModifierList", "spatialProfileModifier", org.exolab.castor.xml.NodeType.Element);
    // spatialProfileModifier list, the last list before another run of single objects.
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.SpatialProfileModifierComplexType>(ModifierTypesComplexType::getSpatialProfileModifier,
        ModifierTypesComplexType::addSpatialProfileModifier, SpatialProfileModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _spatialProfileModifierList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _unitHydrographModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UnitHydrographModifiersComplexType.class, "_unitHydrographModifiers", "unitHydrographModifiers", org.exolab.castor.xml.NodeType.Element);
    // unitHydrographModifiers single object, created through its constructor reference and stored
    // with setUnitHydrographModifiers.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getUnitHydrographModifiers,
        ModifierTypesComplexType::setUnitHydrographModifiers, UnitHydrographModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _unitHydrographModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _mergeWeightedModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeWeightedModifiersComplexType.class, "_mergeWeightedModifiers", "mergeWeightedModifiers", org.exolab.castor.xml.NodeType.Element);
    // mergeWeightedModifiers single object with the same getter, setter and constructor pattern.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getMergeWeightedModifiers,
        ModifierTypesComplexType::setMergeWeightedModifiers, MergeWeightedModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _mergeWeightedModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _ratingCurveModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurveModifiersComplexType.class, "_ratingCurveModifiers", "ratingCurveModifiers", org.exolab.castor.xml.NodeType.Element);
    // ratingCurveModifiers single object.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getRatingCurveModifiers,
        ModifierTypesComplexType::setRatingCurveModifiers, RatingCurveModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _ratingCurveModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _attributeModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AttributeModifiersComplexType.class, "_attributeModifiers", "attributeModifiers", org.exolab.castor.xml.NodeType.Element);
    // attributeModifiers single object; its validator below again uses Castor's FieldValidator
    // defaults.
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getAttributeModifiers,
        ModifierTypesComplexType::setAttributeModifiers, AttributeModifiersComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _attributeModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _modifiersGroupList
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifiersGroupComplexType.class, "_modifiersGroupList", "modifiersGroup", org.exolab.castor.xml.NodeType.Element);
    handler = new XmlListFieldHandler<ModifierTypesComplexType, nl.ixvodex.fews.castor.ModifiersGroupComplexType>(ModifierTypesComplexType::getModifiersGroup,
        ModifierTypesComplexType::addModifiersGroup, ModifiersGroupComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    
    //-- validation code for: _modifiersGroupList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Zero or more modifiersGroup elements are accepted.
    fieldValidator.setMinOccurs(0);
    desc.setValidator(fieldValidator);
    //-- _copyModifiers
    desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CopyModifierComplexType.class, "_copyModifiers", "copyModifiers", org.exolab.castor.xml.NodeType.Element);
    handler = new XmlFieldGetterSetterNewInstance(ModifierTypesComplexType::getCopyModifiers,
        ModifierTypesComplexType::setCopyModifiers, CopyModifierComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);
    
    //-- validation code for: _copyModifiers
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // Last validator assignment; desc is not reused after this, so the constructor ends with every
    // descriptor registered and validated.
    desc.setValidator(fieldValidator);
  }
  
  /**
   * Returns null, so this descriptor gives Castor no access mode of its own.
   */
  public org.exolab.castor.mapping.AccessMode getAccessMode(
  ) {
    return null;
  }
  
  /**
   * Returns null, so no parent descriptor is declared and the element's children are exactly those
   * registered in the constructor.
   */
  public org.exolab.castor.mapping.ClassDescriptor getExtends(
  ) {
    return null;
  }
  
  /**
   * Returns the identity field, which stays null because the constructor never assigns it.
   */
  public org.exolab.castor.mapping.FieldDescriptor getIdentity(
  ) {
    return identity;
  }
  
  /**
   * Ties this descriptor to ModifierTypesComplexType, the class whose accessors every handler in
   * the constructor refers to.
   */
  public java.lang.Class getJavaClass(
  ) {
    return nl.ixvodex.fews.castor.ModifierTypesComplexType.class;
  }
  
  /**
   * Returns nsPrefix, which stays null because nothing here assigns it.
   */
  public java.lang.String getNameSpacePrefix(
  ) {
    return nsPrefix;
  }
  
  /**
   * Returns the URI set in the constructor, the same one every child element descriptor uses.
   */
  public java.lang.String getNameSpaceURI(
  ) {
    return nsURI;
  }
  
  /**
   * Returns this descriptor itself, since XMLClassDescriptorImpl also acts as the TypeValidator,
   * so object validation runs through the field validators registered above.
   */
  public org.exolab.castor.xml.TypeValidator getValidator(
  ) {
    return this;
  }
  
  /**
   * Returns the local element name, "ModifierTypesComplexType", which is set in the constructor.
   */
  public java.lang.String getXMLName(
  ) {
    return xmlName;
  }
  
}
