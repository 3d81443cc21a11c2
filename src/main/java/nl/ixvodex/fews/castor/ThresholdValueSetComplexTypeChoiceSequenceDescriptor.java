package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Describes ThresholdValueSetComplexTypeChoiceSequence for Castor. Its fields are bound in the
 * order they are added here, so reordering the addFieldDescriptor calls changes the element order
 * that is expected and written.
 */
public class ThresholdValueSetComplexTypeChoiceSequenceDescriptor extends XMLClassDescriptorImpl
{
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   /**
    * Never assigned, so getXMLName returns null for this descriptor.
    */
   private String xmlName;
   private XMLFieldDescriptor identity;

   public ThresholdValueSetComplexTypeChoiceSequenceDescriptor() {
      // With a sequence compositor, stage must come before discharge, then the optional
      // forecastAvailableThresholdValue, then the rating curve group.
      setCompositorAsSequence();
      java.lang.Object unused = null;
      java.lang.Object unused2 = null;
      java.lang.Object unused3 = null;
      XMLFieldDescriptorImpl desc;
      FieldHandler handler;
      FieldValidator fieldValidator;
      //--------------------/
      //- Class/Field Map -/
      //--------------------/

      //-- _stage
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageOrDischargeComplexType.class, "_stage", "stage", NodeType.Element);
      // The constructor reference gives a fresh StageOrDischargeComplexType to fill when a stage
      // element is read.
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetComplexTypeChoiceSequence::getStage, ThresholdValueSetComplexTypeChoiceSequence::setStage, StageOrDischargeComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _stage
      fieldValidator = new FieldValidator();
      // Together with setRequired(true), a sequence without a stage element fails validation.
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
      //-- _discharge
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageOrDischargeComplexType.class, "_discharge", "discharge", NodeType.Element);
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetComplexTypeChoiceSequence::getDischarge, ThresholdValueSetComplexTypeChoiceSequence::setDischarge, StageOrDischargeComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _discharge
      fieldValidator = new FieldValidator();
      // Like stage, discharge is mandatory, so the sequence is only valid when both elements are
      // present.
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
      //-- _forecastAvailableThresholdValue
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastAvailableValueComplexType.class, "_forecastAvailableThresholdValue", "forecastAvailableThresholdValue", NodeType.Element);
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetComplexTypeChoiceSequence::getForecastAvailableThresholdValue, ThresholdValueSetComplexTypeChoiceSequence::setForecastAvailableThresholdValue, ForecastAvailableValueComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // No setRequired and no minOccurs, so this element may be left out.
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _forecastAvailableThresholdValue
      fieldValidator = new FieldValidator();
      desc.setValidator(fieldValidator);
      //-- _ratingCurveLocationAndQualifierSequenceGroup
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup.class, "_ratingCurveLocationAndQualifierSequenceGroup", "-error-if-this-is-used-", NodeType.Element);
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetComplexTypeChoiceSequence::getRatingCurveLocationAndQualifierSequenceGroup, ThresholdValueSetComplexTypeChoiceSequence::setRatingCurveLocationAndQualifierSequenceGroup, RatingCurveLocationAndQualifierSequenceGroup::new);
      desc.setHandler(handler);
      // Container mode reads and writes the group's children through the nested descriptor, with
      // no wrapping element.
      desc.setContainer(true);
      desc.setClassDescriptor(new nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroupDescriptor());
      desc.setRequired(true);
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _ratingCurveLocationAndQualifierSequenceGroup
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * Method getAccessMode
    *
    *
    *
    * @return the access mode specified for this class.
    */
   @Override
   public org.exolab.castor.mapping.AccessMode getAccessMode(
   ) {
      // Null means no specific access mode is declared for this class.
      return null;
   }

   /**
    * Method getExtends
    *
    *
    *
    * @return the extends ClassDescriptor specified
    * for this class.
    */
   @Override
   public org.exolab.castor.mapping.ClassDescriptor getExtends(
   ) {
      return null;
   }

   /**
    * Method getIdentity
    *
    *
    *
    * @return the identity field, null if this class has
    * no identity.
    */
   @Override
   public org.exolab.castor.mapping.FieldDescriptor getIdentity(
   ) {
      return identity;
   }

   /**
    * Method getJavaClass
    *
    *
    *
    * @return the Java class represented by this descriptor.
    */
   @Override
   public java.lang.Class getJavaClass(
   ) {
      return nl.ixvodex.fews.castor.ThresholdValueSetComplexTypeChoiceSequence.class;
   }

   /**
    * Method getNameSpacePrefix
    *
    *
    *
    * @return the namespace prefix to use when marshaling as XML.
    */
   @Override
   public java.lang.String getNameSpacePrefix(
   ) {
      return nsPrefix;
   }

   /**
    * Method getNameSpaceURI
    *
    *
    *
    * @return the namespace URI used when marshaling and
    * unmarshaling as XML.
    */
   @Override
   public java.lang.String getNameSpaceURI(
   ) {
      return nsURI;
   }

   /**
    * Method getValidator
    *
    *
    *
    * @return a specific validator for the class described by this
    * ClassDescriptor.
    */
   @Override
   public org.exolab.castor.xml.TypeValidator getValidator(
   ) {
      // This descriptor also acts as the type validator for instances it describes.
      return this;
   }

   /**
    * Method getXMLName
    *
    *
    *
    * @return the XML Name for the Class being described.
    */
   @Override
   public java.lang.String getXMLName(
   ) {
      return xmlName;
   }

}
