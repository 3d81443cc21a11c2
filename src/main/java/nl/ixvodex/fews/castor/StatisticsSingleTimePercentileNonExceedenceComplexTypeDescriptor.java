/*
 * Describes to Castor how a StatisticsSingleTimePercentileNonExceedenceComplexType maps to XML and
 * how it is checked. The constructor links the base-class descriptor, then registers three
 * required element fields in sequence order, inputVariable, value and outputVariable. Each field
 * gets an anonymous handler that reads and writes the object through its public getters and
 * setters, and a FieldValidator demanding at least one occurrence. The value field adds a float
 * range of 0 to 100 inclusive, and the inherited className element gets a non-empty string rule.
 * The object's validate and isValid report against these rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatisticsSingleTimePercentileNonExceedenceComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class StatisticsSingleTimePercentileNonExceedenceComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String nsPrefix;

	private String nsURI;

	private String xmlName;

	private XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StatisticsSingleTimePercentileNonExceedenceComplexTypeDescriptor()
	{
		super();
		// Registers the base-type descriptor as the parent so inherited fields can be reached from
		// here; the className lookup at the end of the constructor depends on this running first.
		setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		// Element name used when this type is written as XML; the field elements below share the
		// same namespace URI.
		xmlName = "StatisticsSingleTimePercentileNonExceedenceComplexType";
		// -- set grouping compositor
		setCompositorAsSequence();
		// These three locals are reused for each field in turn, and each is reassigned only after
		// the previous field's validator has been attached.
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _inputVariable
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final StatisticsSingleTimePercentileNonExceedenceComplexType target = (StatisticsSingleTimePercentileNonExceedenceComplexType) object;
				// Returns the reference held by the object, which is null if no input variable was
				// set.
				return target.getInputVariable();
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					final StatisticsSingleTimePercentileNonExceedenceComplexType target = (StatisticsSingleTimePercentileNonExceedenceComplexType) object;
					target.setInputVariable((InputVariableComplexType) value);
				}
				catch (final Exception ex)
				{
					// A value of the wrong type fails the cast; that and any other exception are
					// rethrown as IllegalStateException carrying only the original exception's
					// toString text.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				// Supplies an empty InputVariableComplexType for the unmarshaller to fill while
				// reading the inputVariable element.
				return new nl.ixvodex.fews.castor.InputVariableComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Marks the element as mandatory; together with the minOccurs of 1 below, validation fails
		// while the input variable is null.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _inputVariable
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _value
		desc = new XMLFieldDescriptorImpl(Float.TYPE, "_value", "value", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final StatisticsSingleTimePercentileNonExceedenceComplexType target = (StatisticsSingleTimePercentileNonExceedenceComplexType) object;
				// Reports null while no value has been set, so an unset percentile counts as
				// missing rather than as 0.0 and fails the required-field check.
				if (!target.hasValue())
				{
					return null;
				}
				// Boxes the primitive float because the handler interface works with objects.
				return Float.valueOf(target.getValue());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					final StatisticsSingleTimePercentileNonExceedenceComplexType target = (StatisticsSingleTimePercentileNonExceedenceComplexType) object;
					// A null from the unmarshaller leaves the object unchanged, including its
					// has-value flag.
					if (value == null)
					{
						return;
					}
					// Casting Object to float unboxes through Float, so a value of another boxed
					// type, such as Double, throws ClassCastException and ends in the
					// IllegalStateException below.
					target.setValue(((float) value));
				}
				catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				// A primitive float has no object to create, so no instance is offered for this
				// element.
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _value
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			final FloatValidator typeValidator = new FloatValidator();
			// Both bounds are inclusive: 0.0 and 100.0 pass, while -0.5 or 100.1 fail validation.
			typeValidator.setMinInclusive(0.0f);
			typeValidator.setMaxInclusive(100.0f);
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _outputVariable
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final StatisticsSingleTimePercentileNonExceedenceComplexType target = (StatisticsSingleTimePercentileNonExceedenceComplexType) object;
				return target.getOutputVariable();
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					final StatisticsSingleTimePercentileNonExceedenceComplexType target = (StatisticsSingleTimePercentileNonExceedenceComplexType) object;
					target.setOutputVariable((OutputVariableComplexType) value);
				}
				catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				// Supplies an empty OutputVariableComplexType for the unmarshaller to fill while
				// reading the outputVariable element.
				return new nl.ixvodex.fews.castor.OutputVariableComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _outputVariable
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- init element descriptors from base class
		desc = (XMLFieldDescriptorImpl) getFieldDescriptor("className", null, NodeType.Element);
		// Gives the inherited className element, found by its XML name with no namespace filter, a
		// new validator that demands a string of at least one character.
		fieldValidator = new FieldValidator();
		final StringValidator stringValidator = new StringValidator();
		stringValidator.setMinLength(1);
		// Whitespace in the class name is kept as written before the length check is applied.
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Returns null, so this descriptor declares no access mode of its own.
		return null;
	}

	/**
	 * Method getExtends.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		return super.getExtends();
	}

	/**
	 * Method getIdentity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// Uses this class's own identity descriptor when one is set, otherwise the one from the
		// superclass descriptor.
		return identity == null ? super.getIdentity() : identity;
	}

	/**
	 * Method getJavaClass.
	 */
	@Override
	public java.lang.Class getJavaClass()
	{
		// Names the data class whose instances this descriptor describes.
		return nl.ixvodex.fews.castor.StatisticsSingleTimePercentileNonExceedenceComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 */
	@Override
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 */
	@Override
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	}

	/**
	 * Method getValidator.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor acts as its own TypeValidator, so the Validator applies the field rules
		// registered in the constructor through this object.
		return this;
	}

	/**
	 * Method getXMLName.
	 */
	@Override
	public java.lang.String getXMLName()
	{
		return xmlName;
	}
}
