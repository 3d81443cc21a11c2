/*
 * Tells Castor how ProfileEventComplexType maps to XML: its element name, its namespace, and three
 * fields in sequence. The constructor registers a descriptor for the date attribute, the time
 * attribute and the repeated xdata element. Each is given a handler built from
 * ProfileEventComplexType's accessors and a FieldValidator that requires at least one occurrence.
 * The getters then report the Java class, XML name and namespace, and offer the descriptor itself
 * as the type validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ProfileEventComplexTypeDescriptor extends XMLClassDescriptorImpl
{


  private java.lang.String nsPrefix;
  private java.lang.String nsURI = "http://www.ixvodex.nl/fews/PI";
  private java.lang.String xmlName = "ProfileEventComplexType";
  // field descriptors
  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  public ProfileEventComplexTypeDescriptor()
  {
    super();
    // Treats the element content as a sequence, in the order the element descriptors are added
    // below.
    setCompositorAsSequence();
    java.lang.reflect.Field[] castorTempFieldArray = null;
    Class castorTempTestClass = null;
    // desc and fieldValidator are reassigned for each field, so each block must finish configuring
    // its descriptor before the next block starts.
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
    org.exolab.castor.xml.XMLFieldHandler              handler        = null;
    org.exolab.castor.xml.FieldValidator               fieldValidator = null;
    // -- initialize attribute descriptors

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Date.class, "_date", "date", org.exolab.castor.xml.NodeType.Attribute);
    // The handler receives getDate and setDate, Date.parseDate and the Date constructor, which
    // ties the date attribute to the _date field.
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(ProfileEventComplexType::getDate, ProfileEventComplexType::setDate, org.exolab.castor.types.Date::parseDate, org.exolab.castor.types.Date::new
     ));
                    // Required plus minOccurs 1 means an event without a date attribute fails
                    // validation.
                    desc.setRequired(true);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(1);
    { // -- local scope
      // DateTimeValidator checks the date value. The braces only limit the scope of typeValidator
      // so the time block can reuse the name.
      org.exolab.castor.xml.validators.DateTimeValidator typeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);
    // -- initialize attribute descriptors

    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(org.exolab.castor.types.Time.class, "_time", "time", org.exolab.castor.xml.NodeType.Attribute);
    // Same pattern as the date block, using Time.parseTime and the Time constructor for the time
    // attribute.
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance(ProfileEventComplexType::getTime, ProfileEventComplexType::setTime, org.exolab.castor.types.Time::parseTime, org.exolab.castor.types.Time::new
     ));
                    desc.setRequired(true);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(1);
    { // -- local scope
      org.exolab.castor.xml.validators.DateTimeValidator typeValidator = new org.exolab.castor.xml.validators.DateTimeValidator();
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);
    // -- initialize element and attribute descriptors
    // -- _xdataList
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ProfileXdataComplexType.class, "_xdataList", "xdata", org.exolab.castor.xml.NodeType.Element);
    // getXdata and addXdata are both overloaded; the parameter types of the generic
    // XmlListFieldHandler decide which overload each method reference binds to. The handler is
    // also passed the ProfileXdataComplexType constructor.
    desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ProfileEventComplexType, ProfileXdataComplexType>(ProfileEventComplexType::getXdata, ProfileEventComplexType::addXdata, ProfileXdataComplexType::new
     ));
                    // Unlike the two attributes, the xdata element states its namespace URI
                    // explicitly; it is the same value held in nsURI.
                    desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
    desc.setRequired(true);
    // Multivalued with minOccurs 1: at least one xdata element is needed, and no maximum is set in
    // this block.
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(1);
    desc.setValidator(fieldValidator);
  }

  public org.exolab.castor.mapping.AccessMode getAccessMode()
  {
    return null;
  }

  public org.exolab.castor.mapping.ClassDescriptor getExtends()
  {
    // Null means this descriptor names no parent class descriptor.
    return null;
  }

  public org.exolab.castor.mapping.FieldDescriptor getIdentity()
  {
    return identity;
  }

  public Class getJavaClass()
  {
    return nl.ixvodex.fews.castor.pi.ProfileEventComplexType.class;
  }

  public java.lang.String getNameSpacePrefix()
  {
    return nsPrefix;
  }

  public java.lang.String getNameSpaceURI()
  {
    return nsURI;
  }

  public org.exolab.castor.xml.TypeValidator getValidator()
  {
    // The descriptor serves as its own TypeValidator, a role XMLClassDescriptorImpl provides.
    return this;
  }

  public java.lang.String getXMLName()
  {
    return xmlName;
  }

}
