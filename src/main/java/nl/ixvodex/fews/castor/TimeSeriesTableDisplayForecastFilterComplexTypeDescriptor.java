/*
 * Maps a TimeSeriesTableDisplayForecastFilterComplexType to XML in the fews namespace for Castor.
 * The only field is a repeating workflowId element of strings, read through the array getter and
 * appended one at a time through addWorkflowId. The constructor attaches the occurrence and length
 * checks applied during validation.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class TimeSeriesTableDisplayForecastFilterComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI;
   private String xmlName;
   private XMLFieldDescriptor identity;

   public TimeSeriesTableDisplayForecastFilterComplexTypeDescriptor() {
      this.nsURI = "http://www.ixvodex.nl/fews";
      this.xmlName = "TimeSeriesTableDisplayForecastFilterComplexType";
      // A sequence compositor is set, although only one element kind is declared here.
      this.setCompositorAsSequence();
      boolean unused1 = false;
      boolean unused2 = false;
      boolean unused3 = false;
      // Ids are immutable strings, so no factory is passed to the handler; Castor builds each
      // value from the element text.
      XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(String.class, "_workflowIdList", "workflowId", NodeType.Element);
      descriptor.setImmutable(true);
      // Marshalling reads every id through getWorkflowId(), and unmarshalling appends each one in
      // document order through the single-argument addWorkflowId.
      descriptor.setHandler(new XmlListFieldHandler<TimeSeriesTableDisplayForecastFilterComplexType, java.lang.String>(TimeSeriesTableDisplayForecastFilterComplexType::getWorkflowId, TimeSeriesTableDisplayForecastFilterComplexType::addWorkflowId));
      descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // A filter with no workflowId element fails validation, because the field is required and
      // minOccurs is 1.
      descriptor.setRequired(true);
      descriptor.setMultivalued(true);
      this.addFieldDescriptor(descriptor);
      FieldValidator fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      StringValidator stringValidator = new StringValidator();
      stringValidator.setMinLength(1);
      // Each id must be 1 to 64 characters long, so an empty element or a 65-character id is
      // rejected.
      stringValidator.setMaxLength(64);
      // Whitespace is preserved, so surrounding spaces count toward the length limit.
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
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
      return TimeSeriesTableDisplayForecastFilterComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor acts as its own TypeValidator, so the list and string checks above are what
    * validation runs.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
