/*
 * Shows the years for which the external data source has data for the given headers and period,
 * and schedules a yearly download for the years the user picks. The constructor builds the list
 * with a loading placeholder and the OK and Cancel buttons. The caller then calls
 * startLoadingData, whose background thread asks the source for years and swaps the list model on
 * the event thread. OK passes the selected years to the source and records OK_OPTION. Cancel or
 * closing leaves CLOSED_OPTION, which getOption reports once the dialog is gone.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSource;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog that lists the years for which data is available in the external data source and
 * schedules a download for the years selected by the user.
 */

@SuppressWarnings({"SuspiciousToArrayCall", "MagicConstant"})
public class HistoricalAnalysisDialog extends JDisposableDialog {
	private static final Logger log = LogManager.getLogger();

	// The model holds either Integer years or a single message string, so the element type
	// declared here is not what is stored.
	private final JList<String> selectionList;
	private Thread loadDataThread = null;
	private final ExternalDataSource externalDataSource;
	private final FewsTimeSeriesHeaders fewsTimeSeriesHeaders;
	// Stays CLOSED_OPTION unless OK is pressed, so callers can tell a confirmed choice from a
	// cancel or close.
	private int option = JOptionPane.CLOSED_OPTION;
	// Years to preselect once the available years arrive; matched against the list elements with
	// contains.
	private List<Integer> selectedYears;
	private Period           period;

	HistoricalAnalysisDialog(final Frame frame, final String title, final boolean isModal, final FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
							 final ExternalDataSource externalDataSource, final List<Integer> selectedYears, final Period period) {
		super(frame, title, isModal);

		this.period = period;
		this.selectedYears = selectedYears;
		this.externalDataSource = externalDataSource;
		this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;

		selectionList = new JList<>(new String[]{Messages.get("HistoricalAnalysisDialog.loadingTimeSeries")});

		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		p1.add(new JScrollPane(selectionList), BorderLayout.CENTER);

		JPanel outerP = new JPanel();
		outerP.setLayout(new BorderLayout());
		outerP.add(p1, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		add(outerP, BorderLayout.CENTER);

		JButtonPanel buttons = new JButtonPanel(rootPane);

		buttons.addOkButton(e -> {
			// Scheduling happens before dispose, while the list selection is still readable.
			externalDataSource.scheduleDownloadForYearlyPeriod(fewsTimeSeriesHeaders, getSelectedYears());
			option = JOptionPane.OK_OPTION;
			dispose();
		});

		buttons.addCancelButton(e -> dispose());

		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		outerP.add(buttons, BorderLayout.SOUTH);

		setResizable(true);
		WindowUtils.centerToOwner(this);
		setPreferredSize(new Dimension(230, 300));
		pack();
	}

	public int getOption() {
		return option;
	}

	// Keeps only Integer elements, so the loading, no-data or failure message is dropped even if
	// selected; with nothing usable selected the result is empty.
	public List<Integer> getSelectedYears() {
		List values =  selectionList.getSelectedValuesList();
		ArrayList<Integer> result = new ArrayList<>();
		for(Object value : values){
			if(value instanceof Integer) {
				result.add((Integer)value);
			}
		}
		return result;
	}

	void startLoadingData() {
		loadDataThread = ThreadUtils.newThread(() -> {

			DefaultListModel model = new DefaultListModel<>();
			try {
				Set<Integer> availableYears = externalDataSource.getAvailableYears(fewsTimeSeriesHeaders, period);
				if (availableYears.isEmpty()) {
					model.addElement(Messages.get("HistoricalAnalysisDialog.noDataAvailable"));
				} else {
					model.addAll(availableYears);
				}

				// The model swap and preselection run on the event thread and this thread waits
				// for them. For example, available years 2019, 2020, 2021 with selectedYears
				// [2020] select index 1 only.
				SwingUtils.invokeAndWait(() -> {
					selectionList.setModel(model);

					IntArrayBuilder indices = Clasz.ints.newArrayBuilder();
					for (int i = 0; i < model.size(); i++) {
						// A message string element is never an Integer, so it is never
						// preselected.
						if (selectedYears.contains(model.getElementAt(i))) {
							indices.add(i);
						}
					}
					selectionList.setSelectedIndices(indices.build());
				});
			} catch (Exception e) {
				log.error("An error occurred when searching for data in the archive %s", e);
				// Appends the failure message to whatever the model already holds and shows it
				// without waiting for the event thread.
				model.addElement(Messages.get("HistoricalAnalysisDialog.dataLoadingFailed"));
				SwingUtilities.invokeLater(() -> selectionList.setModel(model));
			}
		}, "_HistoricalAnalysisDialog.loadDataThread");

		loadDataThread.start();
	}

	// Disposes the window first, then hands the loader thread to ThreadUtils.stop so a running
	// lookup does not outlive the dialog.
	@Override
	public void dispose() {
		super.dispose();
		ThreadUtils.stop(loadDataThread);
	}
}
