/*
 * Holds one branch of an XML choice: a nested sequence object, a task executable string, a task
 * URL string or a separator object, each kept in its own field with a plain getter and setter.
 * Castor reads and writes instances through the matching descriptor class. The validate, isValid
 * and marshal methods pass the whole object to Castor's validator or marshaller.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class ExplorerTaskComplexTypeChoiceSequenceChoice implements Serializable
{
    /**
     * Filled when the content takes the nested sequence branch. Setting any one branch leaves the
     * other three fields unchanged.
     */
    private ExplorerTaskComplexTypeChoiceSequenceChoiceSequence _explorerTaskComplexTypeChoiceSequenceChoiceSequence;
    private String _taskExe;
    private String _taskUrl;
    private SeparatorComplexType _separator;

    public ExplorerTaskComplexTypeChoiceSequenceChoice()
    {
    }

    public ExplorerTaskComplexTypeChoiceSequenceChoiceSequence getExplorerTaskComplexTypeChoiceSequenceChoiceSequence()
    {
        return _explorerTaskComplexTypeChoiceSequenceChoiceSequence;
    }

    public SeparatorComplexType getSeparator()
    {
        return _separator;
    }

    public String getTaskExe()
    {
        return _taskExe;
    }

    public String getTaskUrl()
    {
        return _taskUrl;
    }

    /**
     * Turns the exception thrown by validate into a boolean. Any ValidationException gives false,
     * and its message is dropped.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor writes the object as XML to the writer, using the descriptor to decide element names
     * and order. It can throw ValidationException when the object does not meet the descriptor's
     * rules.
     */
    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the writer form, but emits SAX events to the handler instead of text.
     */
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setExplorerTaskComplexTypeChoiceSequenceChoiceSequence(ExplorerTaskComplexTypeChoiceSequenceChoiceSequence explorerTaskComplexTypeChoiceSequenceChoiceSequence)
    {
        _explorerTaskComplexTypeChoiceSequenceChoiceSequence = explorerTaskComplexTypeChoiceSequenceChoiceSequence;
    }

    public void setSeparator(SeparatorComplexType separator)
    {
        _separator = separator;
    }

    public void setTaskExe(String taskExe)
    {
        _taskExe = taskExe;
    }

    public void setTaskUrl(String taskUrl)
    {
        _taskUrl = taskUrl;
    }

    /**
     * Castor builds the object from the reader and returns it as Object, so the cast relies on
     * Castor having created an instance of the requested class.
     */
    public static ExplorerTaskComplexTypeChoiceSequenceChoice unmarshalExplorerTaskComplexTypeChoiceSequenceChoice(Reader in)
            throws MarshalException, ValidationException
    {
        return (ExplorerTaskComplexTypeChoiceSequenceChoice) Unmarshaller.unmarshal(ExplorerTaskComplexTypeChoiceSequenceChoice.class, in);
    }

    /**
     * A fresh Castor Validator is built on each call and walks this object against the field
     * validators registered in its descriptor. It throws on the first rule that fails.
     */
    public void validate()
            throws ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
