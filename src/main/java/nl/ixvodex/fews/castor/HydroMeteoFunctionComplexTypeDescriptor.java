/*
 * Tells Castor how to bind HydroMeteoFunctionComplexType to and from XML: the constructor
 * registers one field descriptor for each of the bean's nineteen value fields, seventeen mapped as
 * attributes and two, segments and window, as child elements in the same namespace as the type.
 * Each descriptor pairs a handler built from the bean's accessor method references with a
 * FieldValidator that checks the value's type and, for identifiers, its length. The getters at the
 * end report the bound class, XML name and namespace, and return the descriptor itself as the type
 * validator used when the bean is validated.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType;
import nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType;
import nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class HydroMeteoFunctionComplexTypeDescriptor.
 * 
 */
public class HydroMeteoFunctionComplexTypeDescriptor extends XMLClassDescriptorImpl
{


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Set to the fews namespace in the constructor; the two element descriptors repeat the same
	 * URI so their children are read and written in that namespace.
	 */
	private java.lang.String nsURI;

	/**
	 * Local element name reported by getXMLName; it matches the bean's simple class name.
	 */
	private java.lang.String xmlName;

	/**
	 * Not assigned anywhere in this class, so getIdentity returns null and the type has no
	 * identity field.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	//----------------/
	//- Constructors -/
	//----------------/

	public HydroMeteoFunctionComplexTypeDescriptor() {
		// The superclass constructor must run before addFieldDescriptor calls, since those calls
		// store into state the superclass owns.
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "HydroMeteoFunctionComplexType";
		
		// These three locals are reused for every field below; each block reassigns all of them
		// before use, so a value from one field never leaks into the next descriptor.
		org.exolab.castor.xml.FieldValidator              fieldValidator = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
		org.exolab.castor.mapping.FieldHandler            handler        = null;
		
		//-- set grouping compositor
		setCompositorAsSequence();
		//-- initialize attribute descriptors
		
		//-- _function
		desc = new XMLFieldDescriptorImpl(HydroMeteoFunctionEnumStringType.class, "_function", "function", org.exolab.castor.xml.NodeType.Attribute);
		// The plain getter/setter handler moves the enum object itself; it is not set on the
		// descriptor directly but wrapped on the next line.
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getFunction, HydroMeteoFunctionComplexType::setFunction));
		// EnumFieldHandler sits between Castor and the plain handler so the attribute's text is
		// converted to and from HydroMeteoFunctionEnumStringType.
		desc.setHandler(new EnumFieldHandler(HydroMeteoFunctionEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _function
		fieldValidator = new FieldValidator();
		// Only a bare FieldValidator is set for enum fields; the allowed values are checked
		// through the enum type conversion rather than by a facet here.
		desc.setValidator(fieldValidator);
		
		//-- _userDefinedFunction
		desc = new XMLFieldDescriptorImpl(String.class, "_userDefinedFunction", "userDefinedFunction", org.exolab.castor.xml.NodeType.Attribute);
		// String and enum fields are marked immutable, while the boolean and float fields further
		// down are not; reordering this call relative to setHandler has no effect because both
		// only configure the descriptor before addFieldDescriptor.
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getUserDefinedFunction, HydroMeteoFunctionComplexType::setUserDefinedFunction));
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _userDefinedFunction
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    StringValidator typeValidator = new StringValidator();
		              // With whitespace preserved, the attribute text is kept exactly as given; no
		              // length facets are set, so any string, including an empty one, passes for
		              // userDefinedFunction.
		              typeValidator.setWhiteSpace("preserve");
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _inputVariableId
		desc = new XMLFieldDescriptorImpl(String.class, "_inputVariableId", "inputVariableId", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getInputVariableId, HydroMeteoFunctionComplexType::setInputVariableId));
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _inputVariableId
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    StringValidator typeValidator = new StringValidator();
		              // Identifiers must hold 1 to 64 characters: an empty inputVariableId or one
		              // of 65 characters makes validate throw and isValid return false, while " ab
		              // " counts as four characters because whitespace is preserved.
		              typeValidator.setMinLength(1);
		              typeValidator.setMaxLength(64);
		              typeValidator.setWhiteSpace("preserve");
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _outputVariableId
		desc = new XMLFieldDescriptorImpl(String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getOutputVariableId, HydroMeteoFunctionComplexType::setOutputVariableId));
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _outputVariableId
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    StringValidator typeValidator = new StringValidator();
		              typeValidator.setMinLength(1);
		              typeValidator.setMaxLength(64);
		              typeValidator.setWhiteSpace("preserve");
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _useRatingCurve
		desc = new XMLFieldDescriptorImpl(boolean.class, "_useRatingCurve", "useRatingCurve", org.exolab.castor.xml.NodeType.Attribute);
		// Primitive fields cannot be null, so this handler also receives the bean's has and delete
		// methods; they read and clear the _has_ flag kept beside the value, which lets an unset
		// useRatingCurve be told apart from an explicit false.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getUseRatingCurve, HydroMeteoFunctionComplexType::hasUseRatingCurve, HydroMeteoFunctionComplexType::setUseRatingCurve, HydroMeteoFunctionComplexType::deleteUseRatingCurve);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _useRatingCurve
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    // BooleanValidator is created without extra settings, so it only checks the boolean
		    // type.
		    BooleanValidator typeValidator = new BooleanValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _ratingCurveId
		desc = new XMLFieldDescriptorImpl(String.class, "_ratingCurveId", "ratingCurveId", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getRatingCurveId, HydroMeteoFunctionComplexType::setRatingCurveId));
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _ratingCurveId
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    StringValidator typeValidator = new StringValidator();
		              typeValidator.setMinLength(1);
		              typeValidator.setMaxLength(64);
		              typeValidator.setWhiteSpace("preserve");
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _ratingCurveType
		desc = new XMLFieldDescriptorImpl(RatingCurveTypeEnumStringType.class, "_ratingCurveType", "ratingCurveType", org.exolab.castor.xml.NodeType.Attribute);
		// Same enum wrapping as for function: the plain handler moves
		// RatingCurveTypeEnumStringType objects and EnumFieldHandler converts the attribute text.
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getRatingCurveType, HydroMeteoFunctionComplexType::setRatingCurveType));
		desc.setHandler(new EnumFieldHandler(RatingCurveTypeEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _ratingCurveType
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		
		//-- _ignoreMissings
		desc = new XMLFieldDescriptorImpl(boolean.class, "_ignoreMissings", "ignoreMissings", org.exolab.castor.xml.NodeType.Attribute);
		// Like useRatingCurve, ignoreMissings is optional: the bean's field starts as false with
		// its presence flag false until setIgnoreMissings runs.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getIgnoreMissings, HydroMeteoFunctionComplexType::hasIgnoreMissings, HydroMeteoFunctionComplexType::setIgnoreMissings, HydroMeteoFunctionComplexType::deleteIgnoreMissings);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _ignoreMissings
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    BooleanValidator typeValidator = new BooleanValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _minVolumeIncrement
		desc = new XMLFieldDescriptorImpl(float.class, "_minVolumeIncrement", "minVolumeIncrement", org.exolab.castor.xml.NodeType.Attribute);
		// A float attribute handled the same optional way; calling deleteMinVolumeIncrement clears
		// only the presence flag, while the stored float keeps its last value.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getMinVolumeIncrement, HydroMeteoFunctionComplexType::hasMinVolumeIncrement, HydroMeteoFunctionComplexType::setMinVolumeIncrement, HydroMeteoFunctionComplexType::deleteMinVolumeIncrement);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _minVolumeIncrement
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    // No minimum or maximum is set on this FloatValidator, so any float value passes, for
		    // example -5.0 as well as 0.0.
		    FloatValidator typeValidator = new FloatValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _rainfallEventParameter
		desc = new XMLFieldDescriptorImpl(RainfallEventParameterEnumStringType.class, "_rainfallEventParameter", "rainfallEventParameter", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getRainfallEventParameter, HydroMeteoFunctionComplexType::setRainfallEventParameter));
		desc.setHandler(new EnumFieldHandler(RainfallEventParameterEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _rainfallEventParameter
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		
		//-- _rainfallEventTime
		desc = new XMLFieldDescriptorImpl(RainfallEventTimeEnumStringType.class, "_rainfallEventTime", "rainfallEventTime", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getRainfallEventTime, HydroMeteoFunctionComplexType::setRainfallEventTime));
		desc.setHandler(new EnumFieldHandler(RainfallEventTimeEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		
		//-- validation code for: _rainfallEventTime
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		
		//-- _singleRainfallEvent
		desc = new XMLFieldDescriptorImpl(boolean.class, "_singleRainfallEvent", "singleRainfallEvent", org.exolab.castor.xml.NodeType.Attribute);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getSingleRainfallEvent, HydroMeteoFunctionComplexType::hasSingleRainfallEvent, HydroMeteoFunctionComplexType::setSingleRainfallEvent, HydroMeteoFunctionComplexType::deleteSingleRainfallEvent);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _singleRainfallEvent
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    BooleanValidator typeValidator = new BooleanValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _availableObservedValues
		desc = new XMLFieldDescriptorImpl(float.class, "_availableObservedValues", "availableObservedValues", org.exolab.castor.xml.NodeType.Attribute);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getAvailableObservedValues, HydroMeteoFunctionComplexType::hasAvailableObservedValues, HydroMeteoFunctionComplexType::setAvailableObservedValues, HydroMeteoFunctionComplexType::deleteAvailableObservedValues);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _availableObservedValues
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    // Same unbounded float check as minVolumeIncrement; availableObservedValues has no
		    // range of its own here.
		    FloatValidator typeValidator = new FloatValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _observedValuesGap
		desc = new XMLFieldDescriptorImpl(float.class, "_observedValuesGap", "observedValuesGap", org.exolab.castor.xml.NodeType.Attribute);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getObservedValuesGap, HydroMeteoFunctionComplexType::hasObservedValuesGap, HydroMeteoFunctionComplexType::setObservedValuesGap, HydroMeteoFunctionComplexType::deleteObservedValuesGap);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _observedValuesGap
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    FloatValidator typeValidator = new FloatValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _consecutiveObservedValues
		desc = new XMLFieldDescriptorImpl(boolean.class, "_consecutiveObservedValues", "consecutiveObservedValues", org.exolab.castor.xml.NodeType.Attribute);
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getConsecutiveObservedValues, HydroMeteoFunctionComplexType::hasConsecutiveObservedValues, HydroMeteoFunctionComplexType::setConsecutiveObservedValues, HydroMeteoFunctionComplexType::deleteConsecutiveObservedValues);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _consecutiveObservedValues
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    BooleanValidator typeValidator = new BooleanValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _transformationId
		desc = new XMLFieldDescriptorImpl(String.class, "_transformationId", "transformationId", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XmlFieldGetterSetter(HydroMeteoFunctionComplexType::getTransformationId, HydroMeteoFunctionComplexType::setTransformationId));
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _transformationId
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    StringValidator typeValidator = new StringValidator();
		              // transformationId follows the same 1 to 64 character rule as the variable
		              // and rating curve identifiers.
		              typeValidator.setMinLength(1);
		              typeValidator.setMaxLength(64);
		              typeValidator.setWhiteSpace("preserve");
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- _reverseTransformation
		desc = new XMLFieldDescriptorImpl(boolean.class, "_reverseTransformation", "reverseTransformation", org.exolab.castor.xml.NodeType.Attribute);
		// The last optional boolean attribute; its presence flag is separate from the value, so
		// setReverseTransformation(false) still marks it as given.
		handler = new XmlOptionalPrimitiveFieldGetterSetter(HydroMeteoFunctionComplexType::getReverseTransformation, HydroMeteoFunctionComplexType::hasReverseTransformation, HydroMeteoFunctionComplexType::setReverseTransformation, HydroMeteoFunctionComplexType::deleteReverseTransformation);
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		
		//-- validation code for: _reverseTransformation
		fieldValidator = new FieldValidator();
		{ //-- local scope
		    BooleanValidator typeValidator = new BooleanValidator();
		    fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		
		//-- initialize element descriptors
		
		//-- _segments
		desc = new XMLFieldDescriptorImpl(SegmentsComplexType.class, "_segments", "segments", org.exolab.castor.xml.NodeType.Element);
		// Besides the getter and setter, the handler is given a SegmentsComplexType constructor
		// reference, so it can create a new child object when a segments element is read.
		handler = new XmlFieldGetterSetterNewInstance(HydroMeteoFunctionComplexType::getSegments, HydroMeteoFunctionComplexType::setSegments, SegmentsComplexType::new);
		desc.setHandler(handler);
		// Child elements need the namespace set explicitly, unlike the attribute descriptors
		// above, which have no namespace set.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Not multivalued: the bean holds a single SegmentsComplexType, so one segments element
		// maps to one field value.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _segments
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		
		//-- _window
		desc = new XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_window", "window", org.exolab.castor.xml.NodeType.Element);
		// Same pattern as segments, with TimeSpanComplexType::new supplying the object for a
		// window element.
		handler = new XmlFieldGetterSetterNewInstance(HydroMeteoFunctionComplexType::getWindow, HydroMeteoFunctionComplexType::setWindow, TimeSpanComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		
		//-- validation code for: _window
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		
	}


	//-----------/
	//- Methods -/
	//-----------/

	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Returning null leaves the access mode unset for this descriptor.
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// Null means no parent descriptor, so only the fields registered in the constructor
		// describe the type.
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	}

	public java.lang.Class getJavaClass()
	{
		// Class that Castor instantiates and fills when unmarshalHydroMeteoFunctionComplexType
		// reads a document.
		return nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType.class;
	}

	public java.lang.String getNameSpacePrefix()
	{
		// nsPrefix is never assigned, so this returns null and no particular prefix is requested
		// for the namespace.
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	public TypeValidator getValidator()
	{
		// The descriptor acts as its own TypeValidator, so the Validator used in
		// HydroMeteoFunctionComplexType.validate checks the object through the field validators
		// registered above.
		return this;
	}

	public java.lang.String getXMLName()
	{
		// Returns the xmlName set in the constructor, the element name used when the bean is
		// marshalled on its own.
		return xmlName;
	}

}
