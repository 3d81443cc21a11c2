/*
 * Describes to the Castor XML framework how AdditionalThresholdsComplexType maps to the
 * AdditionalThresholdsComplexType element in the fews namespace. The constructor registers one
 * field descriptor, for the repeated thresholdId child elements, and attaches a validator to it.
 * The getters then report fixed mapping data.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class AdditionalThresholdsComplexTypeDescriptor extends XMLClassDescriptorImpl {

  /**
   * Never assigned, so getNameSpacePrefix returns null.
   */
  private java.lang.String nsPrefix;
  private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
  private java.lang.String xmlName = "AdditionalThresholdsComplexType";
  @SuppressWarnings({"FieldCanBeLocal"})
  private XMLFieldDescriptor identity;

  public AdditionalThresholdsComplexTypeDescriptor() {
    super();
    // Child elements must follow the declared order, and thresholdId is the only member of that
    // sequence.
    setCompositorAsSequence();
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;
    //-- _thresholdIdList
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class,
            "_thresholdIdList",
            "thresholdId",
            org.exolab.castor.xml.NodeType.Element);
    desc.setImmutable(true);
    // The list is read through getThresholdId, and each parsed value is appended through
    // addThresholdId.
    desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AdditionalThresholdsComplexType, java.lang.String>(
            AdditionalThresholdsComplexType::getThresholdId,
            AdditionalThresholdsComplexType::addThresholdId));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setRequired(true);
    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    //-- validation code for: _thresholdIdList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      org.exolab.castor.xml.validators.StringValidator typeValidator;
      typeValidator = new org.exolab.castor.xml.validators.StringValidator();
      // Each thresholdId must be 1 to 64 characters long, so a 65-character id fails validation,
      // and whitespace is kept as written.
      typeValidator.setMinLength(1);
      typeValidator.setMaxLength(64);
      typeValidator.setWhiteSpace("preserve");
      // At least one thresholdId must be present.
      fieldValidator.setMinOccurs(1);
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);
  }

  public AccessMode getAccessMode() {
    return null;
  }

  public ClassDescriptor getExtends() {
    return null;
  }

  public FieldDescriptor getIdentity() {
    return identity;
  }

  public Class getJavaClass() {
    return AdditionalThresholdsComplexType.class;
  }

  public String getNameSpacePrefix() {
    return nsPrefix;
  }

  public String getNameSpaceURI() {
    return nsURI;
  }

  public TypeValidator getValidator() {
    // The descriptor serves as its own type validator.
    return this;
  }

  public String getXMLName() {
    return xmlName;
  }
}
