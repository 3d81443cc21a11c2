/*
 * Tells Castor how SubPlotAreaComplexType maps to XML elements in the fews namespace. The
 * constructor registers one field descriptor per member, each pairing an element name with a
 * handler built from the bean's method references and with a FieldValidator that holds the schema
 * limits. Because the compositor is a sequence, the order of the addFieldDescriptor calls is the
 * element order Castor reads and writes, so a new member must be registered at its schema
 * position. getValidator returns the descriptor itself, so validating the type runs the field
 * validators registered here.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class SubPlotAreaComplexTypeDescriptor extends XMLClassDescriptorImpl {
	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	/**
	 * Never assigned, so getIdentity returns null and the class has no identity field.
	 */
	private XMLFieldDescriptor identity;

	@SuppressWarnings("rawtypes")
	public SubPlotAreaComplexTypeDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "SubPlotAreaComplexType";
		XMLFieldDescriptorImpl desc;
		FieldValidator fieldValidator;
		this.setCompositorAsSequence();
		// members
		// -- java.lang.String _viewPermission
		desc = new XMLFieldDescriptorImpl(java.lang.String.class,
				"_viewPermission", "viewPermission", NodeType.Element);
		// Strings are marked immutable, so Castor hands a new value to the setter instead of
		// updating the held object.
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(
				SubPlotAreaComplexType::getViewPermission,
				SubPlotAreaComplexType::setViewPermission));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_viewPermission"(viewPermission)
		fieldValidator = new FieldValidator();
		{ // local scope
			StringValidator typeValidator = new StringValidator();
			// Whitespace "preserve" keeps leading, trailing and inner spaces as read, so "  a "
			// keeps all four characters.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- java.lang.String _visibilityGroupList
		desc = new XMLFieldDescriptorImpl(java.lang.String.class,
				"_visibilityGroupList", "visibilityGroup", NodeType.Element);
		desc.setImmutable(true);
		// The getter supplies the whole list when writing, and add is called once per element
		// read, so unmarshalling appends groups in document order.
		desc.setHandler(new XmlListFieldHandler<SubPlotAreaComplexType, java.lang.String>(
				SubPlotAreaComplexType::getVisibilityGroup,
				SubPlotAreaComplexType::addVisibilityGroup));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for:
		// "_visibilityGroupList"(visibilityGroup)
		fieldValidator = new FieldValidator();
		// Zero groups are allowed, but each group present must be non-empty: "" fails and "x"
		// passes.
		fieldValidator.setMinOccurs(0);
		{ // local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- nl.ixvodex.fews.castor.FillLineElements _fillLineElements
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.FillLineElements.class,
				"_fillLineElements", "-error-if-this-is-used-",
				NodeType.Element);
		// The XML name is not used as an element here; as a container, the FillLineElements
		// members sit directly among this type's elements and are handled by its own descriptor,
		// with the factory creating the group object when unmarshalling meets one of them.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(
				SubPlotAreaComplexType::getFillLineElements,
				SubPlotAreaComplexType::setFillLineElements,
				nl.ixvodex.fews.castor.FillLineElements::new));
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.FillLineElementsDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_fillLineElements"(-error-if-this-is-used-)
		fieldValidator = new FieldValidator();
		// No minOccurs is set, so the fill and line group may be absent.
		desc.setValidator(fieldValidator);
		// -- boolean _visibleInTable
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE,
				"_visibleInTable", "visibleInTable", NodeType.Element);
		// The has and delete methods let an unset primitive differ from false; Castor uses has to
		// tell whether a value was given and delete to clear it.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				SubPlotAreaComplexType::getVisibleInTable,
				SubPlotAreaComplexType::hasVisibleInTable,
				SubPlotAreaComplexType::setVisibleInTable,
				SubPlotAreaComplexType::deleteVisibleInTable));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_visibleInTable"(visibleInTable)
		fieldValidator = new FieldValidator();
		{ // local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- boolean _visibleInPlot
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE,
				"_visibleInPlot", "visibleInPlot", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				SubPlotAreaComplexType::getVisibleInPlot,
				SubPlotAreaComplexType::hasVisibleInPlot,
				SubPlotAreaComplexType::setVisibleInPlot,
				SubPlotAreaComplexType::deleteVisibleInPlot));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_visibleInPlot"(visibleInPlot)
		fieldValidator = new FieldValidator();
		{ // local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- java.lang.String _color
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_color",
				"color", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(
				SubPlotAreaComplexType::getColor,
				SubPlotAreaComplexType::setColor));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: "_color"(color)
		fieldValidator = new FieldValidator();
		{ // local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- int _opaquenessPercentage
		desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE,
				"_opaquenessPercentage", "opaquenessPercentage",
				NodeType.Element);
		// Same optional-primitive pattern as the booleans, so an unset percentage differs from a
		// set 0.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				SubPlotAreaComplexType::getOpaquenessPercentage,
				SubPlotAreaComplexType::hasOpaquenessPercentage,
				SubPlotAreaComplexType::setOpaquenessPercentage,
				SubPlotAreaComplexType::deleteOpaquenessPercentage));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_opaquenessPercentage"(opaquenessPercentage)
		fieldValidator = new FieldValidator();
		{ // local scope
			IntegerValidator typeValidator = new IntegerValidator();
			// Inclusive bounds: 0 and 100 pass, while -1 and 101 fail validation.
			typeValidator.setMinInclusive(0);
			typeValidator.setMaxInclusive(100);
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- float _defaultReferenceValue
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE,
				"_defaultReferenceValue", "defaultReferenceValue",
				NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				SubPlotAreaComplexType::getDefaultReferenceValue,
				SubPlotAreaComplexType::hasDefaultReferenceValue,
				SubPlotAreaComplexType::setDefaultReferenceValue,
				SubPlotAreaComplexType::deleteDefaultReferenceValue));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_defaultReferenceValue"(defaultReferenceValue)
		fieldValidator = new FieldValidator();
		{ // local scope
			// No bounds are set, so any float value passes.
			FloatValidator typeValidator = new FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- boolean _includesZeros
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE,
				"_includesZeros", "includesZeros", NodeType.Element);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
				SubPlotAreaComplexType::getIncludesZeros,
				SubPlotAreaComplexType::hasIncludesZeros,
				SubPlotAreaComplexType::setIncludesZeros,
				SubPlotAreaComplexType::deleteIncludesZeros));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for:
		// "_includesZeros"(includesZeros)
		fieldValidator = new FieldValidator();
		{ // local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- java.lang.String _label
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_label",
				"label", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(
				SubPlotAreaComplexType::getLabel,
				SubPlotAreaComplexType::setLabel));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: "_label"(label)
		fieldValidator = new FieldValidator();
		{ // local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType
		// _descriptiveFunctionList
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType.class,
				"_descriptiveFunctionList", "descriptiveFunction",
				NodeType.Element);
		// The factory makes each new function object while reading; minOccurs 0 on the validator
		// below allows the list to be empty.
		desc.setHandler(new XmlListFieldHandler<SubPlotAreaComplexType, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType>(
				SubPlotAreaComplexType::getDescriptiveFunction,
				SubPlotAreaComplexType::addDescriptiveFunction,
				nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for:
		// "_descriptiveFunctionList"(descriptiveFunction)
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		// -- nl.ixvodex.fews.castor.TimeSeriesSetComplexType
		// _timeSeriesSetList
		desc = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class,
				"_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
		desc.setHandler(new XmlListFieldHandler<SubPlotAreaComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(
				SubPlotAreaComplexType::getTimeSeriesSet,
				SubPlotAreaComplexType::addTimeSeriesSet,
				nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required with minOccurs 1, so an area whose time-series-set list is empty fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for:
		// "_timeSeriesSetList"(timeSeriesSet)
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	public AccessMode getAccessMode() {
		return null;
	}

	public ClassDescriptor getExtends() {
		// Null means no base-type descriptor, so this type inherits no fields from another
		// descriptor.
		return null;
	}

	public FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		// Ties this descriptor to the bean class that Castor creates and fills when unmarshalling.
		return nl.ixvodex.fews.castor.SubPlotAreaComplexType.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public TypeValidator getValidator() {
		// Returns itself, so type-level validation goes through the field validators set in the
		// constructor.
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
