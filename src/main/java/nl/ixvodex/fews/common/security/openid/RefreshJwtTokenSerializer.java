/*
 * Serializes an OpenIdData into a pretty-printed JSON object: the stored JWT string Base64-encoded
 * under "token", then "name", "email" and, if any, a "roles" array of objects that each hold a
 * "name" field. OpenIdTokenUtils.getDelftFewsToken reads this same shape back.
 */
package nl.ixvodex.fews.common.security.openid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.auth.OpenIdData;

public final class RefreshJwtTokenSerializer {
    private RefreshJwtTokenSerializer() {
    }

    public static String getJwtToken(OpenIdData openIdData) throws Exception {
        JsonFactory jsonFactory = new JsonFactory();
        StringWriter sw = new StringWriter();
        try (JsonGenerator gen = ObjectUtils.ignoreCloseable(jsonFactory.createGenerator(sw))
                .setPrettyPrinter(new DefaultPrettyPrinter())) {
            gen.writeStartObject();
            // getJwtToken() must not be null; its UTF-8 bytes use the standard Base64 alphabet,
            // which is the decoder getDelftFewsToken uses.
            gen.writeStringField("token", Base64.getEncoder().encodeToString(openIdData.getJwtToken().getBytes(StandardCharsets.UTF_8)));
            gen.writeStringField("name", openIdData.getDisplayName());
            gen.writeStringField("email", openIdData.getEmail());
            // With no roles the array is left out, so a reader finds neither "roles" nor "groups"
            // and gets an empty role list.
            if (openIdData.getAssignedRoles() != null && !openIdData.getAssignedRoles().isEmpty()) {
                gen.writeArrayFieldStart("roles");
                openIdData.getAssignedRoles().forEach(s -> {
                    // The Consumer passed to forEach cannot throw checked exceptions, so write
                    // failures escape getJwtToken as UncheckedIOException.
                    try {
                        gen.writeStartObject();
                        gen.writeStringField("name", s);
                        gen.writeEndObject();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
                gen.writeEndArray();
            }
            gen.writeEndObject();
        }
        sw.flush();
        return sw.toString();
    }

}
