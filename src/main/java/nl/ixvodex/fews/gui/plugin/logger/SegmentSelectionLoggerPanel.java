/*
 * A Swing plugin panel that shows the logger model's text in a read-only text pane and redraws it
 * whenever the model signals a change. run must come first: it creates the model, subscribes the
 * panel's listener to it and builds the pane, and setSegment throws IllegalStateException until
 * then. dispose unsubscribes the listener and releases the model's own subscriptions.
 */
package nl.ixvodex.fews.gui.plugin.logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;

public class SegmentSelectionLoggerPanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer {

	private boolean alive;
	private JTextPane textArea;
	private SegmentSelectionLoggerModel loggerModel;

	private SegmentNode currentSelection;
	/**
	 * Re-renders the last selection when the model fires, so a finished run refreshes the text; it
	 * does nothing until a segment has been set.
	 */
	private ChangeListener changeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			if (currentSelection == null)
				return;
			setSegment(currentSelection);
		}
	};

	public void setSegment(SegmentNode segmentNode) {
		// Stored even when the check below throws; a null segment makes later change events do
		// nothing while the model shows its prompt text.
		currentSelection = segmentNode;
		if (loggerModel == null) throw new IllegalStateException("loggerModel not initialized!");

		textArea.setText(loggerModel.getLoggerText(segmentNode));
	}

	public void run(FewsEnvironment environment, String arguments) {
		loggerModel = getModel(environment, arguments);
		setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		add(scrollPane, BorderLayout.CENTER);
		textArea = new JTextPane();
		// The content type is set before any text so that the model's HTML is rendered rather than
		// shown as source.
		textArea.setContentType(loggerModel.getContentType());
		textArea.setEditable(false);
		scrollPane.getViewport().add(textArea);
		textArea.setText(loggerModel.getInitialText());
		alive = true;
	}

	private SegmentSelectionLoggerModel getModel(FewsEnvironment environment, String arguments) {
		// The panel's listener is added here and removed again in dispose, keeping the model's
		// listener list from holding a disposed panel.
		RunInfoLoggerModel model = new RunInfoLoggerModel(environment);
		model.addChangeListener(changeListener);
		return model;
	}

	public boolean isAlive() {
		return alive;
	}

	public void toFront() {
		setVisible(true);
	}

	public void dispose() {
		if (loggerModel != null) {
			loggerModel.removeChangeListener(changeListener);
			loggerModel.dispose();
		}
		alive = false;
	}
}
