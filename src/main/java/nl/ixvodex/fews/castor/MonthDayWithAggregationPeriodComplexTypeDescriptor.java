/*
 * Describes to Castor how MonthDayWithAggregationPeriodComplexType maps to XML. The mapping is an
 * element named MonthDayWithAggregationPeriodComplexType in the fews namespace, carrying three
 * required GMonthDay attributes: value, start and end. The constructor builds one field descriptor
 * per attribute and hands each its accessors on the bound class together with GMonthDay parse and
 * construct references. It then attaches a validator to each descriptor. The getters report the
 * fixed class, element name and namespace that Castor reads when marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterParserNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DateTimeValidator;

public class MonthDayWithAggregationPeriodComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "MonthDayWithAggregationPeriodComplexType";
   private XMLFieldDescriptor identity;

   public MonthDayWithAggregationPeriodComplexTypeDescriptor() {
      Object unused1 = null;
      Object unused2 = null;
      Object unused3 = null;
      // Each of the three attributes is set up in the same sequence: create the descriptor, give
      // it a handler, mark it required, register it, then attach a FieldValidator that demands at
      // least one occurrence and checks the text with a DateTimeValidator.
      XMLFieldDescriptorImpl valueDescriptor = new XMLFieldDescriptorImpl(GMonthDay.class, "_value", "value", NodeType.Attribute);
      // The handler pairs the bound class's getter and setter with GMonthDay's parse method and
      // constructor, so it has what it needs both to read the field and to build a GMonthDay from
      // attribute text.
      valueDescriptor.setHandler(new XmlFieldGetterSetterParserNewInstance(MonthDayWithAggregationPeriodComplexType::getValue, MonthDayWithAggregationPeriodComplexType::setValue, GMonthDay::parseGMonthDay, GMonthDay::new));
      valueDescriptor.setRequired(true);
      this.addFieldDescriptor(valueDescriptor);
      FieldValidator valueValidator = new FieldValidator();
      valueValidator.setMinOccurs(1);
      valueValidator.setValidator(new DateTimeValidator());
      valueDescriptor.setValidator(valueValidator);
      XMLFieldDescriptorImpl startDescriptor = new XMLFieldDescriptorImpl(GMonthDay.class, "_start", "start", NodeType.Attribute);
      startDescriptor.setHandler(new XmlFieldGetterSetterParserNewInstance(MonthDayWithAggregationPeriodComplexType::getStart, MonthDayWithAggregationPeriodComplexType::setStart, GMonthDay::parseGMonthDay, GMonthDay::new));
      startDescriptor.setRequired(true);
      this.addFieldDescriptor(startDescriptor);
      FieldValidator startValidator = new FieldValidator();
      startValidator.setMinOccurs(1);
      startValidator.setValidator(new DateTimeValidator());
      startDescriptor.setValidator(startValidator);
      XMLFieldDescriptorImpl endDescriptor = new XMLFieldDescriptorImpl(GMonthDay.class, "_end", "end", NodeType.Attribute);
      endDescriptor.setHandler(new XmlFieldGetterSetterParserNewInstance(MonthDayWithAggregationPeriodComplexType::getEnd, MonthDayWithAggregationPeriodComplexType::setEnd, GMonthDay::parseGMonthDay, GMonthDay::new));
      endDescriptor.setRequired(true);
      this.addFieldDescriptor(endDescriptor);
      FieldValidator endValidator = new FieldValidator();
      endValidator.setMinOccurs(1);
      endValidator.setValidator(new DateTimeValidator());
      endDescriptor.setValidator(endValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   /**
    * Returns null because this type is described as extending no other described type, so no base
    * descriptor's fields are added to the three registered here.
    */
   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return MonthDayWithAggregationPeriodComplexType.class;
   }

   /**
    * nsPrefix is never assigned in this class, so this returns null while the namespace URI stays
    * fixed.
    */
   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor itself serves as the type validator, so validating an instance runs the field
    * validators registered in the constructor.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
