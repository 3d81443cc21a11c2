package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IconUtils;

/**
 * A JPopupMenuPlus has additional methods to access the menuItems
 */
@SuppressWarnings("ConstantConditions")
public class JPopupMenuPlus extends JPopupMenu {
    private Class<?> iconResourceClass = null;
    private String iconDir = null;
    private boolean textPrefixedWithNumber = true;
    private int newNumber = 1;
    private int popupX = 0;  //if invoker is already set the popup can still not be attached, here you can specify where to show
    private int popupY = 0;
    private int lastX = 0;
    private int lastY = 0;
    private boolean globalKeyboardAccelerators = false;

    /**
     * Showing or hiding any item recomputes separator visibility. Separators themselves get no
     * listener.
     */
    private final ComponentListener menuItemVisibilityListener = new ComponentAdapter() {
        @Override
        public void componentShown(ComponentEvent event) {
            MenuUtils.updateVisibilityOfSeparators(JPopupMenuPlus.this);
        }

        @Override
        public void componentHidden(ComponentEvent event) {
            MenuUtils.updateVisibilityOfSeparators(JPopupMenuPlus.this);
        }
    };

    private final ActionListener escapeActionListener = event -> {
        setVisible(false);
    };

    /**
     * Keyboard triggers have no mouse position, so the popup opens at the location set by
     * setPopupLocation.
     */
    private final ActionListener popupActionListener = event -> {
        showAsPopupMenu(popupX, popupY);
    };

    public void setGlobalKeyboardAccelerators(boolean globalKeyboardAccelerators) {
        this.globalKeyboardAccelerators = globalKeyboardAccelerators;
    }

    /**
     * typically used internally in combination with registerContextMenu and registerDebugMenu
     *
     * @noinspection WeakerAccess
     */
    protected void showAsPopupMenu(int mouseX, int mouseY) {
        // Recorded before show so getLastX/getLastY give the position of the latest opening.
        lastX = mouseX;
        lastY = mouseY;
        show(getInvoker(), mouseX, mouseY);
    }

