/*
 * Backs a Swing table of motifs, where each row is a HashMap keyed by column title and each Motif
 * object is looked up by name in a map shared with the caller. The name cell links a row to its
 * Motif, so setValueAt, updateMotifOrder and removeRows all resolve the row's name through
 * motifHashMap before acting. Edits update both the row map and the Motif, then fire a cell event.
 * Moves and removals renumber every Motif's position from the current row order.
 */
package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class MotifTableModel extends AbstractTableModel {
    public static final int DEFAULT_ROW_HEIGHT = 50;

    public static final int NUM_COLUMNS = 6;

    public static final int IS_DISPLAYED_COLUMN = 0;
    public static final String IS_DISPLAYED_COLUMN_TITLE = "Show";
    public static final Class<Boolean> IS_DISPLAYED_COLUMN_CLASS = Boolean.class;
    public static final boolean IS_DISPLAYED_COLUMN_IS_EDITABLE = true;
    public static final int IS_DISPLAYED_COLUMN_WIDTH = 40;

    public static final int NAME_COLUMN = 1;
    public static final String NAME_COLUMN_TITLE = "Name";
    public static final Class<String> NAME_COLUMN_CLASS = String.class;
    public static final boolean NAME_COLUMN_IS_EDITABLE = true;
    public static final int NAME_COLUMN_WIDTH = 80;

    public static final int MOTIF_TYPE_COLUMN = 2;
    public static final String MOTIF_TYPE_COLUMN_TITLE = "Type";
    public static final Class<String> MOTIF_TYPE_COLUMN_CLASS = String.class;
    public static final boolean MOTIF_TYPE_COLUMN_IS_EDITABLE = false;
    public static final int MOTIF_TYPE_COLUMN_WIDTH = 50;

    public static final int MOTIF_COLOR_COLUMN = 3;
    public static final String MOTIF_COLOR_COLUMN_TITLE = "Color";
    public static final Class<Color> MOTIF_COLOR_COLUMN_CLASS = Color.class;
    public static final boolean MOTIF_COLOR_COLUMN_IS_EDITABLE = true;
    public static final int MOTIF_COLOR_COLUMN_WIDTH = 30;

    public static final int MOTIF_SEQUENCE_COLUMN = 4;
    public static final String MOTIF_SEQUENCE_COLUMN_TITLE = "Sequence";
    public static final Class<SequenceLogo> MOTIF_SEQUENCE_COLUMN_CLASS = SequenceLogo.class;
    public static final boolean MOTIF_SEQUENCE_COLUMN_IS_EDITABLE = true;
    public static final int MOTIF_SEQUENCE_COLUMN_WIDTH = 150;

    public static final int MOTIF_SETTINGS_COLUMN = 5;
    public static final String MOTIF_SETTINGS_COLUMN_TITLE = "Settings";
    public static final Class<ImageIcon> MOTIF_SETTINGS_COLUMN_CLASS = ImageIcon.class;
    public static final boolean MOTIF_SETTINGS_COLUMN_IS_EDITABLE = true;
    public static final int MOTIF_SETTINGS_COLUMN_WIDTH = 50;

    private static String[] columnTitlesArray = {IS_DISPLAYED_COLUMN_TITLE, NAME_COLUMN_TITLE, MOTIF_TYPE_COLUMN_TITLE, MOTIF_COLOR_COLUMN_TITLE, MOTIF_SEQUENCE_COLUMN_TITLE, MOTIF_SETTINGS_COLUMN_TITLE};
    private static int numRows = 24;

    private ImageIcon settingsIcon;
    /**
     * One map per row, keyed by the column titles; the Sequence entry holds the Motif's
     * SequenceLogo and the Settings entry holds the gear icon.
     */
    LinkedList<HashMap> motifsList = new LinkedList<HashMap>();
    LinkedList motifNamesList = new LinkedList();
    HashMap motifHashMap = new HashMap(); //stores a hashmap linking motif names to their Motif objects
    private Dimension buttonDimension = new Dimension(20, 20);

    /**
     * Keeps the caller's map itself rather than a copy, so renames and removals made here are
     * visible to the caller and the initial empty map is discarded.
     */
    public MotifTableModel(HashMap mainMotifsMap) {
        this.motifHashMap = mainMotifsMap;
    }

    /**
     * Editability depends only on the column; the row is ignored, only the Type column is
     * read-only, and any unknown index gives false.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == IS_DISPLAYED_COLUMN) {
            return IS_DISPLAYED_COLUMN_IS_EDITABLE;
        } else if (col == NAME_COLUMN) {
            return NAME_COLUMN_IS_EDITABLE;
        } else if (col == MOTIF_TYPE_COLUMN) {
            return MOTIF_TYPE_COLUMN_IS_EDITABLE;
        } else if (col == MOTIF_COLOR_COLUMN) {
            return MOTIF_COLOR_COLUMN_IS_EDITABLE;
        } else if (col == MOTIF_SEQUENCE_COLUMN) {
            return MOTIF_SEQUENCE_COLUMN_IS_EDITABLE;
        } else if (col == MOTIF_SETTINGS_COLUMN) {
            return MOTIF_SETTINGS_COLUMN_IS_EDITABLE;
        }
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        // The row's Motif is resolved before branching; an out-of-range row yields a null name,
        // and every branch except Name then dereferences the missing Motif.
        String motifName = getMotifNameAt(row);
        Motif selectedMotif = (Motif) motifHashMap.get(motifName);
        if (col == IS_DISPLAYED_COLUMN) {
            selectedMotif.setIsDisplayed((Boolean) value);
            motifsList.get(row).put(columnTitlesArray[col], value);
        } else if (col == MOTIF_COLOR_COLUMN) {
            Color originalColor = (Color) value;
            selectedMotif.setMotifColor(originalColor);
            motifsList.get(row).put(columnTitlesArray[col], value);
        } else if (col == MOTIF_SETTINGS_COLUMN) {
            // For this column the incoming value is a HashMap of settings, not the ImageIcon the
            // column class reports: "Conservation" and "Drift" always, plus "Mismatches" and
            // "Sequences" for IUPAC or "LowerThreshold" for PWM.
            HashMap valuesMap = (HashMap) value;
            selectedMotif.setConsOnly((Boolean) valuesMap.get("Conservation"));
            selectedMotif.setDriftAllowed((Integer) valuesMap.get("Drift"));
            if (selectedMotif.getMotifType() == Motif.IUPAC_TYPE) {
                ((IUPACMotif) selectedMotif).setMismatchesAllowed((Integer) valuesMap.get("Mismatches"));
                ((IUPACMotif) selectedMotif).setMotifSequences((String[]) valuesMap.get("Sequences"));
            } else if (selectedMotif.getMotifType() == Motif.PWM_TYPE) {
                ((PWMMotif) selectedMotif).setLowerThreshold((Float) valuesMap.get("LowerThreshold"));
            }
            // Recursing through the Color branch copies the Motif's current color into the row map
            // and fires an update for the color cell as well as this one.
            setValueAt(selectedMotif.getMotifColor(), row, MOTIF_COLOR_COLUMN);
        } else if (col == NAME_COLUMN) {
            String newMotifName = (String) value;
            // An empty name returns before any event fires, leaving the old name in place.
            if ("".equals(newMotifName)) {
                return;
            }
            setMotifNameAt(row, newMotifName);
        }
        fireTableCellUpdated(row, col);
    }

    @Override
    public int getRowCount() {
        // Guards against a null list so the table still reports zero rows.
        if (motifsList == null) {
            return 0;
        }
        return motifsList.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitlesArray.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnTitlesArray[column];
    }

    /**
     * Returns a String[] list of motif names.
     */
    public String[] getMotifNames() {
        // Names are read row by row, so index i of the result is the name in row i;
        // updateMotifOrder relies on this to assign positions.
        ArrayList<String> motifNamesList = new ArrayList<String>();
        for (int row = 0; row < getRowCount(); row++) {
            motifNamesList.add((String) getValueAt(row, NAME_COLUMN));
        }
        String[] returnArray = new String[motifNamesList.size()];
        return motifNamesList.toArray(returnArray);
    }

    /**
     * Returns the class for a given column.
     *
     * @param columnIndex the index in question
     * @return the <code>Class</code> of the column's values, or null for an unknown column.
     */
    public Class getColumnClass(int columnIndex) {
        // JTable chooses default renderers and editors from this class, so the Boolean column
        // shows as a checkbox.
        switch (columnIndex) {
            case IS_DISPLAYED_COLUMN:
                return IS_DISPLAYED_COLUMN_CLASS;
            case NAME_COLUMN:
                return NAME_COLUMN_CLASS;
            case MOTIF_TYPE_COLUMN:
                return MOTIF_TYPE_COLUMN_CLASS;
            case MOTIF_COLOR_COLUMN:
                return MOTIF_COLOR_COLUMN_CLASS;
            case MOTIF_SEQUENCE_COLUMN:
                return MOTIF_SEQUENCE_COLUMN_CLASS;
            case MOTIF_SETTINGS_COLUMN:
                return MOTIF_SETTINGS_COLUMN_CLASS;
            default:
                return null;
        }
    }

    public static ImageIcon getSettingsIcon() {
        // Loads a fresh icon on every call; if the resource is missing the result is null and that
        // null is stored in new rows.
        return createImageIcon("Settings.png", "A gear icon for Settings.");
    }

    public void addMotifRow(Motif newMotif) {
        // A duplicate name is reported and no row is added, since two rows would resolve to the
        // same Motif.
        if (motifHashMap != null && motifHashMap.containsKey(newMotif.getMotifName())) { //means we have a duplicate motif name
            System.out.println("In MotifTableModel, there is already a motif with that name in motifsMap!");
            return;
        }
        // The row is built but only appended after the type check, so an unknown motif type leaves
        // the table unchanged. The Motif itself is not put into motifHashMap here.
        HashMap motifRowMap = new HashMap();
        motifRowMap.put(columnTitlesArray[IS_DISPLAYED_COLUMN], newMotif.getIsDisplayed());
        motifRowMap.put(columnTitlesArray[NAME_COLUMN], newMotif.getMotifName());
        settingsIcon = getSettingsIcon();
        motifRowMap.put(columnTitlesArray[MOTIF_COLOR_COLUMN], newMotif.getMotifColor());
        if (newMotif.getMotifType() == Motif.IUPAC_TYPE) {
            motifRowMap.put(columnTitlesArray[MOTIF_TYPE_COLUMN], "IUPAC");
            motifRowMap.put(columnTitlesArray[MOTIF_SETTINGS_COLUMN], settingsIcon);
        } else if (newMotif.getMotifType() == Motif.PWM_TYPE) {
            motifRowMap.put(columnTitlesArray[MOTIF_TYPE_COLUMN], "PWM");
            motifRowMap.put(columnTitlesArray[MOTIF_SETTINGS_COLUMN], settingsIcon);
        } else {
            System.out.println("In MotifTableModel, unknown motif type.");
            return;
        }
        motifRowMap.put(columnTitlesArray[MOTIF_SEQUENCE_COLUMN], newMotif.getSequenceLogo());
        motifsList.add(motifRowMap);
        // Set after the append, so the position is the new row's index; a third row gets 2.
        newMotif.setPosition(motifsList.size() - 1);
        motifNamesList.add(newMotif.getMotifName());
    }

    public void moveRow(int rowStart, int rowStop, int newRowStart) {
        LinkedList<HashMap> motifRowsToMove = new LinkedList<HashMap>();
        // Removes |rowStop - rowStart| + 1 rows, always at rowStart, because each removal shifts
        // later rows down. With rows A to F and rowStart 2, rowStop 4, it takes C, D and E.
        for (int rowsMoved = 0; rowsMoved <= Math.abs(rowStop - rowStart); rowsMoved++) {
            if (motifsList.size() > rowStart) {
                motifRowsToMove.add(motifsList.remove(rowStart));
            } else {
                System.err.println("trying to move row outside of motifsList size.");
            }
        }

        // newRowStart is an index into the shortened list, clamped to 0..size. Continuing the
        // example, 4 becomes 3, giving A, B, F, C, D, E.
        if (newRowStart < 0) {
            newRowStart = 0;
        }
        if (newRowStart > motifsList.size()) {
            newRowStart = motifsList.size();
        }
        boolean success = motifsList.addAll(newRowStart, motifRowsToMove);
        if (!success) {
            System.err.println("Couldn't add rows back.");
        }

        updateMotifOrder();
    }

    /**
     * @param rowsToDelete an int array of row numbers. Number of motifs removed based on length of array.
     */
    public void removeRows(int[] rowsToDelete) {
        String motifName;

        // Sorts the caller's array in place, then deletes from the highest index down so earlier
        // indices stay valid. For {1, 3}, row 3 goes first; ascending order would remove the wrong
        // row once row 1 shifted the rest. A repeated index removes the row that slid into that
        // slot.
        Arrays.sort(rowsToDelete);

        for (int i = rowsToDelete.length - 1; i > -1; i--) {
            motifName = getMotifNameAt(rowsToDelete[i]);
            // Removing the name from the shared map also drops the Motif for the caller.
            motifHashMap.remove(motifName);
            motifsList.remove(rowsToDelete[i]);
        }
        updateMotifOrder();
    }

    public void updateMotifOrder() {
        String[] motifNames = getMotifNames();
        // Each row's name must be present in motifHashMap; a missing one yields null and the
        // setPosition call throws.
        for (int i = 0; i < motifNames.length; i++) {
            String motifName = motifNames[i];
            Motif currentMotif = (Motif) motifHashMap.get(motifName);
            currentMotif.setPosition(i);
        }
    }

    public void printMotifNames(LinkedList<String> motifNames) {
        Motif currentMotif;
        Iterator<String> motifNamesIterator = motifNames.iterator();
        while (motifNamesIterator.hasNext()) {
            currentMotif = (Motif) motifHashMap.get(motifNamesIterator.next());
        }
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected static ImageIcon createImageIcon(String path, String description) {
        URL imgURL = MotifTableModel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column index is turned into its title to key the row map; a row with no entry for
        // that title yields null.
        return getMotifRow(rowIndex).get(columnTitlesArray[columnIndex]);
    }

    public HashMap getMotifRow(int rowIndex) {
        return motifsList.get(rowIndex);
    }

    public String getMotifNameAt(int rowIndex) {
        // Out-of-range rows give null instead of the exception getMotifRow would throw.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return null;
        }
        return (String) getValueAt(rowIndex, NAME_COLUMN);
    }

    public Motif getMotif(String motifName) {
        if (motifHashMap.containsKey(motifName)) {
            return (Motif) motifHashMap.get(motifName);
        }
        return null;
    }

    public void setMotifNameAt(int rowIndex, String newMotifName) {
        // Appends "-1" until the name is unused, so "A" becomes "A-1", then "A-1-1". The row's own
        // name does not count as taken, so committing it unchanged keeps it.
        while (motifHashMap.containsKey(newMotifName) && !newMotifName.equals(getMotifNameAt(rowIndex))) { //we need to change the new name to make it unique
            newMotifName = newMotifName + "-1";
        }
        // The bounds check comes after the uniqueness loop; for an invalid row getMotifNameAt
        // returns null, so the loop compares against no name of its own.
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            return;
        }
        HashMap motifRow = getMotifRow(rowIndex);
        String oldMotifName = (String) motifRow.get(columnTitlesArray[NAME_COLUMN]);
        Motif changingMotif = (Motif) motifHashMap.get(oldMotifName);
        changingMotif.setMotifName(newMotifName);
        // Removing before putting re-keys the Motif; when the name is unchanged, the put restores
        // the same entry.
        motifHashMap.remove(oldMotifName);
        motifHashMap.put(newMotifName, changingMotif);
        // NAME_COLUMN_TITLE is the same key as columnTitlesArray[NAME_COLUMN], so getValueAt sees
        // the new name.
        motifRow.put(NAME_COLUMN_TITLE, newMotifName);
    }
}
