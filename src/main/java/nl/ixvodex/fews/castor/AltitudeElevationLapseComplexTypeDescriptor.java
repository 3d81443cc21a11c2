/*
 * Tells Castor how AltitudeElevationLapseComplexType maps to XML in the fews namespace. The
 * constructor builds one field descriptor per member, in sequence order: inputTemperature, the
 * coefficient choice, outputTemperature and className. Each has a handler that reads and writes
 * through the type's getters and setters, and a validator that validate and marshalling check. The
 * choice is registered as a container with its own class descriptor. The getters report the
 * namespace, XML name and mapped class, and the descriptor serves as its own type validator.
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
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class AltitudeElevationLapseComplexTypeDescriptor.
 * 
 */
public class AltitudeElevationLapseComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor
{
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	@SuppressWarnings("unused")
	private XMLFieldDescriptor identity;

	public AltitudeElevationLapseComplexTypeDescriptor()
	{
		super();
		// Records the base type's descriptor as the one this extends, without copying its field
		// descriptors into this one.
		setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "AltitudeElevationLapseComplexType";
		// With a sequence compositor, the order of the addFieldDescriptor calls below is the
		// element order read and written.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _inputTemperature
		desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputTemperature", "inputTemperature", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			public Object getValue(Object object) throws IllegalStateException
			{
				AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
				return target.getInputTemperature();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
					target.setInputTemperature((InputVariableComplexType) value);
				}
				catch (Exception ex)
				{
					// Any failure, such as a value that is not an InputVariableComplexType,
					// surfaces as IllegalStateException carrying the original exception's text.
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent)
			{
				// Gives the Unmarshaller an empty object to fill when an inputTemperature element
				// starts.
				return new InputVariableComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required together with a minimum of one occurrence makes a missing inputTemperature a
		// validation error.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _inputTemperature
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		// -- _altitudeElevationLapseComplexTypeChoice
		desc = new XMLFieldDescriptorImpl(AltitudeElevationLapseComplexTypeChoice.class, "_altitudeElevationLapseComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			public Object getValue(Object object) throws IllegalStateException
			{
				AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
				return target.getAltitudeElevationLapseComplexTypeChoice();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
					target.setAltitudeElevationLapseComplexTypeChoice((AltitudeElevationLapseComplexTypeChoice) value);
				}
				catch (Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent)
			{
				return new AltitudeElevationLapseComplexTypeChoice();
			}
		};
		desc.setHandler(handler);
		// Marks the choice as a container, so its members are matched directly inside this element
		// rather than under an element of their own, using the choice descriptor set next.
		desc.setContainer(true);
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.AltitudeElevationLapseComplexTypeChoiceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _altitudeElevationLapseComplexTypeChoice
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _outputTemperature
		desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputTemperature", "outputTemperature", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			public Object getValue(Object object) throws IllegalStateException
			{
				AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
				return target.getOutputTemperature();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
					target.setOutputTemperature((OutputVariableComplexType) value);
				}
				catch (Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent)
			{
				return new OutputVariableComplexType();
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _outputTemperature
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		// -- _className
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
		desc.setImmutable(true);
		handler = new XMLFieldHandler()
		{
			public Object getValue(Object object) throws IllegalStateException
			{
				AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
				return target.getClassName();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					AltitudeElevationLapseComplexType target = (AltitudeElevationLapseComplexType) object;
					target.setClassName((String) value);
				}
				catch (Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent)
			{
				// className is a String built from element text, so there is no empty instance to
				// create.
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// className is not marked required, so the element may be absent, and the default from the
		// type's constructor then stays.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _className
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// A present className must have at least one character, so an empty element fails
			// validation; whitespace is kept as written.
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
	}

	@Override
	public AccessMode getAccessMode()
	{
		return null;
	}

	@Override
	public ClassDescriptor getExtends()
	{
		return super.getExtends();
	}

	@Override
	public FieldDescriptor getIdentity()
	{
		// Falls back to the parent descriptor's identity when this class sets none.
		if (identity == null)
		{
			return super.getIdentity();
		}
		return identity;
	}

	@Override
	public Class getJavaClass()
	{
		return nl.ixvodex.fews.castor.AltitudeElevationLapseComplexType.class;
	}

	@Override
	public String getNameSpacePrefix()
	{
		// nsPrefix is never assigned in this class, so this returns null.
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI()
	{
		return nsURI;
	}

	@Override
	public TypeValidator getValidator()
	{
		// The descriptor itself acts as the type validator, checking each field against the
		// validators attached in the constructor.
		return this;
	}

	@Override
	public String getXMLName()
	{
		return xmlName;
	}

}
