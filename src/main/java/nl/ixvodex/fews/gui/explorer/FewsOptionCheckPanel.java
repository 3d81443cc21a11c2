/*
 * A Swing panel that shows a titled, etched frame around a scrolling column of check boxes, one
 * per title passed to addCheckBox, which are then addressed by index. jbInit builds the nesting
 * once from the constructor: this panel's card layout holds the frame panel, whose card layout
 * holds the scroll pane, and the scroll pane's viewport shows the grid of check boxes. The
 * index-based setters and the getter ignore any index outside the array, so calls made before
 * addCheckBox change nothing.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class FewsOptionCheckPanel extends JPanel {
    private CardLayout cardLayout1 = new CardLayout();
    private JPanel     framePanel  = new JPanel();
    private Border     border1;
    private TitledBorder
            titledBorder1;

    private JPanel     checkPanel  = new JPanel();
    private CardLayout cardLayout2 = new CardLayout();
    private GridLayout gridLayout1 = new GridLayout();
    private JScrollPane
            scrollPane1 = new JScrollPane();
    /**
     * Starts as an empty array, so every index is out of range until addCheckBox runs.
     */
    private JCheckBox[] checkBox = new JCheckBox[0];



    /**
     * A failure in jbInit is only printed, so the panel can be left partly built.
     */
    public FewsOptionCheckPanel() {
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
        checkPanel.setLayout(gridLayout1);
        cardLayout2.setHgap(10);
        cardLayout2.setVgap(10);
        // Starts as one row and one column. addCheckBox sets the row count to the number of
        // titles, giving one box per row.
        gridLayout1.setRows(1);
        gridLayout1.setColumns(1);
        scrollPane1.setAutoscrolls(true);
        scrollPane1.setBorder(null);
        framePanel.add(scrollPane1,"scrollPanel");
        // The check panel sits in the viewport, so it scrolls when it is taller than the frame.
        scrollPane1.getViewport().add(checkPanel,null);
        this.add(framePanel,"framePanel");
    }

    public void setVerticalScrollBarVisible(boolean b){
        if (b){
            scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }else{
            scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }
    }

    public void setFrameTitle(String title){
        titledBorder1.setTitle(title);
    }

    /**
     * Null or empty titles leave the panel as it was. With titles {"A","B","C"} the grid gets 3
     * rows and the boxes take indices 0 to 2, in title order.
     */
    public void addCheckBox(String[] titles){
        if ((titles != null)&&(titles.length > 0)){
            int nChecks = titles.length;

            gridLayout1.setRows(nChecks);
            checkBox = new JCheckBox[nChecks];
            for (int i=0;i<nChecks;i++){
                checkBox[i] = new JCheckBox(titles[i]);
                checkPanel.add(checkBox[i],null);
            }
        }
    }

    public void setCheckBoxMnemonic(int index,char mnemonic){
        if ((index >=0) && (index < checkBox.length)){
            checkBox[index].setMnemonic(mnemonic);
        }
    }

    public void setCheckBoxSelected(int index, boolean selected){
        if ((index >=0) && (index < checkBox.length)){
            checkBox[index].setSelected(selected);
        }
    }

    /**
     * Returns false both for an unchecked box and for an index out of range.
     */
    public boolean getCheckBoxSelected(int index){
        if ((index >=0) && (index < checkBox.length)){
            return checkBox[index].isSelected();
        }
        return false;
    }

    public void setCheckBoxVisible(int index, boolean visible){
        if ((index >=0) && (index < checkBox.length)){
            checkBox[index].setVisible(visible);
        }
    }

    public void setCheckBoxEnabled(int index,boolean enable){
        if ((index >=0) && (index < checkBox.length)){
            checkBox[index].setEnabled(enable);
        }
    }
}
