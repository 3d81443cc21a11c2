/*
 * Describes to Castor how ReportMergedPrecipitationTableComplexType maps to XML: two required
 * attributes, id and tableStyle, followed by a sequence of child elements. The constructor builds
 * one field descriptor per property, gives each a handler made from the type's accessor method
 * references and a FieldValidator, and registers it with addFieldDescriptor. Castor then reads and
 * writes instances through these handlers and checks them through the validators, with this
 * descriptor acting as the type's own TypeValidator. The getters at the end report the Java class,
 * XML name and namespace that the descriptor stands for.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ReportMergedPrecipitationTableComplexTypeDescriptor
extends XMLClassDescriptorImpl {

	/**
	 * Never assigned, so getNameSpacePrefix returns null.
	 */
	private String nsPrefix;
	/**
	 * Namespace reported by getNameSpaceURI; each element descriptor below sets the same namespace
	 * literal on itself, so changing one without the others would split the type across two
	 * namespaces.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";
	/**
	 * Name reported by getXMLName, the XML name Castor associates with this type.
	 */
	private String xmlName = "ReportMergedPrecipitationTableComplexType";
	/**
	 * Left unassigned, so getIdentity returns null.
	 */
	private XMLFieldDescriptor identity;

	
	public ReportMergedPrecipitationTableComplexTypeDescriptor() {
		super();
		
		// Makes the child elements a sequence: they are written and expected in the order their
		// descriptors are added below (headerRow1Text, headerRow2Text, dataColumns,
		// nameColumnText, nameColumnWidth, dataColumnWidth, suppressNameColumn, scrollableTable),
		// so reordering these blocks changes the element order; the attributes are not part of the
		// sequence.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl      _attributeDescriptor = null;
		org.exolab.castor.mapping.FieldHandler                 _fieldHandler        = null;
		org.exolab.castor.xml.FieldValidator                   _fieldValidator      = null;
		org.exolab.castor.xml.XMLFieldDescriptor               _elementDescriptor   = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl      _descriptor          = null;
		//-- initialize attribute descriptors
		
		_attributeDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		// Immutable marks the String value as replaced whole through the setter rather than
		// modified in place.
		_attributeDescriptor.setImmutable(true);
		// The attribute is read and written through the getId and setId method references.
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getId, ReportMergedPrecipitationTableComplexType::setId);
		_attributeDescriptor.setHandler(_fieldHandler);
		// Required here plus minOccurs 1 in the validator below make a missing id attribute a
		// validation error.
		_attributeDescriptor.setRequired(true);
		addFieldDescriptor(_attributeDescriptor);
		
		//-- validation code for: _id
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Length bounds 1 to 64 with whitespace preserved: an empty id fails, a 64-character
			// id passes, a 65-character one fails, and " a " counts as three characters because
			// surrounding spaces are kept.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_attributeDescriptor.setValidator(_fieldValidator);
		
		_attributeDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, "_tableStyle", "tableStyle", org.exolab.castor.xml.NodeType.Attribute);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getTableStyle, ReportMergedPrecipitationTableComplexType::setTableStyle);
		// The plain getter/setter handler is wrapped in an EnumFieldHandler so the attribute text
		// is converted to and from TableStyleEnumStringType instead of being kept as a String.
		_attributeDescriptor.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, _fieldHandler));
		_attributeDescriptor.setImmutable(true);
		_attributeDescriptor.setRequired(true);
		addFieldDescriptor(_attributeDescriptor);
		
		//-- validation code for: _tableStyle
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ _fieldValidator.setMinOccurs(1); }
		// Only presence is checked for tableStyle; unlike the String fields, no type validator is
		// attached.
		_attributeDescriptor.setValidator(_fieldValidator);
		
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_headerRow1Text", "headerRow1Text", org.exolab.castor.xml.NodeType.Element);
		_descriptor.setImmutable(true);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getHeaderRow1Text, ReportMergedPrecipitationTableComplexType::setHeaderRow1Text);
		_descriptor.setHandler(_fieldHandler);
		// Elements carry the namespace explicitly, while the attributes above are left without
		// one.
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		// Single-valued: one headerRow1Text element maps to the one property.
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _headerRow1Text
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// No length bounds, only whitespace handling, so an empty header text passes this
			// validator as long as the element is present.
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		// Same rules as headerRow1Text: required, single, namespace-qualified, whitespace
		// preserved.
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_headerRow2Text", "headerRow2Text", org.exolab.castor.xml.NodeType.Element);
		_descriptor.setImmutable(true);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getHeaderRow2Text, ReportMergedPrecipitationTableComplexType::setHeaderRow2Text);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _headerRow2Text
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.DataColumn.class, "_dataColumnsList", "dataColumns", org.exolab.castor.xml.NodeType.Element);
		// A list handler instead of a getter/setter pair: it is given the list getter
		// getDataColumns, the add method addDataColumns and the DataColumn constructor rather than
		// a setter, matching a repeated element.
		_descriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ReportMergedPrecipitationTableComplexType, nl.ixvodex.fews.castor.DataColumn>( ReportMergedPrecipitationTableComplexType::getDataColumns, ReportMergedPrecipitationTableComplexType::addDataColumns, DataColumn::new ));
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued with minOccurs 0 and not marked required, so zero, one or many dataColumns
		// elements are accepted.
		_descriptor.setMultivalued(true);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _dataColumnsList
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(0);
		}
		_descriptor.setValidator(_fieldValidator);
		
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_nameColumnText", "nameColumnText", org.exolab.castor.xml.NodeType.Element);
		_descriptor.setImmutable(true);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getNameColumnText, ReportMergedPrecipitationTableComplexType::setNameColumnText);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// nameColumnText is not marked required and its validator sets no minOccurs, so the
		// element may be left out.
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _nameColumnText
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( int.class, "_nameColumnWidth", "nameColumnWidth", org.exolab.castor.xml.NodeType.Element);
		// An int cannot be null, so presence is reported by hasNameColumnWidth; the handler is
		// given that has method alongside the getter and setter.
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getNameColumnWidth, ReportMergedPrecipitationTableComplexType::hasNameColumnWidth, ReportMergedPrecipitationTableComplexType::setNameColumnWidth);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _nameColumnWidth
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.IntegerValidator typeValidator;
			// IntegerValidator is created without bounds, so zero or negative widths are not
			// rejected here.
			typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		// dataColumnWidth follows the nameColumnWidth pattern: a required primitive int with its
		// own has method.
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( int.class, "_dataColumnWidth", "dataColumnWidth", org.exolab.castor.xml.NodeType.Element);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getDataColumnWidth, ReportMergedPrecipitationTableComplexType::hasDataColumnWidth, ReportMergedPrecipitationTableComplexType::setDataColumnWidth);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _dataColumnWidth
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.IntegerValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( boolean.class, "_suppressNameColumn", "suppressNameColumn", org.exolab.castor.xml.NodeType.Element);
		// Required boolean; as with the ints, presence comes from hasSuppressNameColumn because a
		// boolean is false by default and cannot show absence.
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getSuppressNameColumn, ReportMergedPrecipitationTableComplexType::hasSuppressNameColumn, ReportMergedPrecipitationTableComplexType::setSuppressNameColumn);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _suppressNameColumn
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( boolean.class, "_scrollableTable", "scrollableTable", org.exolab.castor.xml.NodeType.Element);
		// scrollableTable is the only optional primitive here: its handler also gets
		// deleteScrollableTable, and the descriptor is neither required nor given minOccurs, so
		// the element may be omitted.
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter( ReportMergedPrecipitationTableComplexType::getScrollableTable, ReportMergedPrecipitationTableComplexType::hasScrollableTable, ReportMergedPrecipitationTableComplexType::setScrollableTable, ReportMergedPrecipitationTableComplexType::deleteScrollableTable);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		
		//-- validation code for: _scrollableTable
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);
		
		
	}//-- ReportMergedPrecipitationTableComplexTypeDescriptor

	@Override
	public AccessMode getAccessMode() {
		// Returns null; no access mode is declared for this type.
		return null;
	}
	@Override
	public ClassDescriptor getExtends() {
		// No base type descriptor: the type extends nothing in the mapping.
		return null;
	}
	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}
	@Override
	public Class getJavaClass() {
		// Ties the descriptor to the Java class Castor creates when unmarshalling this type.
		return ReportMergedPrecipitationTableComplexType.class;
	}
	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}
	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}
	@Override
	public TypeValidator getValidator() {
		// The descriptor is its own TypeValidator; XMLClassDescriptorImpl validates an instance by
		// applying the FieldValidator attached to each field descriptor above.
		return this;
	}
	@Override
	public String getXMLName() {
		return xmlName;
	}
}
