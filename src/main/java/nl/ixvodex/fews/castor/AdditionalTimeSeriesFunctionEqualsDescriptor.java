/*
 * Describes to the Castor XML framework how AdditionalTimeSeriesFunctionEquals maps to the element
 * of the same name in the fews namespace. The constructor registers two required string
 * attributes, selected and additional. Each is read and written through the bean's getter and
 * setter and is given its own validator. The remaining methods report fixed mapping data: no
 * prefix, no identity, no access mode and no parent descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class AdditionalTimeSeriesFunctionEqualsDescriptor extends XMLClassDescriptorImpl {

  /**
   * Never assigned, so no namespace prefix is reported.
   */
  private java.lang.String nsPrefix;
  private java.lang.String nsURI =
          "http://www.ixvodex.nl/fews";
  private java.lang.String xmlName = "AdditionalTimeSeriesFunctionEquals";
  @SuppressWarnings({"FieldCanBeLocal"})
  private XMLFieldDescriptor identity;

  public AdditionalTimeSeriesFunctionEqualsDescriptor() {
    super();
    // Both locals are reused for the second attribute. Each descriptor is registered before the
    // variable is overwritten, so the first one stays in this class descriptor.
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;
    //-- initialize attribute descriptors
    //-- _selected
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class,
            "_selected",
            "selected",
            org.exolab.castor.xml.NodeType.Attribute);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            AdditionalTimeSeriesFunctionEquals::getSelected,
            AdditionalTimeSeriesFunctionEquals::setSelected));
    // The selected attribute must be present on the element.
    desc.setRequired(true);
    addFieldDescriptor(desc);

    //-- validation code for: _selected
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      org.exolab.castor.xml.validators.StringValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.StringValidator();
      // Only whitespace handling is set here. Unlike thresholdId in the thresholds descriptor, no
      // length bounds apply.
      typeValidator.setWhiteSpace("preserve");
      fieldValidator.setMinOccurs(1);
      fieldValidator.setValidator(typeValidator);
    }
    // This is attached after addFieldDescriptor and still takes effect, because the registered
    // descriptor is the same object as desc.
    desc.setValidator(fieldValidator);
    //-- _additional
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class,
            "_additional",
            "additional",
            org.exolab.castor.xml.NodeType.Attribute);
    desc.setImmutable(true);
    desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
            AdditionalTimeSeriesFunctionEquals::getAdditional,
            AdditionalTimeSeriesFunctionEquals::setAdditional));
    // The additional attribute is required in the same way as selected.
    desc.setRequired(true);
    addFieldDescriptor(desc);

    //-- validation code for: _additional
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      org.exolab.castor.xml.validators.StringValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.StringValidator();
      typeValidator.setWhiteSpace("preserve");
      fieldValidator.setMinOccurs(1);
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);
  }

  public AccessMode getAccessMode() {
    return null;
  }

  public ClassDescriptor getExtends() {
    // Returns null, because this mapping has no parent class descriptor to inherit fields from.
    return null;
  }

  public FieldDescriptor getIdentity() {
    return identity;
  }

  public Class getJavaClass() {
    return AdditionalTimeSeriesFunctionEquals.class;
  }

  public String getNameSpacePrefix() {
    return nsPrefix;
  }

  public String getNameSpaceURI() {
    return nsURI;
  }

  public TypeValidator getValidator() {
    // The descriptor serves as its own type validator, in the same way as the thresholds
    // descriptor.
    return this;
  }

  public String getXMLName() {
    return xmlName;
  }
}
