/*
 * Describes PcrScriptComplexTypeChoice, a holder for two alternative string elements,
 * pcrScriptFile and pcrScriptXMLFile. Unlike the generated-style descriptors, its constructor sets
 * no namespace or XML name; the getNameSpaceURI and getXMLName overrides return them instead.
 * getValidator returns the descriptor itself as the type validator. PcrScriptComplexTypeDescriptor
 * reaches it through its container field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PcrScriptComplexTypeChoice: either a PCRaster script file
 * (pcrScriptFile) or a PCRaster XML script file (pcrScriptXMLFile).
 */
public class PcrScriptComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    /**
     * One namespace constant serves both the class (through getNameSpaceURI) and its two element
     * fields.
     */
    private static final String NS = "http://www.ixvodex.nl/fews";

    public PcrScriptComplexTypeChoiceDescriptor() {
        super();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(String.class, "_pcrScriptFile", "pcrScriptFile", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PcrScriptComplexTypeChoice::getPcrScriptFile, PcrScriptComplexTypeChoice::setPcrScriptFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        // Both fields have default validators with no minimum and neither is marked required, so
        // either element may be absent on its own.
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(String.class, "_pcrScriptXMLFile", "pcrScriptXMLFile", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PcrScriptComplexTypeChoice::getPcrScriptXMLFile, PcrScriptComplexTypeChoice::setPcrScriptXMLFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return null;
    }

    @Override
    public Class getJavaClass() {
        return PcrScriptComplexTypeChoice.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning this makes the class descriptor act as the TypeValidator for choice objects.
        return this;
    }

    @Override
    public String getXMLName() {
        return "PcrScriptComplexTypeChoice";
    }
}
