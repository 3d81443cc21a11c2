package nl.ixvodex.fews.master.common.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;

import nl.ixvodex.fews.master.common.compression.Compressor;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.XmlProcessor;

import org.w3c.dom.Document;

/**
 * Represents a message. A message consists of two message properties,
 * and data fields.
 * The message properties {@link #getMessageClass()} and {@link #getMessageName()}
 * can be used by the receiving side to determine what kind of message it is
 * dealing with. When the message has been processed, it can
 * be answered by the receiver with a call to {@link #setOK()} or
 * {@link #setError(String, String)}.
 * The {@code isX}/{@code getX}/{@code addX} methods are used to access data fields.
 * The {@code goFirstField()} and {@code goNextField()} methods are used
 * to start and increment the field position.
 */
public final class Msg
{
    /**
     * Constructs a message from a JMS message. This is achieved
     * by wrapping one inside the other.
     * @param theMessage the JMS message
     * @exception MCException if the JMS message is not a StreamMessage
     */

    public Msg(Message theMessage)
    throws MCException
    {
        if (!(theMessage instanceof StreamMessage))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Not a StreamMessage");
        }

        myMessage = (StreamMessage) theMessage;
        amOutgoing = false;
        myFieldData = null;
    }


    /**
     * Constructs a new empty message from the session.
     * It will be an outgoing message.
     * @param theSession the session
     */

    Msg(QueueSession theSession)
    throws MCException, JMSException
    {
        myMessage = theSession.createStreamMessage();

        amOutgoing = true;
        myFieldData = null;
    }


    /**
     * Returns whether this is an incoming message (and
     * therefore read-only) or an outgoing message
     * (and therefore write-only).
     * @return whether this is an outgoing message
     */

    public boolean isOutgoing()
    throws MCException
    {
        return amOutgoing;
    }


    /**
     * Gets the message class, which identifies the
     * outer request group of the message.
     * @return the message class
     */

    public String getMessageClass()
    throws MCException
    {
        return getStringProperty(MSG_PROP_MESSAGE_CLASS);
    }


    /**
     * Gets the message name, which identifies
     * the actual message type.
     * @return the message name
     */

    public String getMessageName()
    throws MCException
    {
        return getStringProperty(MSG_PROP_MESSAGE_NAME);
    }


    /**
     * Sets the message name. Only possible for
     * outgoing messages.
     * @param theMessageClass the message class
     * @param theMessageName the message name
     * @exception IllegalStateException if this is an incoming message
     */

    public void setMessageName(String theMessageClass, String theMessageName)
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        setStringProperty(MSG_PROP_MESSAGE_CLASS, theMessageClass);
        setStringProperty(MSG_PROP_MESSAGE_NAME, theMessageName);
    }


    /**
     * Returns whether the receiver has indicated
     * it has successfully processed the message.
     * @return whether the message was processed successfully
     */

    public boolean isOK()
    throws MCException
    {
        return getBooleanProperty(MSG_PROP_OK);
    }


    /**
     * Returns the error code if the received has indicated
     * an error with the request.
     * @return the error code
     */

    public String getError()
    throws MCException
    {
        return getStringProperty(MSG_PROP_ERROR_CODE);
    }


    /**
     * Returns the error text if the received has indicated
     * an error with the request.
     * @return the error text
     */

    public String getErrorText()
    throws MCException
    {
        return getStringProperty(MSG_PROP_ERROR_TEXT);
    }


    /**
     * Marks this message as OK. Only allowed for
     * outgoing messages.
     * @exception IllegalStateException if this is an incoming message
     */

    public void setOK()
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        setBooleanProperty(MSG_PROP_OK, true);
    }


    /**
     * Marks this message as having an error.
     * Only allowed for outgoing messages.
     * @param theErrorCode the code
     * @param theErrorText the text
     * @exception IllegalStateException if this is an incoming message
     */

    public void setError(String theErrorCode, String theErrorText)
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        setBooleanProperty(MSG_PROP_OK, false);
        setStringProperty(MSG_PROP_ERROR_CODE, theErrorCode);
        setStringProperty(MSG_PROP_ERROR_TEXT, theErrorText);
    }


    /**
     * Returns a set of all properties.
     * @return the set of properties
     */

    public Set<String> getProperties()
    throws MCException
    {
        try
        {
            Set<String> theProps = new HashSet<String>();

            Enumeration<?> eachProp = myMessage.getPropertyNames();
            while(eachProp.hasMoreElements())
            {
                theProps.add((String)eachProp.nextElement());
            }

            return theProps;
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Gets the value of a string property.
     * @param theProp the property
     * @return the value
     * @exception MCInvalidRequestException if the
     * property does not exist or is not a string
     */

    public String getStringProperty(String theProp)
    throws MCException
    {
        try
        {
            if (!myMessage.propertyExists(theProp))
            {
                throw new MCInvalidRequestException("ErrorInvalidMessage","Missing '" + theProp + "' string property");
            }

            return myMessage.getStringProperty(theProp);
        }
        catch(MessageFormatException e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Couldn't get '" + theProp + "' string property", e);
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Sets the value of a string property. Only
     * possible for outgoing messages.
     * @param theProp the property
     * @param theValue the value
     * @exception IllegalStateException if this is an incoming message
     */

    public void setStringProperty(String theProp, String theValue)
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        try
        {
            myMessage.setStringProperty(theProp, theValue);
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Gets the value of an integer property.
     * @param theProp the property
     * @return the value
     * @exception MCInvalidRequestException if the
     * property does not exist or is not an integer
     */

    public int getIntProperty(String theProp)
    throws MCException
    {
        try
        {
            if (!myMessage.propertyExists(theProp))
            {
                throw new MCInvalidRequestException("ErrorInvalidMessage","Missing '" + theProp + "' integer property");
            }

            return myMessage.getIntProperty(theProp);
        }
        catch(MessageFormatException e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Couldn't get '" + theProp + "' integer property", e);
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Sets the value of an integer property. Only
     * possible for outgoing messages.
     * @param theProp the property
     * @param theValue the value
     * @exception IllegalStateException if this is an incoming message
     */

    public void setIntProperty(String theProp, int theValue)
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        try
        {
            myMessage.setIntProperty(theProp, theValue);
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Gets the value of a Boolean property.
     * @param theProp the property
     * @return the value
     * @exception MCInvalidRequestException if the
     * property does not exist or is not a Boolean
     */

    public boolean getBooleanProperty(String theProp)
    throws MCException
    {
        try
        {
            if (!myMessage.propertyExists(theProp))
            {
                throw new MCInvalidRequestException("ErrorInvalidMessage","Missing '" + theProp + "' Boolean property");
            }

            return myMessage.getBooleanProperty(theProp);
        }
        catch(MessageFormatException e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Couldn't get '" + theProp + "' Boolean property", e);
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Sets the value of a Boolean property. Only
     * possible for outgoing messages.
     * @param theProp the property
     * @param theValue the value
     * @exception IllegalStateException if this is an incoming message
     */

    public void setBooleanProperty(String theProp, boolean theValue)
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        try
        {
            myMessage.setBooleanProperty(theProp, theValue);
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Returns the time the message was sent.
     * @return the time
     */

    public Date getMessageTime()
    throws MCException
    {
        try
        {
            return new Date(myMessage.getJMSTimestamp());
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }


    /**
     * Sets the message to incoming (read) mode and
     * sets the field position to just before the
     * first field.
     */

    public void goFirstField()
    throws MCException
    {
        amOutgoing = false;

        try
        {
            myMessage.reset();
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }

        myFieldData = null;
    }


    /**
     * Moves to the next field. The current field (if any)
     * will be discarded.
     */

    public void goNextField()
    throws MCException
    {
        if (isOutgoing())
        {
            throw new IllegalStateException("Attempt to read fields from an outgoing message");
        }

        prepareField();
        myFieldData = null;
    }


    /**
     * @return whether the current field is actually present.
     */

    public boolean hasCurrentField()
    throws MCException
    {
        if (isOutgoing())
        {
            throw new IllegalStateException("Attempt to read fields from an outgoing message");
        }

        try
        {
            prepareField();
            return true;
        }
        catch(MCInvalidRequestException e)
        {
            return false;
        }
    }


    /**
     * Returns the current field, which is assumed to be
     * an array of bytes.
     * @return the current field
     * @exception MCInvalidRequestException if the current field
     * is not an array of bytes
     */

    public byte[] getBlobField()
    throws MCException
    {
        if (isOutgoing())
        {
            throw new IllegalStateException("Attempt to read fields from an outgoing message");
        }

        prepareField();
        if (!(myFieldData instanceof byte[]))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Bytes field expected");
        }

        return Compressor.decompress((byte[])myFieldData);
    }


    /**
     * Adds an array of bytes as a message field.
     * Only possible for outgoing messages.
     * @param theData the data to add
     * @exception IllegalStateException if this is an incoming message
     */

    public void addBlobField(byte[] theData, boolean alreadyCompressed)
    throws MCException
    {
        if (!isOutgoing())
        {
            throw new IllegalStateException("Attempt to modify an incoming message");
        }

        try
        {
            myMessage.writeBytes(Compressor.compress(theData, alreadyCompressed));
        }
        catch(JMSException e)
        {
            throw new MCUnavailableException("Messaging error", e);
        }
    }

    private static final String COMPRESSED_CHAR_SET = "UTF-16";

    private static final int BUFFER_SIZE = 4096;

    /**
     * The classes an object field may hold: the list of LOBs (byte[] or char[]) of a synch
     * message, or the list of problem records of a write reply. Any other class is rejected.
     */
    private static final ObjectInputFilter OBJECT_FIELD_FILTER = ObjectInputFilter.Config.createFilter(
        "java.util.ArrayList;java.lang.Object;java.lang.String;nl.ixvodex.fews.master.data.synchdata.ProblemRecord;!*");

    /**
     * Returns the current field, which is assumed to be
     * an array of char. Byte array fields will be interpreted
     * as a string of characters.
     * @return the current field
     * @exception MCInvalidRequestException if the current field
     * is not a series of characters.
     */

    public char[] getClobField()
    throws MCException
    {
        byte[] aBytes = getBlobField();
        InputStreamReader aReader;
        try
        {
            aReader =
                new InputStreamReader(
                    new ByteArrayInputStream(aBytes),
                    COMPRESSED_CHAR_SET);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new MCUnavailableException("Failed to encode to characters", e);
        }

        StringBuffer aBuffer = new StringBuffer();

        // Read into a temp buffer
        char[] aChars = new char[BUFFER_SIZE];

        // Read the entire document
        try
        {
            int len;
            while ((len = aReader.read(aChars)) != -1)
            {
                aBuffer.append(aChars, 0, len);
            }
        }
        catch (IOException e)
        {
            throw new MCUnavailableException("Failed to read CLOB field from the database.", e);
        }

        char[] returnChars = new char[aBuffer.length()];
        aBuffer.getChars(0, aBuffer.length(), returnChars, 0);
        return returnChars;
    }


    /**
     * Adds an array of characters as a message field.
     * They will be interpreted as bytes. Only possible
     * for outgoing messages.
     * @param theData the data to add
     * @exception IllegalStateException if this is an incoming message
     */

    public void addClobField(char[] theData, boolean alreadyCompressed)
    throws MCException
    {
        byte[] theByteData;
        try
        {
            theByteData = new String(theData).getBytes(COMPRESSED_CHAR_SET);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new MCUnavailableException("Unable to encode chars to binary", e);
        }

        addBlobField(theByteData, alreadyCompressed);
    }


    /**
     * Returns the current field, which is assumed to be
     * a serialized object, see
     * {@link java.io.ObjectOutputStream#writeObject}.
     * @return the object
     * @exception MCException if anything goes wrong
     * reading the object from the stream
     */

    public Object getObjectField()
    throws MCException
    {
        try
        {
            ObjectInputStream anInputStream =
                new ObjectInputStream(
                    new ByteArrayInputStream(
                        getBlobField()));
            anInputStream.setObjectInputFilter(OBJECT_FIELD_FILTER);

            Object aReadObject = anInputStream.readObject();
            anInputStream.close();
            return aReadObject;
        }
        catch (IOException e)
        {
            throw new MCUnavailableException("Failed to extract an object from the message.", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new MCUnavailableException("Failed to extract an object from the message.", e);
        }
    }


    /**
     * Adds an object as a message field using java
     * serialization, see
     * {@link java.io.ObjectInputStream#readObject}.
     * Only possible for outgoing messages.
     * @param theObject the object to add
     * @exception IllegalStateException if this is an incoming message
     */

    public void addObjectField(Serializable theObject, boolean alreadyCompressed)
    throws MCException
    {
        try
        {
            ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
            ObjectOutputStream anObjectStream = new ObjectOutputStream(aByteStream);

            anObjectStream.writeObject(theObject);
            anObjectStream.close();

            addBlobField(aByteStream.toByteArray(), alreadyCompressed);
        }
        catch (IOException e)
        {
            throw new MCUnavailableException("Error occurred serializing the object for addition to message", e);
        }
    }


    /**
     * Returns the current field, which is assumed to be
     * a string.
     * @return the string
     * @exception MCException if the current field is
     * not a string or byte array.
     */

    public String getTextField()
    throws MCException
    {
        return new String(getClobField());
    }


    /**
     * Adds a string as a message field.
     * Only possible for outgoing messages.
     * @param theText the string to add
     * @exception IllegalStateException if this is an incoming message
     */

    public void addTextField(String theText)
    throws MCException
    {
        addClobField(theText.toCharArray(), false);
    }


    /**
     * Returns the current field, which is assumed to be
     * a string containing an XML document
     * @return the string
     * @exception MCException if the current field is
     * not a string or byte array.
     */

    public Document getXMLField()
    throws MCException
    {
        return getXMLField(new XmlProcessor());
    }


    public Document getXMLField(XmlProcessor theXmlProcessor)
    throws MCException
    {
        XmlProcessor aProcessor = theXmlProcessor;
        if (aProcessor == null)
        {
            aProcessor = new XmlProcessor();
        }
        XmlProcessor processor = aProcessor;

        Document theXML =
            XmlProcessor.parseXML(
                new CharArrayReader(
                    getClobField()));

        if (theXML == null)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to parse message field as XML Document");
        }

        return theXML;
    }


    public Document getXMLField(InputStream theSchema, XmlProcessor theXmlProcessor)
    throws MCException
    {
        XmlProcessor aProcessor = theXmlProcessor;
        if (aProcessor == null)
        {
            aProcessor = new XmlProcessor();
        }
        XmlProcessor processor = aProcessor;

        Document theXML =
            XmlProcessor.parseAndValidateXML(
                new CharArrayReader(
                    getClobField()), theSchema);

        if (theXML == null)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to parse and validate message field as XML Document");
        }

        return theXML;
    }


    /**
     * Adds an XML document as a message field.
     * Only possible for outgoing messages.
     * @param theDocument the XML document
     * @exception IllegalStateException if this is an incoming message
     */

    public void addXMLField(Document theDocument)
    throws MCException
    {
        addXMLField(theDocument, null);
    }


    public void addXMLField(Document theDocument, XmlProcessor theXmlProcessor)
    throws MCException
    {
        XmlProcessor aProcessor = theXmlProcessor;
        if (aProcessor == null)
        {
            aProcessor = new XmlProcessor();
        }

        CharArrayWriter aWriter = new CharArrayWriter();

        XmlProcessor processor = aProcessor;
        XmlProcessor.generateXML(aWriter, theDocument);
        addClobField(aWriter.toCharArray(), false);
    }


    Message getJMSMessage() throws MCException
    {
        return myMessage;
    }


    private void prepareField()
    throws MCException
    {
        if (myFieldData == null)
        {
            try
            {
                myFieldData = myMessage.readObject();
            }
            catch(MessageEOFException e)
            {
                throw new MCInvalidRequestException("ErrorInvalidMessage", "Couldn't extract field from JMS Message object.", e);
            }
            catch(MessageFormatException e)
            {
                throw new MCInvalidRequestException("ErrorInvalidMessage", "Couldn't extract field from JMS Message object.", e);
            }
            catch(JMSException e)
            {
                throw new MCUnavailableException("Messaging error", e);
            }
        }
    }


    private static final String MSG_PROP_MESSAGE_CLASS = "MessageClass";
    private static final String MSG_PROP_MESSAGE_NAME = "MessageName";

    private static final String MSG_PROP_OK = "OK";
    private static final String MSG_PROP_ERROR_CODE = "ErrorCode";
    private static final String MSG_PROP_ERROR_TEXT = "ErrorText";

    private final StreamMessage myMessage;

    private boolean amOutgoing;

    private Object myFieldData;
}
