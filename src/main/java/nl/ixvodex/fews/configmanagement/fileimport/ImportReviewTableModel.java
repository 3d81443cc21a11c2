/*
 * Presents an array of import candidates as table rows with nine columns, or eight when the diff
 * column is left out. Description, sync level and selection can be edited, and a label shows how
 * many rows are selected. setData replaces the rows, builds one diff button per row labelled by
 * the candidate's diff status, recounts the selection and notifies listeners; setValueAt,
 * selectAll and selectNone keep that count in step. Each button's action shows a message for
 * non-text file types. For XML or HTML it writes the stored database content of the diffed version
 * to a temporary file and opens a comparison against the import file.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import com.qarks.util.files.diff.Matcher;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.configmanagement.ConfigDataAccess;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.DiffMatcher;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.DiffDialog;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;

import org.apache.log4j.Logger;

public class ImportReviewTableModel extends AbstractTableModel {
    private static final Logger log = Logger.getLogger(ImportReviewTableModel.class);

    /**
     * Exactly the three columns that setValueAt handles are editable; every other column reports
     * false, and setValueAt throws for it.
     */
    @Override
	public boolean isCellEditable(int theRowIndex, int theColumnIndex) {
    	switch (theColumnIndex) {
	        case DESCRIPTION_COLUMN_INDEX:
	        case SYNCHLEVEL_COLUMN_INDEX:
	        case SELECTION_COLUMN_INDEX:
	            return true;
	        default:
	            return false;
	    }
	}
	
	/**
	 * Edits are written into the candidate objects themselves, so the array returned by getData
	 * carries them. A selection change moves the running count up or down by one rather than
	 * recounting every row.
	 */
	@Override
	public void setValueAt(Object theValue, int theRowIndex, int theColumnIndex) {
	    switch (theColumnIndex) {
	        case DESCRIPTION_COLUMN_INDEX:
	            mData[theRowIndex].setDescription((String) theValue);
	            break;
	        case SYNCHLEVEL_COLUMN_INDEX:
	        	mData[theRowIndex].setSynchLevel((Integer)theValue);
	        	break;
	        case SELECTION_COLUMN_INDEX:
	        	mData[theRowIndex].setSelected((Boolean)theValue);
	        	if ((Boolean)theValue) {
	        		nSelection++;
	        		selectionCount.setText(String.valueOf(nSelection));
	        	} else {
	        		nSelection--;
	        		selectionCount.setText(String.valueOf(nSelection));	        		
	        	}
	        	break;
	        default:
	            throw new IllegalArgumentException("The column with index " + theColumnIndex + " is read-only.");
	    }
	}

	
	/**
	 * These indices must follow the order of myColumns and myColumnNames. The diff column comes
	 * last so that lowering nColumns by one hides it without shifting the others.
	 */
	static final int FILENAME_COLUMN_INDEX = 0;
	static final int MODIFICATION_DATE_COLUMN_INDEX = 1;
    static final int TABLENAME_COLUMN_INDEX = 2;
    static final int CONFIG_TYPE_COLUMN_INDEX = 3;
    static final int STATUS_TYPE_COLUMN_INDEX = 4;
    static final int DESCRIPTION_COLUMN_INDEX = 5;
    static final int SYNCHLEVEL_COLUMN_INDEX = 6;
    static final int SELECTION_COLUMN_INDEX = 7;
    static final int DIFF_COLUMN_INDEX = 8;
	
	/**
	 * getColumnClass returns these types, so a JTable can pick a renderer and editor per column
	 * (Boolean gives a check box) and a sorter can order the button column, because SortableButton
	 * is Comparable.
	 */
	private Class[] myColumns = { String.class, Long.class, String.class, String.class, String.class, String.class, Integer.class, Boolean.class, SortableButton.class};
	private int nColumns;
	private JLabel selectionCount;
	private int nSelection;
	/**
	 * A single matcher shared by all instances and handed to every DiffDialog.
	 */
	static Matcher lineMatcher = new DiffMatcher();
	
	@SuppressWarnings("unchecked")
    @Override
	public Class<?> getColumnClass(int theColumnIndex) {
	    return myColumns[theColumnIndex];
	}
    
    private static Messages language = ConfigManagementApplication.getLanguage();

	private String[] myColumnNames = { 
			language.getString("ImportReviewTableModel.filename"), 
			language.getString("ImportReviewTableModel.dateModified"),
			language.getString("ImportReviewTableModel.configTable"),
			language.getString("ImportReviewTableModel.configType"),
			language.getString("ImportReviewTableModel.status"),
			language.getString("ImportReviewTableModel.description"),
			language.getString("ImportReviewTableModel.synchLevel"), 
			language.getString("ImportReviewTableModel.select"),
			"Diff"
	};
	
	@Override
	public String getColumnName(int theColumn) {
		return myColumnNames[theColumn];
	}
	
	/**
	 * Rows in display order; diffButtons is a parallel array, so index i in both refers to the
	 * same candidate.
	 */
	private ConfigFileImportCandidate[] mData;
	private SortableButton [] diffButtons;
	private Dialog owner;
	
	public ImportReviewTableModel(Dialog owner, JLabel selectionNumber) {
		this(owner, true, selectionNumber);
	}
	
	/**
	 * Constructor optionally excluding the 'Diff' column
	 * @param owner
	 * @param includeDiffColumn
	 */
	public ImportReviewTableModel(Dialog owner,boolean includeDiffColumn, JLabel selectionCount) {
		this.owner=owner;
		this.selectionCount=selectionCount;
		// With the diff column, getColumnCount reports all 9 types; without it, it reports 8,
		// leaving out index 8 (DIFF).
		if(includeDiffColumn) {
			nColumns = myColumns.length;
		} else {
			nColumns = myColumns.length-1;
		}		
		// Starting with an empty array lets getRowCount answer before real data arrive and sets
		// the label to 0.
		setData(new ConfigFileImportCandidate[0]);
	}

	/**
	 * Updates the model and informs the listeners.
	 * @param theData
	 */
	public void setData(ConfigFileImportCandidate[] theData){
		mData = theData;
		// The buttons are rebuilt on every call so their labels follow the new candidates'
		// statuses.
		diffButtons=new SortableButton[theData.length];
		nSelection=0;
		for (int i=0; i<theData.length; i++){
			// Labels by status: CHANGED gives "Diff", NEW gives "New", UNCHANGED gives "--" and
			// UNKNOWN gives "?". These label texts are what SortableButton compares.
			if (theData[i].getDiffStatus() == ConfigFileImportCandidate.DiffStatus.CHANGED) {
				diffButtons[i]=new SortableButton(new DiffAction(theData[i]));
				diffButtons[i].setMargin(new Insets(1,1,1,1));
				diffButtons[i].setText("Diff");
			} else if (theData[i].getDiffStatus() == ConfigFileImportCandidate.DiffStatus.NEW) {
				diffButtons[i]=new SortableButton(new DiffAction(theData[i]));
				diffButtons[i].setText("New");
				diffButtons[i].setMargin(new Insets(1,1,1,1));
			} else if (theData[i].getDiffStatus() == ConfigFileImportCandidate.DiffStatus.UNCHANGED) {
				diffButtons[i]=new SortableButton(new DiffAction(theData[i]));
				diffButtons[i].setText("--");
				diffButtons[i].setMargin(new Insets(1,1,1,1));
			} else  if (theData[i].getDiffStatus() == ConfigFileImportCandidate.DiffStatus.UNKNOWN) {
				diffButtons[i]=new SortableButton(new DiffAction(theData[i]));
				diffButtons[i].setText("?");	
				diffButtons[i].setMargin(new Insets(1,1,1,1));
			}
			// The count comes from each candidate's own flag, so preselected rows are included;
			// for example, three rows with two preselected make the label show "2".
			if (theData[i].isSelected()) nSelection++;
		}
		selectionCount.setText(String.valueOf(nSelection));
		fireTableDataChanged();
	}
	
    public int getColumnCount() {
        return nColumns;
    }

    public int getRowCount() {
        return mData.length;
    }
    
	public Object getValueAt(int theRowIndex, int theColumnIndex) {
        ConfigFileImportCandidate row = mData[theRowIndex];
        
	    switch (theColumnIndex)  	    {
	        case FILENAME_COLUMN_INDEX:
	            return row.getImportFile().getName();
	        case MODIFICATION_DATE_COLUMN_INDEX:
	        	// lastModified gives milliseconds as a long, which autoboxes to the Long declared
	        	// for this column.
	        	return row.getImportFile().lastModified();
	        case TABLENAME_COLUMN_INDEX:
	            return row.getTableName();
	        case CONFIG_TYPE_COLUMN_INDEX:
	        	return row.getConfigType();
	        case STATUS_TYPE_COLUMN_INDEX:
	            return row.getStatusMessage();
	        case DESCRIPTION_COLUMN_INDEX:
	            return row.getDescription();
	        case SYNCHLEVEL_COLUMN_INDEX:
	        	return row.getSynchLevel();
	        case SELECTION_COLUMN_INDEX:
	        	return row.isSelected();
	        case DIFF_COLUMN_INDEX:
	        	// The button object itself is returned, not its text, matching the SortableButton
	        	// column class.
	        	return diffButtons[theRowIndex];
	        default:
	        	throw new IndexOutOfBoundsException("Column index exceeds maximum number supported by this table model");
	    }
	}
	
    /**
     * Selects all the rows
     */
    public void selectAll() {
        for (int i=0; i<mData.length; i++) {
            mData[i].setSelected(Boolean.TRUE);
        }
        // Every row is now selected, so the count is set to the row count directly instead of
        // being incremented.
        nSelection=mData.length;
        selectionCount.setText(String.valueOf(nSelection));
        fireTableDataChanged();
    }
    
    /**
     * De-selects all the rows
     */
    public void selectNone() {
        for (int i=0; i<mData.length; i++) {
            mData[i].setSelected(Boolean.FALSE);
        }
        fireTableDataChanged();
        nSelection=0;
        selectionCount.setText(String.valueOf(nSelection));
    }
    
    /**
     * Returns the array the model holds and edits, not a copy.
     */
    public ConfigFileImportCandidate[] getData() {
    	return mData;
    }
    
    /**
     * The Action taken on diff
     *
     */
    private class DiffAction extends AbstractAction{
    	private ConfigFileImportCandidate candidate;
    	private String text;
    	
    	public DiffAction(ConfigFileImportCandidate candidate) {
    		this.candidate=candidate;
    		text="Diff";
    	}
    	
		public void actionPerformed(ActionEvent e) {
			// Only XML and HTML are compared as text. Other types get a message chosen by status,
			// and an UNKNOWN status shows nothing before returning.
			boolean text= ((candidate.getNode().getFileType() == ConfigFileTypeSimpleType.XML) 
					||(candidate.getNode().getFileType() == ConfigFileTypeSimpleType.HTML));
			if (!text) {
				if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.CHANGED) {
					JOptionPane.showMessageDialog(owner, ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.ChangedFile"));
				} else if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.UNCHANGED) {
					JOptionPane.showMessageDialog(owner, ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.UnchangedFile"));
				} else if (candidate.getDiffStatus()== ConfigFileImportCandidate.DiffStatus.NEW) {
					JOptionPane.showMessageDialog(owner, ConfigManagementApplication.getLanguage().getString("ImportReviewDialog.NewFile"));
				}
				return;
			}

			try {
				// createTempFile reserves a unique name; deleting that file and making a directory
				// under the same name yields a fresh folder for the comparison file.
				File tmpDir = File.createTempFile("diff","");
				tmpDir.delete();
				tmpDir.mkdir();
				tmpDir.deleteOnExit();
				File tmpFile;
				if (candidate.getDiffStatus()!=ConfigFileImportCandidate.DiffStatus.NEW) {
					// The name is built from the diffed version with ':' replaced by '_', plus the
					// import file's extension. For example, version "a:b" and extension "xml" give
					// "Active_version=a_b.xml".
					tmpFile = new File(tmpDir, "Active_version="+
																								candidate.getDiffedVersion().replace(':', '_')+
																								"."+
																								FileUtils.getFileExt(candidate.getImportFile()));
					tmpFile.deleteOnExit();
					Writer fw = new OutputStreamWriter(new FileOutputStream(tmpFile), IOUtils.UTF8_CHARSET);
					try {
					String oldContent = ConfigDataAccess.retrieveContentFromDB(
							candidate.getNode().getTableName(),
							candidate.getNode().getColumnName(),
							candidate.getConfigType(),
							candidate.getDiffedVersion());
					
					// If the import file's first line starts with a UTF-8 byte order mark, the
					// same mark is written first, so both sides of the comparison start alike.
					if(IOUtils.startsWithUtf8ByteOrderMark(FileUtils.readFirstLine(candidate.getImportFile()).getBytes())) {
						fw.append(new String(IOUtils.UTF8_BOM));
					}
					fw.append(oldContent);
					} finally {
						fw.close();
					}
                } else {
                	// A NEW candidate has no stored version, so an empty file serves as the other
                	// side of the comparison.
                	tmpFile = new File(tmpDir,"No_active_version");
                	tmpFile.createNewFile();
                	tmpFile.deleteOnExit();
				}
				// The dialog is sized from the owner using integer arithmetic; an 800x600 owner
				// gives 880x540.
				new DiffDialog(owner,"File Comparison",candidate.getImportFile(),tmpFile,new Dimension(owner.getWidth()*11/10,owner.getHeight() * 9/10),lineMatcher);

			} catch (IOException e1) {
				log.error("Cannot create temporary file for JDiff", e1);
			} catch (DataStoreException e1) {
				log.error("Error getting existing configuration data from db", e1);
				JOptionPane.showMessageDialog(owner, "Error getting existing configuration data from db: " + e1.getMessage(), "Diff", JOptionPane.ERROR_MESSAGE);
			} catch(Exception ex) {
				log.error("Error getting existing configuration data from db", ex);
			}
		}    	
    }
    
    /**
     * Button used for sortable diff button.
     * 
     *
     */
    private class SortableButton extends JButton implements Comparable<SortableButton>{		
		public SortableButton(AbstractAction action) {
			super(action);
		}
		
        /**
         * Compares the text on the buttons 
         */
		public int compareTo(SortableButton o) {
			// Compares labels as strings, so the ascending order is "--", "?", "Diff", "New".
			return getText().compareTo(o.getText());
		}
    }
}
