/*
 * Shows the edit history of one time series in a table inside a dialog window. The constructor
 * builds the table and scroll pane once and wires mouse clicks and Escape. Each showHistory call
 * loads the header's edit actions from a new time series view, installs a fresh HistoryModel and
 * renderer on the same table, and resizes the window to fit. The editHistory field links the two
 * paths: showHistory replaces it, and the click listener uses a table row index to pick an action
 * from it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.DateFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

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
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class HistoryFrame extends JDisposableDialog {
	private final ImageIcon imageIcon = IconUtils.getIcon(HistoryFrame.class,"icons","chart.png");

	private final FewsEnvironment environment;
	private final TimeSeriesDisplayOptions displayOptions;
	private final JScrollPane scrollPane;
	private final JTable table = new JTable();
	/**
	 * Starts empty so the field is never null before the first showHistory call. The same array is
	 * passed to the model, so row indices here match the table's rows.
	 */
	private EditAction[] editHistory = EditAction.clasz.emptyArray();

	// A click on a single comment that refers to a known host opens it in the comments consumer
	private void mouseClickedListener(MouseEvent event) {
		Point point = event.getPoint();
		// Converting to the model index keeps the check working after the user drags columns into
		// another order.
		int column = table.convertColumnIndexToModel(table.columnAtPoint(point));
		if (column != HistoryModel.ColumnType.COMMENTS.ordinal()) return;
		int row = table.rowAtPoint(point);
		String[] comments = editHistory[row].getComments();
		// Zero comments or several comments do nothing; only a lone comment is treated as a
		// possible host.
		if (comments.length != 1) return;
		// The comment text itself is the lookup key, and a null result means it names no known
		// host.
		HostCredentials hostCredentials = environment.getHostCredentials(comments[0]);
		if (hostCredentials == null) return;
		String proxyHost = null;
		String proxyPort = null;
		// Only the explorer environment supplies document viewer proxy settings; in any other
		// environment both stay null.
		if (environment instanceof FewsExplorerEnvironment) {
			proxyHost = ((FewsExplorerEnvironment)environment).getDocumentViewerProxyHost();
			proxyPort = ((FewsExplorerEnvironment)environment).getDocumentViewerProxyPort();
		}
		FewsInstance.getLauncher().updateCommentsConsumer(hostCredentials.getUrl(),
				hostCredentials.getUserName(),
				hostCredentials.getPassword(),proxyHost,proxyPort);
	}

	public HistoryFrame(final FewsEnvironment environment, JFrame mainFrame,
	                    TimeSeriesDisplayOptions displayOptions) throws HeadlessException {
		super(mainFrame, false);
		this.environment = environment;
		this.displayOptions = displayOptions;
		table.addMouseListener(new MouseClickedAdapter(event -> mouseClickedListener((MouseEvent)event)));
		// Closing only hides the window, so the same instance can be shown again by a later
		// showHistory call.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// WHEN_IN_FOCUSED_WINDOW makes Escape hide the window whenever any component in it has
		// focus, not only the table.
		table.registerKeyboardAction(event -> setVisible(false), KeyStrokes.ESCAPE.getKeyStroke(),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setIconImage(imageIcon.getImage());
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		scrollPane = new JScrollPane(table);
		contentPane.add(scrollPane, BorderLayout.CENTER);
	}

	public void showHistory(FewsTimeSeriesHeader header) throws DataStoreException {
		// A new view is created on every call and given the environment's display-unit setting
		// before the history is read.
		TimeSeriesView view = environment.createTimeSeriesView();
		view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
		DateFormat dateFormat = environment.getDateFormat();
		// The number of decimals for the value column depends on the header's parameter,
		// qualifiers and ensemble member.
		int precision = displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), false,
		                                            header.getEnsembleMember());
		editHistory = view.getEditHistory(header);
		RegionConfig regionConfig = environment.getRegionConfig();
		HistoryModel model = new HistoryModel(dateFormat, regionConfig.getCustomFlagSources(),
		                                      regionConfig.getFlagSourceColumns(), editHistory, precision);
		table.setModel(model);
		// The renderer is built around this model, so a new renderer is installed each time the
		// model is replaced.
		table.setDefaultRenderer(Object.class, new HistoryCellRenderer(model));
		JTableUtils.autoSizeColumns(table);
		Period viewPeriod = header.getViewPeriod();
		// A zero-length view period is a single moment, so its start time goes into the title;
		// otherwise an empty string is appended.
		String viewStartText = viewPeriod.getDuration() == 0 ?
		                       dateFormat.format(viewPeriod.getStartTime()) : "";
		setTitle(String.format("%s %s %s", Messages.get("History"), header, viewStartText));

		// The scroll pane's left and right insets are added to the table's preferred width so the
		// table fits at that width; the height gets a fixed extra 100 pixels.
		Dimension preferredSize = table.getPreferredSize();
		Insets insets = scrollPane.getInsets();
		scrollPane.setPreferredSize(new Dimension(preferredSize.width + insets.left + insets.right,
		                                          preferredSize.height + 100));
		pack();
		// After pack, height and width are each clamped to the work area on their own, so the
		// window can shrink in one direction only.
		if(getHeight() > WindowUtils.getWorkArea(this).getHeight()) setSize(getWidth(), WindowUtils.getWorkArea(this).height);
		if(getWidth() > WindowUtils.getWorkArea(this).getWidth()) setSize(WindowUtils.getWorkArea(this).width, getHeight());
	}
}
