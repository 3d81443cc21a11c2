/*
 * Tells the Castor XML framework how StatusShapeFileComplexType maps to the
 * statusShapeFileComplexType type in the fews namespace. The constructor builds one field
 * descriptor per mapped member and registers it. Each descriptor pairs a handler, built from the
 * bean's method references, with a FieldValidator. The registered members are an id attribute, a
 * timeSeries list, four boolean flag elements and three string elements. The getters below report
 * the fixed namespace, XML name and Java class that marshalling, unmarshalling and validation read
 * from this descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatusShapeFileComplexTypeDescriptor.
 */
public class StatusShapeFileComplexTypeDescriptor extends XMLClassDescriptorImpl {
	/**
	 * Field nsPrefix.
	 */
	private String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private String nsURI;

	/**
	 * Field xmlName.
	 */
	private String xmlName;

	/**
	 * Field identity.
	 */
	private XMLFieldDescriptor identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	/**
	 * Constructor.
	 */
	public StatusShapeFileComplexTypeDescriptor()
	{
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		// Returned by getXMLName, so changing it renames the type this descriptor matches.
		xmlName = "statusShapeFileComplexType";

		// With a sequence compositor the child elements are bound in a fixed order, and the
		// addFieldDescriptor calls below register them in that order: timeSeries, addLocationId,
		// addDescription, addMinValue, addMaxValue, statusField, hyperLinkField, hyperLinkText.
		setCompositorAsSequence();

		// - - //
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// - - //

		XMLFieldDescriptorImpl id = new XMLFieldDescriptorImpl(
				String.class, "_id", "id",
				NodeType.Attribute);
		id.setImmutable(true);
		id.setHandler(
				new XmlFieldGetterSetter(StatusShapeFileComplexType::getId, StatusShapeFileComplexType::setId)
				);
		// Together with setMinOccurs(1) below, this makes a missing id attribute a validation
		// failure.
		id.setRequired(true);
		// As an attribute, id gets no namespace URI, while every element field below is given
		// nsURI.
		addFieldDescriptor(id);

		// Validation code for: _id
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // String
			StringValidator typeValidator = new StringValidator();
			// Length is bounded from 1 to 64 characters, so an empty id or one of 65 characters
			// fails validation.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			// With whitespace preserved, spaces are kept as given and count toward the length, so
			// " a " is three characters long.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		id.setValidator(fieldValidator);
		// - - //

		XMLFieldDescriptorImpl sts = new XMLFieldDescriptorImpl(
				SummaryTimeSeriesComplexType.class, "_timeSeriesList", "timeSeries",
				NodeType.Element);
		// The handler is built from the list getter, the single-item adder and a
		// SummaryTimeSeriesComplexType constructor reference, so repeated timeSeries elements go
		// through addTimeSeries one at a time.
		sts.setHandler(
				new XmlListFieldHandler<StatusShapeFileComplexType, SummaryTimeSeriesComplexType>(StatusShapeFileComplexType::getTimeSeries,
						StatusShapeFileComplexType::addTimeSeries,
						SummaryTimeSeriesComplexType::new));
		// Qualifies the child element with the same namespace as the enclosing type.
		sts.setNameSpaceURI(nsURI);
		sts.setRequired(true);
		// Multivalued lets the element repeat; with minOccurs 1 and no maximum set, one or more
		// timeSeries elements are accepted.
		sts.setMultivalued(true);
        addFieldDescriptor(sts);
		
		// Validation code for: _timeSeriesList
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		sts.setValidator(fieldValidator);
		// - - //


		XMLFieldDescriptorImpl addLocationId = new XMLFieldDescriptorImpl(
				boolean.class, "_addLocationId","addLocationId",
				NodeType.Element);
		// The has-method reference lets the handler ask whether the flag was ever set, since a
		// primitive boolean can't be null.
		addLocationId.setHandler(
				new XmlRequiredPrimitiveFieldGetterSetter(StatusShapeFileComplexType::getAddLocationId,
				StatusShapeFileComplexType::hasAddLocationId, StatusShapeFileComplexType::setAddLocationId)
				);
		addLocationId.setNameSpaceURI(nsURI);
		addLocationId.setRequired(true);
        addLocationId.setMultivalued(false);
        addFieldDescriptor(addLocationId);

		// Validation code for: _addLocationId
		fieldValidator = new FieldValidator();
		// minOccurs 1 matches setRequired(true), so the addLocationId element must be present.
		fieldValidator.setMinOccurs(1);
		{
			// --Initializing default typeValidator to handle primitive.
			BooleanValidator typeValidator = new BooleanValidator();
			// The BooleanValidator checks the element's content as a boolean value.
			fieldValidator.setValidator(typeValidator);
		}
		addLocationId.setValidator(fieldValidator);
		// - - //


		XMLFieldDescriptorImpl addDescription = new XMLFieldDescriptorImpl(
				boolean.class, "_addDescription","addDescription",
				NodeType.Element);
		// Same pattern as addLocationId: a required single boolean element with getter, has-check
		// and setter.
		addDescription.setHandler(
				new XmlRequiredPrimitiveFieldGetterSetter(StatusShapeFileComplexType::getAddDescription,
				StatusShapeFileComplexType::hasAddDescription, StatusShapeFileComplexType::setAddDescription)
				);
		addDescription.setNameSpaceURI(nsURI);
		addDescription.setRequired(true);
        addDescription.setMultivalued(false);
        addFieldDescriptor(addDescription);

		// Validation code for: _addDescription
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{
			// --Initializing default typeValidator to handle primitive.
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		addDescription.setValidator(fieldValidator);
		// - - //



		XMLFieldDescriptorImpl addMinValue = new XMLFieldDescriptorImpl(
				boolean.class, "_addMinValue","addMinValue",
				NodeType.Element);
		// Unlike the required flags, this handler also takes deleteAddMinValue. Neither
		// setRequired nor setMinOccurs is called, so the element may be left out.
		addMinValue.setHandler(
				new XmlOptionalPrimitiveFieldGetterSetter(StatusShapeFileComplexType::getAddMinValue,
				StatusShapeFileComplexType::hasAddMinValue, StatusShapeFileComplexType::setAddMinValue,
				StatusShapeFileComplexType::deleteAddMinValue)
				);
		addMinValue.setNameSpaceURI(nsURI);
        addMinValue.setMultivalued(false);
        addFieldDescriptor(addMinValue);

		// Validation code for: _addMinValue
		fieldValidator = new FieldValidator();
		{
			// --Initializing default typeValidator to handle primitive.
			BooleanValidator typeValidator = new BooleanValidator();
			// minOccurs is left at the FieldValidator default here, so only the boolean type is
			// checked when the element is present.
			fieldValidator.setValidator(typeValidator);
		}
		addMinValue.setValidator(fieldValidator);
		// - - //


		XMLFieldDescriptorImpl addMaxValue = new XMLFieldDescriptorImpl(
				boolean.class, "_addMaxValue","addMaxValue",
				NodeType.Element);
		// Mirrors addMinValue: an optional boolean element with a delete reference and no minimum
		// occurrence.
		addMaxValue.setHandler(
				new XmlOptionalPrimitiveFieldGetterSetter(
						StatusShapeFileComplexType::getAddMaxValue,
						StatusShapeFileComplexType::hasAddMaxValue, 
						StatusShapeFileComplexType::setAddMaxValue,
						StatusShapeFileComplexType::deleteAddMaxValue
						)
				);
		addMaxValue.setNameSpaceURI(nsURI);
        addMaxValue.setMultivalued(false);
        addFieldDescriptor(addMaxValue);

		// Validation code for: _addMaxValue
		fieldValidator = new FieldValidator();
		{
			// --Initializing default typeValidator to handle primitive.
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		addMaxValue.setValidator(fieldValidator);
		// - - //


		XMLFieldDescriptorImpl statusField = new XMLFieldDescriptorImpl(
				String.class, "_statusField", "statusField",
				NodeType.Element);
		statusField.setImmutable(true);
		// A plain getter and setter pair suffices for a single String value, unlike the list and
		// primitive handlers above.
		statusField.setHandler(
				new XmlFieldGetterSetter(StatusShapeFileComplexType::getStatusField,
										 StatusShapeFileComplexType::setStatusField
                                        )
				);
		statusField.setNameSpaceURI(nsURI);
		statusField.setRequired(true);
        statusField.setMultivalued(false);
        addFieldDescriptor(statusField);

		// Validation code for: _statusField
		fieldValidator = new FieldValidator();
		// Required plus minOccurs 1 means the statusField element must appear once.
		fieldValidator.setMinOccurs(1);
		{ // String
			StringValidator typeValidator = new StringValidator();
			// Unlike id, no length bounds are set, so any string, including an empty one, passes
			// the type check.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		statusField.setValidator(fieldValidator);
		// - - //

		XMLFieldDescriptorImpl hyperlinkField = new XMLFieldDescriptorImpl(
				String.class, "_hyperLinkField", "hyperLinkField",
				NodeType.Element);
		hyperlinkField.setImmutable(true);
		hyperlinkField.setHandler(
				new XmlFieldGetterSetter(
                        StatusShapeFileComplexType::getHyperLinkField, 
                        StatusShapeFileComplexType::setHyperLinkField
                     )
				);
		hyperlinkField.setNameSpaceURI(nsURI);
		// hyperLinkField is required like statusField, so a document without it fails validation.
		hyperlinkField.setRequired(true);
        hyperlinkField.setMultivalued(false);
        addFieldDescriptor(hyperlinkField);

		// Validation code for: _hyperLinkField
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // String
			StringValidator typeValidator = new StringValidator();
			// Whitespace is preserved as for the other string fields, with no length limits.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		hyperlinkField.setValidator(fieldValidator);
		// - - //

		XMLFieldDescriptorImpl hyperlinkText = new XMLFieldDescriptorImpl(
                String.class, "_hyperLinkText", "hyperLinkText",
                NodeType.Element);
        hyperlinkText.setImmutable(true);
        hyperlinkText.setHandler(
                new XmlFieldGetterSetter(
                        StatusShapeFileComplexType::getHyperLinkText, 
                        StatusShapeFileComplexType::setHyperLinkText
                     )
                );
        hyperlinkText.setNameSpaceURI(nsURI);
        // hyperLinkText is the last required element of the sequence.
        hyperlinkText.setRequired(true);
        hyperlinkText.setMultivalued(false);
        addFieldDescriptor(hyperlinkText);

        // Validation code for: _hyperLinkText
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { // String
            StringValidator typeValidator = new StringValidator();
            // Same string validation as statusField and hyperLinkField: whitespace preserved, no
            // length bounds.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        hyperlinkText.setValidator(fieldValidator);
        // - - //

	} //-- nl.ixvodex.fews.castor.StatusShapeFileComplexTypeDescriptor()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Returns null, so no access mode is specified for this class.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method getExtends.
	 * 
	 * @return the extended XMLClassDescriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// Returns null, so this type extends no other described type and only the fields
		// registered in the constructor are described.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		// identity is never assigned, so this returns null. The id attribute registered above is
		// an ordinary field, not the identity.
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	public java.lang.Class getJavaClass()
	{
		// Binds this descriptor to StatusShapeFileComplexType, the class whose method references
		// the handlers use.
		return nl.ixvodex.fews.castor.StatusShapeFileComplexType.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	public java.lang.String getNameSpacePrefix()
	{
		// nsPrefix is never assigned, so no fixed prefix is given for marshalling.
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	public java.lang.String getNameSpaceURI()
	{
		// The same URI that the constructor set on each element field.
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	public TypeValidator getValidator()
	{
		// The descriptor acts as its own TypeValidator, so validating the class goes through the
		// FieldValidators attached in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	public java.lang.String getXMLName()
	{
		// Yields "statusShapeFileComplexType" as set in the constructor.
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
