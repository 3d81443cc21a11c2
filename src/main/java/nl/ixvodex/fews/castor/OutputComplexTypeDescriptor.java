/*
 * Tells Castor how OutputComplexType maps to XML in the fews namespace, as an ordered sequence of
 * six child elements. Each field descriptor pairs an element name with a handler built from the
 * bean's getter and setter references. Marshalling reads values through the getters, and
 * unmarshalling writes them back through the setters. Only outputOption is required. The
 * levelOutput flag carries has and delete references, and the four nested outputs get a
 * constructor reference that makes a fresh object when their element is read.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FloodMapOutputOptionEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for OutputComplexType: the output option (pertime,
 * maximumextent or contour), the level output flag and the optional ascii, pcr and bil grid and
 * contour outputs.
 */
public class OutputComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * This namespace is shared by the class descriptor (via getNameSpaceURI) and by every field
     * descriptor below, so changing it moves the type and all of its elements together.
     */
    private static final String NS = "http://www.ixvodex.nl/fews";

    public OutputComplexTypeDescriptor() {
        super();
        // With a sequence compositor the registration order matters, so the addFieldDescriptor
        // calls must keep the element order outputOption, levelOutput, asciiGrid, pcrGrid,
        // contour, bilGrid.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;

        desc = new XMLFieldDescriptorImpl(FloodMapOutputOptionEnumStringType.class, "_outputOption", "outputOption", NodeType.Element);
        // EnumFieldHandler wraps the plain getter/setter pair and converts between the element
        // text and FloodMapOutputOptionEnumStringType values, so the bean only ever sees enum
        // instances.
        desc.setHandler(new EnumFieldHandler(FloodMapOutputOptionEnumStringType.class,
                new XmlFieldGetterSetter(OutputComplexType::getOutputOption, OutputComplexType::setOutputOption)));
        desc.setImmutable(true);
        desc.setNameSpaceURI(NS);
        // Together with the minOccurs of 1 set below, a document with no outputOption element
        // fails validation; attaching the validator after addFieldDescriptor still works because
        // desc is the same registered object.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        FieldValidator outputOptionValidator = new FieldValidator();
        outputOptionValidator.setMinOccurs(1);
        desc.setValidator(outputOptionValidator);

        // The field type is primitive boolean, so the handler also takes has and delete references
        // to tell an unset flag apart from false, which a primitive getter alone cannot do.
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_levelOutput", "levelOutput", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(OutputComplexType::getLevelOutput, OutputComplexType::hasLevelOutput,
                OutputComplexType::setLevelOutput, OutputComplexType::deleteLevelOutput));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // The validator sets no minimum and setRequired is never called, so levelOutput may be
        // left out.
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(GridFileOutputComplexType.class, "_asciiGrid", "asciiGrid", NodeType.Element);
        // The third argument supplies a new GridFileOutputComplexType whenever an asciiGrid
        // element is read; the same pattern follows for pcrGrid, contour and bilGrid, and all four
        // are optional.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(OutputComplexType::getAsciiGrid, OutputComplexType::setAsciiGrid, GridFileOutputComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        // pcrGrid and bilGrid use the same class as asciiGrid, so only the element name and
        // accessor pair tell the outputs apart; swapping a method reference would silently cross
        // them.
        desc = new XMLFieldDescriptorImpl(GridFileOutputComplexType.class, "_pcrGrid", "pcrGrid", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(OutputComplexType::getPcrGrid, OutputComplexType::setPcrGrid, GridFileOutputComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        desc = new XMLFieldDescriptorImpl(ContourOutputComplexType.class, "_contour", "contour", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(OutputComplexType::getContour, OutputComplexType::setContour, ContourOutputComplexType::new));
        desc.setNameSpaceURI(NS);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());

        // bilGrid is registered after contour rather than next to the other grids, and that order
        // is what the sequence expects.
        desc = new XMLFieldDescriptorImpl(GridFileOutputComplexType.class, "_bilGrid", "bilGrid", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(OutputComplexType::getBilGrid, OutputComplexType::setBilGrid, GridFileOutputComplexType::new));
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
        // Null means OutputComplexType has no identity field.
        return null;
    }

    @Override
    public Class getJavaClass() {
        return OutputComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return NS;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning the descriptor itself makes the field validators attached above the ones
        // applied when an OutputComplexType is validated.
        return this;
    }

    @Override
    public String getXMLName() {
        // This is the complex type's name, not the name of any element that uses it.
        return "OutputComplexType";
    }
}
