/*
 * Keeps an ordered list of attachments that grows by appending, can be read back by index, as an
 * array or as a count, and can be emptied.
 */
package nl.ixvodex.fews.castor;

/**
 * The attachments of an e-mail alert (log entries or reports).
 */
public class AttachmentsType implements java.io.Serializable {

    private final java.util.ArrayList<nl.ixvodex.fews.castor.AbstractattachmentType> _attachmentList = new java.util.ArrayList<>();

    public void addAttachment(final nl.ixvodex.fews.castor.AbstractattachmentType vAttachment) {
        this._attachmentList.add(vAttachment);
    }

    public nl.ixvodex.fews.castor.AbstractattachmentType[] getAttachment() {
        // Returns a new array sized to the list, so changing that array leaves the list as it is.
        return this._attachmentList.toArray(new nl.ixvodex.fews.castor.AbstractattachmentType[0]);
    }

    public nl.ixvodex.fews.castor.AbstractattachmentType getAttachment(final int index) {
        // Throws IndexOutOfBoundsException unless index is from 0 to getAttachmentCount() - 1.
        return this._attachmentList.get(index);
    }

    public int getAttachmentCount() {
        return this._attachmentList.size();
    }

    public void clearAttachment() {
        this._attachmentList.clear();
    }
}
