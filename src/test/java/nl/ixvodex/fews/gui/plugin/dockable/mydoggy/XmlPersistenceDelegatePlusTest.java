/*
 * Checks that a MyDoggy tool window which is unregistered and then registered again under the same
 * id ("log") gets back the docked length it had before. A XmlPersistenceDelegatePlus is built on
 * the manager before any window is registered.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JPanel;

import org.branofen.xing.mydoggy.DockedTypeDescriptor;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.ToolWindowAnchor;
import org.branofen.xing.mydoggy.ToolWindowType;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;
import org.junit.jupiter.api.Test;

/** The docking layout of the explorer's displays, kept while a display is closed. */
class XmlPersistenceDelegatePlusTest {
    @Test
    void toolWindowRegisteredAgainGetsTheLayoutItHadWhenItWasUnregistered() {
        MyDoggyToolWindowManager manager = new MyDoggyToolWindowManager();
        // The delegate is built before the first registration and is not kept in a variable; the
        // test depends on that construction alone.
        new XmlPersistenceDelegatePlus(manager);
        ToolWindow window = manager.registerToolWindow("log", "Log", null, new JPanel(), ToolWindowAnchor.BOTTOM);
        ((DockedTypeDescriptor) window.getTypeDescriptor(ToolWindowType.DOCKED)).setDockLength(321);
        // The dock length is set to 321 before unregistering, so 321 is the value that the second
        // registration must show.
        manager.unregisterToolWindow("log");

        ToolWindow again = manager.registerToolWindow("log", "Log", null, new JPanel(), ToolWindowAnchor.BOTTOM);
        assertEquals(321, ((DockedTypeDescriptor) again.getTypeDescriptor(ToolWindowType.DOCKED)).getDockLength());
    }
}
