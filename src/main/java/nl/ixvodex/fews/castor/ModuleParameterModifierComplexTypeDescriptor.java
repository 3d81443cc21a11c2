package nl.ixvodex.fews.castor;

/**
 * Class ModuleParameterModifierComplexTypeDescriptor.
 * 
 * 
 */
@SuppressWarnings("all")
public class ModuleParameterModifierComplexTypeDescriptor extends
    nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * nsPrefix
   */
  private java.lang.String nsPrefix;

  /**
   * nsURI
   */
  private java.lang.String nsURI;

  /**
   * xmlName
   */
  private java.lang.String xmlName;

  /**
   * identity
   */
  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public ModuleParameterModifierComplexTypeDescriptor() {
    super();
    // Links the base descriptor without flattening. Fields declared on ModifierBaseComplexType
    // stay on that descriptor instead of being copied into this one.
    setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor());
    nsURI = "http://www.ixvodex.nl/fews";
    xmlName = "ModuleParameterModifierComplexType";
    // The elements form a sequence, so the order of the addFieldDescriptor calls below fixes the
    // element order: filter, defaultValidTime, then overwriteParameterValues. Reordering the calls
    // changes that order.
    setCompositorAsSequence();

    org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
    org.exolab.castor.xml.XMLFieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;
    // -- initialize element descriptors

    // -- _filter
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
        nl.ixvodex.fews.castor.Filter.class, "_filter", "filter", org.exolab.castor.xml.NodeType.Element);
    // The factory supplies a new Filter when an element has to be unmarshalled into this field.
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::getFilter,
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::setFilter,
        nl.ixvodex.fews.castor.Filter::new));
    // Each element uses the same namespace as the type itself in nsURI.
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    // -- validation code for: _filter
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // A plain FieldValidator with no type validator attached.
    desc.setValidator(fieldValidator);
    // -- _defaultValidTime
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
        nl.ixvodex.fews.castor.EmptyElement.class, "_defaultValidTime", "defaultValidTime",
        org.exolab.castor.xml.NodeType.Element);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::getDefaultValidTime,
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::setDefaultValidTime,
        nl.ixvodex.fews.castor.EmptyElement::new));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    // -- validation code for: _defaultValidTime
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    // -- _overwriteParameterValues
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class,
        "_overwriteParameterValues", "overwriteParameterValues",
        org.exolab.castor.xml.NodeType.Element);
    // The optional-primitive handler uses the has and delete methods, so an unset boolean is kept
    // apart from an explicit false.
    desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::getOverwriteParameterValues,
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::hasOverwriteParameterValues,
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::setOverwriteParameterValues,
        nl.ixvodex.fews.castor.ModuleParameterModifierComplexType::deleteOverwriteParameterValues));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    // -- validation code for: _overwriteParameterValues
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { // -- local scope
      org.exolab.castor.xml.validators.BooleanValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      // Only this field gets a type validator, which checks the value as a boolean.
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method getAccessMode.
   * 
   * @return the access mode specified for this class.
   */
  @Override()
  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    // Null means no access mode is specified for this class.
    return null;
  }

  /**
   * Method getExtends.
   * 
   * @return the extends
   */
  @Override()
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    // Delegates to the base descriptor given to setExtendsWithoutFlatten.
    return super.getExtends();
  }

  /**
   * Method getIdentity.
   * 
   * @return the identity field, null if this class has no identity.
   */
  @Override()
  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    // identity is never assigned in this class, so the identity of the parent descriptor is
    // returned.
    return identity == null ? super.getIdentity() : identity;
  }

  /**
   * Method getJavaClass.
   * 
   * @return the Java class represented by this descriptor.
   */
  @Override()
  public java.lang.Class getJavaClass() {
    return nl.ixvodex.fews.castor.ModuleParameterModifierComplexType.class;
  }

  /**
   * Method getNameSpacePrefix.
   * 
   * @return the namespace prefix to use when marshaling as XML.
   */
  @Override()
  public java.lang.String getNameSpacePrefix() {
    // nsPrefix is never assigned in this class, so this returns null.
    return nsPrefix;
  }

  /**
   * Method getNameSpaceURI.
   * 
   * @return the namespace URI used when marshaling and
   *         unmarshaling as XML.
   */
  @Override()
  public java.lang.String getNameSpaceURI() {
    return nsURI;
  }

  /**
   * Method getValidator.
   * 
   * @return a specific validator for the class described by this
   *         ClassDescriptor.
   */
  @Override()
  public org.exolab.castor.xml.TypeValidator getValidator() {
    // The descriptor serves as its own type validator.
    return this;
  }

  /**
   * Method getXMLName.
   * 
   * @return the XML Name for the Class being described.
   */
  @Override()
  public java.lang.String getXMLName() {
    return xmlName;
  }

}
