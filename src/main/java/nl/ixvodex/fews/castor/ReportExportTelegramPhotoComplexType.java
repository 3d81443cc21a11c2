package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * telegram met tekst en photo*
 */
@SuppressWarnings("serial")
public class ReportExportTelegramPhotoComplexType implements
        Serializable {

    /** symbolische telegram bot token*/
    private String _telegramBotToken;

    /** symbolische telegram chat id*/
    private String _telegramChatId;


    /**
     * Raw list of TelegramSendPhoto entries in insertion order; the element type is kept only by
     * the add and set signatures and by the casts on read.
     */
    private ArrayList _telegramSendPhotoList;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ReportExportTelegramPhotoComplexType() {
        super();
        // Created up front, so the count is 0 and enumerating works on a new object without null
        // checks.
        this._telegramSendPhotoList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    public void addTelegramSendPhoto(
            final TelegramSendPhoto vTelegramSendPhoto)
            throws IndexOutOfBoundsException {
        // No checks are made, so duplicates and null are stored.
        this._telegramSendPhotoList.add(vTelegramSendPhoto);
    }

    public void addTelegramSendPhoto(final int index,
                                     final TelegramSendPhoto vTelegramSendPhoto) throws IndexOutOfBoundsException {
        // An index equal to the size appends; a larger or negative index makes ArrayList throw
        // IndexOutOfBoundsException.
        this._telegramSendPhotoList.add(index, vTelegramSendPhoto);
    }

    /**
     */
    public void clearTelegramSendPhoto() {
        this._telegramSendPhotoList.clear();
    }

    /**
     */
    public Enumeration enumerateTelegramSendPhoto() {
        // The enumeration runs over the live list; changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._telegramSendPhotoList.iterator());
    }

    /**
     * Returns the value of field 'telegramBotToken'. The field
     * 'telegramBotToken' has the following description: symbolische telegram
     * bot token
     *
     * @return String
     */
    public String getTelegramBotToken() {
        return this._telegramBotToken;
    }

    /**
     * Returns the value of field 'telegramChatId'. The field 'telegramChatId'
     * has the following description: symbolische telegram chat id
     *
     * @return String
     */
    public String getTelegramChatId() {
        return this._telegramChatId;
    }

    public TelegramSendPhoto getTelegramSendPhoto(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._telegramSendPhotoList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TelegramSendPhoto) this._telegramSendPhotoList.get(index);
    }

    /**
     * Returns the value of field 'telegramSendPhoto'.
     *
     * @return TelegramSendPhoto
     */
    public TelegramSendPhoto[] getTelegramSendPhoto() {
        final int size = this._telegramSendPhotoList.size();
        // A new array is returned, so changing it leaves the list untouched; an empty list gives
        // length 0.
        final TelegramSendPhoto[] mArray = new TelegramSendPhoto[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (TelegramSendPhoto) this._telegramSendPhotoList
                    .get(index);
        }

        return mArray;
    }

    /**
     * Method getTelegramSendPhotoCount.
     *
     */
    public int getTelegramSendPhotoCount() {
        return this._telegramSendPhotoList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final Writer out) throws MarshalException,
            ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeTelegramSendPhoto(
            final TelegramSendPhoto vTelegramSendPhoto) {
        // Removes only the first entry equal to the argument and returns false when none matches.
        final boolean removed = _telegramSendPhotoList
                .remove(vTelegramSendPhoto);
        return removed;
    }

    /**
     * Sets the value of field 'telegramBotToken'. The field 'telegramBotToken'
     * has the following description: symbolische telegram bot token
     *
     * @param telegramBotToken the value of field 'telegramBotToken'.
     */
    public void setTelegramBotToken(final String telegramBotToken) {
        this._telegramBotToken = telegramBotToken;
    }

    /**
     * Sets the value of field 'telegramChatId'. The field 'telegramChatId' has
     * the following description: symbolische telegram chat id
     *
     * @param telegramChatId the value of field 'telegramChatId'.
     */
    public void setTelegramChatId(final String telegramChatId) {
        this._telegramChatId = telegramChatId;
    }

    public void setTelegramSendPhoto(final int index,
                                     final TelegramSendPhoto vTelegramSendPhoto) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._telegramSendPhotoList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at that position; the list size does not change.
        this._telegramSendPhotoList.set(index, vTelegramSendPhoto);
    }

    public void setTelegramSendPhoto(
            final TelegramSendPhoto[] vTelegramSendPhotoArray) {
        // -- copy array
        _telegramSendPhotoList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. The entries are copied into the list, so
        // later changes to the array do not reach it.
        for (int i = 0; i < vTelegramSendPhotoArray.length; i++) {
            this._telegramSendPhotoList.add(vTelegramSendPhotoArray[i]);
        }
    }

    /**
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public static ReportExportTelegramPhotoComplexType unmarshalReportExportTelegramPhotoComplexType(
            final Reader reader) throws MarshalException,
            ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (ReportExportTelegramPhotoComplexType) Unmarshaller.unmarshal(
                ReportExportTelegramPhotoComplexType.class, reader);
    }

    /**
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
