/*
 * Round-trips two interface documents through their Castor bindings. One is a model state file
 * with its read and write locations. The other is a model parameters file whose parameter group
 * holds double, string and date-time values as choices. Each is read from a resource, asserted,
 * marshalled to a string and read back under the same assertions. A state file with an unknown
 * location type must fail, either while parsing or during validation.
 */
package nl.ixvodex.fews.castor.pi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.fews.castor.pi.types.StateReadWriteDirectoryComplexTypeTypeType;
import nl.ixvodex.fews.castor.pi.types.VersionString;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.junit.jupiter.api.Test;

class PiCastorBindingsTest {

    private static Reader resource(String name) {
        return new InputStreamReader(PiCastorBindingsTest.class.getResourceAsStream("/pi/" + name), StandardCharsets.UTF_8);
    }

    /**
     * Date and time are compared through their toString text, so the expected strings also fix the
     * printed format of the Castor date and time types.
     */
    private static void assertState(StateComplexType state) {
        assertEquals(VersionString.valueOf("1.2"), state.getVersion());
        assertEquals("warm", state.getStateId());
        assertEquals("Warm state of the upper basin", state.getStateName());
        assertEquals("2024-03-01", state.getDateTime().getDate().toString());
        assertEquals("06:00:00", state.getDateTime().getTime().toString());
        StateReadWriteDirectoryComplexType[] locations = state.getStateLoc();
        assertEquals(2, locations.length);
        // The first location is a file with separate read and write paths. The second is a
        // directory, and only its write location is checked.
        assertEquals(StateReadWriteDirectoryComplexTypeTypeType.FILE, locations[0].getType());
        assertEquals("states/upper-in.zip", locations[0].getReadLocation());
        assertEquals("states/upper-out.zip", locations[0].getWriteLocation());
        assertEquals(StateReadWriteDirectoryComplexTypeTypeType.DIRECTORY, locations[1].getType());
        assertEquals("states/lower-new", locations[1].getWriteLocation());
    }

    @Test
    void stateFileIsReadWrittenAndReadAgain() throws Exception {
        StateComplexType state = StateComplexType.unmarshalStateComplexType(resource("state.xml"));
        assertState(state);

        StringWriter out = new StringWriter();
        state.marshal(out);
        assertState(StateComplexType.unmarshalStateComplexType(new StringReader(out.toString())));
    }

    private static void assertParameters(ModelParametersComplexType parameters) {
        assertEquals(VersionString.valueOf("1.5"), parameters.getVersion());
        assertEquals("snow", parameters.getModifierType(0));
        assertEquals(1, parameters.getGroupCount());
        ModelParameterGroupComplexType group = parameters.getGroup(0);
        assertEquals("melt", group.getId());
        assertEquals("Snow melt", group.getName());
        // readonly is present and true while modified is absent. hasModified staying false shows
        // that the round trip does not write an omitted attribute out as false.
        assertTrue(group.hasReadonly());
        assertTrue(group.getReadonly());
        assertFalse(group.hasModified());
        assertEquals("basin-1", group.getLocationId());

        // The parameters are returned from the group's choice as an array in document order, one
        // entry per parameter element.
        ModelParameterComplexType[] values = group.getModelParameterGroupComplexTypeChoice().getParameter();
        assertEquals(3, values.length);
        assertEquals("ddf", values[0].getId());
        assertEquals("Degree day factor", values[0].getName());
        // Each parameter's choice holds one value kind. The first parameter's double value
        // compares equal to the text "3.5", and the string value of that same choice stays null.
        assertEquals("3.5", values[0].getModelParameterComplexTypeChoice().getDblValue());
        assertNull(values[0].getModelParameterComplexTypeChoice().getStringValue());
        assertEquals("degree-day", values[1].getModelParameterComplexTypeChoice().getStringValue());
        DateTimeComplexType start = values[2].getModelParameterComplexTypeChoice().getDateTimeValue();
        assertEquals("2024-01-15", start.getDate().toString());
        assertEquals("12:30:00", start.getTime().toString());
    }

    @Test
    void parametersFileIsReadWrittenAndReadAgain() throws Exception {
        ModelParametersComplexType parameters = ModelParametersComplexType.unmarshalModelParametersComplexType(resource("parameters.xml"));
        assertParameters(parameters);

        StringWriter out = new StringWriter();
        parameters.marshal(out);
        assertParameters(ModelParametersComplexType.unmarshalModelParametersComplexType(new StringReader(out.toString())));
    }

    @Test
    void stateLocationOfUnknownTypeIsRefused() {
        // Exception.class is asserted because the unknown type may be refused by the unmarshaller
        // or by Castor's validation. The next line accepts either kind and prints the exception if
        // it is something else.
        Exception e = assertThrows(Exception.class, () -> StateComplexType.unmarshalStateComplexType(resource("state-broken.xml")));
        assertTrue(e instanceof MarshalException || e instanceof ValidationException, e.toString());
    }
}
