package twine;

import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * 
 * Holds data for the Motif library table.
 */
public class MotifLibraryTableModel extends AbstractTableModel {

    // General parameters
    public static final int NUM_COLUMNS = 6;
    
    // Checkout Motif information
    public static final int ADD_MOTIF_COLUMN = 0;
    public static final String ADD_MOTIF_COLUMN_TITLE = "Add";
    public static final Class<Boolean> ADD_MOTIF_COLUMN_CLASS = Boolean.class;
    public static final boolean ADD_MOTIF_COLUMN_IS_EDITABLE = true;
    public static final int IS_DISPLAYED_COLUMN_WIDTH = 70;
    
    // Motif name information
    public static final int NAME_COLUMN = 1;
    public static final String NAME_COLUMN_TITLE = "Name";
    public static final Class<String> NAME_COLUMN_CLASS = String.class;
    public static final boolean NAME_COLUMN_IS_EDITABLE = false;
    public static final int NAME_COLUMN_WIDTH = 100;
    
    // Motif type information
    public static final int MOTIF_TYPE_COLUMN = 2;
    public static final String MOTIF_TYPE_COLUMN_TITLE = "Type";
    public static final Class<String> MOTIF_TYPE_COLUMN_CLASS = String.class;
    public static final boolean MOTIF_TYPE_COLUMN_IS_EDITABLE = false;
    public static final int MOTIF_TYPE_COLUMN_WIDTH = 50;
    
    // Motif settings
    public static final int MOTIF_SETTINGS_COLUMN = 3;
    public static final String MOTIF_SETTINGS_COLUMN_TITLE = "Settings";
    public static final Class<ImageIcon> MOTIF_SETTINGS_COLUMN_CLASS = ImageIcon.class;
    public static final boolean MOTIF_SETTINGS_COLUMN_IS_EDITABLE = true;
    public static final int MOTIF_SETTINGS_COLUMN_WIDTH = 80;
    
    // Delete Motif information
    public static final int MOTIF_DELETE_COLUMN = 4;
    public static final String MOTIF_DELETE_COLUMN_TITLE = "Delete";
    public static final Class<ImageIcon> MOTIF_DELETE_COLUMN_CLASS = ImageIcon.class;
    public static final boolean MOTIF_DELETE_COLUMN_IS_EDITABLE = true;
    public static final int MOTIF_DELETE_COLUMN_WIDTH = 80;
    
    //Sorter for rows
    private TableRowSorter<MotifLibraryTableModel> sorter;
    
    // Column titles:
    private static String[] columnTitlesArray =
    { (ADD_MOTIF_COLUMN_TITLE),
            (NAME_COLUMN_TITLE),
            (MOTIF_TYPE_COLUMN_TITLE),
            (MOTIF_SETTINGS_COLUMN_TITLE),
            (MOTIF_DELETE_COLUMN_TITLE),
    };
    
    //array for which motifs should be added. 
    //Parallel with motifLibraryLinkedList
    ArrayList<Boolean> motifsToAddStatusArray;
    
    //information about the number of rows:
    private static int numRows = 24; // This is arbitrary for now; could also be
                                     // related to size of ArrayList or Linked
                                     // List
    
    //Icons for buttons:
    private ImageIcon settingsIcon;
    private Dimension buttonDimension = new Dimension(20, 20);
    
    private MotifLibraryLinkedList motifLibrary;
    
    /*
     * Default constructor for a TableModel.
     */
    public MotifLibraryTableModel() {
    	
        super();
        motifsToAddStatusArray = new ArrayList<>();
        sorter = new TableRowSorter<MotifLibraryTableModel>(this);
    }
    
    /**
     * Returned raw so callers can attach it to a JTable; the sorter is built on this model in the
     * constructor and filters through setFilter.
     */
    public TableRowSorter getTableRowSorter()
    {
    	return sorter;
    }
    
