/*
 * Context menu for the log browser table or its header that turns menu choices into calls on a
 * LogBrowserTablePopupMenuActionConsumer and on the table's LogBrowserTableModel. Callers pick one
 * setup. init builds the row menu with details, acknowledge, save and a hidden show-log-file item,
 * and addFilterMenus can extend it; initForTableHeader builds a header menu with only the
 * unacknowledged toggle and the remove-all entry. The consumer's automatic refresh is halted when
 * the menu opens and resumed on cancel, and each filter action halts it again around its model
 * call. Each setup ends with the items that setEnabled controls turned off until the caller
 * enables them.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.swing.JPopupMenuPlus;

public class LogBrowserTablePopupMenu extends JPopupMenuPlus {
    /**
     * Set by init or initForTableHeader; the filter listeners cast its model to
     * LogBrowserTableModel, so a table with another model type throws ClassCastException.
     */
    private JTable table = null;
    /**
     * Null until an init method runs, so a listener that fires before then throws
     * NullPointerException.
     */
    private LogBrowserTablePopupMenuActionConsumer actionConsumer = null;

    private JMenuItem acknowledgeMenuItem = new JMenuItem();
    private JMenuItem viewPopupMenu = new JMenuItem();
    private JMenuItem saveMenuItem = new JMenuItem();
    private JMenuItem showLogFileMenuItem = new JMenuItem();

    /**
     * These three listeners forward straight to the consumer without changing refresh state.
     */
    private ActionListener messageDetailsActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ) {
            actionConsumer.showMessageDetails();
        }
    };

    private ActionListener acknowledgeMessagesActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ) {
            actionConsumer.acknowledgeMessages();
        }
    };

    private ActionListener saveMessagesActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ) {
            actionConsumer.saveMessages();
        }
    };


    /**
     * Halts refresh so no reload runs while the model refilters, then tells the consumer the
     * filter changed before resuming. It passes the selection state that isSelected reports for
     * this listener's item.
     */
    private final ActionListener filterUnacknowledgedActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ){
            actionConsumer.setHaltRefreshing( true ); // disable automatic refresh
            ( (LogBrowserTableModel)table.getModel() ).filterUnacknowledged( isSelected( this ) );
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing( false );
        }
    };

    private final ActionListener filterForSelectionActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ){
            // The view column is converted to its model index because columns may be reordered on
            // screen. No selected column, an unmapped index or no selected rows makes the action
            // do nothing, and row indices are passed as the table reports them.
            int columnIndex = table.getSelectedColumn();
            if( columnIndex < 0 ) return;

            columnIndex = table.convertColumnIndexToModel( columnIndex );
            if( columnIndex < 0 ) return;

            int[] rowIndices = table.getSelectedRows();
            if( rowIndices.length < 1 ) return;

            actionConsumer.setHaltRefreshing( true ); // disable automatic refresh
            ( (LogBrowserTableModel)table.getModel() ).filterFor( rowIndices, columnIndex );
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing( false );
        }
    };

    private final ActionListener removeFilterForSelectionActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ){
            int columnIndex = table.getSelectedColumn();
            if( columnIndex < 0 ) return;

            columnIndex = table.convertColumnIndexToModel( columnIndex );
            if( columnIndex < 0 ) return;

            int[] rowIndices = table.getSelectedRows();
            if( rowIndices.length < 1 ) return;

            actionConsumer.setHaltRefreshing( true ); // disable automatic refresh
            ( (LogBrowserTableModel)table.getModel() ).removeFilterFor( rowIndices, columnIndex );
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing( false );
        }
    };

    /**
     * Needs only a selected column, not selected rows.
     */
    private final ActionListener removeFilterForColumnActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ){
            int columnIndex = table.getSelectedColumn();
            if( columnIndex < 0 ) return;

            columnIndex = table.convertColumnIndexToModel( columnIndex );
            if( columnIndex < 0 ) return;

            actionConsumer.setHaltRefreshing( true ); // disable automatic refresh
            ( (LogBrowserTableModel)table.getModel() ).removeFilterForColumn( columnIndex );
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing( false );
        }
    };

    /**
     * Clears every model filter regardless of selection, so it works from both the row menu and
     * the header menu.
     */
    private final ActionListener removeAllFiltersActionListener = new ActionListener(){
        @Override
        public void actionPerformed( ActionEvent e ){
            actionConsumer.setHaltRefreshing( true ); // disable automatic refresh
            ( (LogBrowserTableModel)table.getModel() ).removeFilters();
            actionConsumer.setFilterChanged();
            actionConsumer.setHaltRefreshing( false );
        }
    };

    /**
     * Halting on show and resuming on cancel stops refresh from reloading the table while the menu
     * is open. The invisible event is unused, so within this class only the filter actions resume
     * refresh after an item is chosen.
     */
    private PopupMenuListener popupMenuListener = new PopupMenuListener() {
        @Override
        public void popupMenuCanceled( PopupMenuEvent event ) {
            actionConsumer.setHaltRefreshing( false ); // enable automatic refresh
        }

        @Override
        public void popupMenuWillBecomeInvisible( PopupMenuEvent event ) {/* unused event */}

        @Override
        public void popupMenuWillBecomeVisible( PopupMenuEvent event ) {
            actionConsumer.setHaltRefreshing( true ); // disable automatic refresh
        }
    };


    /**
     * Sets up the row menu; the show-log-file item stays hidden until
     * setShowLogFileMenuItemVisible(true), and the other items start disabled.
     */
    public void init(
        JTable mainTable,
        LogBrowserTablePopupMenuActionConsumer logBrowserPanel )
    {
        Arguments.require.notNull( mainTable ).notNull( logBrowserPanel );

        table = mainTable;

        setInvoker( mainTable );
        setTextPrefixedWithNumber( false );
        this.registerAsContextMenu();

        actionConsumer = logBrowserPanel;

        viewPopupMenu.setText( SystemMonitorDialog.getLanguage().getString( "LogBrowserPanel.MessageDetailsPopupMenu" ) );
        viewPopupMenu.setMnemonic( SystemMonitorDialog.getLanguage().getMnemonic( "LogBrowserPanel.MessageDetailsPopupMenu" ) );
        viewPopupMenu.addActionListener( messageDetailsActionListener );

        acknowledgeMenuItem.setText( SystemMonitorDialog.getLanguage().getString( "LogBrowserPanel.AcknowledgePopupMenu" ) );
        acknowledgeMenuItem.setMnemonic( SystemMonitorDialog.getLanguage().getMnemonic( "LogBrowserPanel.AcknowledgePopupMenu" ) );
        acknowledgeMenuItem.addActionListener( acknowledgeMessagesActionListener );

        saveMenuItem.setText( SystemMonitorDialog.getLanguage().getString( "LogBrowserPanel.SavePopupMenu" ) );
        saveMenuItem.setMnemonic( SystemMonitorDialog.getLanguage().getMnemonic( "LogBrowserPanel.SavePopupMenu" ) );
        saveMenuItem.addActionListener( saveMessagesActionListener );

        // This item uses its raw text as the language key and gets no mnemonic.
        showLogFileMenuItem.setText( SystemMonitorDialog.getLanguage().getString( "Show Log File" ) );
        showLogFileMenuItem.addActionListener( event -> actionConsumer.showLogFile() );

        addPopupMenuListener( popupMenuListener );

        add( viewPopupMenu );
        add( acknowledgeMenuItem );
        add( saveMenuItem );
        showLogFileMenuItem.setVisible(false);
        add(showLogFileMenuItem);
        setEnabled( false );
    }


    /**
     * The header menu gets only the unacknowledged toggle and the remove-all entry; none of the
     * selection-based filter items are added.
     */
    public void initForTableHeader(
        JTable mainTable,
        LogBrowserTablePopupMenuActionConsumer logBrowserPanel )
    {
        Arguments.require.notNull( mainTable ).notNull( logBrowserPanel );

        table = mainTable;

        setInvoker( mainTable.getTableHeader() );
        setTextPrefixedWithNumber( false );
        this.registerAsContextMenu();

        actionConsumer = logBrowserPanel;

        addPopupMenuListener( popupMenuListener );

        add( "Unacknowledged only", "ctrl U", false, filterUnacknowledgedActionListener );

        add( "Remove all filters", "F6", removeAllFiltersActionListener );

        setEnabled( false );
    }


    /**
     * Meant to follow init on the row menu. It reuses the listeners and key strings of the header
     * menu, and the trailing setEnabled(false) also disables the new selection-based items.
     */
    public void addFilterMenus() {
        addSeparator();
        add( "Unacknowledged only", "ctrl U", false, filterUnacknowledgedActionListener );
        add( "Filter for selection", "INSERT", filterForSelectionActionListener );
        addSeparator();
        add( "Remove filter for selection", "F2", removeFilterForSelectionActionListener );
        add( "Remove filter for column", "F3", removeFilterForColumnActionListener );
        add( "Remove all filters", "F6", removeAllFiltersActionListener );
        setEnabled( false );
    }


    /**
     * Switches the three fixed items and, when present, the three selection-based filter items;
     * the unacknowledged toggle, the remove-all entry and the show-log-file item keep their state.
     */
    @Override
    public void setEnabled( boolean enabled ) {
        viewPopupMenu.setEnabled( enabled );
        acknowledgeMenuItem.setEnabled( enabled );
        saveMenuItem.setEnabled( enabled );

        //Defensive: only if created.
        if( get( filterForSelectionActionListener ) != null ) {
            get( filterForSelectionActionListener ).setEnabled( enabled );
            get( removeFilterForSelectionActionListener ).setEnabled( enabled );
            get( removeFilterForColumnActionListener ).setEnabled( enabled );
        }
    }

    public void setShowLogFileMenuItemVisible(boolean visible){
        showLogFileMenuItem.setVisible(visible);
    }

    /**
     * setEnabled also sets this item, so call this after setEnabled when the acknowledge item
     * needs a different state.
     */
    public void setAcknowledgeMenuItemEnabled(boolean enabled){
     acknowledgeMenuItem.setEnabled(enabled);
    }
}
