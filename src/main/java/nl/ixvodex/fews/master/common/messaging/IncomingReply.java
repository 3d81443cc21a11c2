/*
 * Wraps the messages of one reply, keeping either all of them when every one is OK, or only the
 * first failing one.
 */
package nl.ixvodex.fews.master.common.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;

public class IncomingReply {

    private final List<Msg> msgList;

    IncomingReply(final List<Msg> messages) throws MCException {
        msgList = new ArrayList<>();
        boolean success = true;
        // Example: OK, OK, fail, OK leaves just the fail, and a null message counts as failing; an
        // empty input list throws.
        for (Msg msg : messages) {
            if (success) {
                if (msg == null || !msg.isOK()) {
                    // keep only the first failing message
                    success = false;
                    msgList.clear();
                }
                msgList.add(msg);
            }
        }
        if (msgList.isEmpty()) {
            throw new IllegalStateException("IncomingReply cannot be empty");
        }
    }

    public Msg getMessage() throws MCException {
        // Composite replies must be read through getMessageList.
        if (isComposite()) throw new IllegalStateException("Composite reply message");
        return msgList.iterator().next();
    }

    public List<Msg> getMessageList() {
        return Collections.unmodifiableList(msgList);
    }

    public boolean isOK() throws MCException {
        // A composite reply only arises when every message was OK.
        if (isComposite()) return true;
        final Msg message = getMessage();
        return message != null && message.isOK();
    }

    public boolean isComposite() {
        return msgList.size() > 1;
    }

    public String getError() throws MCException {
        if (isOK()) throw new IllegalStateException("No error");
        final Msg message = getMessage();
        // A null message, kept from a null entry, yields ErrorNoReply.
        return (message == null) ? "ErrorNoReply" : message.getError() + ", " + message.getErrorText();
    }
}
