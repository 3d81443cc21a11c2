/*
 * Tells Castor how ExportAreaSelectionActivityComplexTypeChoice maps to XML as a choice between
 * two alternatives. One is an esriShapeFileGeoDatum string element; the other is a group held in
 * an ExportAreaSelectionActivityComplexTypeChoiceSequence. The constructor registers both, and the
 * second is a container with its own class descriptor, so its elements appear inline rather than
 * under a wrapper.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ExportAreaSelectionActivityComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl
{
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	/**
	 * xmlName is never assigned, so getXMLName returns null: this choice has no element name of
	 * its own.
	 */
	private String xmlName;
	private XMLFieldDescriptor identity;

	public ExportAreaSelectionActivityComplexTypeChoiceDescriptor()
	{
		super();
		// With a choice compositor, the two fields registered below are alternatives, not a
		// sequence.
		setCompositorAsChoice();
		FieldValidator fieldValidator = null;
		XMLFieldDescriptorImpl descriptor = null;
		FieldHandler handler = null;
		FieldValidator typeValidator;

		descriptor = new XMLFieldDescriptorImpl(String.class, "_esriShapeFileGeoDatum", "esriShapeFileGeoDatum", NodeType.Element);
		descriptor.setImmutable(true);
		handler = new XmlFieldGetterSetter(ExportAreaSelectionActivityComplexTypeChoice::getEsriShapeFileGeoDatum, ExportAreaSelectionActivityComplexTypeChoice::setEsriShapeFileGeoDatum);
		descriptor.setHandler(handler);
		descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		StringValidator typeValidator0 = new StringValidator();
		// The geo datum string keeps its whitespace as written and has no length limit.
		typeValidator0.setWhiteSpace("preserve");
		typeValidator.setValidator(typeValidator0);
		descriptor.setValidator(typeValidator);

		// The field is a container, so this name is never matched against or written to XML. The
		// group's own elements take its place.
		descriptor = new XMLFieldDescriptorImpl(ExportAreaSelectionActivityComplexTypeChoiceSequence.class, "_exportAreaSelectionActivityComplexTypeChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
		handler = new XmlFieldGetterSetterNewInstance(ExportAreaSelectionActivityComplexTypeChoice::getExportAreaSelectionActivityComplexTypeChoiceSequence, ExportAreaSelectionActivityComplexTypeChoice::setExportAreaSelectionActivityComplexTypeChoiceSequence, ExportAreaSelectionActivityComplexTypeChoiceSequence::new
);
		descriptor.setHandler(handler);
		descriptor.setContainer(true);
		// The nested class descriptor supplies the element descriptors of the inline group, whose
		// class holds a grid location id and a grid format.
		descriptor.setClassDescriptor(new ExportAreaSelectionActivityComplexTypeChoiceSequenceDescriptor());
		descriptor.setRequired(true);
		descriptor.setMultivalued(false);
		addFieldDescriptor(descriptor);

		typeValidator = new FieldValidator();
		// minOccurs 1 together with setRequired marks the group branch as required by its own
		// validator.
		typeValidator.setMinOccurs(1);
		descriptor.setValidator(typeValidator);

	}

	public AccessMode getAccessMode()
	{
		return null;
	}

	public ClassDescriptor getExtends()
	{
		return null;
	}

	public FieldDescriptor getIdentity()
	{
		return identity;
	}

	public Class getJavaClass()
	{
		return ExportAreaSelectionActivityComplexTypeChoice.class;
	}

	public String getNameSpacePrefix()
	{
		return nsPrefix;
	}

	public String getNameSpaceURI()
	{
		return nsURI;
	}

	public TypeValidator getValidator()
	{
		// Returning this makes the descriptor its own validator, which checks the fields
		// registered in the constructor.
		return this;
	}

	public String getXMLName()
	{
		return xmlName;
	}
}
