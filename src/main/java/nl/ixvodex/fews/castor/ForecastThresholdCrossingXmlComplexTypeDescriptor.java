/*
 * Tells Castor how ForecastThresholdCrossingXmlComplexType maps to XML. The constructor registers
 * one field descriptor per field, each with a handler built from the type's getter and setter and
 * a FieldValidator that holds its occurrence and string rules. Three strings become attributes and
 * the other eight fields become elements in the descriptor's namespace, kept in the order they are
 * added because the compositor is a sequence. The overridden getters report the mapped class, XML
 * name and namespace, and return the descriptor itself as type validator, so validating the object
 * applies these field rules.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings ( { "unchecked", "rawtypes" })
public class ForecastThresholdCrossingXmlComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// Never assigned, so getNameSpacePrefix returns null.
	private String nsPrefix;
	// Each element descriptor below sets this same URI; the three attribute descriptors set none.
	private String nsURI = "http://www.ixvodex.nl/fews";
	// The name getXMLName reports for this type.
	private String xmlName = "ForecastThresholdCrossingXmlComplexType";
	// Never assigned, so getIdentity returns null.
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ForecastThresholdCrossingXmlComplexTypeDescriptor() {
		super();
		// Sequence compositor: elements follow the order of the addFieldDescriptor calls below, so
		// moving one of those calls changes the element order expected in the XML.
		setCompositorAsSequence();
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc1 = null;
		final org.exolab.castor.mapping.FieldHandler handler1 = null;
		final org.exolab.castor.xml.FieldValidator fieldValidator1 = null;

		// The first field is an attribute, so it takes no namespace URI and no multivalued
		// setting, unlike the elements further down.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl fileNameDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", org.exolab.castor.xml.NodeType.Attribute);
		fileNameDesc.setImmutable(true);
		// The handler reaches the field only through these getter and setter method references, so
		// renaming either accessor means changing this line.
		fileNameDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastThresholdCrossingXmlComplexType::getFileName, ForecastThresholdCrossingXmlComplexType::setFileName));
		// Together with minOccurs 1 below, this makes a missing fileName attribute fail
		// validation.
		fileNameDesc.setRequired(true);
		addFieldDescriptor(fileNameDesc);
		final org.exolab.castor.xml.FieldValidator fileNameValidator = new org.exolab.castor.xml.FieldValidator();
		fileNameValidator.setMinOccurs(1);
		final org.exolab.castor.xml.validators.StringValidator fileNameFieldValidator = new org.exolab.castor.xml.validators.StringValidator();
		// Lengths 1 to 64 are allowed: an empty name fails and so does one of 65 characters, and
		// preserve keeps spaces, so they count toward the length.
		fileNameFieldValidator.setMinLength(1);
		fileNameFieldValidator.setMaxLength(64);
		fileNameFieldValidator.setWhiteSpace("preserve");
		fileNameValidator.setValidator(fileNameFieldValidator);
		fileNameDesc.setValidator(fileNameValidator);

		//-- _locationNameAttribute

		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl locationNameAttributeDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationNameAttribute", "locationNameAttribute", org.exolab.castor.xml.NodeType.Attribute);
		// Unlike fileName, this attribute is not marked as required and has no minOccurs, so it
		// may be left out; when present it must be 1 to 64 characters long.
		locationNameAttributeDesc.setImmutable(true);
		locationNameAttributeDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastThresholdCrossingXmlComplexType::getLocationNameAttribute, ForecastThresholdCrossingXmlComplexType::setLocationNameAttribute));
		addFieldDescriptor(locationNameAttributeDesc);
		org.exolab.castor.xml.FieldValidator locationNameAttributeValidator = new org.exolab.castor.xml.FieldValidator();
		final org.exolab.castor.xml.validators.StringValidator locationNameAttributeFieldValidator = new org.exolab.castor.xml.validators.StringValidator();
		locationNameAttributeFieldValidator.setMinLength(1);
		locationNameAttributeFieldValidator.setMaxLength(64);
		locationNameAttributeFieldValidator.setWhiteSpace("preserve");
		locationNameAttributeValidator.setValidator(locationNameAttributeFieldValidator);
		locationNameAttributeDesc.setValidator(locationNameAttributeValidator);

		// Follows the same optional rules as locationNameAttribute: it may be absent, and when
		// present it is 1 to 64 characters long.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl externalLocationIdAttributeDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalLocationIdAttribute", "externalLocationIdAttribute", org.exolab.castor.xml.NodeType.Attribute);
		externalLocationIdAttributeDesc.setImmutable(true);
		externalLocationIdAttributeDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastThresholdCrossingXmlComplexType::getExternalLocationIdAttribute, ForecastThresholdCrossingXmlComplexType::setExternalLocationIdAttribute));
		addFieldDescriptor(externalLocationIdAttributeDesc);
		org.exolab.castor.xml.FieldValidator externalLocationIdAttributeValidator = new org.exolab.castor.xml.FieldValidator();
		final org.exolab.castor.xml.validators.StringValidator externalLocationIdAttributeFieldValidator = new org.exolab.castor.xml.validators.StringValidator();
		externalLocationIdAttributeFieldValidator.setMinLength(1);
		externalLocationIdAttributeFieldValidator.setMaxLength(64);
		externalLocationIdAttributeFieldValidator.setWhiteSpace("preserve");
		externalLocationIdAttributeValidator.setValidator(externalLocationIdAttributeFieldValidator);
		externalLocationIdAttributeDesc.setValidator(externalLocationIdAttributeValidator);

		// The first element in the sequence; unlike the attributes, it is placed in the type's
		// namespace.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl forecastThresholdCrossingXmlTemplateDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_forecastThresholdCrossingXmlTemplate", "forecastThresholdCrossingXmlTemplate", org.exolab.castor.xml.NodeType.Element);
		forecastThresholdCrossingXmlTemplateDesc.setImmutable(true);
		forecastThresholdCrossingXmlTemplateDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastThresholdCrossingXmlComplexType::getForecastThresholdCrossingXmlTemplate, ForecastThresholdCrossingXmlComplexType::setForecastThresholdCrossingXmlTemplate));
		forecastThresholdCrossingXmlTemplateDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		forecastThresholdCrossingXmlTemplateDesc.setRequired(true);
		// A single value maps to one element, not a repeated list.
		forecastThresholdCrossingXmlTemplateDesc.setMultivalued(false);
		addFieldDescriptor(forecastThresholdCrossingXmlTemplateDesc);
		org.exolab.castor.xml.FieldValidator forecastThresholdCrossingXmlTemplateValidator = new org.exolab.castor.xml.FieldValidator();
		forecastThresholdCrossingXmlTemplateValidator.setMinOccurs(1);
		final org.exolab.castor.xml.validators.StringValidator forecastThresholdCrossingXmlTemplateFieldValidator = new org.exolab.castor.xml.validators.StringValidator();
		// Only a maximum is set here; the pattern below is what rules out an empty value.
		forecastThresholdCrossingXmlTemplateFieldValidator.setMaxLength(255);
		forecastThresholdCrossingXmlTemplateFieldValidator.setWhiteSpace("preserve");
		// The pattern accepts either one non-whitespace character or a string that starts and ends
		// with non-whitespace. For example, "a" and "a b" pass, while " a" and "a " fail.
		forecastThresholdCrossingXmlTemplateFieldValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
		forecastThresholdCrossingXmlTemplateValidator.setValidator(forecastThresholdCrossingXmlTemplateFieldValidator);
		forecastThresholdCrossingXmlTemplateDesc.setValidator(forecastThresholdCrossingXmlTemplateValidator);

		// A required element whose only string rule is preserve, so no length limit or pattern
		// applies.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl forecastEnsembleTimeSeriesDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_forecastEnsembleTimeSeries", "forecastEnsembleTimeSeries", org.exolab.castor.xml.NodeType.Element);
		forecastEnsembleTimeSeriesDesc.setImmutable(true);
		forecastEnsembleTimeSeriesDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecastThresholdCrossingXmlComplexType::getForecastEnsembleTimeSeries, ForecastThresholdCrossingXmlComplexType::setForecastEnsembleTimeSeries));
		forecastEnsembleTimeSeriesDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		forecastEnsembleTimeSeriesDesc.setRequired(true);
		forecastEnsembleTimeSeriesDesc.setMultivalued(false);
		addFieldDescriptor(forecastEnsembleTimeSeriesDesc);
		org.exolab.castor.xml.FieldValidator forecastEnsembleTimeSeriesValidator = new org.exolab.castor.xml.FieldValidator();
		forecastEnsembleTimeSeriesValidator.setMinOccurs(1);
		final org.exolab.castor.xml.validators.StringValidator forecastEnsembleTimeSeriesFieldValidator = new org.exolab.castor.xml.validators.StringValidator();
		forecastEnsembleTimeSeriesFieldValidator.setWhiteSpace("preserve");
		forecastEnsembleTimeSeriesValidator.setValidator(forecastEnsembleTimeSeriesFieldValidator);
		forecastEnsembleTimeSeriesDesc.setValidator(forecastEnsembleTimeSeriesValidator);

		// A nested complex element: it gets only an occurrence rule and no StringValidator.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl forecastScenariosDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ForecastScenariosComplexType.class, "_forecastScenarios", "forecastScenarios", org.exolab.castor.xml.NodeType.Element);
		// Besides the getter and setter, this handler is given a constructor reference for the
		// child type, which the string fields' handlers do not take.
		forecastScenariosDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastThresholdCrossingXmlComplexType::getForecastScenarios, ForecastThresholdCrossingXmlComplexType::setForecastScenarios, ForecastScenariosComplexType::new));
		forecastScenariosDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		forecastScenariosDesc.setRequired(true);
		forecastScenariosDesc.setMultivalued(false);
		addFieldDescriptor(forecastScenariosDesc);
		org.exolab.castor.xml.FieldValidator forecastScenariosValidator = new org.exolab.castor.xml.FieldValidator();
		forecastScenariosValidator.setMinOccurs(1);
		forecastScenariosDesc.setValidator(forecastScenariosValidator);

		// Follows the same pattern as forecastScenarios: a required, single child element with
		// minOccurs 1.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl exceedanceDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ThresholdCrossingXmlExceedanceComplexType.class, "_exceedance", "exceedance", org.exolab.castor.xml.NodeType.Element);
		exceedanceDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastThresholdCrossingXmlComplexType::getExceedance, ForecastThresholdCrossingXmlComplexType::setExceedance, ThresholdCrossingXmlExceedanceComplexType::new));
		exceedanceDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		exceedanceDesc.setRequired(true);
		exceedanceDesc.setMultivalued(false);
		addFieldDescriptor(exceedanceDesc);
		org.exolab.castor.xml.FieldValidator exceedanceValidator = new org.exolab.castor.xml.FieldValidator();
		exceedanceValidator.setMinOccurs(1);
		exceedanceDesc.setValidator(exceedanceValidator);

		// The same required, single-element pattern is used here and for floodClasses below.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl currentLevelTimeSeriesDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FormattedTimeSeriesComplexType.class, "_currentLevelTimeSeries", "currentLevelTimeSeries", org.exolab.castor.xml.NodeType.Element);
		currentLevelTimeSeriesDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastThresholdCrossingXmlComplexType::getCurrentLevelTimeSeries, ForecastThresholdCrossingXmlComplexType::setCurrentLevelTimeSeries, FormattedTimeSeriesComplexType::new));
		currentLevelTimeSeriesDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		currentLevelTimeSeriesDesc.setRequired(true);
		currentLevelTimeSeriesDesc.setMultivalued(false);
		addFieldDescriptor(currentLevelTimeSeriesDesc);
		org.exolab.castor.xml.FieldValidator currentLevelTimeSeriesValidator = new org.exolab.castor.xml.FieldValidator();
		currentLevelTimeSeriesValidator.setMinOccurs(1);
		currentLevelTimeSeriesDesc.setValidator(currentLevelTimeSeriesValidator);

		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl floodClassesDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FloodClassesComplexType.class, "_floodClasses", "floodClasses", org.exolab.castor.xml.NodeType.Element);
		floodClassesDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastThresholdCrossingXmlComplexType::getFloodClasses, ForecastThresholdCrossingXmlComplexType::setFloodClasses, FloodClassesComplexType::new));
		floodClassesDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		floodClassesDesc.setRequired(true);
		floodClassesDesc.setMultivalued(false);
		addFieldDescriptor(floodClassesDesc);
		org.exolab.castor.xml.FieldValidator floodClassesValidator = new org.exolab.castor.xml.FieldValidator();
		floodClassesValidator.setMinOccurs(1);
		floodClassesDesc.setValidator(floodClassesValidator);

		// The only element not marked as required; its FieldValidator below gets no minOccurs,
		// unlike every other element's.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl additionalThresholdsDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(AdditionalThresholdsComplexType.class, "_additionalThresholds", "additionalThresholds", org.exolab.castor.xml.NodeType.Element);
		additionalThresholdsDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastThresholdCrossingXmlComplexType::getAdditionalThresholds, ForecastThresholdCrossingXmlComplexType::setAdditionalThresholds, AdditionalThresholdsComplexType::new));
		additionalThresholdsDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		additionalThresholdsDesc.setMultivalued(false);
		addFieldDescriptor(additionalThresholdsDesc);
		additionalThresholdsDesc.setValidator(new org.exolab.castor.xml.FieldValidator());

		// Added last, so siteFigures closes the sequence.
		final org.exolab.castor.xml.util.XMLFieldDescriptorImpl siteFiguresDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ThresholdCrossingXmlSiteFiguresComplexType.class, "_siteFigures", "siteFigures", org.exolab.castor.xml.NodeType.Element);
		siteFiguresDesc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecastThresholdCrossingXmlComplexType::getSiteFigures, ForecastThresholdCrossingXmlComplexType::setSiteFigures, ThresholdCrossingXmlSiteFiguresComplexType::new));
		siteFiguresDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		siteFiguresDesc.setRequired(true);
		siteFiguresDesc.setMultivalued(false);
		addFieldDescriptor(siteFiguresDesc);
		org.exolab.castor.xml.FieldValidator siteFiguresValidator = new org.exolab.castor.xml.FieldValidator();
		siteFiguresValidator.setMinOccurs(1);
		siteFiguresDesc.setValidator(siteFiguresValidator);
	}

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Declares no access mode for this type.
		return null;
	}

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ForecastThresholdCrossingXmlComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own TypeValidator, which is how Castor's Validator reaches
		// the field validators registered in the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}

}
