// Stand-in for MyDoggy docking: writes an indented XML document element by element.
package org.branofen.xing.mydoggy.plaf.persistence.xml;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLWriter {
    private final Writer writer;
    private int depth;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void startDocument() throws SAXException {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        depth = 0;
    }

    public void endDocument() throws SAXException {
        write("\n");
    }

    public void startElement(String name) throws SAXException {
        startElement(name, null);
    }

    public void startElement(String name, Attributes attributes) throws SAXException {
        indent();
        write("<" + name + attributes(attributes) + ">\n");
        depth++;
    }

    public void endElement(String name) throws SAXException {
        depth--;
        indent();
        write("</" + name + ">\n");
    }

    /** An element without children. */
    public void dataElement(String name, Attributes attributes) throws SAXException {
        indent();
        write("<" + name + attributes(attributes) + "/>\n");
    }

    public void flush() throws IOException {
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }

    private void indent() throws SAXException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < depth; i++) builder.append("    ");
        write(builder.toString());
    }

    private static String attributes(Attributes attributes) {
        if (attributes == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            if (name == null || name.isEmpty()) name = attributes.getLocalName(i);
            builder.append(' ').append(name).append("=\"").append(escape(attributes.getValue(i))).append('"');
        }
        return builder.toString();
    }

    /** Markup characters and everything outside ASCII are written as character references. */
    private static String escape(String value) {
        if (value == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '&':
                    builder.append("&amp;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) builder.append("&#").append((int) c).append(';');
                    else builder.append(c);
            }
        }
        return builder.toString();
    }

    private void write(String s) throws SAXException {
        try {
            writer.write(s);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
