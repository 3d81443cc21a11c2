/*
 * Describes to the Castor XML framework how TidalCorrectionByAstronomicalNumberComplexType maps to
 * and from XML elements in the fews namespace. The constructor registers five element field
 * descriptors in a fixed order. Each descriptor pairs getter and setter method references on the
 * bound class with a FieldValidator. Castor reads these descriptors when marshalling,
 * unmarshalling or validating instances. Fields of the base function type are reached through the
 * parent descriptor set up at the start of the constructor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TidalCorrectionByAstronomicalNumberComplexTypeDescriptor
	extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor
{

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

	private java.lang.String nsPrefix;
	private java.lang.String nsURI;
	private java.lang.String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

	public TidalCorrectionByAstronomicalNumberComplexTypeDescriptor() {
		super();
		// Registers a new base-type descriptor as the parent, so inherited elements are described
		// there rather than being added to this descriptor's own list.
		setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
		// The same URI is repeated on every element below; changing it in one place only would put
		// the type and its child elements in different namespaces.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "TidalCorrectionByAstronomicalNumberComplexType";
		// With a sequence compositor, child elements are expected in the order the descriptors are
		// added below: modelCorrections, modelOutput, correctionTimeLocationAttribute,
		// correctedModelOutput, className. Reordering the blocks changes the expected element
		// order.
		setCompositorAsSequence();
		// These locals are reused for every field. Each block reassigns desc first, so the
		// setValidator call at the end of a block applies to that block's field.
		XMLFieldDescriptorImpl  desc           = null;
		org.exolab.castor.xml.XMLFieldHandler handler = null;
		FieldValidator          fieldValidator = null;

		//-- initialize element descriptors

		//-- _modelCorrections
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_modelCorrections", "modelCorrections", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a factory, so the unmarshaller can create the child object before
        // filling it from the nested element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TidalCorrectionByAstronomicalNumberComplexType::getModelCorrections, TidalCorrectionByAstronomicalNumberComplexType::setModelCorrections, InputVariableComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Together with setMinOccurs(1) below, a document without a modelCorrections element fails
		// validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _modelCorrections
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		//-- _modelOutput
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_modelOutput", "modelOutput", org.exolab.castor.xml.NodeType.Element);
		// Uses the same pattern as modelCorrections: a getter, a setter and a factory for the
		// nested InputVariableComplexType.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(TidalCorrectionByAstronomicalNumberComplexType::getModelOutput, TidalCorrectionByAstronomicalNumberComplexType::setModelOutput, InputVariableComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _modelOutput
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		//-- _correctionTimeLocationAttribute
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_correctionTimeLocationAttribute", "correctionTimeLocationAttribute", org.exolab.castor.xml.NodeType.Element);
        // String values cannot be filled in place, so Castor builds the whole value from the
        // element text and hands it to the setter.
        desc.setImmutable(true);
		// Needs no factory, because the value is built from text rather than as a nested object.
		desc.setHandler(new XmlFieldGetterSetter(TidalCorrectionByAstronomicalNumberComplexType::getCorrectionTimeLocationAttribute,TidalCorrectionByAstronomicalNumberComplexType::setCorrectionTimeLocationAttribute));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// setRequired is not called here, unlike the complex-typed fields, so no minimum
		// occurrence is set for this element.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _correctionTimeLocationAttribute
		fieldValidator = new FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// A value must be 1 to 64 characters long, so both an empty string and a 65-character
			// value fail validation.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			// Whitespace is kept as is, so leading and trailing spaces count toward the
			// 64-character limit.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _correctedModelOutput
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_correctedModelOutput", "correctedModelOutput", org.exolab.castor.xml.NodeType.Element);
		// The output side uses OutputVariableComplexType as its factory, while the two inputs
		// above use InputVariableComplexType.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(TidalCorrectionByAstronomicalNumberComplexType::getCorrectedModelOutput, TidalCorrectionByAstronomicalNumberComplexType::setCorrectedModelOutput, OutputVariableComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _correctedModelOutput
		fieldValidator = new FieldValidator();
		{ //-- local scope
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
		//-- _className
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(TidalCorrectionByAstronomicalNumberComplexType::getClassName,TidalCorrectionByAstronomicalNumberComplexType::setClassName));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _className
		fieldValidator = new FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Only a minimum length is set for className; unlike correctionTimeLocationAttribute,
			// it has no maximum.
			typeValidator.setMinLength(1);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

	} //-- nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

	/**
	 * Method getAccessMode
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// Delegates to the base class, which holds the parent descriptor registered in the
		// constructor.
		return super.getExtends();
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method getIdentity
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// Falls back to the parent's identity whenever the local identity field is null.
		return identity == null ? super.getIdentity() : identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method getJavaClass
	 */
	public java.lang.Class getJavaClass()
	{
		// Binds this descriptor to the class whose method references appear in the constructor.
		return nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexType.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method getNameSpaceURI
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method getValidator
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor acts as its own type validator, applying the field validators registered
		// in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName
	 */
	public java.lang.String getXMLName()
	{
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
