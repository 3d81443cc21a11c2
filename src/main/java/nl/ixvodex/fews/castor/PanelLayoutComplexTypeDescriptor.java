/*
 * Describes to Castor how PanelLayoutComplexType maps to XML in the namespace held in nsURI. The
 * constructor registers one multivalued container field of PanelLayoutComplexTypeChoice items,
 * each mapped by PanelLayoutComplexTypeChoiceDescriptor. The getters report the Java class, XML
 * name and namespace that Castor looks up when it marshals, unmarshals or validates.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PanelLayoutComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PanelLayoutComplexType";
    private XMLFieldDescriptor identity;

    public PanelLayoutComplexTypeDescriptor() {
        super();
        // Marks the content as an XML choice; the only field added below is the container that
        // holds the choice items.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl  desc = null;
        FieldValidator          fieldValidator = null;
        //-- _panelLayoutComplexTypeChoiceList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoice.class, "_panelLayoutComplexTypeChoiceList", "-error-if-this-is-used-", NodeType.Element);
        // The handler reads the list through the getter. Each unmarshalled item is created with
        // the no-argument constructor and appended through addPanelLayoutComplexTypeChoice.
        desc.setHandler( new XmlListFieldHandler<PanelLayoutComplexType, nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoice>(PanelLayoutComplexType::getPanelLayoutComplexTypeChoice,
                PanelLayoutComplexType::addPanelLayoutComplexTypeChoice, PanelLayoutComplexTypeChoice::new) );
        // As a container the field has no element of its own: each item's content is written
        // straight into the parent element, so the element name passed above is not meant to
        // appear in XML.
        desc.setContainer( true );
        desc.setClassDescriptor( new nl.ixvodex.fews.castor.PanelLayoutComplexTypeChoiceDescriptor());
        desc.setRequired( true );
        desc.setMultivalued( true );
        addFieldDescriptor(desc);
        
        //-- validation code for: _panelLayoutComplexTypeChoiceList
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Together with setRequired, this means at least one choice item must be present, so
            // an empty list fails validation.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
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

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PanelLayoutComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor is its own validator and checks each instance against the field
        // validators registered in the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