    /**
     * Builds a filter from the regex that matches any column; an unparsable regex pops a dialog
     * and keeps the previous filter rather than clearing it.
     */
    public void setFilter(String regex)
    {
    	RowFilter<MotifLibraryTableModel, Object> rf = null;
    	//If current expression doesn't parse, don't update.
    	try
    	{
    		rf = RowFilter.regexFilter(regex);
    	}
    	catch (PatternSyntaxException e)
    	{
    		JOptionPane.showMessageDialog(null, "Couldn't filter; Invalid regex string.");
    		return;
    	}
    	// Reached only with a valid filter, so rf is never null here.
    	sorter.setRowFilter(rf);
    }
    
    // Editable column varies by data column
    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case ADD_MOTIF_COLUMN:
                return ADD_MOTIF_COLUMN_IS_EDITABLE;
            case NAME_COLUMN:
                return NAME_COLUMN_IS_EDITABLE;
            case MOTIF_TYPE_COLUMN:
                return MOTIF_TYPE_COLUMN_IS_EDITABLE;
            case MOTIF_SETTINGS_COLUMN:
                return MOTIF_SETTINGS_COLUMN_IS_EDITABLE;
            case MOTIF_DELETE_COLUMN:
                return MOTIF_DELETE_COLUMN_IS_EDITABLE;
            default:
                return false;
        }
    }

    // Sets the table value
    @Override
    public void setValueAt(Object value, int row, int col) {
        // Read before the bounds check because getMotifNameAt returns null for out-of-range rows
        // instead of throwing.
        String motifName = getMotifNameAt(row);
        //if the row is out of bounds, refresh the data
        if (row >= motifLibrary.size())
        {
        	// An edit for a row past the end of the library redraws the whole table and changes
        	// nothing.
        	fireTableDataChanged();
        	return;
        }
        HashMap<String, String> selectedMotifHashMap = motifLibrary.get(row);
        // if the name is already there, apply settings:
        if (selectedMotifHashMap.get(MotifLibraryEntry.TAG_NAME) == motifName) {
            if (col == ADD_MOTIF_COLUMN) {
                //Mark motif to add.
            	motifsToAddStatusArray.set(row, (Boolean) value);
            } 
            else if (col == MOTIF_SETTINGS_COLUMN) {
                // The settings column expects a HashMap as the edited value; any other type throws
                // ClassCastException here.
                HashMap valuesMap = (HashMap) value;
                if (selectedMotifHashMap.get(MotifLibraryEntry.TAG_TYPE) == MotifLibraryEntry.VALUE_IUPAC) {
                }
                else if (selectedMotifHashMap.get(MotifLibraryEntry.TAG_TYPE) == MotifLibraryEntry.VALUE_PWM) {
                }
          
            } 
            

        }
        // fire the update
        fireTableCellUpdated(row, col);
    }
    
    /**
	 * @return the motifLibrary
	 */
	public MotifLibraryLinkedList getMotifLibrary() {
		return motifLibrary;
	}
    
  	/**
  	 * Returns null for negative or out-of-range rows, and also when the library is unset, since
  	 * getRowCount is then 0.
  	 */
  	public String getMotifNameAt(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < this.getRowCount()) {
            return (String) getValueAt(rowIndex, NAME_COLUMN);
        }
        return null;
    }
  	
  	@Override
    public int getRowCount() {
        // No library set yet means an empty table, so rendering before setMotifLibrary does not
        // touch the null list.
        if (motifLibrary == null) {
            return 0;
        }
        //Sets the number of rows to the size of the motif library linked list.
        return motifLibrary.size();
    }
  	
    @Override
    public int getColumnCount() {
        return MotifLibraryTableModel.columnTitlesArray.length;
    }
    
    @Override
    public String getColumnName(int column) {
        return columnTitlesArray[column];
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
	        //column with add? boolean
        	case ADD_MOTIF_COLUMN:
                return motifsToAddStatusArray.get(rowIndex);
            case NAME_COLUMN:
                return motifLibrary.get(rowIndex).get(MotifLibraryEntry.TAG_NAME);
            case MOTIF_TYPE_COLUMN:
                return motifLibrary.get(rowIndex).get(MotifLibraryEntry.TAG_TYPE);
            case MOTIF_SETTINGS_COLUMN:
                // A fresh icon is loaded from resources on every cell read; null if the image
                // resource is absent.
                return getSettingsIcon();
            case MOTIF_DELETE_COLUMN:
                return getDeleteIcon();
            default:
                return null;
        }
    }

    public HashMap getMotifRow(int rowIndex) {
        return motifLibrary.get(rowIndex);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case ADD_MOTIF_COLUMN:
                return ADD_MOTIF_COLUMN_CLASS;
            case NAME_COLUMN:
                return NAME_COLUMN_CLASS;
            case MOTIF_TYPE_COLUMN:
                return MOTIF_TYPE_COLUMN_CLASS;
            case MOTIF_SETTINGS_COLUMN:
                return MOTIF_SETTINGS_COLUMN_CLASS;
            case MOTIF_DELETE_COLUMN:
                return MOTIF_DELETE_COLUMN_CLASS;
            default:
                return null;
        }
    }

    /**
     * @return the settingsIcon
     */
    public static ImageIcon getSettingsIcon() {
        String desc = "A gear icon for Settings.";
        String path = "Settings.png";
        return createImageIcon(path, desc);
    }

    /**
     * @return the deleteIcon
     */
    public static ImageIcon getDeleteIcon() {
        String desc = "An X icon for Deleting.";
        String path = "Delete.png";
        return createImageIcon(path, desc);
    }

    protected static ImageIcon createImageIcon(String path, String description) {
        // Resolves the path relative to MotifTableModel's package, so the images must sit beside
        // that class.
        URL imgURL = MotifTableModel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }
    
    /**
     * Remove the indicated rows and their corresponding motifs.
     * 
     * @param rowsToDelete the rows to delete
     */
    public void removeRows(int[] rowsToDelete) {
        // Sorting ascending and deleting from the highest index down keeps the remaining indices
        // valid; deleting upward would shift later rows. The caller's array is sorted in place.
        Arrays.sort(rowsToDelete);

        //remove both the linked list and array list entries from the end.
        for (int i = rowsToDelete.length - 1; i > -1; i--) {
            motifLibrary.remove(rowsToDelete[i]);
            // Removing by int index from both lists keeps the add-flags parallel with the library.
            motifsToAddStatusArray.remove(rowsToDelete[i]);
            fireTableRowsDeleted(rowsToDelete[i], rowsToDelete[i]);
        }
    }
    
    /**
     * Return a linked list of all the motif library entries that should be added to the main table.
     * 
     * @return the entries marked to be added
     */
    public LinkedList<MotifLibraryEntry> getMotifsToAdd()
    {
    	LinkedList<MotifLibraryEntry> motifsToAddList = new LinkedList<>();
    	for (int i = 0; i < motifsToAddStatusArray.size(); i++)
    	{
    		// Auto-unboxing; every flag is set to false in setMotifLibrary, so no null is expected
    		// unless setValueAt stored one.
    		if (motifsToAddStatusArray.get(i))
    		{
    			motifsToAddList.add(motifLibrary.get(i));
    		}
    	}
    	return motifsToAddList;
    }
    
    /**
     * Replaces current motif library with a new motif library.
     * @param newLibrary New motif library.
     */
    public void setMotifLibrary(MotifLibraryLinkedList newLibrary)
    {
    	// The flags are rebuilt to one false per motif, so a new library always starts with
    	// nothing marked to add. A null library throws at size().
    	this.motifLibrary = newLibrary;
    	//Reset motifs to add array
    	motifsToAddStatusArray.clear();
    	for (int i = 0; i < motifLibrary.size(); i++)
    	{
    		motifsToAddStatusArray.add(false);
    	}
    }
}
