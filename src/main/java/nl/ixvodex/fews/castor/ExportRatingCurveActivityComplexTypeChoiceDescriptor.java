/*
 * Describes the choice part of a rating-curve export activity, which is either a list of
 * locationId strings or a single locationSetId string.
 * ExportRatingCurveActivityComplexTypeDescriptor attaches it as a container, so its elements sit
 * directly inside the activity element and it has no element name of its own. Both alternatives
 * carry the same rule of 1 to 64 characters with whitespace preserved.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportRatingCurveActivityComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * Left null because the choice has no element of its own; its fields appear inside the parent
    * element.
    */
   private String xmlName;
   private XMLFieldDescriptor identity;

   public ExportRatingCurveActivityComplexTypeChoiceDescriptor() {
      // The choice compositor makes locationId and locationSetId alternatives, so a document
      // supplies one or the other, not both in sequence.
      this.setCompositorAsChoice();
      Object unused = null;
      Object unused2 = null;
      Object unused3 = null;
      // One descriptor covers all repeated locationId elements, and each is appended through
      // addLocationId. No constructor reference is given because each value is a string built from
      // the element text.
      XMLFieldDescriptorImpl locationIdDescriptor = new XMLFieldDescriptorImpl(String.class, "_locationIdList", "locationId", NodeType.Element);
      locationIdDescriptor.setImmutable(true);
      locationIdDescriptor.setHandler(new XmlListFieldHandler<ExportRatingCurveActivityComplexTypeChoice, java.lang.String>(ExportRatingCurveActivityComplexTypeChoice::getLocationId, ExportRatingCurveActivityComplexTypeChoice::addLocationId));
      locationIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Required with minOccurs 1 applies when this alternative is taken: choosing locationId
      // means at least one element.
      locationIdDescriptor.setRequired(true);
      locationIdDescriptor.setMultivalued(true);
      this.addFieldDescriptor(locationIdDescriptor);
      FieldValidator locationIdValidator = new FieldValidator();
      locationIdValidator.setMinOccurs(1);
      StringValidator locationIdStringValidator = new StringValidator();
      // Each id is checked on its own: "H-01" passes, while an empty id or one of 65 characters
      // fails.
      locationIdStringValidator.setMinLength(1);
      locationIdStringValidator.setMaxLength(64);
      locationIdStringValidator.setWhiteSpace("preserve");
      locationIdValidator.setValidator(locationIdStringValidator);
      locationIdDescriptor.setValidator(locationIdValidator);
      // The other alternative is a single locationSetId, read and written through a plain getter
      // and setter.
      XMLFieldDescriptorImpl locationSetIdDescriptor = new XMLFieldDescriptorImpl(String.class, "_locationSetId", "locationSetId", NodeType.Element);
      locationSetIdDescriptor.setImmutable(true);
      locationSetIdDescriptor.setHandler(new XmlFieldGetterSetter(ExportRatingCurveActivityComplexTypeChoice::getLocationSetId, ExportRatingCurveActivityComplexTypeChoice::setLocationSetId));
      locationSetIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      locationSetIdDescriptor.setRequired(true);
      locationSetIdDescriptor.setMultivalued(false);
      this.addFieldDescriptor(locationSetIdDescriptor);
      FieldValidator locationSetIdValidator = new FieldValidator();
      locationSetIdValidator.setMinOccurs(1);
      StringValidator locationSetIdStringValidator = new StringValidator();
      locationSetIdStringValidator.setMinLength(1);
      locationSetIdStringValidator.setMaxLength(64);
      // Same 1 to 64 character bound as locationId, counted without trimming because whitespace is
      // preserved.
      locationSetIdStringValidator.setWhiteSpace("preserve");
      locationSetIdValidator.setValidator(locationSetIdStringValidator);
      locationSetIdDescriptor.setValidator(locationSetIdValidator);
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
      // This descriptor describes instances of the choice class, not of the activity itself.
      return ExportRatingCurveActivityComplexTypeChoice.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
