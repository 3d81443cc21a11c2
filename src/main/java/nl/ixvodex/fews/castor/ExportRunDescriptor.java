/*
 * Castor XML class descriptor for ExportRun, whose XML form is an exportRun element holding a
 * sequence of one or more export elements, each bound to an ExportRunComplexType and collected
 * into a list. The constructor builds and registers that single field descriptor with a list
 * handler made from ExportRun's getExport and addExport methods and the item constructor. The
 * getters report the namespace, XML name and Java class Castor uses to match this descriptor, and
 * getValidator returns the descriptor so the minimum count is checked.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ExportRunDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "exportRun";
    private XMLFieldDescriptor identity;

    public ExportRunDescriptor() {
        super();
        setCompositorAsSequence();

        Class _autoElementX_javaClass = null;
        XMLFieldDescriptorImpl _autoElementX_descriptor = null;
        FieldHandler _autoElementX_handler = null;
        FieldValidator _autoElementX_validator = null;
        _autoElementX_javaClass = ExportRunComplexType.class;
        // _exportList names the Java list field and export the repeated child element.
        _autoElementX_descriptor = new XMLFieldDescriptorImpl(_autoElementX_javaClass, "_exportList", "export", NodeType.Element);
        _autoElementX_handler = (new XmlListFieldHandler<ExportRun, ExportRunComplexType>(ExportRun::getExport, ExportRun::addExport, ExportRunComplexType::new));
        _autoElementX_descriptor.setHandler(_autoElementX_handler);
        _autoElementX_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, multivalued and a minimum of one: an exportRun with no export element fails
        // validation.
        _autoElementX_descriptor.setRequired(true);
        _autoElementX_descriptor.setMultivalued(true);
        addFieldDescriptor(_autoElementX_descriptor);

        _autoElementX_validator = new FieldValidator();
        { //-- local scope
            _autoElementX_validator.setMinOccurs(1);
        }
        _autoElementX_descriptor.setValidator(_autoElementX_validator);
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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Castor uses this class to pick the descriptor when marshalling an ExportRun and to
        // instantiate it when unmarshalling.
        return nl.ixvodex.fews.castor.ExportRun.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
