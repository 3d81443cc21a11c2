/*
 * Tells Castor how SampleEquidistantComplexType maps to the XML type of the same name in the
 * namespace held in nsURI. The constructor links a FunctionBaseComplexTypeDescriptor as parent,
 * then registers four element descriptors in a fixed order. Each has an anonymous handler that
 * casts the target object and calls its getter or setter, and each is required with at least one
 * occurrence. It then fetches the inherited className element descriptor and gives it a string
 * validator. The overridden getters report this setup to Castor, and getValidator returns the
 * descriptor itself so validation uses these field rules.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.SampleEquidistantInterpolationTypeEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class SampleEquidistantComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
{
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private XMLFieldDescriptor identity;

	public SampleEquidistantComplexTypeDescriptor()
	{
		super();
		// Links the parent descriptor for the inherited fields, kept as a separate descriptor
		// rather than merged into this one.
		setExtendsWithoutFlatten( new FunctionBaseComplexTypeDescriptor() );
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "SampleEquidistantComplexType";

		//-- set grouping compositor
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		//-- initialize element descriptors

		//-- _equidistantInputVariable
		desc = new XMLFieldDescriptorImpl(
			InputVariableComplexType.class,
			"_equidistantInputVariable",
			"equidistantInputVariable",
			NodeType.Element
			);
		// Castor calls getValue when marshalling and setValue when unmarshalling; both cast the
		// object they receive to SampleEquidistantComplexType.
		handler =
			new XMLFieldHandler()
			{
				public Object getValue( Object object )
					throws IllegalStateException
				{
					SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
					return target.getEquidistantInputVariable();
				}


				public void setValue( Object object, Object value )
					throws IllegalStateException, IllegalArgumentException
				{
					try
					{
						SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
						target.setEquidistantInputVariable( ( InputVariableComplexType ) value );
					}
					catch ( Exception ex )
					{
						// Any failure, such as a value of the wrong type making the cast throw
						// ClassCastException, is rethrown as IllegalStateException carrying only
						// the original exception's text.
						throw new IllegalStateException( ex.toString() );
					}
				}


				public Object newInstance( Object parent )
				{
					// Castor asks for a fresh child object here before filling it from the
					// element's content.
					return new InputVariableComplexType();
				}
			}
			;
		desc.setHandler( handler );
		desc.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
		// Required together with the minimum of 1 set below makes validation fail when this
		// element is absent or the field is null.
		desc.setRequired( true );
		desc.setMultivalued( false );
		addFieldDescriptor( desc );

		//-- validation code for: _equidistantInputVariable
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs( 1 );
		}
		desc.setValidator( fieldValidator );
		//-- _timeReferenceInputVariable
		desc = new XMLFieldDescriptorImpl(
			InputVariableComplexType.class,
			"_timeReferenceInputVariable",
			"timeReferenceInputVariable",
			NodeType.Element
			);
		handler =
			new XMLFieldHandler()
			{
				public Object getValue( Object object )
					throws IllegalStateException
				{
					SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
					return target.getTimeReferenceInputVariable();
				}


				public void setValue( Object object, Object value )
					throws IllegalStateException, IllegalArgumentException
				{
					try
					{
						SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
						target.setTimeReferenceInputVariable( ( InputVariableComplexType ) value );
					}
					catch ( Exception ex )
					{
						throw new IllegalStateException( ex.toString() );
					}
				}


				public Object newInstance( Object parent )
				{
					return new InputVariableComplexType();
				}
			}
			;
		desc.setHandler( handler );
		desc.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
		desc.setRequired( true );
		desc.setMultivalued( false );
		addFieldDescriptor( desc );

		//-- validation code for: _timeReferenceInputVariable
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs( 1 );
		}
		desc.setValidator( fieldValidator );
		//-- _interpolationType
		desc = new XMLFieldDescriptorImpl(
			SampleEquidistantInterpolationTypeEnumStringType.class,
			"_interpolationType",
			"interpolationType",
			NodeType.Element
			);
		handler =
			new XMLFieldHandler()
			{
				public Object getValue( Object object )
					throws IllegalStateException
				{
					SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
					return target.getInterpolationType();
				}


				public void setValue( Object object, Object value )
					throws IllegalStateException, IllegalArgumentException
				{
					try
					{
						SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
						target.setInterpolationType( ( SampleEquidistantInterpolationTypeEnumStringType ) value );
					}
					catch ( Exception ex )
					{
						throw new IllegalStateException( ex.toString() );
					}
				}


				public Object newInstance( Object parent )
				{
					// No object is created for the enumeration; the EnumFieldHandler wrapped
					// around this handler turns the element text into the value instead.
					return null;
				}
			}
			;
		// EnumFieldHandler converts between the element text and
		// SampleEquidistantInterpolationTypeEnumStringType and passes the converted value to the
		// inner handler.
		desc.setHandler( new EnumFieldHandler( SampleEquidistantInterpolationTypeEnumStringType.class, handler ) );
		// Immutable: the converted value is set as a whole rather than being created empty and
		// filled.
		desc.setImmutable( true );
		desc.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
		desc.setRequired( true );
		desc.setMultivalued( false );
		addFieldDescriptor( desc );

		//-- validation code for: _interpolationType
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs( 1 );
		}
		desc.setValidator( fieldValidator );
		//-- _outputVariable
		desc = new XMLFieldDescriptorImpl(
			OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element
			);
		handler =
			new XMLFieldHandler()
			{
				public Object getValue( Object object )
					throws IllegalStateException
				{
					SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
					return target.getOutputVariable();
				}


				public void setValue( Object object, Object value )
					throws IllegalStateException, IllegalArgumentException
				{
					try
					{
						SampleEquidistantComplexType target = ( SampleEquidistantComplexType ) object;
						target.setOutputVariable( ( OutputVariableComplexType ) value );
					}
					catch ( Exception ex )
					{
						throw new IllegalStateException( ex.toString() );
					}
				}


				public Object newInstance( Object parent )
				{
					// Like the input variables, the output element gets a new, empty object that
					// Castor then fills.
					return new OutputVariableComplexType();
				}
			}
			;
		desc.setHandler( handler );
		desc.setNameSpaceURI( "http://www.ixvodex.nl/fews" );
		desc.setRequired( true );
		desc.setMultivalued( false );
		addFieldDescriptor( desc );

		//-- validation code for: _outputVariable
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs( 1 );
		}
		desc.setValidator( fieldValidator );
		//-- initialize element descriptors

		//-- _className
		desc =
			(XMLFieldDescriptorImpl)
			getFieldDescriptor("className", null, NodeType.Element
			);

		//-- validation code for: _className
		fieldValidator = new FieldValidator();
		{ //-- local scope
			StringValidator typeValidator = new StringValidator();
			// A className of length 0 fails validation; whitespace is kept as written, so a name
			// of only spaces still passes the length check.
			typeValidator.setMinLength( 1 );
			typeValidator.setWhiteSpace( "preserve" );
			fieldValidator.setValidator( typeValidator );
		}
		// desc now holds the inherited className descriptor from the lookup above, and this call
		// needs that lookup to have found one, since a null result throws NullPointerException
		// here.
		desc.setValidator( fieldValidator );
	}


	@Override
	public AccessMode getAccessMode()
	{
		// Returns null, so this descriptor names no access mode of its own.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 


	@Override
	public ClassDescriptor getExtends()
	{
		return super.getExtends();
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 


	@Override
	public FieldDescriptor getIdentity()
	{
		// Falls back to the parent descriptor's identity whenever the identity field is null.
		return identity == null ? super.getIdentity() : identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 


	@Override
	public Class getJavaClass()
	{
		// Ties this descriptor to the Java class Castor creates for this XML type.
		return SampleEquidistantComplexType.class;
	} //-- java.lang.Class getJavaClass() 


	@Override
	public String getNameSpacePrefix()
	{
		// nsPrefix is never assigned in this class, so this returns null and the namespace is
		// given by its URI alone.
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 


	@Override
	public String getNameSpaceURI()
	{
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 


	@Override
	public TypeValidator getValidator()
	{
		// The descriptor acts as its own TypeValidator, so Castor's Validator checks an instance
		// against the field validators registered in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 


	@Override
	public String getXMLName()
	{
		return xmlName;
	} //-- java.lang.String getXMLName() 
}
