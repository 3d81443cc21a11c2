/*
 * Maps ExportRatingCurveActivityComplexType to XML as a sequence: an optional description, a
 * required exportFile, an optional onlyLatestAvailable flag, an optional
 * linearTableStageResolution number, and then the location choice, whose own descriptor is
 * embedded as a container. Each field gets method references for access and a FieldValidator
 * carrying the string, boolean or double rule that validate() applies. The getters report the
 * namespace, element name and Java class that the framework uses to pick this descriptor.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportRatingCurveActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ExportRatingCurveActivityComplexType";
   private XMLFieldDescriptor identity;

   public ExportRatingCurveActivityComplexTypeDescriptor() {
      // The element order in XML is the order of the addFieldDescriptor calls below.
      this.setCompositorAsSequence();
      Object unused = null;
      Object unused2 = null;
      Object unused3 = null;
      // description is optional and has no length bound; only its whitespace is kept as written.
      XMLFieldDescriptorImpl descriptionDescriptor = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
      descriptionDescriptor.setImmutable(true);
      descriptionDescriptor.setHandler(new XmlFieldGetterSetter(ExportRatingCurveActivityComplexType::getDescription, ExportRatingCurveActivityComplexType::setDescription));
      descriptionDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      descriptionDescriptor.setMultivalued(false);
      this.addFieldDescriptor(descriptionDescriptor);
      FieldValidator descriptionValidator = new FieldValidator();
      StringValidator descriptionStringValidator = new StringValidator();
      descriptionStringValidator.setWhiteSpace("preserve");
      descriptionValidator.setValidator(descriptionStringValidator);
      descriptionDescriptor.setValidator(descriptionValidator);
      XMLFieldDescriptorImpl exportFileDescriptor = new XMLFieldDescriptorImpl(String.class, "_exportFile", "exportFile", NodeType.Element);
      exportFileDescriptor.setImmutable(true);
      exportFileDescriptor.setHandler(new XmlFieldGetterSetter(ExportRatingCurveActivityComplexType::getExportFile, ExportRatingCurveActivityComplexType::setExportFile));
      exportFileDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      exportFileDescriptor.setRequired(true);
      exportFileDescriptor.setMultivalued(false);
      this.addFieldDescriptor(exportFileDescriptor);
      FieldValidator exportFileValidator = new FieldValidator();
      // exportFile must appear exactly once.
      exportFileValidator.setMinOccurs(1);
      StringValidator exportFileStringValidator = new StringValidator();
      // The maximum is 255 and no minimum is set, but the pattern below still needs at least one
      // character.
      exportFileStringValidator.setMaxLength(255);
      exportFileStringValidator.setWhiteSpace("preserve");
      // The pattern accepts one non-whitespace character, or a value that starts and ends with
      // non-whitespace. So "curves.xml" and "out dir/c.xml" pass, while " curves.xml" and
      // "curves.xml " fail; whitespace inside the value is allowed.
      exportFileStringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
      exportFileValidator.setValidator(exportFileStringValidator);
      exportFileDescriptor.setValidator(exportFileValidator);
      // A primitive boolean cannot be null, so the handler also gets the has and delete methods
      // that tell an absent element from false.
      XMLFieldDescriptorImpl onlyLatestDescriptor = new XMLFieldDescriptorImpl(Boolean.TYPE, "_onlyLatestAvailable", "onlyLatestAvailable", NodeType.Element);
      onlyLatestDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportRatingCurveActivityComplexType::getOnlyLatestAvailable, ExportRatingCurveActivityComplexType::hasOnlyLatestAvailable, ExportRatingCurveActivityComplexType::setOnlyLatestAvailable, ExportRatingCurveActivityComplexType::deleteOnlyLatestAvailable));
      onlyLatestDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      onlyLatestDescriptor.setMultivalued(false);
      this.addFieldDescriptor(onlyLatestDescriptor);
      FieldValidator onlyLatestValidator = new FieldValidator();
      onlyLatestValidator.setValidator(new BooleanValidator());
      onlyLatestDescriptor.setValidator(onlyLatestValidator);
      // linearTableStageResolution is an optional primitive double handled the same way, with has
      // and delete tracking whether it is present.
      XMLFieldDescriptorImpl stageResolutionDescriptor = new XMLFieldDescriptorImpl(Double.TYPE, "_linearTableStageResolution", "linearTableStageResolution", NodeType.Element);
      stageResolutionDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ExportRatingCurveActivityComplexType::getLinearTableStageResolution, ExportRatingCurveActivityComplexType::hasLinearTableStageResolution, ExportRatingCurveActivityComplexType::setLinearTableStageResolution, ExportRatingCurveActivityComplexType::deleteLinearTableStageResolution));
      stageResolutionDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
      stageResolutionDescriptor.setMultivalued(false);
      this.addFieldDescriptor(stageResolutionDescriptor);
      FieldValidator stageResolutionValidator = new FieldValidator();
      DoubleValidator stageResolutionDoubleValidator = new DoubleValidator();
      // The lower bound is inclusive: 0.0 and 0.25 pass, -0.1 fails, and there is no upper bound.
      stageResolutionDoubleValidator.setMinInclusive(0.0);
      stageResolutionValidator.setValidator(stageResolutionDoubleValidator);
      stageResolutionDescriptor.setValidator(stageResolutionValidator);
      // As a container, the choice's locationId or locationSetId elements appear directly after
      // the other fields of the activity, under the rules of the
      // ExportRatingCurveActivityComplexTypeChoiceDescriptor set on it.
      XMLFieldDescriptorImpl choiceDescriptor = new XMLFieldDescriptorImpl(ExportRatingCurveActivityComplexTypeChoice.class, "_exportRatingCurveActivityComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
      // The constructor reference creates the choice object on demand when its content is read.
      choiceDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(ExportRatingCurveActivityComplexType::getExportRatingCurveActivityComplexTypeChoice, ExportRatingCurveActivityComplexType::setExportRatingCurveActivityComplexTypeChoice, ExportRatingCurveActivityComplexTypeChoice::new));
      choiceDescriptor.setContainer(true);
      choiceDescriptor.setClassDescriptor(new ExportRatingCurveActivityComplexTypeChoiceDescriptor());
      choiceDescriptor.setRequired(true);
      choiceDescriptor.setMultivalued(false);
      this.addFieldDescriptor(choiceDescriptor);
      FieldValidator choiceValidator = new FieldValidator();
      // Required once, so an activity with neither locations nor a location set fails validation.
      choiceValidator.setMinOccurs(1);
      choiceDescriptor.setValidator(choiceValidator);
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public ClassDescriptor getExtends() {
      // No base descriptor is returned, so all activity fields are declared in the constructor.
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public Class getJavaClass() {
      return ExportRatingCurveActivityComplexType.class;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   public TypeValidator getValidator() {
      // Returning itself makes this descriptor the validator that applies the field validators
      // added above.
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }
}
