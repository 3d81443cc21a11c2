/*
 * Maps a ThresholdSkillScoreDisplayComplexType to and from XML for Castor. It sets the element
 * name, the namespace and three child elements in a fixed order. The constructor registers one
 * field descriptor per child. Each descriptor pairs a handler bound to the bean's accessors with a
 * validator holding occurrence and string rules. Marshalling and unmarshalling use these
 * descriptors in the order they were added, so the order of the addFieldDescriptor calls is the
 * element order in the document.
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

/**
 * Class ThresholdSkillScoreDisplayComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ThresholdSkillScoreDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * Never assigned, so getNameSpacePrefix returns null and no particular prefix is requested.
	 */
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ThresholdSkillScoreDisplayComplexType";
	private XMLFieldDescriptor identity;

	public ThresholdSkillScoreDisplayComplexTypeDescriptor() {

		// The sequence compositor makes the children follow the order in which their descriptors
		// are added below: description, then general, then group. Reordering the blocks changes
		// the XML that is expected and produced.
		this.setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = null;
		FieldValidator    fieldValidator = null;

// - field #1
		desc     = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ThresholdSkillScoreDisplayComplexType::getDescription, ThresholdSkillScoreDisplayComplexType::setDescription));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #1
		fieldValidator = new FieldValidator();
		// Neither setRequired nor a minOccurs is set for description, so it may be absent.
		// Whitespace in its text is kept as written, and no length bound applies.
		StringValidator stringValidator = new StringValidator();
		stringValidator.setWhiteSpace("preserve");
		fieldValidator.setValidator(stringValidator);

		desc.setValidator(fieldValidator);

// - field #2
		desc     = new XMLFieldDescriptorImpl(ThresholdSkillScoreDisplayGeneralComplexType.class, "_general", "general", NodeType.Element);
		// When unmarshalling meets a general element, the third constructor reference creates a
		// fresh object, which the setter then stores on the display.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreDisplayComplexType::getGeneral, ThresholdSkillScoreDisplayComplexType::setGeneral, ThresholdSkillScoreDisplayGeneralComplexType::new));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		this.addFieldDescriptor(desc);

		// validation for field #2
		fieldValidator = new FieldValidator();
		// With minOccurs 1, a display whose general is null fails validate.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

// - field #3
		desc     = new XMLFieldDescriptorImpl(ThresholdSkillScoreGroupComplexType.class, "_groupList", "group", NodeType.Element);
		// The factory builds each group element that is read, and addGroup appends it. getGroup
		// supplies the items that are written out.
		desc.setHandler(new XmlListFieldHandler<ThresholdSkillScoreDisplayComplexType, ThresholdSkillScoreGroupComplexType>(ThresholdSkillScoreDisplayComplexType::getGroup, ThresholdSkillScoreDisplayComplexType::addGroup, ThresholdSkillScoreGroupComplexType::new));

		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		this.addFieldDescriptor(desc);

		// validation for field #3
		fieldValidator = new FieldValidator();
		// At least one group is needed to pass validation. No maximum is set here, so any count
		// from one upward passes.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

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
		return this.identity;
	}
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ThresholdSkillScoreDisplayComplexType.class;
	}
	@Override
	public String getNameSpacePrefix() {
		return this.nsPrefix;
	}
	@Override
	public String getNameSpaceURI() {
		return this.nsURI;
	}
	@Override
	public TypeValidator getValidator() {
		// The descriptor acts as its own type validator, applying the field validators registered
		// in the constructor.
		return this;
	}
	@Override
	public String getXMLName() {
		return this.xmlName;
	}
}
