/*
 * Maps AltitudeZeroDegreeAltitudeCoefficientSetComplexType to XML for Castor, extending the base
 * coefficient set descriptor. Its constructor registers minAltitude and maxAltitude as optional
 * elements in sequence. Each has a float type validator and a handler that turns the type's float
 * plus has-flag into a nullable Float and back. The remaining getters name the mapped class,
 * namespace and XML name, and return the descriptor as its own validator.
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

/**
 * Class AltitudeZeroDegreeAltitudeCoefficientSetComplexTypeDescriptor.
 * 
 */
public class AltitudeZeroDegreeAltitudeCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor
{
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	@SuppressWarnings("unused")
	private XMLFieldDescriptor identity;

	public AltitudeZeroDegreeAltitudeCoefficientSetComplexTypeDescriptor()
	{
		super();
		setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "AltitudeZeroDegreeAltitudeCoefficientSetComplexType";
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _minAltitude
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_minAltitude", "minAltitude", NodeType.Element);
		// The element maps to a primitive float, so this handler boxes it to Float on read and
		// unboxes it on write.
		handler = new XMLFieldHandler()
		{
			public Object getValue(Object object) throws IllegalStateException
			{
				AltitudeZeroDegreeAltitudeCoefficientSetComplexType target = (AltitudeZeroDegreeAltitudeCoefficientSetComplexType) object;
				if (!target.hasMinAltitude())
				{
					// Returning null when the flag is down lets the marshaller leave minAltitude
					// out, instead of writing a 0.0 that was never set.
					return null;
				}
				return new Float(target.getMinAltitude());
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					AltitudeZeroDegreeAltitudeCoefficientSetComplexType target = (AltitudeZeroDegreeAltitudeCoefficientSetComplexType) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						target.deleteMinAltitude();
						return;
					}
					target.setMinAltitude(((Float) value).floatValue());
				}
				catch (Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent)
			{
				// A primitive float comes from element text, so there is no empty instance to
				// create.
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// With no setRequired call, minAltitude may be absent, and validate then accepts the
		// object with hasMinAltitude false.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _minAltitude
		fieldValidator = new FieldValidator();
		{ // -- local scope
			// A FloatValidator with no bounds set only checks that the value is a float.
			FloatValidator typeValidator = new FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _maxAltitude
		desc = new XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_maxAltitude", "maxAltitude", NodeType.Element);
		handler = new XMLFieldHandler()
		{
			public Object getValue(Object object) throws IllegalStateException
			{
				AltitudeZeroDegreeAltitudeCoefficientSetComplexType target = (AltitudeZeroDegreeAltitudeCoefficientSetComplexType) object;
				// Same flag check as minAltitude: a deleted or never-set maxAltitude is omitted on
				// output.
				if (!target.hasMaxAltitude())
				{
					return null;
				}
				return new Float(target.getMaxAltitude());
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
			{
				try
				{
					AltitudeZeroDegreeAltitudeCoefficientSetComplexType target = (AltitudeZeroDegreeAltitudeCoefficientSetComplexType) object;
					// if null, use delete method for optional primitives
					if (value == null)
					{
						// As with minAltitude, a null value only clears the flag and keeps the
						// stored float.
						target.deleteMaxAltitude();
						return;
					}
					target.setMaxAltitude(((Float) value).floatValue());
				}
				catch (Exception ex)
				{
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent)
			{
				return null;
			}
		};
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _maxAltitude
		fieldValidator = new FieldValidator();
		{ // -- local scope
			FloatValidator typeValidator = new FloatValidator();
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
		return nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType.class;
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
		return this;
	}

	@Override
	public String getXMLName()
	{
		return xmlName;
	}

}
