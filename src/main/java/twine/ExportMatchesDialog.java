package twine;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

public class ExportMatchesDialog extends JDialog {

    /**
     * Creates new form ExportMatchesDialog
     */
    public ExportMatchesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Components must exist before addButtonListeners attaches to okayButton and cancelButton,
        // or those fields would still be null.
        initComponents();
        addButtonListeners();
    }

    // Adds listeners to 'Okay' and 'Cancel' buttons.
    public final void addButtonListeners() {
        // Adds button listeners.  
        ButtonListener buttonListener = new ButtonListener();
        // One shared listener serves both buttons and tells them apart by action command.
        okayButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        chooseAlignedSequencesLabel = new javax.swing.JLabel();
        chooseMatchFieldsLabel = new javax.swing.JLabel();
        chooseAlignedSequenceScrollPane = new javax.swing.JScrollPane();
        chooseAlignedSequencesPanel = new javax.swing.JPanel();
        chooseMatchFieldsPanel = new javax.swing.JPanel();
        matchAlignedSequenceNameCheckBox = new javax.swing.JCheckBox();
        matchSpeciesCheckBox = new javax.swing.JCheckBox();
        matchSequenceCheckBox = new javax.swing.JCheckBox();
        matchPositionCheckBox = new javax.swing.JCheckBox();
        matchOrientationCheckBox = new javax.swing.JCheckBox();
        matchLengthCheckBox = new javax.swing.JCheckBox();
        matchConsCheckBox = new javax.swing.JCheckBox();
        matchMotifNameCheckBox = new javax.swing.JCheckBox();
        matchMotifSequenceTypeCheckBox = new javax.swing.JCheckBox();
        matchScoreCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        chooseAlignedSequenceFieldsPanel = new javax.swing.JPanel();
        alignedSequenceCheckBox = new javax.swing.JCheckBox();
        speciesNamesCheckBox = new javax.swing.JCheckBox();
        speciesLengthsCheckBox = new javax.swing.JCheckBox();
        chooseMotifsLabel = new javax.swing.JLabel();
        chooseMotifsScrollPane = new javax.swing.JScrollPane();
        chooseMotifsPanel = new javax.swing.JPanel();
        chooseMotifFieldsPanel = new javax.swing.JPanel();
        motifNameCheckBox = new javax.swing.JCheckBox();
        motifTypeCheckBox = new javax.swing.JCheckBox();
        motifSequencesMatrixCheckBox = new javax.swing.JCheckBox();
        motifMismatchesThresholdCheckBox = new javax.swing.JCheckBox();
        motifExpectedFreqCheckBox = new javax.swing.JCheckBox();
        motifExpectedNumberCheckBox = new javax.swing.JCheckBox();
        motifActualNumberCheckBox = new javax.swing.JCheckBox();
        motifBinomialCheckBox = new javax.swing.JCheckBox();
        motifPoissonCheckBox = new javax.swing.JCheckBox();

        // The window's close button does nothing by itself; only ButtonListener or an added
        // WindowListener hides or ends the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        chooseAlignedSequencesLabel.setText("Choose Aligned Sequences");
        getContentPane().add(chooseAlignedSequencesLabel, new java.awt.GridBagConstraints());

        chooseMatchFieldsLabel.setText("Choose Match Fields to Export");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        getContentPane().add(chooseMatchFieldsLabel, gridBagConstraints);

        chooseAlignedSequenceScrollPane.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        // Fixed preferred size keeps the scroll pane from growing with many sequence checkboxes;
        // the list scrolls instead.
        chooseAlignedSequenceScrollPane.setPreferredSize(new java.awt.Dimension(250, 200));

        // Vertical BoxLayout stacks one checkbox per aligned sequence, as added in
        // updateExportMatchesPanel.
        chooseAlignedSequencesPanel.setLayout(new javax.swing.BoxLayout(chooseAlignedSequencesPanel, javax.swing.BoxLayout.PAGE_AXIS));
        chooseAlignedSequenceScrollPane.setViewportView(chooseAlignedSequencesPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        getContentPane().add(chooseAlignedSequenceScrollPane, gridBagConstraints);

        chooseMatchFieldsPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        chooseMatchFieldsPanel.setLayout(new javax.swing.BoxLayout(chooseMatchFieldsPanel, javax.swing.BoxLayout.PAGE_AXIS));

        matchAlignedSequenceNameCheckBox.setSelected(true);
        matchAlignedSequenceNameCheckBox.setText("Aligned Sequence Name");
        chooseMatchFieldsPanel.add(matchAlignedSequenceNameCheckBox);

        matchSpeciesCheckBox.setSelected(true);
        matchSpeciesCheckBox.setText("Species Name");
        matchSpeciesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchSpeciesCheckBoxActionPerformed(evt);
            }
        });
        chooseMatchFieldsPanel.add(matchSpeciesCheckBox);

        matchSequenceCheckBox.setSelected(true);
        matchSequenceCheckBox.setText("Match sequence");
        matchSequenceCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchSequenceCheckBoxActionPerformed(evt);
            }
        });
        chooseMatchFieldsPanel.add(matchSequenceCheckBox);

        matchPositionCheckBox.setSelected(true);
        matchPositionCheckBox.setText("Nucleotide Position");
        chooseMatchFieldsPanel.add(matchPositionCheckBox);

        matchOrientationCheckBox.setSelected(true);
        matchOrientationCheckBox.setText("Orientation");
        chooseMatchFieldsPanel.add(matchOrientationCheckBox);

        matchLengthCheckBox.setSelected(true);
        matchLengthCheckBox.setText("Length of match");
        chooseMatchFieldsPanel.add(matchLengthCheckBox);

        matchConsCheckBox.setSelected(true);
        matchConsCheckBox.setText("Conserved match (boolean)");
        chooseMatchFieldsPanel.add(matchConsCheckBox);

        matchMotifNameCheckBox.setSelected(true);
        matchMotifNameCheckBox.setText("Motif Name");
        chooseMatchFieldsPanel.add(matchMotifNameCheckBox);

        matchMotifSequenceTypeCheckBox.setSelected(true);
        matchMotifSequenceTypeCheckBox.setText("Motif Sequence/Type (IUPAC/PWM)");
        chooseMatchFieldsPanel.add(matchMotifSequenceTypeCheckBox);

        matchScoreCheckBox.setSelected(true);
        matchScoreCheckBox.setText("Match Mismatches/Score");
        chooseMatchFieldsPanel.add(matchScoreCheckBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        // Spans rows 1 and 2, so the match field list runs beside both the lists and the field
        // panels of columns 0 and 1.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(chooseMatchFieldsPanel, gridBagConstraints);

        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));

        okayButton.setText("Okay");
        buttonPanel.add(okayButton);

        cancelButton.setText("Cancel");
        buttonPanel.add(cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spans columns 0 and 1 of row 3, below the aligned sequence and motif panels.
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(buttonPanel, gridBagConstraints);

        chooseAlignedSequenceFieldsPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        chooseAlignedSequenceFieldsPanel.setLayout(new javax.swing.BoxLayout(chooseAlignedSequenceFieldsPanel, javax.swing.BoxLayout.PAGE_AXIS));

        alignedSequenceCheckBox.setSelected(true);
        alignedSequenceCheckBox.setText("Aligned Sequence Name");
        chooseAlignedSequenceFieldsPanel.add(alignedSequenceCheckBox);

        speciesNamesCheckBox.setSelected(true);
        speciesNamesCheckBox.setText("Species Names");
        chooseAlignedSequenceFieldsPanel.add(speciesNamesCheckBox);

        speciesLengthsCheckBox.setSelected(true);
        speciesLengthsCheckBox.setText("Species Lengths");
        speciesLengthsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                speciesLengthsCheckBoxActionPerformed(evt);
            }
        });
        chooseAlignedSequenceFieldsPanel.add(speciesLengthsCheckBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // A small weighty gives this row the spare vertical space when the dialog is enlarged.
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(chooseAlignedSequenceFieldsPanel, gridBagConstraints);

        chooseMotifsLabel.setText("Choose Motifs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        getContentPane().add(chooseMotifsLabel, gridBagConstraints);

        chooseMotifsScrollPane.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        chooseMotifsScrollPane.setPreferredSize(new java.awt.Dimension(200, 200));

        // The motif panel stacks its checkboxes like the aligned sequence panel, so the scroll pane
        // sizes its view from the number of motifs and scrolls to every one.
        chooseMotifsPanel.setLayout(new javax.swing.BoxLayout(chooseMotifsPanel, javax.swing.BoxLayout.PAGE_AXIS));
        chooseMotifsScrollPane.setViewportView(chooseMotifsPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(chooseMotifsScrollPane, gridBagConstraints);

        chooseMotifFieldsPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        chooseMotifFieldsPanel.setLayout(new javax.swing.BoxLayout(chooseMotifFieldsPanel, javax.swing.BoxLayout.PAGE_AXIS));

        motifNameCheckBox.setSelected(true);
        motifNameCheckBox.setText("Motif Name");
        chooseMotifFieldsPanel.add(motifNameCheckBox);

        motifTypeCheckBox.setSelected(true);
        motifTypeCheckBox.setText("Motif Type");
        chooseMotifFieldsPanel.add(motifTypeCheckBox);

        motifSequencesMatrixCheckBox.setSelected(true);
        motifSequencesMatrixCheckBox.setText("Motif Sequences/Matrix");
        chooseMotifFieldsPanel.add(motifSequencesMatrixCheckBox);

        motifMismatchesThresholdCheckBox.setSelected(true);
        motifMismatchesThresholdCheckBox.setText("Mismatches/Lower Threshold");
        motifMismatchesThresholdCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                motifMismatchesThresholdCheckBoxActionPerformed(evt);
            }
        });
        chooseMotifFieldsPanel.add(motifMismatchesThresholdCheckBox);

        motifExpectedFreqCheckBox.setSelected(true);
        motifExpectedFreqCheckBox.setText("Expected Frequency");
        chooseMotifFieldsPanel.add(motifExpectedFreqCheckBox);

        motifExpectedNumberCheckBox.setSelected(true);
        motifExpectedNumberCheckBox.setText("Expected Number (per sequence)");
        motifExpectedNumberCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                motifExpectedNumberCheckBoxActionPerformed(evt);
            }
        });
        chooseMotifFieldsPanel.add(motifExpectedNumberCheckBox);

        motifActualNumberCheckBox.setSelected(true);
        motifActualNumberCheckBox.setText("Actual Number (per sequence)");
        chooseMotifFieldsPanel.add(motifActualNumberCheckBox);

        motifBinomialCheckBox.setSelected(true);
        motifBinomialCheckBox.setText("Binomial Probability (per sequence)");
        chooseMotifFieldsPanel.add(motifBinomialCheckBox);

        motifPoissonCheckBox.setSelected(true);
        motifPoissonCheckBox.setText("Poisson Probability (per sequence)");
        motifPoissonCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                motifPoissonCheckBoxActionPerformed(evt);
            }
        });
        chooseMotifFieldsPanel.add(motifPoissonCheckBox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(chooseMotifFieldsPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void matchSpeciesCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_matchSpeciesCheckBoxActionPerformed
    }//GEN-LAST:event_matchSpeciesCheckBoxActionPerformed

    private void matchSequenceCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_matchSequenceCheckBoxActionPerformed
    }//GEN-LAST:event_matchSequenceCheckBoxActionPerformed

    private void speciesLengthsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_speciesLengthsCheckBoxActionPerformed
    }//GEN-LAST:event_speciesLengthsCheckBoxActionPerformed

    private void motifMismatchesThresholdCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_motifMismatchesThresholdCheckBoxActionPerformed
    }//GEN-LAST:event_motifMismatchesThresholdCheckBoxActionPerformed

    private void motifExpectedNumberCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_motifExpectedNumberCheckBoxActionPerformed
    }//GEN-LAST:event_motifExpectedNumberCheckBoxActionPerformed

    private void motifPoissonCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_motifPoissonCheckBoxActionPerformed
    }//GEN-LAST:event_motifPoissonCheckBoxActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Nimbus is applied only if it is installed; otherwise the default look and feel stays
            // and no exception is raised.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ExportMatchesDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A throwaway JFrame parent with modal=true, so setVisible below blocks this event
                // callback until the dialog is hidden.
                ExportMatchesDialog dialog = new ExportMatchesDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Needed because DO_NOTHING_ON_CLOSE would otherwise leave the test dialog
                        // open when its close button is pressed.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox alignedSequenceCheckBox;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel chooseAlignedSequenceFieldsPanel;
    private javax.swing.JScrollPane chooseAlignedSequenceScrollPane;
    private javax.swing.JLabel chooseAlignedSequencesLabel;
    private javax.swing.JPanel chooseAlignedSequencesPanel;
    private javax.swing.JPanel chooseMatchFieldsPanel;
    private javax.swing.JPanel chooseMotifFieldsPanel;
    private javax.swing.JLabel chooseMotifsLabel;
    private javax.swing.JPanel chooseMotifsPanel;
    private javax.swing.JScrollPane chooseMotifsScrollPane;
    private javax.swing.JLabel chooseMatchFieldsLabel;
    private javax.swing.JCheckBox matchAlignedSequenceNameCheckBox;
    private javax.swing.JCheckBox matchConsCheckBox;
    private javax.swing.JCheckBox matchLengthCheckBox;
    private javax.swing.JCheckBox matchMotifNameCheckBox;
    private javax.swing.JCheckBox matchMotifSequenceTypeCheckBox;
    private javax.swing.JCheckBox matchOrientationCheckBox;
    private javax.swing.JCheckBox matchPositionCheckBox;
    private javax.swing.JCheckBox matchScoreCheckBox;
    private javax.swing.JCheckBox matchSequenceCheckBox;
    private javax.swing.JCheckBox matchSpeciesCheckBox;
    private javax.swing.JCheckBox motifActualNumberCheckBox;
    private javax.swing.JCheckBox motifBinomialCheckBox;
    private javax.swing.JCheckBox motifExpectedFreqCheckBox;
    private javax.swing.JCheckBox motifExpectedNumberCheckBox;
    private javax.swing.JCheckBox motifMismatchesThresholdCheckBox;
    private javax.swing.JCheckBox motifNameCheckBox;
    private javax.swing.JCheckBox motifPoissonCheckBox;
    private javax.swing.JCheckBox motifSequencesMatrixCheckBox;
    private javax.swing.JCheckBox motifTypeCheckBox;
    private javax.swing.JButton okayButton;
    private javax.swing.JCheckBox speciesLengthsCheckBox;
    private javax.swing.JCheckBox speciesNamesCheckBox;
    // End of variables declaration//GEN-END:variables

    // Commands for various buttons on the dialog panel.
    private static final String OKAY_COMMAND = "Okay";
    private static final String CANCEL_COMMAND = "Cancel";
    // Identifiers of various buttons on the dialog panel.
    public static final int OKAY_BUTTON = 1;
    public static final int CANCEL_BUTTON = 0;

    /**
     * Field order here sets the column order returned by
     * getSelectedAlignedSequenceFields(EnumMap).
     */
    public enum AlignedSequenceFieldKeys {
        ALIGNED_SEQUENCE, SPECIES_NAMES, SPECIES_LENGTHS
    };

    /**
     * Declaration order sets export column order, which differs from the order of the motif
     * checkboxes on screen.
     */
    public enum MotifFieldKeys {
        MOTIF_ACTUAL_COUNT, MOTIF_EXPECT_COUNT, MOTIF_EXPECT_FREQ,
        MOTIF_BINOMIAL, MOTIF_POISSON, MOTIF_MISMATCH_THRESHOLD, MOTIF_NAME,
        MOTIF_SEQUENCES_MATRIX, MOTIF_TYPE
    };

    /**
     * Declaration order sets export column order; MATCH_SEQUENCE comes before MATCH_POSITION here,
     * unlike the checkbox order.
     */
    public enum MatchFieldKeys {
        MATCH_ALIGNED_SEQUENCE, MATCH_SPECIES, MATCH_SEQUENCE, MATCH_POSITION,
        MATCH_ORIENTATION, MATCH_LENGTH, MATCH_MOTIF_NAME, MATCH_MOTIF_SEQUENCE_TYPE,
        MATCH_CONSERVATION, MATCH_SCORE
    };

    // Keeps track of which button was pressed, initialized to CANCEL_BUTTON.
    private int buttonSelection = CANCEL_BUTTON;

    /**
     * Shows the ExportMatchesDialog.
     *
     * @return Integer identifying which button was pressed.
     */
    public int showExportMatchesDialog(HashMap<String, AlignedSequence> alignedSequenceHashMap) {
        updateExportMatchesPanel(alignedSequenceHashMap);
        // This only waits for the user when the dialog is modal, since setVisible(true) on a modal
        // dialog blocks until the dialog is hidden; on a non-modal dialog this returns at once.
        setVisible(true);
        // Holds OKAY_BUTTON or CANCEL_BUTTON as last set by ButtonListener; closing by the
        // window's close button does not change it.
        return buttonSelection;
    }

    /**
     * Rebuilds the aligned sequence and motif checkbox lists of the
     * ExportMatchesDialog panel, with every entry selected.
     *
     * @param alignedSequenceHashMap HashMap<String, AlignedSequence> mapping
     * aligned sequence names to their respective AlignedSequence references.
     */
    public void updateExportMatchesPanel(HashMap<String, AlignedSequence> alignedSequenceHashMap) {
        // Removes all aligned sequence names.
        chooseAlignedSequencesPanel.removeAll();

        // Adds a selected checkbox per aligned sequence to chooseAlignedSequencesPanel.  
        AlignedSequence anAlignedSequence = null;
        // Checkbox order follows HashMap iteration order, not insertion or name order.
        for (AlignedSequence currentAlignedSequence : alignedSequenceHashMap.values()) {
            anAlignedSequence = currentAlignedSequence;
            // For each aligned sequence in the HashMap.
            chooseAlignedSequencesPanel.add(new JCheckBox(currentAlignedSequence.getSequenceName(), true));
        }

        // Handle the lists of motif names drawn from one aligned sequence (choosing
        // only the last aligned sequence in the hash map).
        chooseMotifsPanel.removeAll();
        // Motifs are listed only from the last aligned sequence the HashMap iteration yields, so
        // the list shown is that sequence's motif set. With an empty map no motif checkboxes are
        // added and both panels end up empty.
        if (anAlignedSequence != null) {
            HashMap<String, Motif> motifHashMap = anAlignedSequence.getMotifMap();
            for (Motif currentMotif : motifHashMap.values()) {
                // For each motif in the HashMap.
                chooseMotifsPanel.add(new JCheckBox(currentMotif.getMotifName(), true));
            }
        }
    }

    /**
     * Accepts an EnumMap<AlignedSequenceFieldKeys, Boolean>
     * indicating which aligned sequence fields should be exported and returns an
     * array of the AlignedSequenceFieldKeys that are selected.
     *
     * @param alignedSequenceFieldSelectionEnumMap
     * EnumMap<AlignedSequenceFieldKeys, Boolean> encoding the user selections
     * made in the Export Matches dialog.
     * @return AlignedSequenceFieldKeys[] containing the selected
     * AlignedSequenceFieldKeys, in declaration order.
     */
    public static AlignedSequenceFieldKeys[] getSelectedAlignedSequenceFields(EnumMap<AlignedSequenceFieldKeys, Boolean> alignedSequenceFieldSelectionEnumMap) {
        // Creates an ArrayList to store columnTitle of all columns.  
        ArrayList<AlignedSequenceFieldKeys> columnTitleArrayList = new ArrayList<>();

        // Gets all aligned sequence fields.  
        AlignedSequenceFieldKeys[] fieldKeyArray = AlignedSequenceFieldKeys.values();
        // For each aligned sequence field.
        for (AlignedSequenceFieldKeys currentFieldKey : fieldKeyArray) {
            // Adds the field if it was selected.  
            if (alignedSequenceFieldSelectionEnumMap.get(currentFieldKey)) {
                columnTitleArrayList.add(currentFieldKey);
            }
        }

        // Returns an array of selected aligned sequence fields.  
        AlignedSequenceFieldKeys[] returnArray = new AlignedSequenceFieldKeys[columnTitleArrayList.size()];
        // Passing an array of exact size lets toArray fill and return it; with nothing selected
        // the result is an empty array, never null.
        return columnTitleArrayList.toArray(returnArray);
    }

    /**
     * Accepts an EnumMap<MotifFieldKeys, Boolean> indicating which
     * motif fields should be exported and returns an array of the
     * MotifFieldKeys that are selected.
     *
     * @param motifFieldSelectionEnumMap
     * EnumMap<MotifFieldKeys, Boolean> encoding the user selections
     * made in the Export Matches dialog.
     * @return MotifFieldKeys[] containing the selected MotifFieldKeys, in
     * declaration order.
     */
    public static MotifFieldKeys[] getSelectedMotifFields(EnumMap<MotifFieldKeys, Boolean> motifFieldSelectionEnumMap) {
        // Creates an ArrayList to store columnTitle of all columns.  
        ArrayList<MotifFieldKeys> columnTitleArrayList = new ArrayList<>();

        // Gets all motif fields.  
        MotifFieldKeys[] fieldKeyArray = MotifFieldKeys.values();
        // For each motif field.
        for (MotifFieldKeys currentFieldKey : fieldKeyArray) {
            // Adds the field if it was selected.  
            if (motifFieldSelectionEnumMap.get(currentFieldKey)) {
                columnTitleArrayList.add(currentFieldKey);
            }
        }

        // Returns an array of selected motif fields.  
        MotifFieldKeys[] returnArray = new MotifFieldKeys[columnTitleArrayList.size()];
        return columnTitleArrayList.toArray(returnArray);
    }

    /**
     * Accepts an EnumMap<MatchFieldKeys, Boolean> indicating which
     * match fields should be exported and returns an array of the
     * MatchFieldKeys that are selected.
     *
     * @param matchFieldSelectionEnumMap
     * EnumMap<MatchFieldKeys, Boolean> encoding the user selections
     * made in the Export Matches dialog.
     * @return MatchFieldKeys[] containing the selected MatchFieldKeys, in
     * declaration order.
     */
    public static MatchFieldKeys[] getSelectedMatchFields(EnumMap<MatchFieldKeys, Boolean> matchFieldSelectionEnumMap) {
        // Creates an ArrayList to store columnTitle of all columns.  
        ArrayList<MatchFieldKeys> columnTitleArrayList = new ArrayList<>();

        // Gets all match fields.  
        MatchFieldKeys[] fieldKeyArray = MatchFieldKeys.values();
        // For each match field.
        for (MatchFieldKeys currentFieldKey : fieldKeyArray) {
            // Adds the field if it was selected.  
            if (matchFieldSelectionEnumMap.get(currentFieldKey)) {
                columnTitleArrayList.add(currentFieldKey);
            }
        }

        // Returns an array of selected match fields.  
        MatchFieldKeys[] returnArray = new MatchFieldKeys[columnTitleArrayList.size()];
        return columnTitleArrayList.toArray(returnArray);
    }

    /**
     * Queries the chooseAlignedSequencesPanel to get names of all selected
     * aligned sequences and returns a String[] with the names of selected
     * aligned sequences in the Export Matches dialog, or an empty array if none
     * are selected.
     *
     * @return String[] returnArray containing name strings of all selected
     * aligned sequences in the Export Matches dialog.
     */
    public String[] getSelectedAlignedSequenceNames() {
        // Creates an ArrayList of aligned sequences.  
        ArrayList<String> alignedSequenceNamesArrayList = new ArrayList<>();

        // Gets the JComponents in the selected aligned sequences panel.  
        for (Component possibleCheckBox : chooseAlignedSequencesPanel.getComponents()) {
            // Gets the class of the JComponent.  
            if (possibleCheckBox.getClass() == JCheckBox.class) {
                // If JComponent is a JCheckBox, checks to see if the JCheckBox
                // is selected.  
                if (((JCheckBox) (possibleCheckBox)).isSelected()) {
                    // If the JComponent is a selected JCheckBox, adds its
                    // label to the array returned by the method.  
                    alignedSequenceNamesArrayList.add(((JCheckBox) (possibleCheckBox)).getText());
                }
            } else {
                // Prints out an error message about an unexpected component
                // in the Export Matches dialog.  
                System.err.println("Unknown class type in JPanel selectedAlignedSequencesPanel.");
            }

        }

        // Returns the selected aligned sequence names array.  
        String[] returnArray = new String[alignedSequenceNamesArrayList.size()];
        // Empty when no checkbox is selected or the panel has no entries.
        return alignedSequenceNamesArrayList.toArray(returnArray);
    }

    /**
     * Queries the chooseMotifsPanel to get names of all selected motifs and
     * returns a String[] with the names of selected motifs in the Export
     * Matches dialog, or an empty array if none are selected.
     *
     * @return String[] returnArray containing name strings of all selected
     * motifs in the Export Matches dialog.
     */
    public String[] getSelectedMotifNames() {
        // Creates an ArrayList of motifs.  
        ArrayList<String> motifNamesArrayList = new ArrayList<>();

        // Gets the JComponents in the selected motifs panel.  
        for (Component possibleCheckBox : chooseMotifsPanel.getComponents()) {
            // Gets the class of the JComponent.  
            if (possibleCheckBox.getClass() == JCheckBox.class) {
                // If JComponent is a JCheckBox, checks to see if the JCheckBox
                // is selected.  
                if (((JCheckBox) (possibleCheckBox)).isSelected()) {
                    // If the JComponent is a selected JCheckBox, adds its
                    // label to the array returned by the method.  
                    motifNamesArrayList.add(((JCheckBox) (possibleCheckBox)).getText());
                }
            } else {
                // Prints out an error message about an unexpected component
                // in the Export Matches dialog.  
                System.err.println("Unknown class type in JPanel selectedMotifsPanel.");
            }

        }

        // Returns the selected motif names array.  
        String[] returnArray = new String[motifNamesArrayList.size()];
        // Empty when no motif checkbox is selected or the panel has no entries.
        return motifNamesArrayList.toArray(returnArray);
    }

    /**
     * Returns integer buttonSelection giving the identity of the
     * button pressed by the user.
     *
     * @return int buttonSelection, CANCEL_BUTTON or OKAY_BUTTON.
     */
    public int getButtonSelection() {
        return buttonSelection;
    }

    /**
     * Method queries checkboxes in the ExportMatchesDialog and returns
     * an EnumMap<AlignedSequenceFieldKeys, Boolean> representing the
     * selected fields for display.
     *
     * @return alignedSequenceFieldSelectionEnumMap
     */
    public EnumMap<AlignedSequenceFieldKeys, Boolean> getSelectedAlignedSequenceFields() {

        // Creates an enum map to hold information about aligned sequence field choices.  
        EnumMap<AlignedSequenceFieldKeys, Boolean> alignedSequenceFieldSelectionEnumMap = new EnumMap<>(AlignedSequenceFieldKeys.class);

        // Determines which aligned sequence fields were selected and which were
        // not.  
        // Aligned sequence name field.  
        alignedSequenceFieldSelectionEnumMap.put(AlignedSequenceFieldKeys.ALIGNED_SEQUENCE,
                alignedSequenceCheckBox.isSelected());
        // Species names field.  
        alignedSequenceFieldSelectionEnumMap.put(AlignedSequenceFieldKeys.SPECIES_NAMES,
                speciesNamesCheckBox.isSelected());
        // Species lengths field.  
        alignedSequenceFieldSelectionEnumMap.put(AlignedSequenceFieldKeys.SPECIES_LENGTHS,
                speciesLengthsCheckBox.isSelected());

        // Returns the selected aligned sequence fields.  
        return alignedSequenceFieldSelectionEnumMap;
    }

    /**
     * Method queries checkboxes in the ExportMatchesDialog and returns an
     * EnumMap<MotifFieldKeys, Boolean> representing the selected fields for
     * display.
     *
     * @return motifFieldSelectionEnumMap
     */
    public EnumMap<MotifFieldKeys, Boolean> getSelectedMotifFields() {
        // Creates an enum map to hold information about motif field choices.  
        EnumMap<MotifFieldKeys, Boolean> motifFieldSelectionEnumMap = new EnumMap<>(MotifFieldKeys.class);

        // Determines which motif fields were selected and which were not.  
        // Motif actual count per aligned sequence  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_ACTUAL_COUNT,
                motifActualNumberCheckBox.isSelected());
        // Motif expected count per aligned sequence  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_EXPECT_COUNT,
                motifExpectedNumberCheckBox.isSelected());
        // Motif expected frequency per aligned sequence  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_EXPECT_FREQ,
                motifExpectedFreqCheckBox.isSelected());
        // Binomial motif probability per aligned sequence  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_BINOMIAL,
                motifBinomialCheckBox.isSelected());
        // Poisson motif probability per aligned sequence  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_POISSON,
                motifPoissonCheckBox.isSelected());
        // Cutoff threshold field.  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_MISMATCH_THRESHOLD,
                motifMismatchesThresholdCheckBox.isSelected());
        // Motif name field.  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_NAME,
                motifNameCheckBox.isSelected());
        // Motif IUPAC sequence/motif position weight matrix field.  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_SEQUENCES_MATRIX,
                motifSequencesMatrixCheckBox.isSelected());
        // IUPAC or PWM motif field.  
        motifFieldSelectionEnumMap.put(MotifFieldKeys.MOTIF_TYPE,
                motifTypeCheckBox.isSelected());

        // Returns the selected motif fields.  
        return motifFieldSelectionEnumMap;
    }

    /**
     * Method queries checkboxes in the ExportMatchesDialog and returns an
     * EnumMap<MatchFieldKeys, Boolean> representing the selected fields for display.
     *
     * @return matchFieldSelectionEnumMap
     */
    public EnumMap<MatchFieldKeys, Boolean> getSelectedMatchFields() {
        // Creates an enum map to hold information about match field choices.  
        EnumMap<MatchFieldKeys, Boolean> matchFieldSelectionEnumMap = new EnumMap<>(MatchFieldKeys.class);

        // Determines which match fields were selected and which were
        // not.  
        // Aligned sequence field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_ALIGNED_SEQUENCE,
                matchAlignedSequenceNameCheckBox.isSelected());
        // Species name field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_SPECIES,
                matchSpeciesCheckBox.isSelected());
        // Position field  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_POSITION,
                matchPositionCheckBox.isSelected());
        // Match sequence field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_SEQUENCE,
                matchSequenceCheckBox.isSelected());
        // Match orientation field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_ORIENTATION,
                matchOrientationCheckBox.isSelected());
        // Match length field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_LENGTH,
                matchLengthCheckBox.isSelected());
        // Match motif name field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_MOTIF_NAME,
                matchMotifNameCheckBox.isSelected());
        // Match motif proposed sequence or PWM field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_MOTIF_SEQUENCE_TYPE,
                matchMotifSequenceTypeCheckBox.isSelected());
        // Match conserved match field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_CONSERVATION,
                matchConsCheckBox.isSelected());
        // Match score or mismatches field.  
        matchFieldSelectionEnumMap.put(MatchFieldKeys.MATCH_SCORE,
                matchScoreCheckBox.isSelected());

        // Returns the selected match fields.  
        return matchFieldSelectionEnumMap;
    }

    // Class implements button listeners.
    private class ButtonListener implements ActionListener {

        // Method implements selection of the two buttons.
        @Override
        public void actionPerformed(ActionEvent e) {
            // The action command of each button defaults to its text, so "Okay" and "Cancel" set
            // in initComponents must stay equal to OKAY_COMMAND and CANCEL_COMMAND, or a press
            // falls through to default and leaves buttonSelection unchanged.
            switch (e.getActionCommand()) {
                case OKAY_COMMAND:
                    // Recording the choice before hiding matters: for a modal dialog,
                    // setVisible(false) lets showExportMatchesDialog resume and read
                    // buttonSelection.
                    buttonSelection = OKAY_BUTTON; // Sets button selection.
                    setVisible(false);           // Closes dialog. 
                    break;
                case CANCEL_COMMAND:
                    buttonSelection = CANCEL_BUTTON; // Sets button selection.
                    setVisible(false);            // Closes dialog.
                    break;
                default:
                    break;
            }
        }
    }
}
