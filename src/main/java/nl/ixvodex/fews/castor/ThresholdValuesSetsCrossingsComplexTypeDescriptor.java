/*
 * Describes ThresholdValuesSetsCrossingsComplexType to Castor as a sequence: a thresholdGroupId
 * string element followed by a TimeSeriesSetsGroup container whose own elements appear inline. The
 * constructor registers both field descriptors in that order with lambda handlers over the bean's
 * getters and setters. It then attaches validators requiring a 1 to 64 character id and a present
 * group. getValidator returns this descriptor, so those rules apply when an instance is validated.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ThresholdValuesSetsCrossingsComplexTypeDescriptor extends XMLClassDescriptorImpl {

  private String nsPrefix;

  private String nsURI;

  private String xmlName;

  private XMLFieldDescriptor identity;

  public ThresholdValuesSetsCrossingsComplexTypeDescriptor() {
    super();

    this.nsURI = "http://www.ixvodex.nl/fews";
    this.xmlName = "ThresholdValuesSetsCrossingsComplexType";
    // Sequence compositor: thresholdGroupId is marshalled before the group's elements because it
    // is registered first.
    this.setCompositorAsSequence();

    Object getMethod = null;
    Object setMethod = null;
    Object addMethod = null;
    FieldValidator fieldValidator = null;

    XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class,
            "_thresholdGroupId", "thresholdGroupId", NodeType.Element);
    // String is immutable, so Castor replaces the whole value through setThresholdGroupId instead
    // of modifying it.
    desc.setImmutable(true);
    desc.setHandler(new XmlFieldGetterSetter((ThresholdValuesSetsCrossingsComplexType t) -> t.getThresholdGroupId(),
            (ThresholdValuesSetsCrossingsComplexType t, String s) -> t.setThresholdGroupId(s)));
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    // validation code for: _thresholdGroupId
    fieldValidator = new FieldValidator();
    { // -- local scope
      StringValidator typeValidator = new StringValidator();
      // Length bounds are checked on validation, e.g. a 64-character id passes and a 65-character
      // id throws ValidationException.
      typeValidator.setMinLength(1);
      typeValidator.setMaxLength(64);
      // Preserve keeps the id text as read, so surrounding spaces count toward the length limits.
      typeValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(typeValidator);
    }
    desc.setValidator(fieldValidator);

    // Container field: the group's elements sit directly inside the parent element, so the
    // placeholder XML name is not used as an element name.
    desc = new XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.TimeSeriesSetsGroup.class, "_timeSeriesSetsGroup",
            "-error-if-this-is-used-", NodeType.Element);
    // The factory lets Castor create a TimeSeriesSetsGroup to fill during unmarshalling and store
    // it through setTimeSeriesSetsGroup.
    desc.setHandler(new XmlFieldGetterSetterNewInstance((ThresholdValuesSetsCrossingsComplexType t) -> (t).getTimeSeriesSetsGroup(),
            (ThresholdValuesSetsCrossingsComplexType t, TimeSeriesSetsGroup s) ->(t).setTimeSeriesSetsGroup(s),
            TimeSeriesSetsGroup::new));
    desc.setContainer(true);
    // Supplies the descriptor Castor uses for the group's contents.
    desc.setClassDescriptor(new TimeSeriesSetsGroupDescriptor());
    // The required flag together with the minimum of one occurrence below makes validation fail
    // when the group is null.
    desc.setRequired(true);
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    // validation code for: _timeSeriesSetsGroup
    fieldValidator = new FieldValidator();
    fieldValidator.setMinOccurs(1);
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
    return nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType.class;
  }

  public String getNameSpacePrefix() {
    return nsPrefix;
  }

  public String getNameSpaceURI() {
    return nsURI;
  }

  // Returning this makes the id length and required-group validators apply when an instance is
  // validated.
  public TypeValidator getValidator() {
    return this;
  }

  public String getXMLName() {
    return xmlName;
  }
}
