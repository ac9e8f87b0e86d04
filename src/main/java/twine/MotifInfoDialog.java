/*
 * Shows one motif library entry in a read-only dialog. showDialog parses each tag of the entry
 * with the Motif, IUPACMotif and PWMMotif parsers, writes the results into the form's widgets,
 * then makes the dialog visible. The type tag decides what fills the shared text area, logo panel
 * and threshold field: sequences and a mismatch count, or a matrix and a threshold. initComponents
 * runs in the constructor before anything else because it creates every widget that showDialog and
 * the listeners use. Both buttons only hide the dialog, so one instance can be shown again for
 * another entry.
 */
package twine;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Each widget is set up as display only: text fields are not editable and the check boxes are
 * disabled, so nothing the dialog shows can be changed or sent back to the entry.
 */
public class MotifInfoDialog extends JDialog {

    //Final variables
    public static final String MISMATCHES_LABEL_TEXT = "Mismatches allowed:";
    /**
     * Shown instead of MISMATCHES_LABEL_TEXT when the entry is a PWM motif, because one label and
     * text field are shared by the two motif types.
     */
    public static final String LOWER_THRESHOLD_LABEL_TEXT = "Lower Threshold (-ln):";

    /**
     * Creates new form MotifInfoDialog
     */
    public MotifInfoDialog() {
        // No parent frame and modal, so setVisible(true) in showDialog blocks the caller until a
        // button hides the dialog.
        this(null, true);
    }

    /**
     * When modal is false, showDialog returns right after the dialog appears rather than waiting
     * for it to close.
     */
    public MotifInfoDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        setTitle("Motif Info");

