package nl.ixvodex.fews.castor;

/**
 * Class AttachmentsType.
 */
public class AttachmentsType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _attachmentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttachmentsType() {
        super();
        this._attachmentList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.AttachmentsType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAttachment.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AbstractattachmentType[] getAttachment(
    ) {
        nl.ixvodex.fews.castor.AbstractattachmentType[] array = new nl.ixvodex.fews.castor.AbstractattachmentType[0];
        return (nl.ixvodex.fews.castor.AbstractattachmentType[]) this._attachmentList.toArray(array);
    }

    /**
     * Method getAttachmentCount.
     * 
     * @return the size of this collection
     */
    public int getAttachmentCount(
    ) {
        return this._attachmentList.size();
    }

}
