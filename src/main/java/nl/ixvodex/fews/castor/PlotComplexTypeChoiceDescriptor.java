/*
 * Describes PlotComplexTypeChoice to Castor. It maps the class's two String fields to the child
 * elements plotViewerId and tableViewerId in one namespace. Each field gets a read/write handler
 * built from the class's getter and setter, plus a length validator. The compositor is set to
 * choice, so the two elements are handled as alternatives. The descriptor itself serves as the
 * type validator, and getJavaClass ties it to PlotComplexTypeChoice.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class PlotComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix, nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PlotComplexTypeChoiceDescriptor() {
        super();
        nsURI= "http://www.ixvodex.nl/fews";
        // Marks the fields added below as a choice group rather than a sequence, which changes how
        // validation treats them.
        this.setCompositorAsChoice();
        Object _identityHandlerReadFunction= null;
        Object _identityHandlerWriteFunction= null;
        Object _identityHandlerSetterFunction= null;
        XMLFieldDescriptorImpl plotViewerIdDescriptor= null;
        // Arguments are the Java type, the field name in PlotComplexTypeChoice, the XML element
        // name and the node kind, so the value appears as a child element, not an attribute.
        plotViewerIdDescriptor= new XMLFieldDescriptorImpl(String.class, "_plotViewerId", "plotViewerId", NodeType.Element);
        plotViewerIdDescriptor.setImmutable(true);
        // Castor reads and writes the field through these method references rather than touching
        // _plotViewerId directly.
        plotViewerIdDescriptor.setHandler(new XmlFieldGetterSetter(PlotComplexTypeChoice::getPlotViewerId, PlotComplexTypeChoice::setPlotViewerId));
        plotViewerIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        plotViewerIdDescriptor.setMultivalued(false);
        addFieldDescriptor(plotViewerIdDescriptor);
        FieldValidator fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Values of 1 to 64 characters pass: an empty string fails the minimum and a
            // 65-character id fails the maximum; with whitespace preserved, surrounding spaces are
            // kept and counted toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        plotViewerIdDescriptor.setValidator(fieldValidator);
        XMLFieldDescriptorImpl tableViewerIdDescriptor= null;
        tableViewerIdDescriptor= new XMLFieldDescriptorImpl(String.class, "_tableViewerId", "tableViewerId", NodeType.Element);
        tableViewerIdDescriptor.setImmutable(true);
        tableViewerIdDescriptor.setHandler(new XmlFieldGetterSetter(PlotComplexTypeChoice::getTableViewerId, PlotComplexTypeChoice::setTableViewerId));
        tableViewerIdDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        tableViewerIdDescriptor.setMultivalued(false);
        addFieldDescriptor(tableViewerIdDescriptor);
        FieldValidator fieldValidator1 = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator1.setValidator(typeValidator);
        }
        tableViewerIdDescriptor.setValidator(fieldValidator1);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.PlotComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
