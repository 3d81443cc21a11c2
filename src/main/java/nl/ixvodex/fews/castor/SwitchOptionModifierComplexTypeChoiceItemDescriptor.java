/*
 * Tells Castor how SwitchOptionModifierComplexTypeChoiceItem maps to XML. The constructor
 * registers one element descriptor for timeValueTimeSeries and one for booleanTimeSeries, both
 * single-valued, in the fews namespace and grouped under a choice compositor. The overridden
 * accessors report the bound class, the namespace, and this descriptor itself as the type
 * validator. No base descriptor or access mode is declared, and the identity field is never
 * assigned.
 */
package nl.ixvodex.fews.castor;

public class SwitchOptionModifierComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
  private String nsPrefix;

  private String nsURI = "http://www.ixvodex.nl/fews";

  private String xmlName;

  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  @SuppressWarnings({"rawtypes", "unchecked"})
  public SwitchOptionModifierComplexTypeChoiceItemDescriptor()
  {
    super();
    org.exolab.castor.xml.XMLFieldDescriptor attributeFieldDescriptor = null;
    org.exolab.castor.xml.FieldValidator textFieldValidator = null;
    org.exolab.castor.xml.XMLFieldDescriptor elementFieldDescriptor = null;
    // The choice compositor makes the two elements alternatives, so validation expects only one of
    // the two fields to be set.
    setCompositorAsChoice();
    {
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_timeValueTimeSeries", "timeValueTimeSeries", org.exolab.castor.xml.NodeType.Element);
      // The handler reads and writes the field through the getter and setter references. It uses
      // the constructor reference to create the TimeSeriesFilterComplexType when the element is
      // unmarshalled.
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SwitchOptionModifierComplexTypeChoiceItem::getTimeValueTimeSeries, SwitchOptionModifierComplexTypeChoiceItem::setTimeValueTimeSeries, TimeSeriesFilterComplexType::new));
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);
      {
        // This plain FieldValidator sets no minOccurs, so the element stays optional; that fits a
        // choice in which only the other branch may appear.
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
      }
    }
    {
      org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_booleanTimeSeries", "booleanTimeSeries", org.exolab.castor.xml.NodeType.Element);
      desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SwitchOptionModifierComplexTypeChoiceItem::getBooleanTimeSeries, SwitchOptionModifierComplexTypeChoiceItem::setBooleanTimeSeries, TimeSeriesFilterComplexType::new));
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
    return null;
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity()
  {
    return identity;
  }

  @Override
  public Class getJavaClass()
  {
    return nl.ixvodex.fews.castor.SwitchOptionModifierComplexTypeChoiceItem.class;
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
    // Returning this makes validating an item apply this descriptor's own field rules, including
    // the choice compositor set in the constructor.
    return this;
  }

  @Override
  public String getXMLName()
  {
    return xmlName;
  }
}
