package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Describes ThresholdValueSetsComplexType: one or more thresholdValueSet elements followed by an
 * optional eventTimeViewPeriod. The order is fixed by the sequence compositor.
 */
public class ThresholdValueSetsComplexTypeDescriptor extends XMLClassDescriptorImpl
{
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ThresholdValueSetsComplexType";
   private XMLFieldDescriptor identity;

   public ThresholdValueSetsComplexTypeDescriptor() {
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

      //-- _thresholdValueSetList
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdValueSetComplexType.class, "_thresholdValueSetList", "thresholdValueSet", NodeType.Element);
      // Each thresholdValueSet element read creates a new ThresholdValueSetComplexType, which is
      // appended with addThresholdValueSet in document order.
      handler = new XmlListFieldHandler<ThresholdValueSetsComplexType, nl.ixvodex.fews.castor.ThresholdValueSetComplexType>(ThresholdValueSetsComplexType::getThresholdValueSet, ThresholdValueSetsComplexType::addThresholdValueSet, ThresholdValueSetComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Required with minOccurs 1, so an empty list fails validation. A file must define at least
      // one threshold value set.
      desc.setRequired(true);
      // Multivalued: repeated thresholdValueSet elements are collected into one list rather than
      // overwriting each other.
      desc.setMultivalued(true);
      addFieldDescriptor(desc);

      //-- validation code for: _thresholdValueSetList
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(1);
      desc.setValidator(fieldValidator);
      //-- _eventTimeViewPeriod
      desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_eventTimeViewPeriod", "eventTimeViewPeriod", NodeType.Element);
      // eventTimeViewPeriod is optional because it has no setRequired and no minOccurs. It must
      // follow the last thresholdValueSet.
      handler = new XmlFieldGetterSetterNewInstance(ThresholdValueSetsComplexType::getEventTimeViewPeriod, ThresholdValueSetsComplexType::setEventTimeViewPeriod, RelativePeriodComplexType::new);
      desc.setHandler(handler);
      desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      desc.setMultivalued(false);
      addFieldDescriptor(desc);

      //-- validation code for: _eventTimeViewPeriod
      fieldValidator = new FieldValidator();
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
      // Null means no parent class descriptor is used for this type.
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
      return nl.ixvodex.fews.castor.ThresholdValueSetsComplexType.class;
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
      // This descriptor validates ThresholdValueSetsComplexType instances itself, including the
      // minimum of one threshold value set.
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
