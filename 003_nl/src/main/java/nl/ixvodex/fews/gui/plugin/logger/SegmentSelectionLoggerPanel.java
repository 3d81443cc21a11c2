/*
 * Swing panel that shows a segment's run information as read-only text, rendered according to the
 * model's content type. run must be called first: it creates the RunInfoLoggerModel, hooks the
 * change listener to it and builds the text pane. setSegment then replaces the text, and model
 * change events re-render the last selected segment.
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
     * Re-renders the remembered selection whenever the model reports a change; does nothing while
     * no segment has been selected.
     */
    private ChangeListener changeListener = new ChangeListener(){
        public void stateChanged(ChangeEvent e) {
            if(currentSelection==null)return;
            setSegment(currentSelection);
        }
    };


    public void setSegment(SegmentNode node) {
        // Remembered before the model check, so later change events refresh this same segment.
        currentSelection = node;
        if(loggerModel==null)throw new IllegalStateException("loggerModel not initialized!");
        textArea.setText(loggerModel.getLoggerText(node));
    }

    public void run(FewsEnvironment environment, String name){
        loggerModel = getModel(environment, name);
        setLayout(new BorderLayout());
        JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setBorder(null);
        add(jScrollPane,BorderLayout.CENTER);
        textArea = new JTextPane();
        textArea.setContentType(loggerModel.getContentType());
        textArea.setEditable(false);
        jScrollPane.getViewport().add(textArea);
        textArea.setText(loggerModel.getInitialText());
        alive = true;
    }

    private SegmentSelectionLoggerModel getModel(FewsEnvironment environment, String name) {
        RunInfoLoggerModel runInfoLoggerModel = new RunInfoLoggerModel(environment);
        runInfoLoggerModel.addChangeListener(changeListener);
       return runInfoLoggerModel;
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * Before run the model is null and only the alive flag is cleared.
     */
    public void dispose(){
        if(loggerModel!=null){
            loggerModel.removeChangeListener(changeListener);
            loggerModel.dispose();
        }
        alive = false;
    }

}
