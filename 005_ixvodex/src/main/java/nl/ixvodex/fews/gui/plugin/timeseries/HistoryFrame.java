/*
 * Shows the edit history of one time series as a table in a non-modal window. Closing it or
 * pressing Escape hides the window rather than disposing it, so one instance can be reused for
 * successive series. showHistory reads the edit actions through a fresh time series view, builds a
 * HistoryModel from them and sizes the window to the table within the screen work area. A click in
 * the comments column of a row whose action has exactly one comment looks up host credentials for
 * that comment. Those credentials, with any document viewer proxy, go to the launcher's comments
 * consumer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.HostCredentials;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class HistoryFrame extends JDisposableDialog {
    public static final Messages MESSAGES = Messages.initLanguage(HistoryModel.class.getPackage().getName(), "messages");
    private final ImageIcon imageIcon = IconUtils.getIcon(HistoryFrame.class, "icons", "chart.png");
    private final FewsEnvironment environment;
    private final TimeSeriesDisplayOptions displayOptions;
    private final JScrollPane scrollPane;
    private final JTable table = new JTable();
    /**
     * Rows behind the table model built in showHistory; the click handler indexes into it by table
     * row, so it must match the model currently shown. Empty until the first showHistory call.
     */
    private EditAction[] editHistory = EditAction.clasz.emptyArray();

    private void mouseClickedListener(MouseEvent event) {
        Point mousePoint = event.getPoint();
        // Converted to a model index so the check still finds the comments column if the user has
        // dragged columns around.
        int col = table.convertColumnIndexToModel(table.columnAtPoint(mousePoint));
        if (col != HistoryModel.ColumnType.COMMENTS.ordinal()) {
            return;
        }

        // The view row is used directly as the array index, so table rows must stay in the same
        // order as editHistory.
        String[] sources = editHistory[table.rowAtPoint(mousePoint)].getComments();
        if (sources.length != 1) {
            return;
        }

        // The single comment is used as the lookup key; if no credentials exist for it the click
        // does nothing.
        HostCredentials hostCredentials = environment.getHostCredentials(sources[0]);
        if (hostCredentials == null) {
            return;
        }

        String proxyHost = null;
        String proxyPort = null;
        // Proxy settings come only from an explorer environment; any other environment passes a
        // null host and port.
        if (environment instanceof FewsExplorerEnvironment) {
            proxyHost = ((FewsExplorerEnvironment)environment).getDocumentViewerProxyHost();
            proxyPort = ((FewsExplorerEnvironment)environment).getDocumentViewerProxyPort();
        }
        FewsInstance.getLauncher().updateCommentsConsumer(hostCredentials.getUrl(),
                hostCredentials.getUserName(), hostCredentials.getPassword(),
                proxyHost, proxyPort);
    }

    public HistoryFrame(FewsEnvironment environment, JFrame parent, TimeSeriesDisplayOptions displayOptions) throws HeadlessException {
        super(parent, false);
        this.environment = environment;
        this.displayOptions = displayOptions;

        table.addMouseListener(new MouseClickedAdapter(e -> mouseClickedListener((MouseEvent) e)));
        // Hide instead of dispose so the frame and its table survive between showHistory calls.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        table.registerKeyboardAction(e -> setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setIconImage(imageIcon.getImage());
        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(table);
        contentPane.add(scrollPane, BorderLayout.CENTER);
    }

    public void showHistory(FewsTimeSeriesHeader header) throws DataStoreException {
        TimeSeriesView view = environment.createTimeSeriesView();
        view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        DateFormat dateFormat = environment.getDateFormat();
        // The decimal precision of the values comes from the display options for this parameter,
        // qualifier set and ensemble member.
        int displayPrecision = displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), false, header.getEnsembleMember());
        editHistory = view.getEditHistory(header);
        RegionConfig regionConfig = environment.getRegionConfig();
        TableModel tableModel = new HistoryModel(dateFormat, regionConfig.getCustomFlagSources(), regionConfig.getFlagSourceColumns(), editHistory, displayPrecision);
        table.setModel(tableModel);
        JTableUtils.autoSizeColumns(table);

        Period viewPeriod = header.getViewPeriod();
        // A zero-length view period marks a single valid time, which is formatted into the title;
        // any other period adds an empty string.
        String validTime = viewPeriod.getDuration() == 0 ? dateFormat.format(viewPeriod.getStartTime()) : "";
        setTitle(String.format("%s %s %s", MESSAGES.getString("History"), header, validTime));

        // adjust scroll pane size
        final Dimension preferredSize = table.getPreferredSize();
        final Insets insets = scrollPane.getInsets();
        // Width is the table width plus the scroll pane's left and right insets; height is the
        // table height plus 100 pixels. Example: a 600 by 300 table with 1-pixel insets gives 602
        // by 400.
        scrollPane.setPreferredSize(new Dimension(preferredSize.width + insets.left + insets.right, preferredSize.height + 100));
        pack();

        // limit the frame size to the work area of the screen
        if (getHeight() > WindowUtils.getWorkArea(this).getHeight()) {
            setSize(getWidth(), WindowUtils.getWorkArea(this).height);
        }
        if (getWidth() > WindowUtils.getWorkArea(this).getWidth()) {
            setSize(WindowUtils.getWorkArea(this).width, getHeight());
        }
    }
}
