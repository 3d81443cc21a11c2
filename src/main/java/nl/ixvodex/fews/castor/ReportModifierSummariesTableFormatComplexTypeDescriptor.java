/*
 * Tells Castor how ReportModifierSummariesTableFormatComplexType maps to XML: a required id
 * attribute, then a sequence of a required tableStyle element, a required scrollableTable element
 * and the content of a ModifierSummaryOutputElements object. The constructor adds one field
 * descriptor per property, each with a handler built from the type's method references and a
 * FieldValidator. The last descriptor is a container with its own class descriptor, so its fields
 * are mapped inside this type's element. The getters report the class, XML name and namespace, and
 * the descriptor acts as the type's validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class ReportModifierSummariesTableFormatComplexTypeDescriptor
extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ReportModifierSummariesTableFormatComplexType";
	private XMLFieldDescriptor identity;

	public ReportModifierSummariesTableFormatComplexTypeDescriptor() {
		super();

		// Sequence compositor: elements are written and expected in descriptor order, tableStyle,
		// scrollableTable, then the container's content.
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl      _attributeDescriptor = null;
		org.exolab.castor.mapping.FieldHandler                 _fieldHandler        = null;
		org.exolab.castor.xml.FieldValidator                   _fieldValidator      = null;
		org.exolab.castor.xml.XMLFieldDescriptor               _elementDescriptor   = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl      _descriptor          = null;
		//-- initialize attribute descriptors

		_attributeDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
		_attributeDescriptor.setImmutable(true);
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlFieldGetterSetter( ReportModifierSummariesTableFormatComplexType::getId, ReportModifierSummariesTableFormatComplexType::setId);
		_attributeDescriptor.setHandler(_fieldHandler);
		_attributeDescriptor.setRequired(true);
		addFieldDescriptor(_attributeDescriptor);

		//-- validation code for: _id
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.StringValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator.setMinLength(1);
			// id must be 1 to 64 characters with whitespace kept; an empty id fails and a
			// 65-character id fails.
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			_fieldValidator.setValidator(typeValidator);
		}
		_attributeDescriptor.setValidator(_fieldValidator);

		// Unlike in the merged precipitation table, tableStyle is an element here rather than an
		// attribute, and so it carries the namespace.
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, "_tableStyle", "tableStyle", org.exolab.castor.xml.NodeType.Element);
		// The getter/setter handler is wrapped in an EnumFieldHandler that converts the element
		// text to and from TableStyleEnumStringType.
		_descriptor.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TableStyleEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ReportModifierSummariesTableFormatComplexType::getTableStyle, ReportModifierSummariesTableFormatComplexType::setTableStyle)));
		_descriptor.setImmutable(true);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);

		//-- validation code for: _tableStyle
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
		}
		_descriptor.setValidator(_fieldValidator);

		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( boolean.class, "_scrollableTable", "scrollableTable", org.exolab.castor.xml.NodeType.Element);
		// Required primitive: the handler is given hasScrollableTable because an unset value and
		// false look the same through getScrollableTable.
		_fieldHandler = (org.exolab.castor.mapping.FieldHandler) new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( ReportModifierSummariesTableFormatComplexType::getScrollableTable, ReportModifierSummariesTableFormatComplexType::hasScrollableTable, ReportModifierSummariesTableFormatComplexType::setScrollableTable);
		_descriptor.setHandler(_fieldHandler);
		_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_descriptor.setRequired(true);
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);

		//-- validation code for: _scrollableTable
		_fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			_fieldValidator.setMinOccurs(1);
			org.exolab.castor.xml.validators.BooleanValidator typeValidator;
			typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
			_fieldValidator.setValidator(typeValidator);
		}
		_descriptor.setValidator(_fieldValidator);

		// Container field: setContainer marks ModifierSummaryOutputElements as having no element
		// of its own, so the name given here is not matched against the XML and the container's
		// child elements appear directly inside this type's element.
		_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.ModifierSummaryOutputElements.class, "_modifierSummaryOutputElements", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
		// Besides the getter and setter, the handler is given the ModifierSummaryOutputElements
		// constructor.
		_descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ReportModifierSummariesTableFormatComplexType::getModifierSummaryOutputElements, ReportModifierSummariesTableFormatComplexType::setModifierSummaryOutputElements, ModifierSummaryOutputElements::new));
		_descriptor.setContainer(true);
		// The container's own fields come from ModifierSummaryOutputElementsDescriptor rather than
		// from this descriptor.
		_descriptor.setClassDescriptor(new nl.ixvodex.fews.castor.ModifierSummaryOutputElementsDescriptor());
		_descriptor.setMultivalued(false);
		addFieldDescriptor(_descriptor);
		// An empty FieldValidator sets no minOccurs and no type check, and the descriptor is not
		// marked required.
		_descriptor.setValidator(new org.exolab.castor.xml.FieldValidator());

	}//-- ReportModifierSummariesTableFormatComplexTypeDescriptor

	@Override
	public AccessMode getAccessMode() {
		return null;
	}
	@Override
	public ClassDescriptor getExtends() {
		return null;
	}
	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}
	@Override
	public Class getJavaClass() {
		return ReportModifierSummariesTableFormatComplexType.class;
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
		// Returning this lets Castor validate instances through the field validators attached in
		// the constructor.
		return this;
	}
	@Override
	public String getXMLName() {
		return xmlName;
	}
}
