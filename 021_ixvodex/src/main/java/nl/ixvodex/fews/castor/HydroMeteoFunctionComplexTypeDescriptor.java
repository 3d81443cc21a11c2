/*
 * Maps HydroMeteoFunctionComplexType to and from XML for the Castor framework. The constructor
 * registers one field descriptor per attribute or child element. Each descriptor pairs an XML name
 * and node type with a handler that reads and writes the matching property on the target object,
 * and with a validator that checks the value. During unmarshalling, Castor converts each
 * attribute's text and passes it to the handler's setValue; for the segments and window elements
 * it first asks newInstance for an empty child object to fill. During marshalling it calls
 * getValue and leaves out any attribute whose value comes back null, while the overridden getters
 * supply the class, XML name and namespace Castor looks up.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Extends XMLClassDescriptorImpl, so storage of the field descriptors, lookup by XML name and
 * validation over them come from the base class. This subclass only fills in the descriptors and
 * answers the class-level metadata queries.
 */
public class HydroMeteoFunctionComplexTypeDescriptor extends XMLClassDescriptorImpl {
	/**
	 * Not assigned anywhere in this class, so getNameSpacePrefix returns null and this descriptor
	 * fixes no prefix.
	 */
	private String nsPrefix;

	/**
	 * Namespace URI returned by getNameSpaceURI. The segments and window element descriptors set
	 * the same URI on themselves, so the child elements sit in their parent's namespace.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";

	/**
	 * Name of the XML type that Castor matches when reading and writes when marshalling.
	 */
	private String xmlName = "HydroMeteoFunctionComplexType";

	/**
	 * Not assigned in this class, so getIdentity reports no identity field and none of the
	 * registered fields acts as an identifier.
	 */
	private XMLFieldDescriptor identity;

