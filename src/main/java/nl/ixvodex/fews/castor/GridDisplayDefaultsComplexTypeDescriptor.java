package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PositioningEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class GridDisplayDefaultsComplexTypeDescriptor extends XMLClassDescriptorImpl {
   /**
    * Never assigned in the code shown, so getNameSpacePrefix returns null.
    */
   private String nsPrefix;
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "GridDisplayDefaultsComplexType";
   /**
    * Never assigned, so getIdentity returns null and this type has no identity field.
    */
   private XMLFieldDescriptor identity;

   public GridDisplayDefaultsComplexTypeDescriptor() {
      super();
      // Sequence compositor: validation expects the child elements in the order the descriptors
      // are added below, so reordering the addFieldDescriptor calls changes the accepted element
      // order.
      setCompositorAsSequence();
      Object unused1 = null;
      Object unused2 = null;
      Object unused3 = null;
      // Each parameterGroupId element becomes one String entry in the list; immutable marks the
      // value as replaced whole rather than filled in place.
      XMLFieldDescriptorImpl parameterGroupIdDesc = new XMLFieldDescriptorImpl(String.class, "_parameterGroupIdList", "parameterGroupId", NodeType.Element);
      parameterGroupIdDesc.setImmutable(true);
      // Reading appends each occurrence through addParameterGroupId and writing takes the list
      // back through getParameterGroupId, so document order is kept as list order.
      XmlListFieldHandler listHandler = new XmlListFieldHandler<GridDisplayDefaultsComplexType, java.lang.String>(GridDisplayDefaultsComplexType::getParameterGroupId, GridDisplayDefaultsComplexType::addParameterGroupId);
      parameterGroupIdDesc.setHandler(listHandler);
      parameterGroupIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      // Multivalued lets the element repeat, one list entry per occurrence.
      parameterGroupIdDesc.setMultivalued(true);
      this.addFieldDescriptor(parameterGroupIdDesc);
      FieldValidator fieldValidator = new FieldValidator();
      // minOccurs 0 lets the element be absent entirely, which leaves the list empty.
      fieldValidator.setMinOccurs(0);
      StringValidator stringValidator = new StringValidator();
      // Each entry must be 1 to 64 characters with whitespace preserved, so an empty
      // parameterGroupId element fails, a 65-character id fails, and leading or trailing spaces
      // count toward the length.
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      parameterGroupIdDesc.setValidator(fieldValidator);
      // plotGroupId follows the same pattern: optional, repeatable, and 1 to 64 characters per
      // entry.
      XMLFieldDescriptorImpl plotGroupIdDesc = new XMLFieldDescriptorImpl(String.class, "_plotGroupIdList", "plotGroupId", NodeType.Element);
      plotGroupIdDesc.setImmutable(true);
      listHandler = new XmlListFieldHandler<GridDisplayDefaultsComplexType, java.lang.String>(GridDisplayDefaultsComplexType::getPlotGroupId, GridDisplayDefaultsComplexType::addPlotGroupId);
      plotGroupIdDesc.setHandler(listHandler);
      plotGroupIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      plotGroupIdDesc.setMultivalued(true);
      this.addFieldDescriptor(plotGroupIdDesc);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(0);
      stringValidator = new StringValidator();
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      plotGroupIdDesc.setValidator(fieldValidator);
      // plotId follows the same pattern again, with its own list and the same length rule.
      XMLFieldDescriptorImpl plotIdDesc = new XMLFieldDescriptorImpl(String.class, "_plotIdList", "plotId", NodeType.Element);
      plotIdDesc.setImmutable(true);
      listHandler = new XmlListFieldHandler<GridDisplayDefaultsComplexType, java.lang.String>(GridDisplayDefaultsComplexType::getPlotId, GridDisplayDefaultsComplexType::addPlotId);
      plotIdDesc.setHandler(listHandler);
      plotIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      plotIdDesc.setMultivalued(true);
      this.addFieldDescriptor(plotIdDesc);
      fieldValidator = new FieldValidator();
      fieldValidator.setMinOccurs(0);
      stringValidator = new StringValidator();
      stringValidator.setMinLength(1);
      stringValidator.setMaxLength(64);
      stringValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(stringValidator);
      plotIdDesc.setValidator(fieldValidator);
      // choice containers have no element of their own; their children are mapped via the class descriptor
      XMLFieldDescriptorImpl gridPlotLegendChoiceDesc = new XMLFieldDescriptorImpl(GridPlotLegendChoice.class, "_gridPlotLegendChoice", "-error-if-this-is-used-", NodeType.Element);
      // The third argument, a constructor reference, supplies GridPlotLegendChoice objects when
      // reading, giving the children mapped by GridPlotLegendChoiceDescriptor an object to fill.
      XmlFieldGetterSetterNewInstance newInstanceHandler = new XmlFieldGetterSetterNewInstance(GridDisplayDefaultsComplexType::getGridPlotLegendChoice, GridDisplayDefaultsComplexType::setGridPlotLegendChoice, GridPlotLegendChoice::new);
      gridPlotLegendChoiceDesc.setHandler(newInstanceHandler);
      gridPlotLegendChoiceDesc.setContainer(true);
      gridPlotLegendChoiceDesc.setClassDescriptor(new GridPlotLegendChoiceDescriptor());
      // Single-valued: the legend choice is held in one field, not a list.
      gridPlotLegendChoiceDesc.setMultivalued(false);
      this.addFieldDescriptor(gridPlotLegendChoiceDesc);
      // No occurrence bounds or content checks are set here, so the FieldValidator defaults apply.
      FieldValidator simpleValidator = new FieldValidator();
      gridPlotLegendChoiceDesc.setValidator(simpleValidator);
      // mapExtentId is one String, not marked required, with whitespace preserved but no length
      // bounds, unlike the id lists above.
      XMLFieldDescriptorImpl mapExtentIdDesc = new XMLFieldDescriptorImpl(String.class, "_mapExtentId", "mapExtentId", NodeType.Element);
      mapExtentIdDesc.setImmutable(true);
      XmlFieldGetterSetter getterSetter = new XmlFieldGetterSetter(GridDisplayDefaultsComplexType::getMapExtentId, GridDisplayDefaultsComplexType::setMapExtentId);
      mapExtentIdDesc.setHandler(getterSetter);
      mapExtentIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      mapExtentIdDesc.setMultivalued(false);
      this.addFieldDescriptor(mapExtentIdDesc);
      fieldValidator = new FieldValidator();
      StringValidator textValidator = new StringValidator();
      textValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(textValidator);
      mapExtentIdDesc.setValidator(fieldValidator);
      // modifiedColor gets the same treatment as mapExtentId: a single String with no length
      // bounds.
      XMLFieldDescriptorImpl modifiedColorDesc = new XMLFieldDescriptorImpl(String.class, "_modifiedColor", "modifiedColor", NodeType.Element);
      modifiedColorDesc.setImmutable(true);
      getterSetter = new XmlFieldGetterSetter(GridDisplayDefaultsComplexType::getModifiedColor, GridDisplayDefaultsComplexType::setModifiedColor);
      modifiedColorDesc.setHandler(getterSetter);
      modifiedColorDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      modifiedColorDesc.setMultivalued(false);
      this.addFieldDescriptor(modifiedColorDesc);
      fieldValidator = new FieldValidator();
      textValidator = new StringValidator();
      textValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(textValidator);
      modifiedColorDesc.setValidator(fieldValidator);
      // Unlike the legend and arrow choices, class-breaks choices are kept in a list, so the
      // choice group may repeat; each occurrence gets a new ClassBreaksChoice from the constructor
      // reference and is appended through addClassBreaksChoice.
      XMLFieldDescriptorImpl classBreaksChoiceDesc = new XMLFieldDescriptorImpl(ClassBreaksChoice.class, "_classBreaksChoiceList", "-error-if-this-is-used-", NodeType.Element);
      listHandler = new XmlListFieldHandler<GridDisplayDefaultsComplexType, ClassBreaksChoice>(GridDisplayDefaultsComplexType::getClassBreaksChoice, GridDisplayDefaultsComplexType::addClassBreaksChoice, ClassBreaksChoice::new);
      classBreaksChoiceDesc.setHandler(listHandler);
      classBreaksChoiceDesc.setContainer(true);
      classBreaksChoiceDesc.setClassDescriptor(new ClassBreaksChoiceDescriptor());
      classBreaksChoiceDesc.setMultivalued(true);
      this.addFieldDescriptor(classBreaksChoiceDesc);
      FieldValidator listValidator = new FieldValidator();
      // minOccurs 0 allows no class-breaks choice at all, leaving the list empty.
      listValidator.setMinOccurs(0);
      classBreaksChoiceDesc.setValidator(listValidator);
      // The arrow class-breaks choice is a single container like the legend choice, with content
      // mapped by ArrowClassBreaksChoiceDescriptor.
      XMLFieldDescriptorImpl arrowClassBreaksChoiceDesc = new XMLFieldDescriptorImpl(ArrowClassBreaksChoice.class, "_arrowClassBreaksChoice", "-error-if-this-is-used-", NodeType.Element);
      newInstanceHandler = new XmlFieldGetterSetterNewInstance(GridDisplayDefaultsComplexType::getArrowClassBreaksChoice, GridDisplayDefaultsComplexType::setArrowClassBreaksChoice, ArrowClassBreaksChoice::new);
      arrowClassBreaksChoiceDesc.setHandler(newInstanceHandler);
      arrowClassBreaksChoiceDesc.setContainer(true);
      arrowClassBreaksChoiceDesc.setClassDescriptor(new ArrowClassBreaksChoiceDescriptor());
      arrowClassBreaksChoiceDesc.setMultivalued(false);
      this.addFieldDescriptor(arrowClassBreaksChoiceDesc);
      simpleValidator = new FieldValidator();
      arrowClassBreaksChoiceDesc.setValidator(simpleValidator);
      // Both difference class-breaks ids are single values but keep the 1 to 64 character rule of
      // the id lists; a value of 65 characters fails validation.
      XMLFieldDescriptorImpl absoluteDifferenceDesc = new XMLFieldDescriptorImpl(String.class, "_absoluteDifferenceClassBreaksId", "absoluteDifferenceClassBreaksId", NodeType.Element);
      absoluteDifferenceDesc.setImmutable(true);
      getterSetter = new XmlFieldGetterSetter(GridDisplayDefaultsComplexType::getAbsoluteDifferenceClassBreaksId, GridDisplayDefaultsComplexType::setAbsoluteDifferenceClassBreaksId);
      absoluteDifferenceDesc.setHandler(getterSetter);
      absoluteDifferenceDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      absoluteDifferenceDesc.setMultivalued(false);
      this.addFieldDescriptor(absoluteDifferenceDesc);
      fieldValidator = new FieldValidator();
      textValidator = new StringValidator();
      textValidator.setMinLength(1);
      textValidator.setMaxLength(64);
      textValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(textValidator);
      absoluteDifferenceDesc.setValidator(fieldValidator);
      XMLFieldDescriptorImpl relativeDifferenceDesc = new XMLFieldDescriptorImpl(String.class, "_relativeDifferenceClassBreaksId", "relativeDifferenceClassBreaksId", NodeType.Element);
      relativeDifferenceDesc.setImmutable(true);
      getterSetter = new XmlFieldGetterSetter(GridDisplayDefaultsComplexType::getRelativeDifferenceClassBreaksId, GridDisplayDefaultsComplexType::setRelativeDifferenceClassBreaksId);
      relativeDifferenceDesc.setHandler(getterSetter);
      relativeDifferenceDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      relativeDifferenceDesc.setMultivalued(false);
      this.addFieldDescriptor(relativeDifferenceDesc);
      fieldValidator = new FieldValidator();
      textValidator = new StringValidator();
      textValidator.setMinLength(1);
      textValidator.setMaxLength(64);
      textValidator.setWhiteSpace("preserve");
      fieldValidator.setValidator(textValidator);
      relativeDifferenceDesc.setValidator(fieldValidator);
      // Each contourValues element is a real element in the namespace, not a container; each
      // occurrence becomes a new ContourValuesComplexType appended to the list.
      XMLFieldDescriptorImpl contourValuesDesc = new XMLFieldDescriptorImpl(ContourValuesComplexType.class, "_contourValuesList", "contourValues", NodeType.Element);
      listHandler = new XmlListFieldHandler<GridDisplayDefaultsComplexType, ContourValuesComplexType>(GridDisplayDefaultsComplexType::getContourValues, GridDisplayDefaultsComplexType::addContourValues, ContourValuesComplexType::new);
      contourValuesDesc.setHandler(listHandler);
      contourValuesDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      contourValuesDesc.setMultivalued(true);
      this.addFieldDescriptor(contourValuesDesc);
      listValidator = new FieldValidator();
      listValidator.setMinOccurs(0);
      contourValuesDesc.setValidator(listValidator);
      // geoMap is one nested complex element; GeoMapComplexType::new supplies the object its
      // content is read into.
      XMLFieldDescriptorImpl geoMapDesc = new XMLFieldDescriptorImpl(GeoMapComplexType.class, "_geoMap", "geoMap", NodeType.Element);
      newInstanceHandler = new XmlFieldGetterSetterNewInstance(GridDisplayDefaultsComplexType::getGeoMap, GridDisplayDefaultsComplexType::setGeoMap, GeoMapComplexType::new);
      geoMapDesc.setHandler(newInstanceHandler);
      geoMapDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      geoMapDesc.setMultivalued(false);
      this.addFieldDescriptor(geoMapDesc);
      simpleValidator = new FieldValidator();
      geoMapDesc.setValidator(simpleValidator);
      XMLFieldDescriptorImpl timeDisplayLabelsDesc = new XMLFieldDescriptorImpl(PositioningEnumStringType.class, "_timeDisplayLabels", "timeDisplayLabels", NodeType.Element);
      getterSetter = new XmlFieldGetterSetter(GridDisplayDefaultsComplexType::getTimeDisplayLabels, GridDisplayDefaultsComplexType::setTimeDisplayLabels);
      // EnumFieldHandler sits in front of the getter and setter and converts between element text
      // and PositioningEnumStringType values.
      EnumFieldHandler enumHandler = new EnumFieldHandler(PositioningEnumStringType.class, getterSetter);
      timeDisplayLabelsDesc.setHandler(enumHandler);
      timeDisplayLabelsDesc.setImmutable(true);
      timeDisplayLabelsDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      timeDisplayLabelsDesc.setMultivalued(false);
      this.addFieldDescriptor(timeDisplayLabelsDesc);
      simpleValidator = new FieldValidator();
      timeDisplayLabelsDesc.setValidator(simpleValidator);
      // commentPositioning reuses the same enumeration type and handler arrangement as
      // timeDisplayLabels.
      XMLFieldDescriptorImpl commentPositioningDesc = new XMLFieldDescriptorImpl(PositioningEnumStringType.class, "_commentPositioning", "commentPositioning", NodeType.Element);
      getterSetter = new XmlFieldGetterSetter(GridDisplayDefaultsComplexType::getCommentPositioning, GridDisplayDefaultsComplexType::setCommentPositioning);
      enumHandler = new EnumFieldHandler(PositioningEnumStringType.class, getterSetter);
      commentPositioningDesc.setHandler(enumHandler);
      commentPositioningDesc.setImmutable(true);
      commentPositioningDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
      commentPositioningDesc.setMultivalued(false);
      this.addFieldDescriptor(commentPositioningDesc);
      simpleValidator = new FieldValidator();
      commentPositioningDesc.setValidator(simpleValidator);
   }

   /**
    * Pairs this descriptor with the class whose instances it reads and writes.
    */
   public java.lang.Class getJavaClass() {
      return GridDisplayDefaultsComplexType.class;
   }

   public String getNameSpaceURI() {
      return this.nsURI;
   }

   /**
    * The descriptor is its own validator: validating an instance checks each registered field
    * against the FieldValidator set for it.
    */
   public TypeValidator getValidator() {
      return this;
   }

   public String getXMLName() {
      return this.xmlName;
   }

   /**
    * No base descriptor, so every mapped field is declared in this constructor.
    */
   public ClassDescriptor getExtends() {
      return null;
   }

   public FieldDescriptor getIdentity() {
      return this.identity;
   }

   public AccessMode getAccessMode() {
      return null;
   }

   public String getNameSpacePrefix() {
      return this.nsPrefix;
   }
}
