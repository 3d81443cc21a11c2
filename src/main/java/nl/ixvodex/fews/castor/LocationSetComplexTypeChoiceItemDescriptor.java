/*
 * Castor class descriptor for LocationSetComplexTypeChoiceItem. The constructor builds one field
 * descriptor for each of the item's six fields and registers it. Each descriptor gets the element
 * name, the shared namespace URI, a handler built from method references to the item's getter and
 * setter, and a field validator. Castor uses these descriptors to map XML elements to item fields
 * when marshalling, unmarshalling and validating.
 */
package nl.ixvodex.fews.castor;

public class LocationSetComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public LocationSetComplexTypeChoiceItemDescriptor() {
		super();
		nsURI = "http://www.ixvodex.nl/fews";
		// Marks the six element descriptors added below as alternatives of an XML choice rather
		// than as a sequence. The sibling sequence-item descriptor uses setCompositorAsSequence
		// instead.
		setCompositorAsChoice();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- string
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
		// Strings are marked immutable, so a new value is always stored through the setter rather
		// than by changing an existing object.
		desc.setImmutable(true);
		// Binds the element to the item through method references instead of reflection on the
		// _locationSetId field name.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationSetComplexTypeChoiceItem::getLocationSetId, LocationSetComplexTypeChoiceItem::setLocationSetId));
		desc.setNameSpaceURI(nsURI);
		// Single-valued, so the element maps to one String field rather than to a collection.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _locationSetId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// With a minimum of 1 and a maximum of 64, a 65-character id fails validation.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			// Whitespace is preserved, so leading or trailing spaces are kept and count toward the
			// 1 to 64 length.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// -- string
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationSetComplexTypeChoiceItem::getLocationId, LocationSetComplexTypeChoiceItem::setLocationId));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _locationId
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);

		// -- complex
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationSetShapeFileComplexType.class, "_esriShapeFile", "esriShapeFile", org.exolab.castor.xml.NodeType.Element);
		// Unlike the string handlers, this one also receives a constructor reference, which gives
		// the handler a way to create a new LocationSetShapeFileComplexType for the nested
		// element.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetComplexTypeChoiceItem::getEsriShapeFile, LocationSetComplexTypeChoiceItem::setEsriShapeFile,
				LocationSetShapeFileComplexType::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _esriShapeFile
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// The FieldValidator has no type validator attached, so no string or length rule applies
		// to this complex element.
		desc.setValidator(fieldValidator);

		// -- complex
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationSetGeoJSonComplexType.class, "_geoJsonFile", "geoJsonFile", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetComplexTypeChoiceItem::getGeoJsonFile, LocationSetComplexTypeChoiceItem::setGeoJsonFile,
				LocationSetGeoJSonComplexType::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _geoJsonFile
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- complex
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationSetCsvFileComplexType.class, "_csvFile", "csvFile", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetComplexTypeChoiceItem::getCsvFile, LocationSetComplexTypeChoiceItem::setCsvFile,
				LocationSetCsvFileComplexType::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _csvFile
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);

		// -- complex
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LocationSetDatabaseTableComplexType.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LocationSetComplexTypeChoiceItem::getTable, LocationSetComplexTypeChoiceItem::setTable,
				LocationSetDatabaseTableComplexType::new));
		desc.setNameSpaceURI(nsURI);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _table
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
	}

	/**
	 * Returns null, so no access mode is declared.
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Returns null, so this descriptor does not extend another class descriptor.
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * identity, nsPrefix and xmlName are never assigned in this class, so their getters return
	 * null. Only nsURI is set, in the constructor.
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem.class;
	}

	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own TypeValidator, so validating an item runs through the
		// field descriptors and validators registered in the constructor.
		return this;
	}

	public String getXMLName() {
		return xmlName;
	}
}