        // Each button gets its own ButtonListener, which tells the buttons apart by the action
        // command set in initComponents, not by the source object.
        okayButton.addActionListener(new ButtonListener());
        cancelButton.addActionListener(new ButtonListener());
    }

    /**
     * Every tag is read with get, so a missing tag reaches the parser as null; what happens then
     * depends on the Motif and PWMMotif parse methods.
     */
    public void showDialog(MotifLibraryEntry newEntry) {
        //Update the name
        String motifName = Motif.parseMotifNameString(newEntry.get(MotifLibraryEntry.TAG_NAME));
        motifNameTextField.setText(motifName);
        
        //Update the motif type
        int motifType = Motif.parseMotifTypeString(newEntry.get(MotifLibraryEntry.TAG_TYPE));
        // Only the IUPAC and PWM branches touch the text area, logo, threshold label and threshold
        // field, so for any other type these keep whatever an earlier call put in them.
        switch (motifType) {
            case Motif.IUPAC_TYPE:
                //Update the IUPAC Motif Info
                {
                    String[] sequences = IUPACMotif.parseMotifSequencesString(newEntry.get(MotifLibraryEntry.TAG_CONSENSUS));
                    // The parsed sequence array feeds both the multi-line text and the sequence
                    // logo, so both views show the same sequences.
                    String sequenceString = IUPACMotif.sequenceArrayToMultiLineString(sequences);
                    motifTextArea.setText(sequenceString);
                    sequenceLogoPanel.setSequenceLogo(SequenceLogo.getSequenceLogoFromSequences(sequences));
                    // The label is set on every call because the dialog may have shown a PWM entry
                    // before and still carry the threshold label.
                    thresholdMismatchesLabel.setText(MISMATCHES_LABEL_TEXT);
                    int mismatches = IUPACMotif.parseMotifMismatchesString(newEntry.get(MotifLibraryEntry.TAG_MISMATCHES));
                    thresholdMismatchesTextField.setText(Integer.toString(mismatches));
                }
                break;
            case Motif.PWM_TYPE:
                //Update the PWM Motif Info
                {
                    float[][] pwm = PWMMotif.parseMotifMatrixString(newEntry.get(MotifLibraryEntry.TAG_MATRIX));
                    String pwmString = PWMMotif.getPWMAsString(pwm, 2);
                    motifTextArea.setText(pwmString);
                    sequenceLogoPanel.setSequenceLogo(new SequenceLogo(pwm,0));
                    thresholdMismatchesLabel.setText(LOWER_THRESHOLD_LABEL_TEXT);
                    // Fallback order: the lower threshold tag wins, then the plain threshold tag,
                    // and 1.0 is used when neither is present.
                    float threshold = 1.0F;
                    if(newEntry.containsKey(MotifLibraryEntry.TAG_LOWER_THRESHOLD)){
                      threshold = PWMMotif.parseMotifThresholdString(newEntry.get(MotifLibraryEntry.TAG_LOWER_THRESHOLD));
                    }else if (newEntry.containsKey(MotifLibraryEntry.TAG_THRESHOLD)){
                      threshold = PWMMotif.parseMotifThresholdString(newEntry.get(MotifLibraryEntry.TAG_THRESHOLD));
                    }
                    float negLogThreshold = PWMMotif.convertProbToNegLog(threshold);
                    // Two decimal places, so a converted value of 2.3026 is shown as "2.30".
                    String formattedNegLogThreshold = String.format("%1.2f", negLogThreshold);
                    thresholdMismatchesTextField.setText(formattedNegLogThreshold);
                }
                break;
            default:
                break;
        }
        
        //Get the motif color
        Color motifColor = Motif.parseMotifColorString(newEntry.get(MotifLibraryEntry.TAG_COLOR));
        colorButton.setBackground(motifColor);
        
        //Update the drift info
        int drift = Motif.parseMotifDriftString(newEntry.get(MotifLibraryEntry.TAG_DRIFT));
        driftTextField.setText(Integer.toString(drift));
        
        //Update the conserved matches only info
        boolean consOnly = Motif.parseMotifConsOnlyString(newEntry.get(MotifLibraryEntry.TAG_CONS_ONLY));
        consOnlyCheckBox.setSelected(consOnly);
        
        //Update the display by default info
        boolean display = Motif.parseMotifIsDisplayedString(newEntry.get(MotifLibraryEntry.TAG_IS_DISPLAYED));
        displayCheckBox.setSelected(display);
        
        // validate lays the form out again after the label and field texts change, before the
        // dialog is shown.
        this.validate();
        this.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        // Widgets are created before any property is set, because later steps link them together,
        // for example placing the text area in its scroll pane.
        motifDisplaySplitPane = new javax.swing.JSplitPane();
        motifSequenceScrollPane = new javax.swing.JScrollPane();
        motifTextArea = new javax.swing.JTextArea();
        motifSequenceLogoScrollPane = new javax.swing.JScrollPane();
        sequenceLogoPanel = new twine.SequenceLogoPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        consOnlyCheckBox = new javax.swing.JCheckBox();
        motifNamePanel = new javax.swing.JPanel();
        motifNameLabel = new javax.swing.JLabel();
        motifNameTextField = new javax.swing.JTextField();
        driftPanel = new javax.swing.JPanel();
        driftLabel = new javax.swing.JLabel();
        driftTextField = new javax.swing.JTextField();
        displayCheckBox = new javax.swing.JCheckBox();
        colorButton = new javax.swing.JButton();
        thresholdMismatchesPanel = new javax.swing.JPanel();
        thresholdMismatchesLabel = new javax.swing.JLabel();
        thresholdMismatchesTextField = new javax.swing.JTextField();

        // GridBag rows used below: 0 holds the name, 1 the split pane, 2 the threshold panel with
        // the color button spanning rows 2 and 3, 3 drift, 4 the two check boxes and 5 the two
        // buttons.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // Vertical split, so the text area sits above the sequence logo.
        motifDisplaySplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        motifSequenceScrollPane.setMinimumSize(new java.awt.Dimension(300, 100));
        motifSequenceScrollPane.setPreferredSize(new java.awt.Dimension(300, 100));

        motifTextArea.setColumns(20);
        // The text area only displays the sequences or matrix that showDialog writes.
        motifTextArea.setEditable(false);
        motifTextArea.setRows(4);
        motifSequenceScrollPane.setViewportView(motifTextArea);

        motifDisplaySplitPane.setTopComponent(motifSequenceScrollPane);

        motifSequenceLogoScrollPane.setMinimumSize(new java.awt.Dimension(300, 100));
        motifSequenceLogoScrollPane.setPreferredSize(new java.awt.Dimension(300, 100));

        // The gaps give the empty logo panel a preferred size of 281 by 100, and the maximum
        // Short.MAX_VALUE lets it grow inside its scroll pane.
        javax.swing.GroupLayout sequenceLogoPanelLayout = new javax.swing.GroupLayout(sequenceLogoPanel);
        sequenceLogoPanel.setLayout(sequenceLogoPanelLayout);
        sequenceLogoPanelLayout.setHorizontalGroup(
            sequenceLogoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 281, Short.MAX_VALUE)
        );
        sequenceLogoPanelLayout.setVerticalGroup(
            sequenceLogoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        motifSequenceLogoScrollPane.setViewportView(sequenceLogoPanel);

        // In a vertical split the right component is placed at the bottom, so the logo appears
        // under the text.
        motifDisplaySplitPane.setRightComponent(motifSequenceLogoScrollPane);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans both grid columns so the split pane sits across the full width under the name row.
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(motifDisplaySplitPane, gridBagConstraints);

        okayButton.setText("Okay!");
        // "OKAY" and "CANCEL" must match the case labels in ButtonListener, or the buttons do
        // nothing.
        okayButton.setActionCommand("OKAY");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(okayButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.setActionCommand("CANCEL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(cancelButton, gridBagConstraints);

        consOnlyCheckBox.setText("Conserved matches only?");
        // Disabled so the box shows the entry's value but the user cannot toggle it.
        consOnlyCheckBox.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(consOnlyCheckBox, gridBagConstraints);

        motifNamePanel.setLayout(new javax.swing.BoxLayout(motifNamePanel, javax.swing.BoxLayout.LINE_AXIS));

        motifNameLabel.setText("Motif Name:");
        motifNamePanel.add(motifNameLabel);

        motifNameTextField.setEditable(false);
        // Minimum and preferred sizes are equal so the name field keeps its 200 by 20 size when
        // the dialog is packed.
        motifNameTextField.setMinimumSize(new java.awt.Dimension(200, 20));
        motifNameTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        motifNamePanel.add(motifNameTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(motifNamePanel, gridBagConstraints);

        driftPanel.setLayout(new javax.swing.BoxLayout(driftPanel, javax.swing.BoxLayout.LINE_AXIS));

        driftLabel.setText("Drift:");
        driftPanel.add(driftLabel);

        driftTextField.setEditable(false);
        driftTextField.setPreferredSize(new java.awt.Dimension(40, 20));
        driftPanel.add(driftTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(driftPanel, gridBagConstraints);

        displayCheckBox.setText("Display by default?");
        displayCheckBox.setEnabled(false);
        displayCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                displayCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(displayCheckBox, gridBagConstraints);

        colorButton.setText("Color");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // Spans rows 2 and 3, so the color button sits beside both the threshold and drift panels.
        gridBagConstraints.gridheight = 2;
        getContentPane().add(colorButton, gridBagConstraints);

        thresholdMismatchesPanel.setLayout(new javax.swing.BoxLayout(thresholdMismatchesPanel, javax.swing.BoxLayout.LINE_AXIS));

        // Placeholder text only; showDialog replaces it with one of the two label constants for
        // IUPAC and PWM entries.
        thresholdMismatchesLabel.setText("Threshold:");
        thresholdMismatchesPanel.add(thresholdMismatchesLabel);

        thresholdMismatchesTextField.setEditable(false);
        thresholdMismatchesTextField.setPreferredSize(new java.awt.Dimension(40, 20));
        thresholdMismatchesPanel.add(thresholdMismatchesTextField);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(thresholdMismatchesPanel, gridBagConstraints);

        // pack sizes the dialog to the preferred sizes set above.
        pack();
    }// </editor-fold>                        

    private void displayCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                                
    }                                               

    // Variables declaration - do not modify                     
    private javax.swing.JButton cancelButton;
    /**
     * Its background, set in showDialog, is how the motif color is displayed.
     */
    private javax.swing.JButton colorButton;
    private javax.swing.JCheckBox consOnlyCheckBox;
    private javax.swing.JCheckBox displayCheckBox;
    private javax.swing.JLabel driftLabel;
    private javax.swing.JTextField driftTextField;
    private javax.swing.JPanel motifNamePanel;
    private javax.swing.JPanel driftPanel;
    private javax.swing.JPanel thresholdMismatchesPanel;
    private javax.swing.JSplitPane motifDisplaySplitPane;
    private javax.swing.JLabel motifNameLabel;
    private javax.swing.JTextField motifNameTextField;
    private javax.swing.JScrollPane motifSequenceLogoScrollPane;
    private javax.swing.JScrollPane motifSequenceScrollPane;
    private javax.swing.JTextArea motifTextArea;
    private javax.swing.JButton okayButton;
    private twine.SequenceLogoPanel sequenceLogoPanel;
    /**
     * Shared between the IUPAC mismatch count and the PWM threshold; its text tells which one the
     * field beside it holds.
     */
    private javax.swing.JLabel thresholdMismatchesLabel;
    private javax.swing.JTextField thresholdMismatchesTextField;
    /**
     * The two cases do the same thing now, but they are kept apart by action command so each
     * button can get its own handling.
     */
    private class ButtonListener implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            switch(actionCommand){
                case "OKAY":
                    MotifInfoDialog.this.setVisible(false);
                    break;
                case "CANCEL":
                    MotifInfoDialog.this.setVisible(false);
                    break;
            }
        }
        
    }
    // End of variables declaration                   
}