	/**
	 * Builds every field descriptor when the object is constructed. The locals desc, handler and
	 * fieldValidator are reused for each field in turn, so each block must finish configuring its
	 * descriptor before the next assignment overwrites the reference. Calling setValidator after
	 * addFieldDescriptor still takes effect because the base class holds the same descriptor
	 * object.
	 */
	public HydroMeteoFunctionComplexTypeDescriptor() {
		super();
		// Under the sequence compositor, child elements are expected in the order their
		// descriptors are added, which puts segments before window. The attributes are unaffected
		// by this order.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc;
		XMLFieldHandler handler;
		FieldValidator fieldValidator;
		// Enumerated attribute. Its declared type is the enum-string class, so Castor works with
		// instances of that class rather than raw text.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType.class, "_function",
				"function", org.exolab.castor.xml.NodeType.Attribute);
		// Adapter from Castor's untyped calls to the typed accessors of the target. Every field
		// below repeats this shape with its own getter and setter.
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getFunction();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				// Any failure is rethrown as IllegalStateException carrying only the ex.toString()
				// text. This includes a ClassCastException when the object or value is not of the
				// expected type.
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setFunction((nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			// Returning null means this handler never builds values itself; attribute values are
			// produced from the XML text instead.
			public Object newInstance(Object parent) {
				return null;
			}
		});
		// EnumFieldHandler wraps the plain handler so that incoming attribute text is converted
		// into a HydroMeteoFunctionEnumStringType before setFunction sees it. Outgoing values are
		// written in their string form, and text that matches no listed value fails conversion.
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType.class, handler));
		// As an immutable field, its value is replaced as a whole on each set rather than modified
		// in place.
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		// Empty FieldValidator: no type validator is attached, so the only check on this attribute
		// is the enum conversion done by the wrapping handler.
		fieldValidator = new FieldValidator();
		{ // -- local scope
			desc.setValidator(fieldValidator);
		}
		// Free-text attribute with no length bounds, unlike the id attributes that follow.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_userDefinedFunction",
				"userDefinedFunction", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getUserDefinedFunction();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setUserDefinedFunction((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator userDefinedFunctionValidator = new org.exolab.castor.xml.validators.StringValidator();
			// The preserve setting keeps leading, trailing and repeated whitespace exactly as
			// given, so a value of " f " is stored with both spaces.
			userDefinedFunctionValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(userDefinedFunctionValidator);
			desc.setValidator(fieldValidator);
		}
		// Identifier attribute, validated by length below; the same rule is used by
		// outputVariableId, ratingCurveId and transformationId.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableId", "inputVariableId",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getInputVariableId();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setInputVariableId((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator inputVariableIdValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Length bounds of 1 to 64 characters: an empty string fails validation, a
			// 64-character id passes and a 65-character one fails. Because whitespace is
			// preserved, spaces count toward the length, so " ab " has length 4.
			inputVariableIdValidator.setMinLength(1);
			inputVariableIdValidator.setMaxLength(64);
			inputVariableIdValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(inputVariableIdValidator);
			desc.setValidator(fieldValidator);
		}
		// Same 1-to-64-character rule with preserved whitespace as inputVariableId.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getOutputVariableId();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setOutputVariableId((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator outputVariableIdValidator = new org.exolab.castor.xml.validators.StringValidator();
			outputVariableIdValidator.setMinLength(1);
			outputVariableIdValidator.setMaxLength(64);
			outputVariableIdValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(outputVariableIdValidator);
			desc.setValidator(fieldValidator);
		}
		// Primitive boolean field. The target keeps a separate has-flag next to it, so an absent
		// attribute can be told apart from an explicit false.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_useRatingCurve", "useRatingCurve",
				org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				// When the flag is unset, getValue returns null, and Castor then leaves the
				// attribute out of the output instead of writing false.
				if (!target.hasUseRatingCurve()) {
					return null;
				}
				// Boxes the primitive because the handler contract exchanges Object values.
				return new Boolean(target.getUseRatingCurve());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					// A null value clears the flag through deleteUseRatingCurve rather than
					// storing false, so the has-flag keeps recording whether the attribute was
					// present.
					if (value == null) {
						target.deleteUseRatingCurve();
						return;
					}
					// For example, attribute text "true" arrives here as Boolean.TRUE, is unboxed
					// and stored, and hasUseRatingCurve then reports true.
					target.setUseRatingCurve(((java.lang.Boolean) value).booleanValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			// BooleanValidator checks the value as a boolean and adds no further limits, because
			// nothing else is configured on it.
			org.exolab.castor.xml.validators.BooleanValidator useRatingCurveValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(useRatingCurveValidator);
			desc.setValidator(fieldValidator);
		}
		// Identifier of a rating curve, held to the same 1-to-64-character rule as the other id
		// attributes.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_ratingCurveId", "ratingCurveId",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getRatingCurveId();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setRatingCurveId((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator ratingCurveIdValidator = new org.exolab.castor.xml.validators.StringValidator();
			ratingCurveIdValidator.setMinLength(1);
			ratingCurveIdValidator.setMaxLength(64);
			ratingCurveIdValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(ratingCurveIdValidator);
			desc.setValidator(fieldValidator);
		}
		// Enumerated attribute handled like function: values go through EnumFieldHandler
		// conversion, and the validator is left empty.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType.class,
				"_ratingCurveType", "ratingCurveType", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getRatingCurveType();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setRatingCurveType((nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			desc.setValidator(fieldValidator);
		}
		// Optional primitive boolean, using the same null-for-absent and delete-on-null pattern as
		// useRatingCurve.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_ignoreMissings", "ignoreMissings",
				org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasIgnoreMissings()) {
					return null;
				}
				return new Boolean(target.getIgnoreMissings());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteIgnoreMissings();
						return;
					}
					target.setIgnoreMissings(((java.lang.Boolean) value).booleanValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.BooleanValidator ignoreMissingsValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(ignoreMissingsValidator);
			desc.setValidator(fieldValidator);
		}
		// Primitive float attribute. The has/delete pattern lets an absent value be told apart
		// from 0.0.
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_minVolumeIncrement", "minVolumeIncrement",
				org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasMinVolumeIncrement()) {
					return null;
				}
				return new Float(target.getMinVolumeIncrement());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteMinVolumeIncrement();
						return;
					}
					// For example, text "0.5" arrives as a Float and is stored as 0.5f; a null
					// value instead clears the has-flag through deleteMinVolumeIncrement.
					target.setMinVolumeIncrement(((java.lang.Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			// FloatValidator with no minimum or maximum set here, so the value is checked only as
			// a float.
			org.exolab.castor.xml.validators.FloatValidator minVolumeIncrementValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(minVolumeIncrementValidator);
			desc.setValidator(fieldValidator);
		}
		// Enumerated attribute, converted through EnumFieldHandler like function and
		// ratingCurveType.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType.class,
				"_rainfallEventParameter", "rainfallEventParameter",
				org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getRainfallEventParameter();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setRainfallEventParameter((nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			desc.setValidator(fieldValidator);
		}
		// Enumerated attribute using its own enum-string class and the same EnumFieldHandler
		// wrapping.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType.class,
				"_rainfallEventTime", "rainfallEventTime", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getRainfallEventTime();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setRainfallEventTime((nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
				nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType.class, handler));
		desc.setImmutable(true);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			desc.setValidator(fieldValidator);
		}
		// Optional primitive boolean; getValue returns null when hasSingleRainfallEvent is false,
		// which omits the attribute.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_singleRainfallEvent",
				"singleRainfallEvent", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasSingleRainfallEvent()) {
					return null;
				}
				return new Boolean(target.getSingleRainfallEvent());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteSingleRainfallEvent();
						return;
					}
					target.setSingleRainfallEvent(((java.lang.Boolean) value).booleanValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.BooleanValidator singleRainfallEventValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(singleRainfallEventValidator);
			desc.setValidator(fieldValidator);
		}
		// Optional primitive float; it is unset until a value arrives, and a null value resets it
		// through deleteAvailableObservedValues.
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_availableObservedValues",
				"availableObservedValues", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasAvailableObservedValues()) {
					return null;
				}
				return new Float(target.getAvailableObservedValues());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteAvailableObservedValues();
						return;
					}
					target.setAvailableObservedValues(((java.lang.Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator availableObservedValuesValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(availableObservedValuesValidator);
			desc.setValidator(fieldValidator);
		}
		// Optional primitive float with the same has/delete handling as availableObservedValues.
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_observedValuesGap", "observedValuesGap",
				org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasObservedValuesGap()) {
					return null;
				}
				return new Float(target.getObservedValuesGap());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteObservedValuesGap();
						return;
					}
					target.setObservedValuesGap(((java.lang.Float) value).floatValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.FloatValidator observedValuesGapValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(observedValuesGapValidator);
			desc.setValidator(fieldValidator);
		}
		// Optional primitive boolean, checked by a BooleanValidator and omitted from output when
		// unset.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_consecutiveObservedValues",
				"consecutiveObservedValues", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasConsecutiveObservedValues()) {
					return null;
				}
				return new Boolean(target.getConsecutiveObservedValues());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteConsecutiveObservedValues();
						return;
					}
					target.setConsecutiveObservedValues(((java.lang.Boolean) value).booleanValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.BooleanValidator consecutiveObservedValuesValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(consecutiveObservedValuesValidator);
			desc.setValidator(fieldValidator);
		}
		// Identifier attribute limited to 1 to 64 characters with whitespace preserved, like the
		// other ids.
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_transformationId", "transformationId",
				org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getTransformationId();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setTransformationId((java.lang.String) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator transformationIdValidator = new org.exolab.castor.xml.validators.StringValidator();
			transformationIdValidator.setMinLength(1);
			transformationIdValidator.setMaxLength(64);
			transformationIdValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(transformationIdValidator);
			desc.setValidator(fieldValidator);
		}
		// Optional primitive boolean. Absent means hasReverseTransformation is false, which
		// differs from an explicit false.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_reverseTransformation",
				"reverseTransformation", org.exolab.castor.xml.NodeType.Attribute);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				if (!target.hasReverseTransformation()) {
					return null;
				}
				return new Boolean(target.getReverseTransformation());
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					if (value == null) {
						target.deleteReverseTransformation();
						return;
					}
					target.setReverseTransformation(((java.lang.Boolean) value).booleanValue());
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return null;
			}
		});
		desc.setHandler(handler);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.BooleanValidator reverseTransformationValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			fieldValidator.setValidator(reverseTransformationValidator);
			desc.setValidator(fieldValidator);
		}
		// Child element rather than attribute. The value is a nested SegmentsComplexType that is
		// read and written through that type's own mapping.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SegmentsComplexType.class, "_segments",
				"segments", org.exolab.castor.xml.NodeType.Element);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getSegments();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setSegments((nl.ixvodex.fews.castor.SegmentsComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			// Unlike the attribute handlers, newInstance returns a fresh SegmentsComplexType,
			// giving the unmarshaller an object to populate before it is passed to setValue. The
			// parent argument is not used.
			public Object newInstance(Object parent) {
				return new nl.ixvodex.fews.castor.SegmentsComplexType();
			}
		});
		desc.setHandler(handler);
		// Element descriptors get the namespace set explicitly, so the child element is matched in
		// the same namespace as this type.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Single-valued: the field holds one SegmentsComplexType rather than a collection.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			desc.setValidator(fieldValidator);
		}
		// Last descriptor added, after segments, so under the sequence compositor the window
		// element follows segments.
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_window",
				"window", org.exolab.castor.xml.NodeType.Element);
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
				return target.getWindow();
			}

			public void setValue(Object object, Object value) throws IllegalStateException,
					IllegalArgumentException {
				try {
					HydroMeteoFunctionComplexType target = (HydroMeteoFunctionComplexType) object;
					target.setWindow((nl.ixvodex.fews.castor.TimeSpanComplexType) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				// Creates the empty TimeSpanComplexType that Castor fills from the window
				// element's content before calling setValue.
				return new nl.ixvodex.fews.castor.TimeSpanComplexType();
			}
		});
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		fieldValidator = new FieldValidator();
		{ // -- local scope
			desc.setValidator(fieldValidator);
		}
	}

	/**
	 * Returns null, so this descriptor declares no specific access mode.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * No base-class descriptor is declared, so every mapped field is the one registered in the
	 * constructor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Returns the identity field, which this class leaves null.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Ties this descriptor to HydroMeteoFunctionComplexType; the casts in every handler rely on
	 * being given instances of this class.
	 */
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType.class;
	}

	/**
	 * Always null here, because nsPrefix is never assigned.
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Returns the descriptor itself. Its base class validates an instance by running each
	 * registered field's FieldValidator, for example the 1-to-64-character checks on the id
	 * attributes.
	 */
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	/**
	 * Returns the fixed XML name stored in xmlName.
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}
}