    public JPopupMenuPlus() {
        //without this escape/close with keyboard would close the parent dialog
        registerKeyboardAction(escapeActionListener, KeyStroke.getKeyStroke("ESCAPE"), WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Unlike the no-argument constructor, this one binds no Escape action.
     */
    public JPopupMenuPlus(String label) {
        super(label);
    }

    /**
     * Add a popupActionListener and keyboard bindings
     */
    public void registerAsContextMenu() {
        // The invoker must be set before this call. The mouse listener is added for any Component,
        // the keyboard bindings only for a JComponent.
        getInvoker().addMouseListener(new MouseClickedAdapter(event -> mouseClickedListener((MouseEvent) event)));
        if (!(getInvoker() instanceof JComponent))
            return;
        //On windows there is a menu popup key, on Mac/Linux shift-F10 triggers the context menu.
        KeyboardUtils.registerKeyboardAction((JComponent) getInvoker(), "shift F10", popupActionListener);
        KeyboardUtils.registerKeyboardAction((JComponent) getInvoker(), "CONTEXT_MENU", popupActionListener);
    }

    private void mouseClickedListener(MouseEvent event) {
        // Only a right-button click opens the menu.
        if (event.getButton() != MouseEvent.BUTTON3)
            return;
        showAsPopupMenu(event.getX(), event.getY());
    }

    /**
     * undo the keyboard bindings done in registerAsContextMenu()
     * note: the mouse listener stays registered to the invoker
     */
    public void unregisterAsContextMenu() {
        if (!(getInvoker() instanceof JComponent))
            return;
        ((JComponent) getInvoker()).unregisterKeyboardAction(KeyStroke.getKeyStroke("shift F10"));
        ((JComponent) getInvoker()).unregisterKeyboardAction(KeyStroke.getKeyStroke("CONTEXT_MENU"));
    }

    /**
     * Add a popupActionListener and keyboard bindings
     */
    public void registerAsDebugMenu() {
        if (!(getInvoker() instanceof JComponent))
            return;
        KeyboardUtils.registerKeyboardAction((JComponent) getInvoker(), KeyStroke.getKeyStroke("F12"), popupActionListener, null, true);
        setLightWeightPopupEnabled(false); //else popup will be rendered below OpenGL surface are you will see nothing...
    }

    /**
     * undo the actions done in registerAsDebugMenu()
     */
    public void unregisterAsDebugMenu() {
        if (getInvoker() instanceof JComponent)
            ((JComponent) getInvoker()).unregisterKeyboardAction(KeyStroke.getKeyStroke("F12"));
        setLightWeightPopupEnabled(false);
    }

    public void setIconResource(Class<?> resourceClass, String dir) {
        iconResourceClass = resourceClass;
        iconDir = dir;
    }

    public JMenuItem add(String text, ActionListener listener) {
        return add(text, null, null, listener);
    }

    public JMenuItem add(String text, boolean selected, ActionListener listener) {
        return add(text, selected, null, listener);
    }

    public JMenuItem add(String text, boolean selected, ButtonGroup group, ActionListener listener) {
        final JMenuItem menuItem = new JCheckBoxMenuItem(text, selected);
        menuItem.addActionListener(new ActionListenerDecorator(listener));
        // Items in one ButtonGroup are mutually exclusive.
        if (group != null)
            group.add(menuItem);
        return add(menuItem);
    }

    public JMenuItem add(String text, String accelerator, ActionListener listener) {
        return add(text, accelerator, null, listener);
    }

    public JMenuItem add(String text, String accelerator, boolean selected, ActionListener listener) {
        return add(text, accelerator, null, selected, listener);
    }

    public JMenuItem add(String text, String accelerator, String icon, boolean selected, ActionListener listener) {
        return add(new JCheckBoxMenuItem(text, selected), accelerator, icon, listener);
    }

    /**
     * @param accelerator format: [modifier + typed]
     *                    ['t u']
     *                    [ctrl pressed END]
     *                    [alt shift released X]
     * @param icon        relative icon file name of icon within iconResourceClass & iconDir
     */
    public JMenuItem add(String text, String accelerator, String icon, ActionListener listener) {
        return add(new JMenuItem(text), accelerator, icon, listener);
    }

    /**
     * @param accelerator format: [modifier + typed]
     *                    [t u]
     *                    [ctrl pressed END]
     *                    [alt shift released X]
     * @param icon        relative icon file name of icon within iconResourceClass & iconDir
     */
    public JMenuItem add(JMenuItem menuItem, String accelerator, String icon, ActionListener listener) {
        // Both must be non-null. The icon is resolved against the class and directory from
        // setIconResource, so that must be called first.
        Arguments.require.notNull(menuItem).notNull(listener);
        if (accelerator != null)
            menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
        if (icon != null)
            menuItem.setIcon(IconUtils.getIcon(iconResourceClass, iconDir, icon));
        menuItem.addActionListener(new ActionListenerDecorator(listener));
        return add(menuItem);
    }

    @Override
    public JMenuItem add(JMenuItem menuItem) {
        // The prefix is applied before the item joins the menu. The accelerator is registered on
        // the invoker present at this moment, so setInvoker should come first.
        prefixWithNumber(menuItem);
        MenuUtils.registerKeyboardAction(getInvoker(), menuItem, globalKeyboardAccelerators);
        add((Component) menuItem);
        return menuItem;
    }

    /**
     * Prefix the name of the menu items with a mnemonic: 1-9 and A-Z
     */
    private void prefixWithNumber(JMenuItem menuItem) {
        if (!textPrefixedWithNumber)
            return;

        final char accelerator;
        // Prefixes run 1-9, then 10 gives 'A' up to 35 giving 'Z'. From 36 on, the prefix is a
        // blank and no mnemonic is set. For example, the 11th item "Open" becomes "B Open".
        if (newNumber < 10)
            accelerator = Character.forDigit(newNumber, 10);
        else if (newNumber < 36)
            accelerator = (char) ('A' + newNumber - 10);
        else
            accelerator = ' ';

        menuItem.setText(accelerator + " " + menuItem.getText());
        if (accelerator != ' ')
            menuItem.setMnemonic(accelerator);

        // Counts only items added while prefixing is on. Only removeAll resets it; remove(...)
        // leaves gaps.
        ++newNumber;
    }

    /**
     * @deprecated use setSelected(JMenuItem, boolean)
     */
    @Deprecated
    public void toggle(ActionListener listener) {
        // Throws NullPointerException when no item has this listener and ClassCastException when
        // the item is not a JCheckBoxMenuItem.
        final JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem) get(listener);
        checkBoxItem.setSelected(!checkBoxItem.isSelected());
    }

    /**
     * @deprecated use isSelected(AbstractButton)
     */
    @Deprecated
    public boolean isSelected(ActionListener listener) {
        final JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem) get(listener);
        return checkBoxItem.isSelected();
    }

