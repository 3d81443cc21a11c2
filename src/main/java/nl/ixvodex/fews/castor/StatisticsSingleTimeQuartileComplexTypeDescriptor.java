/*
 * Tells Castor how a StatisticsSingleTimeQuartileComplexType maps to XML and which rules it must
 * meet. After linking the base-class descriptor, the constructor registers inputVariable, value
 * and outputVariable as required elements in sequence, each with an anonymous handler over the
 * object's getters and setters and a FieldValidator requiring one occurrence. The value element is
 * an int limited to 0 through 4 inclusive, and the inherited className element must be a non-empty
 * string. The object's validate and isValid methods depend on these rules.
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
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatisticsSingleTimeQuartileComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class StatisticsSingleTimeQuartileComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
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

	public StatisticsSingleTimeQuartileComplexTypeDescriptor()
	{
		super();
		// Links the base-type descriptor as parent; the className lookup at the end of the
		// constructor relies on this being done first.
		setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		// XML element name for this type; every field below uses the same namespace URI.
		xmlName = "StatisticsSingleTimeQuartileComplexType";
		// -- set grouping compositor
		setCompositorAsSequence();
		// Shared locals, each reassigned per field only after that field's validator is attached.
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
				final StatisticsSingleTimeQuartileComplexType target = (StatisticsSingleTimeQuartileComplexType) object;
				// Hands back whatever input variable the object holds, null when none was set.
				return target.getInputVariable();
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					final StatisticsSingleTimeQuartileComplexType target = (StatisticsSingleTimeQuartileComplexType) object;
					target.setInputVariable((InputVariableComplexType) value);
				}
				catch (final Exception ex)
				{
					// Failed casts and any other exception are rethrown as IllegalStateException
					// holding only the original exception's toString text.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				// Gives the unmarshaller a fresh InputVariableComplexType to fill from the
				// inputVariable element.
				return new nl.ixvodex.fews.castor.InputVariableComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required element; with the minOccurs of 1 below, a null input variable fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _inputVariable
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _value
		desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_value", "value", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			@Override
			public Object getValue(final Object object) throws IllegalStateException
			{
				final StatisticsSingleTimeQuartileComplexType target = (StatisticsSingleTimeQuartileComplexType) object;
				// An unset index is reported as null rather than 0, so the required check fails
				// instead of silently accepting quartile 0.
				if (!target.hasValue())
				{
					return null;
				}
				// Boxes the primitive int for the object-based handler interface.
				return Integer.valueOf(target.getValue());
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					final StatisticsSingleTimeQuartileComplexType target = (StatisticsSingleTimeQuartileComplexType) object;
					// Null input is ignored, leaving both the value and its has-value flag
					// unchanged.
					if (value == null)
					{
						return;
					}
					// Casting Object to int unboxes through Integer, so a Long or String value
					// throws ClassCastException and is rethrown below.
					target.setValue(((int) value));
				}
				catch (final Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent)
			{
				// No instance is offered because the field is a primitive int.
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
			final IntegerValidator typeValidator = new IntegerValidator();
			// Inclusive bounds: indexes 0, 1, 2, 3 and 4 pass, five values in all, while -1 or 5
			// fail validation.
			typeValidator.setMinInclusive(0);
			typeValidator.setMaxInclusive(4);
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
				final StatisticsSingleTimeQuartileComplexType target = (StatisticsSingleTimeQuartileComplexType) object;
				return target.getOutputVariable();
			}

			@Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					final StatisticsSingleTimeQuartileComplexType target = (StatisticsSingleTimeQuartileComplexType) object;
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
				// Gives the unmarshaller a fresh OutputVariableComplexType to fill from the
				// outputVariable element.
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
		// Replaces the validator of the inherited className element, looked up by XML name with no
		// namespace filter, with a rule of at least one character.
		fieldValidator = new FieldValidator();
		final StringValidator stringValidator = new StringValidator();
		stringValidator.setMinLength(1);
		// Keeps whitespace in the class name as written before the length check.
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
		// Returns null, so no class-specific access mode is declared.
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
		// Prefers this descriptor's identity field when set and otherwise uses the superclass
		// descriptor's.
		return identity == null ? super.getIdentity() : identity;
	}

	/**
	 * Method getJavaClass.
	 */
	@Override
	public java.lang.Class getJavaClass()
	{
		// Names the data class this descriptor describes.
		return nl.ixvodex.fews.castor.StatisticsSingleTimeQuartileComplexType.class;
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
		// Serves as its own TypeValidator, so the Validator applies the constructor's field rules
		// through this descriptor.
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
