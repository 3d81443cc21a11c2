/*
 * Context menu for the log table or its header that turns menu choices into calls on a
 * LogBrowserTablePopupMenuActionConsumer and into filter changes on the table's
 * LogBrowserTableModel. init or initForTableHeader must run first: it stores the table and
 * consumer that every listener reads, binds the menu to the table or its header and adds the
 * items; addFilterMenus can then append the filter items. Refreshing is halted while the menu is
 * showing, and each filter action keeps it halted while it changes the model and signals
 * setFilterChanged, then lifts it.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;

public class LogBrowserTablePopupMenu extends JPopupMenuPlus {
    /**
     * Listeners cast its model to LogBrowserTableModel, so the table must use that model.
     */
    private JTable table = null;
    private LogBrowserTablePopupMenuActionConsumer actionConsumer = null;
    /**
     * Text and listeners are set only in init, so these four items are never added to the header
     * menu.
     */
    private JMenuItem acknowledgeMenuItem = new JMenuItem();
    private JMenuItem viewPopupMenu = new JMenuItem();
    private JMenuItem saveMenuItem = new JMenuItem();
    private JMenuItem showLogFileMenuItem = new JMenuItem();

    /**
     * The three plain actions just forward to the consumer and leave refresh halting as the popup
     * listener set it.
     */
    private ActionListener messageDetailsActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            actionConsumer.showMessageDetails();
        }
    };

    private ActionListener acknowledgeMessagesActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            actionConsumer.acknowledgeMessages();
        }
    };
    
    private ActionListener saveMessagesActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            actionConsumer.saveMessages();
        }
    };

    private final ActionListener filterUnacknowledgedActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            // Halting before the change and lifting it after setFilterChanged keeps a refresh from
            // running against a half-changed filter set.
            actionConsumer.setHaltRefreshing(true);
            LogBrowserTableModel model = (LogBrowserTableModel)table.getModel();
            // The checked state that isSelected reports for the item of this listener decides:
            // true adds the filter keeping unacknowledged rows, false removes it.
            model.filterUnacknowledged(isSelected(this));
             actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing(false);
        }
    };

    private final ActionListener filterForSelectionActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            final int viewColumn = table.getSelectedColumn();
            if(viewColumn<0) {
                return;
            }
            // The model column is a visible position in LogBrowserTableModel, which maps it to its
            // complete position itself.
            final int modelColumn = table.convertColumnIndexToModel(viewColumn);
            if(modelColumn<0) {
                return;
            }
            // These are view row indexes; the model maps them through its own index array.
            final int[] rows = table.getSelectedRows();
            if(rows.length<1) {
                return;
            }
            actionConsumer.setHaltRefreshing(true);
            LogBrowserTableModel model = (LogBrowserTableModel)table.getModel();
            model.filterFor(rows, modelColumn);
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing(false);
        }
    };

    /**
     * Same checks as filter for selection, but removes the selected values from that column's
     * filter instead of adding them.
     */
    private final ActionListener removeFilterForSelectionActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            final int viewColumn = table.getSelectedColumn();
            if(viewColumn<0) {
                return;
            }
            final int modelColumn = table.convertColumnIndexToModel(viewColumn);
            if(modelColumn<0) {
                return;
            }
            final int[] rows = table.getSelectedRows();
            if(rows.length<1) {
                return;
            }
            actionConsumer.setHaltRefreshing(true);
            LogBrowserTableModel model = (LogBrowserTableModel)table.getModel();
            model.removeFilterFor(rows, modelColumn);
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing(false);
        }
    };
    
    private final ActionListener removeFilterForColumnActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            // Needs only a column, since the whole filter for that column is removed.
            final int viewColumn = table.getSelectedColumn();
            if(viewColumn<0) {
                return;
            }
            final int modelColumn = table.convertColumnIndexToModel(viewColumn);
            if(modelColumn<0) {
                return;
            }
            actionConsumer.setHaltRefreshing(true);
            LogBrowserTableModel model = (LogBrowserTableModel)table.getModel();
            model.removeFilterForColumn(modelColumn);
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing(false);
        }
    };
    
    private final ActionListener removeAllFiltersActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            actionConsumer.setHaltRefreshing(true);
            LogBrowserTableModel model = (LogBrowserTableModel)table.getModel();
            model.removeFilters();
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing(false);
        }
    };
    
    /**
     * Halts refreshing when the menu opens and lifts it on cancel. Becoming invisible after an
     * item is chosen changes nothing, so the chosen action, or the consumer, must lift it.
     */
    private PopupMenuListener popupMenuListener = new PopupMenuListener() {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            actionConsumer.setHaltRefreshing(false);
        }
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            actionConsumer.setHaltRefreshing(true);
        }
    };

    /**
     * Sets up the menu for the table body: four items, the last hidden, all disabled until
     * setEnabled(true). Both arguments must be non-null.
     */
    public void init(JTable table, LogBrowserTablePopupMenuActionConsumer actionConsumer) {
        Arguments.require.notNull(table)
                .notNull(actionConsumer);

        this.table = table;
        setInvoker(this.table);
        setTextPrefixedWithNumber(false);
        registerAsContextMenu();
        this.actionConsumer = actionConsumer;
        // add action listeners
        
        // message details menu
        MnemonicUtils.setTextAndMnemonic(viewPopupMenu, Messages.get("LogBrowserPanel.MessageDetailsPopupMenu"));
        viewPopupMenu.addActionListener(this.messageDetailsActionListener);

        // acknowledge menu
        MnemonicUtils.setTextAndMnemonic(acknowledgeMenuItem, Messages.get("LogBrowserPanel.AcknowledgePopupMenu"));
        acknowledgeMenuItem.addActionListener(this.acknowledgeMessagesActionListener);

        // save menu
        MnemonicUtils.setTextAndMnemonic(saveMenuItem, Messages.get("LogBrowserPanel.SavePopupMenu"));
        saveMenuItem.addActionListener(this.saveMessagesActionListener);

        // show log file menu, hidden by default
        MnemonicUtils.setTextAndMnemonic(showLogFileMenuItem, Messages.get("Show Log File"));
        // Calls the consumer's showLogFile, which does nothing unless the consumer overrides it.
        showLogFileMenuItem.addActionListener(e -> actionConsumer.showLogFile());
        
        addPopupMenuListener(this.popupMenuListener);
        add(viewPopupMenu);
        add(acknowledgeMenuItem);
        add(saveMenuItem);
        // Stays hidden until setShowLogFileMenuItemVisible(true).
        showLogFileMenuItem.setVisible(false);
        add(showLogFileMenuItem);
        
        setEnabled(false);
    }

    // special for table header (filters)
    public void initForTableHeader(JTable table, LogBrowserTablePopupMenuActionConsumer actionConsumer) {
        Arguments.require.notNull(table)
                .notNull(actionConsumer);

        this.table = table;
        setInvoker(this.table.getTableHeader());
        setTextPrefixedWithNumber(false);
        registerAsContextMenu();
        this.actionConsumer = actionConsumer;
        addPopupMenuListener(this.popupMenuListener);
        // setEnabled never touches this item or remove all filters, so both stay usable.
        add("Unacknowledged only", KeyStrokes.CTRL_U, false, filterUnacknowledgedActionListener);
        add("Remove all filters", KeyStrokes.F6, removeAllFiltersActionListener);
        setEnabled(false);
    }

    /**
     * Appends all filter items to a menu set up by init; the three selection and column items
     * start disabled, while unacknowledged only and remove all filters are not tied to setEnabled.
     */
    public void addFilterMenus() {
        addSeparator();
        add("Unacknowledged only", KeyStrokes.CTRL_U, false, filterUnacknowledgedActionListener);
        add("Filter for selection", KeyStrokes.INSERT, filterForSelectionActionListener);
        addSeparator();
        add("Remove filter for selection", KeyStrokes.F2, removeFilterForSelectionActionListener);
        add("Remove filter for column", KeyStrokes.F3, removeFilterForColumnActionListener);
        add("Remove all filters", KeyStrokes.F6, removeAllFiltersActionListener);
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
    	viewPopupMenu.setEnabled(enabled);
        acknowledgeMenuItem.setEnabled(enabled);
        saveMenuItem.setEnabled(enabled);
        // The selection and column filter items exist only after addFilterMenus, so they are
        // switched only when present.
        if(get(filterForSelectionActionListener)!=null) {
            get(filterForSelectionActionListener).setEnabled(enabled);
            get(removeFilterForSelectionActionListener).setEnabled(enabled);
            get(removeFilterForColumnActionListener).setEnabled(enabled);
        }
    }

    public void setShowLogFileMenuItemVisible(boolean isVisible) {
        showLogFileMenuItem.setVisible(isVisible);
    }

    /**
     * Lets the acknowledge item be switched apart from the others after setEnabled.
     */
    public void setAcknowledgeMenuItemEnabled(boolean isEnabled) {
        acknowledgeMenuItem.setEnabled(isEnabled);
    }
}
