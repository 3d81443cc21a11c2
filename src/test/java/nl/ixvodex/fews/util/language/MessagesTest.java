package nl.ixvodex.fews.util.language;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The explorer's main bundle (nl.ixvodex.fews.gui.messages) loads as the start loads it.
 */
class MessagesTest {

    @Test
    void explorerBundleGivesTextAndMnemonic() {
        Messages messages = Messages.initLanguage(null, null);
        assertEquals("Apply", messages.getString("Global.Apply"));
        assertEquals('A', messages.getMnemonic("Global.Apply"));
    }
}
