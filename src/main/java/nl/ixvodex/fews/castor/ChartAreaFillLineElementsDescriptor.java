/*
 * Describes to Castor how ChartAreaFillLineElements maps to an XML element of that name in the
 * fews namespace. The element's children are a sequence: a required lineStyle element, then an
 * optional lineWidth element. lineStyle text is converted to and from
 * ChartLineStyleEnumStringType. lineWidth is a primitive double whose presence is tracked through
 * the bean's has/delete methods, and it must not be below zero. Castor reads these field
 * descriptors when marshalling, unmarshalling and validating the bean.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;

public class ChartAreaFillLineElementsDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ChartAreaFillLineElements";
   private XMLFieldDescriptor identity;

   public ChartAreaFillLineElementsDescriptor() {
      super();
      // With a sequence compositor, child elements are expected in the order their descriptors are
      // added below: lineStyle first, then lineWidth.
      this.setCompositorAsSequence();
      Object typeHandler = null;
      Object areaHandler = null;
      Object enumHandler = null;

      XMLFieldDescriptorImpl descriptor;
      FieldValidator fieldValidator;
      DoubleValidator doubleValidator;
      XmlFieldGetterSetter handler;
      handler = new XmlFieldGetterSetter(ChartAreaFillLineElements::getLineStyle, ChartAreaFillLineElements::setLineStyle);

      descriptor = new XMLFieldDescriptorImpl(ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", NodeType.Element);
      // The plain getter/setter pair is wrapped in an EnumFieldHandler, so the element's text is
      // turned into a ChartLineStyleEnumStringType on reading and back into text on writing.
      descriptor.setHandler(new EnumFieldHandler(ChartLineStyleEnumStringType.class, handler));
      descriptor.setImmutable(true);
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setRequired(true);
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      // minOccurs 1 makes validation fail when lineStyle is absent, on top of the required flag
      // set above.
      fieldValidator.setMinOccurs(1);
      descriptor.setValidator(fieldValidator);

      descriptor = new XMLFieldDescriptorImpl(Double.TYPE, "_lineWidth", "lineWidth", NodeType.Element);
      // A primitive double cannot be null, so this handler uses hasLineWidth to decide whether a
      // value exists and deleteLineWidth to clear it. An unset width is then left out instead of
      // being written as 0.0.
      XmlOptionalPrimitiveFieldGetterSetter optionalHandler = new XmlOptionalPrimitiveFieldGetterSetter(ChartAreaFillLineElements::getLineWidth,
            ChartAreaFillLineElements::hasLineWidth, ChartAreaFillLineElements::setLineWidth, ChartAreaFillLineElements::deleteLineWidth);

      descriptor.setHandler(optionalHandler);
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptor);
      fieldValidator = new FieldValidator();
      doubleValidator = new DoubleValidator();
      // The minimum is inclusive: a width of 0.0 passes and -0.5 fails. No minOccurs is set, so
      // the element may be left out entirely.
      doubleValidator.setMinInclusive(0.0D);
      fieldValidator.setValidator(doubleValidator);
      descriptor.setValidator(fieldValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return ChartAreaFillLineElements.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      // Returns the descriptor itself, so the field validators built in the constructor are the
      // checks applied to ChartAreaFillLineElements.
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
