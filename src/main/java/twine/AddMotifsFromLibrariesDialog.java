/*
 * Lets the user pick motifs from one of several named motif libraries and hands the picks back to
 * the caller. showDialog fills the combo box from the map keys, points the table model at the
 * selected library and shows the dialog; picking another library in the combo box repoints the
 * model the same way. Filter and Clear pass text to the model's filter. Okay stores the model's
 * motifs-to-add list and Cancel empties the stored list, and each then hides the dialog. The table
 * model owns both the row data and the row sorter, so all table state lives there.
 */
package twine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class AddMotifsFromLibrariesDialog extends javax.swing.JDialog {

    /**
     * Library name to library; its key set fills the combo box and updateTableModel looks names up
     * in it, so the map passed in is read each time the dialog is shown rather than copied.
     */
    private HashMap<String, MotifLibraryLinkedList> motifLibrariesMap;
    /**
     * Result returned by showDialog; starts empty, is replaced by the model's list on Okay and
     * emptied on Cancel.
     */
    private LinkedList<MotifLibraryEntry> selectedMotifEntries = new LinkedList();
    private ComboBoxListener comboBoxListener;
    private JButton cancelButton;
    private JButton clearFilterButton;
    private JButton filterButton;
    private JTextField filterTextField;
    private JComboBox libraryComboBox;
    private JLabel libraryLabel;
    private JScrollPane motifSelectorScrollPane;
    private JTable motifTable;
    private JButton okayButton;


    /** Creates new form AddMotifsFromLibrariesDialog */
    public AddMotifsFromLibrariesDialog(java.awt.Frame parent, boolean modal, HashMap<String, MotifLibraryLinkedList> motifLibraries) {
        super(parent, modal);
        initComponents();
        motifLibrariesMap = motifLibraries;
        comboBoxListener = new ComboBoxListener();
        libraryComboBox.addActionListener(comboBoxListener);
        MotifLibraryButtonListener buttonListener = new MotifLibraryButtonListener();
        okayButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
        filterButton.addActionListener(buttonListener);
        clearFilterButton.addActionListener(buttonListener);
    }

    public MotifLibraryTableModel getMotifLibraryTableModel(){
        return (MotifLibraryTableModel) motifTable.getModel();
    }

    public JTable getMotifLibraryTable(){
        return motifTable;
    }

    public String getFilterText(){
        return filterTextField.getText();
    }

    /**
     * When the dialog was built modal, setVisible(true) blocks until Okay or Cancel hides it, so
     * the returned list is the outcome of that run; a non-modal dialog returns at once, before any
     * button is pressed.
     */
    public LinkedList<MotifLibraryEntry> showDialog(){
        updateLibraryComboBox();
        updateTableModel();
        refreshTable();
        setVisible(true);
        return selectedMotifEntries;
    }

    private void updateLibraryComboBox() {
        // Names come from a HashMap key set, so their order in the combo box, and thus which
        // library index 0 selects, is not fixed.
        String[] motifLibraryNames = motifLibrariesMap.keySet().toArray(new String[motifLibrariesMap.keySet().size()]);
        DefaultComboBoxModel<String> comboBoxModel = (DefaultComboBoxModel<String>) libraryComboBox.getModel();
        //REMOVE ALL THE OLD ELEMENTS AND RESET INDICES---------------------------------------
        comboBoxModel.removeAllElements();
        //ADD EACH LIBRARY NAME TO THE COMBO BOX----------------------------------------------
        if (motifLibraryNames.length > 0){
            for (String libraryName: motifLibraryNames){
                comboBoxModel.addElement(libraryName);
            }
            // Selecting index 0 makes the first library current so updateTableModel has a name to
            // look up; with an empty map the combo stays empty and nothing is selected.
            libraryComboBox.setSelectedIndex(0);
        }
    }

    private void updateTableModel() {
        //GET THE CURRENTLY SELECTED LIBRARY--------------------------------------------------
        String selectedLibraryName = (String) libraryComboBox.getSelectedItem();
        // A null selection (empty combo box) or a name missing from the map leaves the table
        // showing whatever library it had before.
        if (selectedLibraryName != null){
            MotifLibraryLinkedList selectedLibrary = motifLibrariesMap.get(selectedLibraryName);
            if (selectedLibrary != null){
                MotifLibraryTableModel tableModel = (MotifLibraryTableModel) motifTable.getModel();
                //SET THE MOTIF LIBRARY TO THE SELECTED LIBRARY OBJECT----------------------------
                tableModel.setMotifLibrary(selectedLibrary);
                // Tells the table the whole row set changed, so rows from the previous library are
                // not kept on screen.
                tableModel.fireTableDataChanged();
            }
        }
    }

    private void refreshTable(){
        motifTable.validate();
        motifTable.repaint();
    }

    /**
     * Reads the motifs the table model has marked for adding and returns that list object as the
     * model gives it.
     */
    private LinkedList<MotifLibraryEntry> updateSelectedMotifEntries(){
        LinkedList<MotifLibraryEntry> newMotifEntries = ((MotifLibraryTableModel)motifTable.getModel()).getMotifsToAdd();
        return newMotifEntries;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        motifSelectorScrollPane = new javax.swing.JScrollPane();
        motifTable = new javax.swing.JTable();
        libraryComboBox = new javax.swing.JComboBox();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        filterTextField = new javax.swing.JTextField();
        clearFilterButton = new javax.swing.JButton();
        filterButton = new javax.swing.JButton();
        libraryLabel = new javax.swing.JLabel();

        // The window's close box does nothing, so the dialog only closes through Okay or Cancel,
        // each of which sets selectedMotifEntries first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        motifTable.setModel(new MotifLibraryTableModel());
        // The sorter comes from the model, so sorting and the model's filter share one object; it
        // is installed after setModel so it belongs to this model.
        motifTable.setRowSorter(((MotifLibraryTableModel)motifTable.getModel()).getTableRowSorter());
        motifSelectorScrollPane.setViewportView(motifTable);

        // Grid: row 0 holds the label and library combo, row 1 the table, row 2 the filter field
        // with Filter and Clear, row 3 Okay and Cancel; only the table has vertical weight, so it
        // takes any extra height.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(motifSelectorScrollPane, gridBagConstraints);

        libraryComboBox.setModel(new javax.swing.DefaultComboBoxModel());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        getContentPane().add(libraryComboBox, gridBagConstraints);

        okayButton.setText("Okay!");
        // The button text "Okay!" differs from the command the listener checks, so the command is
        // set explicitly; the other buttons keep their text as the action command, which is what
        // Swing reports when none is set.
        okayButton.setActionCommand("Okay");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.5;
        getContentPane().add(okayButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        getContentPane().add(cancelButton, gridBagConstraints);

        filterTextField.setToolTipText("Enter a string to filter library motifs (regex-compatible)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(filterTextField, gridBagConstraints);

        clearFilterButton.setText("Clear");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        getContentPane().add(clearFilterButton, gridBagConstraints);

        filterButton.setText("Filter");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        getContentPane().add(filterButton, gridBagConstraints);

        libraryLabel.setText("Library");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(libraryLabel, gridBagConstraints);

        pack();
    }

    private class ComboBoxListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only combo box events reload the table; switching library shows its motifs without
            // touching the filter text.
            if (e.getSource() == libraryComboBox){
                updateTableModel();
                refreshTable();
            }
        }

    }

    private void filter(String filterString){
        ((MotifLibraryTableModel)motifTable.getModel()).setFilter(filterString);
    }

    private class MotifLibraryButtonListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e) {
            // Okay takes the model's current list as the result before hiding, which lets a
            // blocked showDialog return it.
            if (e.getActionCommand() == "Okay"){
                selectedMotifEntries = updateSelectedMotifEntries();
                setVisible(false);
            }else if (e.getActionCommand() == "Cancel"){
                // Cancel empties the list in place instead of replacing it, so showDialog returns
                // an empty list.
                selectedMotifEntries.clear();
                setVisible(false);
            }else if (e.getActionCommand() == "Filter"){
                String filterString = getFilterText();
                filter(filterString);
            }else if (e.getActionCommand() == "Clear"){
                // Clear hands an empty filter to the model but leaves the text field as typed, so
                // pressing Filter again reapplies the old text.
                filter("");
            }
        }
    }

}
