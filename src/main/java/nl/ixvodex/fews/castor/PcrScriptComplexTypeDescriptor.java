/*
 * Describes PcrScriptComplexType: a nested choice object, followed by the executable file name,
 * the library file name and a repeatable list of argument strings. The choice field is a container
 * whose class descriptor is PcrScriptComplexTypeChoiceDescriptor, so the pcrScriptFile or
 * pcrScriptXMLFile element sits directly in this type's content rather than under a wrapper. Like
 * the choice descriptor, this one supplies its namespace and XML name through overridden getters
 * instead of setters.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for PcrScriptComplexType: the script choice, the PCRaster
 * executable or library and its arguments.
 */
public class PcrScriptComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private static final String NS = "http://www.ixvodex.nl/fews";

    public PcrScriptComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(PcrScriptComplexTypeChoice.class, "_pcrScriptComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // When one of the choice's elements is read, the constructor reference creates a new
        // PcrScriptComplexTypeChoice, which setPcrScriptComplexTypeChoice then stores.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(PcrScriptComplexType::getPcrScriptComplexTypeChoice,
                PcrScriptComplexType::setPcrScriptComplexTypeChoice, PcrScriptComplexTypeChoice::new));
        // As a container, this field matches the choice's two elements within this type's content,
        // using the descriptor given on the next line.
        desc.setContainer(true);
        desc.setClassDescriptor(new PcrScriptComplexTypeChoiceDescriptor());
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        // pcrExecutableFilename and pcrDllFileName are separate string elements, and neither is
        // marked required.
        desc = new XMLFieldDescriptorImpl(String.class, "_pcrExecutableFilename", "pcrExecutableFilename", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PcrScriptComplexType::getPcrExecutableFilename, PcrScriptComplexType::setPcrExecutableFilename));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(String.class, "_pcrDllFileName", "pcrDllFileName", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(PcrScriptComplexType::getPcrDllFileName, PcrScriptComplexType::setPcrDllFileName));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(String.class, "_pcrArgumentsList", "pcrArguments", NodeType.Element);
        // List handler without a factory: the text of each pcrArguments element is passed as a
        // String to addPcrArguments, and getPcrArguments supplies the values to write. Zero
        // arguments are allowed.
        desc.setHandler(new XmlListFieldHandler<PcrScriptComplexType, String>(PcrScriptComplexType::getPcrArguments,
                PcrScriptComplexType::addPcrArguments));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(true);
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
        return PcrScriptComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return "PcrScriptComplexType";
    }
}
