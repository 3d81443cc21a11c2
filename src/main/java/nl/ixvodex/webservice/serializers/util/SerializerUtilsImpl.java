package nl.ixvodex.webservice.serializers.util;

import java.io.IOException;
import java.io.StringWriter;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.io.XmlSerializer;

/**
 * Serializes web service response content to a string with a text (e.g. PI JSON) or xml (PI XML)
 * serializer. A checked failure of the serializer comes as an IOException.
 */
public final class SerializerUtilsImpl {

	private SerializerUtilsImpl() {
	}

	public static <T> String toString(T content, Serializer<T> serializer) throws IOException {
		return toString(content, serializer, "");
	}

	/**
	 * virtualFileName only names the text in messages (for a single property serializer it is the
	 * property name).
	 */
	public static <T> String toString(T content, Serializer<T> serializer, String virtualFileName) throws IOException {
		try {
			if (serializer instanceof XmlSerializer<T> xmlSerializer)
				return TextUtils.toString(content, xmlSerializer, virtualFileName);
			if (!(serializer instanceof TextSerializer<T> textSerializer))
				throw new IllegalArgumentException("No text or xml serializer: " + serializer.getClass().getName());
			StringWriter stringWriter = new StringWriter();
			try (LineWriter lineWriter = new LineWriter(stringWriter, virtualFileName)) {
				textSerializer.serialize(content, lineWriter, virtualFileName);
			}
			return stringWriter.toString();
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
