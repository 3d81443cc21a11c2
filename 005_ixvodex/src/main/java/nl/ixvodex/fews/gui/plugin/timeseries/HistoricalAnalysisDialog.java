/*
 * Lets the user pick years of archived data for a set of time series headers and schedules their
 * download. The constructor builds a list that shows a loading message. startLoadingData then asks
 * the external data source, on a worker thread, for the years available in the given period. It
 * swaps the list model on the event thread and preselects the years passed in. OK schedules a
 * yearly download for the selected years, sets option to 0 and disposes; Cancel or closing leaves
 * option at -1, and disposing also stops the loader thread.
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSource;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.language.Messages;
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

public class HistoricalAnalysisDialog extends JDisposableDialog {
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    private static final Logger log = LogManager.getLogger();
    private final JList<String> selectionList;
    /**
     * Worker created by startLoadingData; it stays null until that is called and is stopped in
     * dispose.
     */
    private Thread loadDataThread = null;

    private final ExternalDataSource externalDataSource;
    private final FewsTimeSeriesHeaders fewsTimeSeriesHeaders;
    /**
     * Stays -1 unless OK was pressed, which sets it to 0; callers read it through getOption after
     * the dialog closes.
     */
    private int option = -1;
    private List<Integer> selectedYears;
    private Period period;

    HistoricalAnalysisDialog(Frame frame, String title, boolean modal, final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final ExternalDataSource externalDataSource, List<Integer> selectedYears, Period period) {
        super(frame, title, modal);
        this.period = period;
        this.selectedYears = selectedYears;
        this.externalDataSource = externalDataSource;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;

        // The list starts with a single message string; it is not an Integer, so getSelectedYears
        // ignores it even if the user selects it.
        selectionList = new JList<>(new String[]{MESSAGES.getString("HistoricalAnalysisDialog.loadingTimeSeries")});

        final JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new BorderLayout());
        groupPanel.add(new JScrollPane(selectionList), BorderLayout.CENTER);

        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        basePanel.add(groupPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        add(basePanel, BorderLayout.CENTER);

        final JButtonPanel panel = new JButtonPanel(rootPane);
        panel.addOkButton(event -> {
            // The download is scheduled before dispose, using the years selected at the moment OK
            // is pressed.
            externalDataSource.scheduleDownloadForYearlyPeriod(fewsTimeSeriesHeaders, getSelectedYears());
            option = 0;
            dispose();
        });

        panel.addCancelButton(event -> dispose());
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        basePanel.add(panel, BorderLayout.SOUTH);

        setResizable(true);
        WindowUtils.centerToOwner(this);
        setPreferredSize(new Dimension(230, 300));
        pack();
    }

    public int getOption() {
        return option;
    }

    /**
     * Keeps only Integer entries of the selection, so the loading, no-data and failure message
     * strings never appear as years; with nothing selected the result is an empty list.
     */
    public List<Integer> getSelectedYears() {
        List<?> objectList = selectionList.getSelectedValuesList();
        List<Integer> years = new ArrayList<>();

        for (Object o : objectList) {
            if (o instanceof Integer) {
                years.add((Integer) o);
            }
        }

        return years;
    }

    void startLoadingData() {
        loadDataThread = ThreadUtils.newThread(() -> {
            final DefaultListModel model = new DefaultListModel<>();

            try {
                // Runs off the event thread because the archive lookup can take time; the result
                // fills a fresh model that the list only sees after the swap below.
                Set<Integer> availableYears = externalDataSource.getAvailableYears(fewsTimeSeriesHeaders, period);
                if (availableYears.isEmpty()) {
                    model.addElement(MESSAGES.getString("HistoricalAnalysisDialog.noDataAvailable"));
                } else {
                    model.addAll(availableYears);
                }

                // The model swap and the preselection must happen on the event thread;
                // invokeAndWait holds the worker until both finish. Example: available years {A,
                // B, C} with only B in selectedYears give the index array [1].
                SwingUtils.invokeAndWait(() -> {
                    selectionList.setModel(model);

                    //select the years
                    int k = 0;
                    IntArrayBuilder selectedIndices = Clasz.ints.newArrayBuilder();
                    for (int i = 0; i < model.size(); i++) {
                        // Each model entry is compared against the preselected Integers; the
                        // no-data message never matches, so it is never selected.
                        final boolean selectedElement = selectedYears.contains(model.getElementAt(i));
                        if (selectedElement) {
                            selectedIndices.add(i);
                        }
                    }

                    selectionList.setSelectedIndices(selectedIndices.build());
                });

            } catch (Exception e) {
                log.error("An error occurred when searching for data in the archive %s", e);
                // On failure the failure message is added to the model, and the model is handed to
                // the list on the event thread.
                model.addElement(MESSAGES.getString("HistoricalAnalysisDialog.dataLoadingFailed"));
                SwingUtilities.invokeLater(() -> selectionList.setModel(model));
            }
        }, "_HistoricalAnalysisDialog.loadDataThread");
        loadDataThread.start();
    }

    @Override
    public void dispose() {
        super.dispose();
        // loadDataThread is still null here if startLoadingData was never called.
        ThreadUtils.stop(loadDataThread);
    }
}
