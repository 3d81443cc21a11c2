// Stand-in for com.l2fprod.common.swing.ComponentFactory (l2fprod-common, not served by a
// registry): makes the small "..." button that property editors put beside their text field.
package com.l2fprod.common.swing;

import java.awt.Insets;

import javax.swing.JButton;

public interface ComponentFactory {
    JButton createMiniButton();

    class Helper {
        private static ComponentFactory factory = new DefaultComponentFactory();

        public static ComponentFactory getFactory() {
            return factory;
        }

        public static void setFactory(ComponentFactory componentFactory) {
            factory = componentFactory;
        }
    }

    class DefaultComponentFactory implements ComponentFactory {
        public JButton createMiniButton() {
            JButton button = new JButton("...");
            button.setMargin(new Insets(0, 2, 0, 2));
            button.setFocusable(false);
            return button;
        }
    }
}
