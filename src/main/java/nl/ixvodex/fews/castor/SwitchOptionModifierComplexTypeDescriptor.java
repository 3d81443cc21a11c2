/*
 * Tells Castor how SwitchOptionModifierComplexType is read from and written to XML, as type
 * SwitchOptionModifierComplexType in the fews namespace. The constructor links the base modifier
 * descriptor for inherited fields. It then registers three element fields in sequence order: the
 * repeated choice list, the required startTime enumeration and the optional effectiveDate. Each
 * field descriptor pairs a handler, built from the model class's accessors, with a FieldValidator.
 * Unmarshalling therefore fills the object through the same add and set methods that application
 * code calls.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SwitchOptionModifierComplexTypeDescriptor.
 *
 */
public class SwitchOptionModifierComplexTypeDescriptor extends TimeSeriesModifierBaseComplexTypeDescriptor
{
  // --------------------------------/
  // - Class/Member Variables ------/
  // ----------------------------/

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
  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  // ----------------/
  // - Constructors -/
  // --------------/

  @SuppressWarnings({"rawtypes", "unchecked"})
  public SwitchOptionModifierComplexTypeDescriptor()
  {
    super();
    // The parent descriptor supplies the fields inherited from TimeSeriesModifierBaseComplexType,
    // and getExtends returns it through the superclass.
    setExtendsWithoutFlatten(new TimeSeriesModifierBaseComplexTypeDescriptor());
    nsURI = "http://www.ixvodex.nl/fews";
    xmlName = "SwitchOptionModifierComplexType";
    org.exolab.castor.xml.XMLFieldDescriptor attributeFieldDescriptor = null;
    org.exolab.castor.xml.FieldValidator textFieldValidator = null;
    org.exolab.castor.xml.XMLFieldDescriptor elementFieldDescriptor = null;
    // Fields are expected in the order they are added below: choice entries first, then startTime,
    // then effectiveDate.
    setCompositorAsSequence();
    {
      // The field is marked as a container just below, so its entries sit directly under the
      // parent element and this placeholder XML name is not the one written.
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoice.class, "_switchOptionModifierComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
      // Marshalling reads the whole list as an array from the getter. Unmarshalling creates each
      // entry with the constructor reference and appends it through the single-argument add
      // method.
      desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SwitchOptionModifierComplexType, nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoice>(SwitchOptionModifierComplexType::getSwitchOptionModifierComplexTypeChoice, SwitchOptionModifierComplexType::addSwitchOptionModifierComplexTypeChoice, SwitchOptionModifierComplexTypeChoice::new));
      desc.setContainer(true);
      desc.setClassDescriptor(new nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceDescriptor());
      desc.setRequired(true);
      desc.setMultivalued(true);
      addFieldDescriptor(desc);
      {
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, validation rejects an object whose choice list is empty, which matches
        // setRequired above.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
      }
    }
    {
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType.class, "_startTime", "startTime", org.exolab.castor.xml.NodeType.Element);
      // EnumFieldHandler converts between element text and DefaultStartTimeEnumStringType values,
      // and stores them through getStartTime and setStartTime.
      org.exolab.castor.xml.handlers.EnumFieldHandler handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(SwitchOptionModifierComplexType::getStartTime, SwitchOptionModifierComplexType::setStartTime));
      desc.setHandler(handler);
      // The enum value is marked immutable, so it is replaced through the setter rather than
      // changed in place.
      desc.setImmutable(true);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      {
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
      }
    }
    {
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EmptyElement.class, "_effectiveDate", "effectiveDate", org.exolab.castor.xml.NodeType.Element);
      // effectiveDate has neither setRequired nor minOccurs, so it is optional. When the element
      // is present, a new EmptyElement is created and set; otherwise the field stays null.
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SwitchOptionModifierComplexType::getEffectiveDate, SwitchOptionModifierComplexType::setEffectiveDate, EmptyElement::new));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      {
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
      }
    }
  }

  @Override
  public org.exolab.castor.mapping.AccessMode getAccessMode()
  {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends()
  {
    return super.getExtends();
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity()
  {
    // identity is never assigned in this class, so the superclass's identity is always returned.
    return identity == null ? super.getIdentity() : identity;
  }

  @Override
  public Class getJavaClass()
  {
    return nl.ixvodex.fews.castor.SwitchOptionModifierComplexType.class;
  }

  @Override
  public String getNameSpacePrefix()
  {
    return nsPrefix;
  }

  @Override
  public String getNameSpaceURI()
  {
    return nsURI;
  }

  @Override
  public org.exolab.castor.xml.TypeValidator getValidator()
  {
    return this;
  }

  @Override
  public String getXMLName()
  {
    return xmlName;
  }
}
