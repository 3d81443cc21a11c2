/*
 * Turns OpenIdData into a pretty-printed JSON object with token, name and email fields. When
 * assigned roles exist, it adds a roles array holding one object per role. The JSON is collected
 * in a StringWriter and returned as text.
 */
package nl.ixvodex.fews.common.security.openid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.auth.OpenIdData;

public final class OpenIdJwtTokenSerializer {

    private OpenIdJwtTokenSerializer() {
    }

    /**
     * Example: roles [viewer, admin] give "roles": [{"name": "viewer"}, {"name": "admin"}], and a
     * null or empty role list leaves out the roles key entirely.
     */
    public static String getJwtToken(OpenIdData data) throws Exception {
        JsonFactory factory = new JsonFactory();
        StringWriter stringWriter = new StringWriter();

        JsonGenerator generator = ObjectUtils.ignoreCloseable(factory.createGenerator(stringWriter))
                .setPrettyPrinter(new DefaultPrettyPrinter());
        try (generator) {
            generator.writeStartObject();
            // token
            generator.writeStringField("token", data.getJwtToken());
            // name
            generator.writeStringField("name", data.getDisplayName());
            // email
            generator.writeStringField("email", data.getEmail());

            // add the assigned roles under the name roles
            if (data.getAssignedRoles() != null && !data.getAssignedRoles().isEmpty()) {
                generator.writeArrayFieldStart("roles");
                // The forEach lambda cannot throw checked exceptions, so a write failure is
                // rethrown wrapped in UncheckedIOException and leaves getJwtToken unwrapped.
                data.getAssignedRoles().forEach(role -> {
                    try {
                        generator.writeStartObject();
                        generator.writeStringField("name", role);
                        generator.writeEndObject();
                    } catch (IOException ex) {
                        throw new UncheckedIOException(ex);
                    }
                });
                generator.writeEndArray();
            }
            generator.writeEndObject();
        }
        // The JSON has been fully written by this point, and the StringWriter's text is returned
        // as the result.
        stringWriter.flush();
        return stringWriter.toString();
    }
}
