/*
 * Serializes an OpenIdData into pretty-printed JSON text. The object holds an encodedToken array
 * of the token strings, then name and email fields, and then a roles array of objects with a name
 * field when any roles are assigned. A JsonGenerator writes into an in-memory StringWriter, and
 * that writer's text is returned after the generator's try block ends.
 */
package nl.ixvodex.fews.common.security.openid;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.StringWriter;

import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.auth.OpenIdData;

public final class EncodedJwtTokenSerializer
{
    private EncodedJwtTokenSerializer()
    {
    }

    public static String getEncodedJwtToken(OpenIdData openIdData) throws Exception
    {
        JsonFactory jsonFactory = new JsonFactory();
        StringWriter writer = new StringWriter();

        try (JsonGenerator jsonGenerator = ((JsonGenerator) ObjectUtils.ignoreCloseable(jsonFactory.createGenerator(writer))).setPrettyPrinter(new DefaultPrettyPrinter()))
        {
            jsonGenerator.writeStartObject();

            jsonGenerator.writeArrayFieldStart("encodedToken");
            // getEncodedTokenResponse must not return null, since the enhanced for loop throws
            // NullPointerException on a null collection.
            for (String token : openIdData.getEncodedTokenResponse())
                jsonGenerator.writeString(token);

            jsonGenerator.writeEndArray();

            jsonGenerator.writeStringField("name", openIdData.getDisplayName());
            jsonGenerator.writeStringField("email", openIdData.getEmail());
            // When the role list is null or empty, the roles key is left out entirely instead of
            // being written as an empty array, so readers must treat a missing key as no roles.
            if (openIdData.getAssignedRoles() != null && !openIdData.getAssignedRoles().isEmpty())
            {

                jsonGenerator.writeArrayFieldStart("roles");
                // Each role becomes its own object, for example roles a and b give
                // [{"name":"a"},{"name":"b"}].
                for (String role : openIdData.getAssignedRoles())
                {
                    jsonGenerator.writeStartObject();
                    jsonGenerator.writeStringField("name", role);
                    jsonGenerator.writeEndObject();
                }
                jsonGenerator.writeEndArray();
            }

            jsonGenerator.writeEndObject();

        }
        writer.flush();
        return writer.toString();
    }

}
