/*
 * A Swing panel showing one date field inside a titled, etched frame, used to show and edit a
 * single time value. jbInit lays it out once from the constructor. initialize hands the date
 * format and time step to the field's customize. setFieldTime and getFieldTime pass the long time
 * straight to and from the field.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.timeseries.TimeStep;

public class FewsOptionTimePanel extends JPanel {
    CardLayout    cardLayout1   = new CardLayout();
    JPanel        framePanel    = new JPanel();
    Border        border1;
    TitledBorder  titledBorder1;
    JPanel        checkPanel    = new JPanel();
    CardLayout    cardLayout2   = new CardLayout();
    DateField     jTextField1   = new DateField();
    GridBagLayout gridBagLayout1= new GridBagLayout();

    /**
     * A failure in jbInit is only printed, so the panel can be left partly built.
     */
    public FewsOptionTimePanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        border1       = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
        // The frame shows the literal title framePanel until setFrameTitle replaces it.
        titledBorder1 = new TitledBorder(border1,"framePanel");
        this.setLayout(cardLayout1);
        framePanel.setBorder(titledBorder1);
        framePanel.setLayout(cardLayout2);
        cardLayout1.setHgap(10);
        cardLayout1.setVgap(10);
        checkPanel.setLayout(gridBagLayout1);
        cardLayout2.setHgap(10);
        cardLayout2.setVgap(10);
        this.add(framePanel,"framePanel");
        framePanel.add(checkPanel,"checkPanel");
        // The field sits at column 0, row 0, anchored west. Weightx 1.0 with HORIZONTAL fill
        // stretches it across the width. The insets keep 47 pixels above, 39 left, 163 below and
        // 41 right. The padding adds 203 pixels to its width and takes 1 from its height.
        checkPanel.add(jTextField1,    new GridBagConstraints(0, 0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(47, 39, 163, 41),203,-1));
    }
    public void initialize(TimeStep timeStep,SimpleDateFormat dateFormat){
        jTextField1.customize(dateFormat,timeStep);
    }

    public void setFrameTitle(String title){
        titledBorder1.setTitle(title);
    }
    public void setFieldTime(long fieldTime) {
        jTextField1.setTime(fieldTime);
    }
    /**
     * Returns whatever time the date field holds now, including edits the user has typed.
     */
    public long getFieldTime() {
        return jTextField1.getTime();
    }
    public void setFieldEnabled(boolean enable){
       jTextField1.setEnabled(enable);
    }
}