    public boolean isSelected(AbstractButton button) {
        return button.isSelected();
    }

    /**
     * @deprecated use setSelected(JMenuItem, boolean)
     */
    @Deprecated
    public void setSelected(ActionListener listener, boolean selected) {
        get(listener).setSelected(selected);
    }

    public void setSelected(JMenuItem menuItem, boolean selected) {
        menuItem.setSelected(selected);
    }

    /**
     * @deprecated use get(JMenuItem)
     */
    @Deprecated
    public JMenuItem get(ActionListener listener) {
        return get(this, listener);
    }

    /**
     * Returns the argument unchanged.
     */
    public JMenuItem get(JMenuItem itemByText) {
        return itemByText;
    }

    /**
     * Return the menuItem linked to a certain ActionListener
     *
     * @param component ...parent component
     * @param listener  ...the actionListener
     * @return the menuItem for the givens actionListener
     */
    private static JMenuItem get(JComponent component, ActionListener listener) {
        final int count = component.getComponentCount();
        for (int i = 0; i < count; i++) {
            final Component comp = component.getComponent(i);

            // Submenus are searched depth-first, before the submenu is itself compared as an item.
            if (comp instanceof JMenu) {
                final JMenuItem menuItem = get(((JMenu) comp).getPopupMenu(), listener);
                if (menuItem != null)
                    return menuItem;
            }

            if (comp instanceof JMenuItem) {
                final JMenuItem menuItem = (JMenuItem) comp;
                final EventListener[] listeners = menuItem.getListeners(ActionListener.class);
                if (listeners.length == 0)
                    continue;
                // Only the first action listener is compared, unwrapped from
                // ActionListenerDecorator or directly.
                final EventListener o = listeners[0];
                if (o instanceof ActionListenerDecorator && ((ActionListenerDecorator) o).getActionListener() == listener)
                    return menuItem;
                if (o == listener)
                    return menuItem;
            }
        }
        return null;
    }

    public void setTextPrefixedWithNumber(boolean textPrefixedWithNumber) {
        this.textPrefixedWithNumber = textPrefixedWithNumber;
    }

    public void setPopupLocation(int popupX, int popupY) {
        this.popupX = popupX;
        this.popupY = popupY;
    }

    /**
     * Start adding from number 1 again
     */
    @Override
    public void removeAll() {
        newNumber = 1;
        super.removeAll();
    }

    /**
     * Add another menu supporting registerContextMenu and getInvoker
     */
    public JMenuPlus addMenu(String name) {
        final JMenuPlus menu = new JMenuPlus(name, getInvoker(), iconResourceClass, iconDir);
        menu.setGlobalKeyboardAccelerators(globalKeyboardAccelerators);
        add(menu);
        return menu;
    }

    /**
     * Deselect all menu items of this popup menu
     */
    public void deselectAll() {
        // Only direct children are deselected; items inside submenus stay as they are.
        for (int i = 0; i < getComponentCount(); i++) {
            final Component component = getComponent(i);
            if (component instanceof JMenuItem) {
                final JMenuItem item = (JMenuItem) component;
                if (item.isSelected())
                    item.setSelected(false);
            }
        }
    }

    /**
     * Return the first item that is selected
     *
     * @return index of first selected item, else -1
     */
    public int getFirstSelectedItemIndex() {
        // The index counts every component, separators included, so it can be passed straight to
        // getComponent.
        for (int i = 0; i < getComponentCount(); i++) {
            final Component component = getComponent(i);
            if (component instanceof JMenuItem) {
                final JMenuItem item = (JMenuItem) component;
                if (item.isSelected())
                    return i;
            }
        }
        return -1;
    }

    @Override
    public Component add(Component component) {
        if (!(component instanceof JSeparator)) //separators get no visibility listener
            component.addComponentListener(menuItemVisibilityListener);

        return super.add(component);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // Separators are recomputed before every show, so items hidden while the menu was closed
        // are accounted for.
        MenuUtils.updateVisibilityOfSeparators(this);
        super.show(invoker, x, y);
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }

}
