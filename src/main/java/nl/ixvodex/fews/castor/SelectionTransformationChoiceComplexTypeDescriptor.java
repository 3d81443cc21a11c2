/*
 * Tells the Castor XML framework how to map SelectionTransformationChoiceComplexType to and from
 * an XML choice element in the fews namespace. The constructor registers seventeen element
 * alternatives, all in one fixed pattern. Each gets a field descriptor naming the child class,
 * Java field and XML element, and a handler built from the owner's getter and setter plus the
 * child's constructor. Each also gets the namespace, required and single-valued flags, and a field
 * validator demanding one occurrence. The accessor methods at the end return the class-level
 * settings Castor reads when it marshals, unmarshals or validates. Adding an alternative means
 * copying one block and pointing every reference at the new child type.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({ "rawtypes", "unused" })
public class SelectionTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// Never assigned anywhere in this class, so getNameSpacePrefix always returns null.
	private java.lang.String nsPrefix;
	// Class-level namespace returned by getNameSpaceURI. Every field descriptor below sets the
	// same URI on its own, so changing the namespace means changing this assignment and all
	// seventeen setNameSpaceURI calls together.
	private java.lang.String nsURI;
	private java.lang.String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	// Builds the whole description eagerly: once the constructor returns, the descriptor holds all
	// seventeen alternatives with their handlers and validators, and nothing in this class adds or
	// removes fields afterwards.
	public SelectionTransformationChoiceComplexTypeDescriptor() {
		super();
		this.nsURI    = "http://www.ixvodex.nl/fews";
		// This name equals the simple name of the described class; the element names of the
		// alternatives below are set separately, one per field.
		this.xmlName  = "SelectionTransformationChoiceComplexType";
		final org.exolab.castor.xml.XMLFieldDescriptor            thisDescriptor;
		org.exolab.castor.xml.XMLFieldDescriptor            dsDescriptor;
		final org.exolab.castor.xml.XMLFieldDescriptor            atDescriptor;
		// These three locals are reassigned by every block that follows. Each block points them at
		// new objects, so after a block ends only the descriptor's registered field list keeps
		// what it built; the braces merely limit scope.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl   fieldDescriptor;
		org.exolab.castor.mapping.FieldHandler     handler;
		org.exolab.castor.xml.FieldValidator       fieldValidator;
		//-- set grouping compositor
		setCompositorAsChoice();
		{ //-- local scope
			// setCompositorAsChoice, called just above, declares the registered fields as
			// alternatives of one XML choice, whereas the threshold descriptor uses a sequence of
			// two primitive elements. The arguments are the child class, the Java field name with
			// its leading underscore, the XML element name without it, and NodeType.Element, so
			// each alternative is a child element rather than an attribute.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionIndependentLowsComplexType.class, 
				"_independentLows",
				"independentLows",
				org.exolab.castor.xml.NodeType.Element);
			// The handler bundles three method references: the owner's getter and setter for this
			// alternative and the child class's no-argument constructor. This gives it a way to
			// read the field, write it and obtain a fresh child instance. All three must refer to
			// the same alternative that the names in the descriptor above describe.
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getIndependentLows, SelectionTransformationChoiceComplexType::setIndependentLows, SelectionIndependentLowsComplexType::new);
			fieldDescriptor.setHandler(handler);
			// The element's namespace is set per field, independently of the class-level nsURI
			// assigned at the top of the constructor.
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			// Every alternative carries the same required flag and the same minimum occurrence of
			// one, so the description gives no alternative precedence over another.
			fieldDescriptor.setRequired(true);
			// Single-valued: the child is held in a plain field, not a collection, so each
			// alternative maps to at most one object in the described type.
			fieldDescriptor.setMultivalued(false);
			// Alternatives are registered in the order written here; moving a block changes the
			// position of that field in the descriptor's field list.
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _independentLows
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// Only the occurrence count is configured for this field validator. No type validator
			// is attached, unlike the FloatValidator and BooleanValidator used for the threshold
			// descriptor's primitive fields.
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// Every further block repeats the first one except for the child class, the two names
			// and the three method references, which must all be edited together when a block is
			// copied.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionLowsComplexType.class, 
				"_lows",
				"lows",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getLows, SelectionTransformationChoiceComplexType::setLows, SelectionLowsComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _lows
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// maximum and minimum are neighbouring blocks with near-identical names. A copied
			// block that keeps one old getter or setter would make the handler read or write a
			// different field than the descriptor names.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionMaximumComplexType.class, 
				"_maximum",
				"maximum",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getMaximum, SelectionTransformationChoiceComplexType::setMaximum, SelectionMaximumComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _maximum
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionMinimumComplexType.class, 
				"_minimum",
				"minimum",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getMinimum, SelectionTransformationChoiceComplexType::setMinimum, SelectionMinimumComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _minimum
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// independentPeaks and peaks mirror the independentLows and lows pair registered
			// first, each with its own child class.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionIndependentPeaksComplexType.class, 
				"_independentPeaks",
				"independentPeaks",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getIndependentPeaks, SelectionTransformationChoiceComplexType::setIndependentPeaks, SelectionIndependentPeaksComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _independentPeaks
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionPeaksComplexType.class, 
				"_peaks",
				"peaks",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getPeaks, SelectionTransformationChoiceComplexType::setPeaks, SelectionPeaksComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _peaks
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// The child class here, TimeToSelectionComplexType, has no Selection prefix, unlike
			// most alternatives; the class argument and the constructor reference must still name
			// it exactly.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeToSelectionComplexType.class, 
				"_timeToSelection",
				"timeToSelection",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getTimeToSelection, SelectionTransformationChoiceComplexType::setTimeToSelection, TimeToSelectionComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _timeToSelection
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.MaximumAroundPeakComplexType.class, 
				"_maximumAroundPeak",
				"maximumAroundPeak",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getMaximumAroundPeak, SelectionTransformationChoiceComplexType::setMaximumAroundPeak, MaximumAroundPeakComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _maximumAroundPeak
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexType.class, 
				"_valuesAfterChangeWithTimeWindow",
				"valuesAfterChangeWithTimeWindow",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getValuesAfterChangeWithTimeWindow, SelectionTransformationChoiceComplexType::setValuesAfterChangeWithTimeWindow, SelectionValuesAfterChangeWithTimeWindowComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _valuesAfterChangeWithTimeWindow
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// Here the XML element name, astronomicalNumberForPeaksAndLows, does not match the
			// child class name, AstronomicalNumberSelectedPeakComplexType. Documents carry the
			// element name, while the class argument and constructor reference name the Java type,
			// so neither can be derived from the other.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.AstronomicalNumberSelectedPeakComplexType.class, 
				"_astronomicalNumberForPeaksAndLows",
				"astronomicalNumberForPeaksAndLows",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getAstronomicalNumberForPeaksAndLows, SelectionTransformationChoiceComplexType::setAstronomicalNumberForPeaksAndLows, AstronomicalNumberSelectedPeakComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _astronomicalNumberForPeaksAndLows
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// The two ensemble member alternatives use classes whose names follow different
			// patterns: EnsembleMemberByIndexSelectionComplexType here and
			// SelectionGridEnsembleMemberIndexComplexType in the next block. Copying one block for
			// the other must swap the class in both places.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.EnsembleMemberByIndexSelectionComplexType.class, 
				"_ensembleMemberByIndex",
				"ensembleMemberByIndex",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getEnsembleMemberByIndex, SelectionTransformationChoiceComplexType::setEnsembleMemberByIndex, EnsembleMemberByIndexSelectionComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _ensembleMemberByIndex
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionGridEnsembleMemberIndexComplexType.class, 
				"_gridEnsembleMemberByIndex",
				"gridEnsembleMemberByIndex",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getGridEnsembleMemberByIndex, SelectionTransformationChoiceComplexType::setGridEnsembleMemberByIndex, SelectionGridEnsembleMemberIndexComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _gridEnsembleMemberByIndex
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// The two scalar map alternatives share most of their element name; only the word
			// Layers separates them, in names, method references and child classes alike.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionScalarTimeSeriesFromScalarMapComplexType.class, 
				"_selectionScalarTimeSeriesFromScalarMap",
				"selectionScalarTimeSeriesFromScalarMap",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getSelectionScalarTimeSeriesFromScalarMap, SelectionTransformationChoiceComplexType::setSelectionScalarTimeSeriesFromScalarMap, SelectionScalarTimeSeriesFromScalarMapComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _selectionScalarTimeSeriesFromScalarMap
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectionScalarTimeSeriesLayersFromScalarMapComplexType.class, 
				"_selectionScalarTimeSeriesLayersFromScalarMap",
				"selectionScalarTimeSeriesLayersFromScalarMap",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getSelectionScalarTimeSeriesLayersFromScalarMap, SelectionTransformationChoiceComplexType::setSelectionScalarTimeSeriesLayersFromScalarMap, SelectionScalarTimeSeriesLayersFromScalarMapComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _selectionScalarTimeSeriesLayersFromScalarMap
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// Numbered tidal peaks and lows are separate alternatives with separate child classes,
			// matching the peaks and lows pairs registered earlier.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexType.class, 
				"_selectNumberedTidalPeaks",
				"selectNumberedTidalPeaks",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getSelectNumberedTidalPeaks, SelectionTransformationChoiceComplexType::setSelectNumberedTidalPeaks, SelectNumberedTidalPeaksComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _selectNumberedTidalPeaks
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexType.class, 
				"_selectNumberedTidalLows",
				"selectNumberedTidalLows",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getSelectNumberedTidalLows, SelectionTransformationChoiceComplexType::setSelectNumberedTidalLows, SelectNumberedTidalLowsComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _selectNumberedTidalLows
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
		{ //-- local scope
			// Last of the seventeen alternatives. A new alternative belongs in its own local scope
			// block after this one, before the constructor's closing brace.
			fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TopographicProminencePeaksComplexType.class, 
				"_topographicProminencePeaks",
				"topographicProminencePeaks",
				org.exolab.castor.xml.NodeType.Element);
			handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( SelectionTransformationChoiceComplexType::getTopographicProminencePeaks, SelectionTransformationChoiceComplexType::setTopographicProminencePeaks, TopographicProminencePeaksComplexType::new);
			fieldDescriptor.setHandler(handler);
			fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDescriptor.setRequired(true);
			fieldDescriptor.setMultivalued(false);
			addFieldDescriptor(fieldDescriptor);
			
			//-- validation code for: _topographicProminencePeaks
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setMinOccurs(1);

			fieldDescriptor.setValidator(fieldValidator);
			
		} //-- end local scope
	}

	/**
	 * @return AccessMode for this class 	 * 
	 * If null is returned, then the default AccessMode will be used.
	 * 
	 * In the case of field access, you need to create one
	 * ClassDescriptor per field. 
	**/
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * @return the extended (base) ClassDescriptor
	**/
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// No base descriptor, so the fields registered in the constructor are the complete
		// description and nothing is inherited from a parent type.
		return null;
	}

	/**
	 * @return the identity FieldDescriptor
	**/
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned in this class, so this always returns null.
		return identity;
	}

	/**
	 * @return the Java class represented by this descriptor
	**/
	public java.lang.Class getJavaClass() {
		// Must name the class whose getters and setters the handlers reference; every method
		// reference in the constructor compiles against SelectionTransformationChoiceComplexType.
		return nl.ixvodex.fews.castor.SelectionTransformationChoiceComplexType.class;
	}

	/**
	 * @return the namespace prefix to use when marshaling as XML
	**/
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML
	**/
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * @return this descriptor as the type validator
	**/
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself acts as the type validator, so validating an instance goes through
		// the base implementation's checks, which work from the field descriptors and validators
		// registered in the constructor.
		return this;
	}

	/**
	 * @return the XML Name for the Class being described
	**/
	public java.lang.String getXMLName() {
		return xmlName;
	}
}
