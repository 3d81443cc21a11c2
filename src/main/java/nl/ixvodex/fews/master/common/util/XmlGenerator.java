/*
 * Writes indented UTF-8 XML to a stream through a sequence of calls, keeping open elements on a
 * stack whose depth gives four spaces of indent per level. A start tag opened by
 * addUnclosedElement(String) is left without its '>' so that addAttribute calls can follow; the
 * next element, comment or close call ends it. close ends every open element and closes the
 * stream.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
* Generates XML.
* 
*/
public class XmlGenerator implements AutoCloseable {
    private final PrintWriter printWriter;
    private final Stack<String> stack = new Stack<String>();
    /**
     * True while the last start tag still lacks its closing '>'.
     */
    private boolean unclosed = false;

    public XmlGenerator(OutputStream outputStream) {
        printWriter = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        printWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    private void addWhitespace() {
        for (int i = 0, n = stack.size() * 4; i < n; i++)
            printWriter.append(' ');
    }

    private void closeUnclosedElement() {
        if (unclosed) {
            printWriter.append(">\n");
            unclosed = false;
        }
    }

    public void closeElement() {
        closeUnclosedElement();
        String element = stack.pop();
        addWhitespace();
        printWriter.append("</");
        printWriter.append(element);
        printWriter.append('>');
        // No newline is written after the outermost closing tag. Popping with no open element
        // throws EmptyStackException.
        if (!stack.isEmpty())
            printWriter.append('\n');
    }
    
    public void addComment(String ... comments) {
    	closeUnclosedElement();
        addWhitespace();
        printWriter.append("<!-- ");
        for (int j=0; j < comments.length; j++) {
        	if (j > 0) {
        		addWhitespace();
        		// Lines after the first get four more spaces than the line the comment starts on.
        		for (int i = 0, n = 4; i < n; i++)
        			printWriter.append(' ');
        	}
        	printWriter.append(comments[j]);
        	if (j < comments.length -1) {
        		printWriter.append('\n');
        	}
        }
        printWriter.append(" /-->\n");
    	
    }

    public void addUnclosedElement(String element) {
        closeUnclosedElement();
        addWhitespace();
        stack.add(element);
        unclosed = true;
        printWriter.append('<');
        printWriter.append(element);
    }

    /**
     * Pushes the element like the one-argument form, but writes the start tag complete and
     * unindented, with content directly after it. closeElement later puts the end tag, after its
     * indent, on the same line.
     */
    public void addUnclosedElement(String element, String content) {
        closeUnclosedElement();
        unclosed = false;
        stack.addElement(element);
        printWriter.append('<');
        printWriter.append(element);
        printWriter.append('>');
        printWriter.append(content);
    }

    public void addElement(String element) {
        closeUnclosedElement();
        addWhitespace();
        printWriter.append('<');
        printWriter.append(element);
        printWriter.append("/>");
    }

    public void addElement(String element, String content) {
        closeUnclosedElement();
        addWhitespace();
        printWriter.append('<');
        printWriter.append(element);
        printWriter.append('>');
        printWriter.append(content);
        printWriter.append("</");
        printWriter.append(element);
        printWriter.append(">\n");
    }

    public void addAttribute(String attribute, String value) {
        // Only valid right after addUnclosedElement(String), while the start tag is still open;
        // the name and value are written verbatim.
        printWriter.append(' ');
        printWriter.append(attribute);
        printWriter.append("=\"");
        printWriter.append(value);
        printWriter.append("\"");
    }

    public void close() {
        while (!stack.isEmpty())
            closeElement();
        // The loop above already ended any open start tag. Closing the PrintWriter also closes the
        // given stream.
        closeUnclosedElement();
        printWriter.flush();
        printWriter.close();
    }
    
   
}
