/*
 * Describes to Castor how a WhatIfComplexType maps to and from the XML element WhatIfComplexType
 * in the fews namespace. The constructor registers twelve element descriptors in sequence order.
 * The string fields come first and share one desc and fieldValidator variable, then each complex
 * type gets its own block. Single fields are bound through getter and setter references. Repeated
 * fields are bound through the array getter and the single-item add method. Only id, userId and
 * templateId are marked required. The remaining methods return fixed metadata.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class WhatIfComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "WhatIfComplexType";
	private XMLFieldDescriptor identity;

	public WhatIfComplexTypeDescriptor() {
		// Sequence compositor: the order of the addFieldDescriptor calls below is the element
		// order expected in the XML. For example, userId must come after parentId, and
		// creationTime comes last.
		setCompositorAsSequence();

		{
			// desc and fieldValidator are reassigned for every string field in this block. Each
			// field gets a newly built FieldValidator, so no two fields share one.
			FieldValidator fieldValidator = null;
			XMLFieldDescriptorImpl desc;

			// -- initialize element descriptors

			// -- _id
			desc = new XMLFieldDescriptorImpl(String.class, "_id", "id",
					NodeType.Element);
			desc.setImmutable(true);
			desc.setHandler(new XmlFieldGetterSetter(WhatIfComplexType::getId, WhatIfComplexType::setId));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			// id is mandatory through setRequired and minOccurs 1, and its text must be 1 to 64
			// characters. A 64-character id passes, while an empty or 65-character id fails.
			desc.setRequired(true);
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _id
			fieldValidator = new FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ // -- local scope
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			// The validator is set after addFieldDescriptor and still applies, because desc is the
			// registered object.
			desc.setValidator(fieldValidator);
			// -- _name
			desc = new XMLFieldDescriptorImpl(String.class, "_name", "name",
					NodeType.Element);
			desc.setImmutable(true);
			desc.setHandler(new XmlFieldGetterSetter(WhatIfComplexType::getName, WhatIfComplexType::setName));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _name
			fieldValidator = new FieldValidator();
			{ // -- local scope
				// name is not marked required and sets no minOccurs. It has a minimum length of 1
				// and no maximum, so an empty name element fails while a long one passes.
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			desc.setValidator(fieldValidator);
			// -- _description
			desc = new XMLFieldDescriptorImpl(String.class, "_description",
					"description", NodeType.Element);
			desc.setImmutable(true);
			desc.setHandler(new XmlFieldGetterSetter(WhatIfComplexType::getDescription,
					WhatIfComplexType::setDescription));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _description
			fieldValidator = new FieldValidator();
			{ // -- local scope
				StringValidator typeValidator = new StringValidator();
				// description gets no length limits at all, only whitespace preservation, so an
				// empty description passes.
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			desc.setValidator(fieldValidator);
			// -- _parentId
			desc = new XMLFieldDescriptorImpl(String.class, "_parentId",
					"parentId", NodeType.Element);
			desc.setImmutable(true);
			desc.setHandler(new XmlFieldGetterSetter(WhatIfComplexType::getParentId,
					WhatIfComplexType::setParentId));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _parentId
			fieldValidator = new FieldValidator();
			{ // -- local scope
				// parentId has the same 1 to 64 character limits as id but is not marked required.
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			desc.setValidator(fieldValidator);
			// -- _userId
			desc = new XMLFieldDescriptorImpl(String.class, "_userId",
					"userId", NodeType.Element);
			desc.setImmutable(true);
			desc.setHandler(new XmlFieldGetterSetter(WhatIfComplexType::getUserId, WhatIfComplexType::setUserId));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setRequired(true);
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _userId
			fieldValidator = new FieldValidator();
			// userId and templateId follow the same rules as id: each is mandatory and must be 1
			// to 64 characters.
			fieldValidator.setMinOccurs(1);
			{ // -- local scope
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			desc.setValidator(fieldValidator);
			// -- _templateId
			desc = new XMLFieldDescriptorImpl(String.class, "_templateId",
					"templateId", NodeType.Element);
			desc.setImmutable(true);
			desc.setHandler(new XmlFieldGetterSetter(WhatIfComplexType::getTemplateId,
					WhatIfComplexType::setTemplateId));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setRequired(true);
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _templateId
			fieldValidator = new FieldValidator();
			fieldValidator.setMinOccurs(1);
			{ // -- local scope
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			desc.setValidator(fieldValidator);
			// -- _referencedTemplateIdList
			desc = new XMLFieldDescriptorImpl(String.class,
					"_referencedTemplateIdList", "referencedTemplateId",
					NodeType.Element);
			desc.setImmutable(true);
			// The list handler reads the whole list through the array getter
			// getReferencedTemplateId() and adds each unmarshalled value with
			// addReferencedTemplateId. Items therefore keep document order: three
			// referencedTemplateId elements land at indexes 0, 1 and 2.
			desc.setHandler(new XmlListFieldHandler<WhatIfComplexType, java.lang.String>(WhatIfComplexType::getReferencedTemplateId,
					WhatIfComplexType::addReferencedTemplateId));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			// Multivalued, so repeated referencedTemplateId elements collect into one list instead
			// of overwriting a single value.
			desc.setMultivalued(true);
			addFieldDescriptor(desc);

			// -- validation code for: _referencedTemplateIdList
			fieldValidator = new FieldValidator();
			// minOccurs 0 lets the list be empty, but each entry present must still be 1 to 64
			// characters.
			fieldValidator.setMinOccurs(0);
			{ // -- local scope
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			desc.setValidator(fieldValidator);
		}
		{ // -- nl.ixvodex.fews.castor.PropertiesComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					PropertiesComplexType.class, "_properties", "properties",
					NodeType.Element);
			// properties is a single complex element, and the constructor reference supplies a new
			// PropertiesComplexType when one is needed.
			desc.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfComplexType::getProperties,
					WhatIfComplexType::setProperties, PropertiesComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);
			desc.setValidator(new FieldValidator());
		}
		{ // -- nl.ixvodex.fews.castor.SelectedModifierComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					SelectedModifierComplexType.class, "_originalModifiersList",
					"originalModifiers", NodeType.Element);
			// originalModifiers and modifier both hold SelectedModifierComplexType, but their
			// different element names keep them in separate lists. The constructor reference
			// creates one new item for each element.
			desc.setHandler(new XmlListFieldHandler<WhatIfComplexType, SelectedModifierComplexType>(WhatIfComplexType::getOriginalModifiers,
					WhatIfComplexType::addOriginalModifiers, SelectedModifierComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(true);
			addFieldDescriptor(desc);
			FieldValidator fieldValidator = new FieldValidator();
			// minOccurs 0 and no maximum is set, so any number of originalModifiers elements,
			// including none, is accepted.
			fieldValidator.setMinOccurs(0);
			desc.setValidator(fieldValidator);
		}
		{ // -- nl.ixvodex.fews.castor.SelectedModifierComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					SelectedModifierComplexType.class, "_modifierList",
					"modifier", NodeType.Element);
			// modifier is read into its own list and must follow every originalModifiers element
			// because of the sequence order.
			desc.setHandler(new XmlListFieldHandler<WhatIfComplexType, SelectedModifierComplexType>(WhatIfComplexType::getModifier,
					WhatIfComplexType::addModifier, SelectedModifierComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(true);
			addFieldDescriptor(desc);
			FieldValidator fieldValidator = new FieldValidator();
			fieldValidator.setMinOccurs(0);
			desc.setValidator(fieldValidator);
		}
		{ // -- nl.ixvodex.fews.castor.WhatIfLocationSetComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					WhatIfLocationSetComplexType.class, "_locationSetList",
					"locationSet", NodeType.Element);
			// locationSet elements are appended in document order through addLocationSet, each
			// built with the WhatIfLocationSetComplexType constructor.
			desc.setHandler(new XmlListFieldHandler<WhatIfComplexType, WhatIfLocationSetComplexType>(WhatIfComplexType::getLocationSet,
					WhatIfComplexType::addLocationSet, WhatIfLocationSetComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(true);
			addFieldDescriptor(desc);
			FieldValidator fieldValidator = new FieldValidator();
			// As with the modifier lists, zero locationSet elements is allowed.
			fieldValidator.setMinOccurs(0);
			desc.setValidator(fieldValidator);
		}
		{ // -- nl.ixvodex.fews.castor.DateTimeComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					DateTimeComplexType.class, "_creationTime", "creationTime",
					NodeType.Element);
			// creationTime is the last element in the sequence and is a single DateTimeComplexType
			// created on demand.
			desc.setHandler(new XmlFieldGetterSetterNewInstance(WhatIfComplexType::getCreationTime,
					WhatIfComplexType::setCreationTime, DateTimeComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);
			// It is not marked required, and its validator sets no minOccurs and no type
			// validator.
			desc.setValidator(new FieldValidator());
		}
	}

	public AccessMode getAccessMode() {
		// No access mode is defined for this descriptor, so null is returned.
		return null;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.WhatIfComplexType.class;
	}

	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no namespace prefix is reported.
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public String getXMLName() {
		return xmlName;
	}

	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		// identity is never assigned, so no identity field is reported.
		return identity;
	}

	public TypeValidator getValidator() {
		// The descriptor itself serves as its type validator.
		return this;
	}

}
