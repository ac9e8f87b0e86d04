/*
 * Builds one motif from user input in a dialog. showMotifDialog clears the stored result and shows
 * the dialog, and on a modal dialog setVisible blocks until a button hides it; it then returns
 * whatever the Okay handler stored. The radio buttons switch which settings panel is visible, and
 * every edit of the text area reparses the whole text and redraws the logo preview, which stays
 * empty while the text doesn't parse. On Okay, createMotif checks the name, the drift and then the
 * sequences and mismatches or the matrix and threshold, in that order. The first failure shows a
 * warning and leaves the dialog open; Cancel or closing the window hides it with no motif stored.
 */
package twine;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog that builds a new motif: IUPAC sequences (with mismatches) or a four-line PWM
 * (with a lower threshold in -ln units), plus name, colour, drift and display options.
 * showMotifDialog returns the motif after Okay, or null after Cancel or closing the window.
 */
public class NewMotifDialog extends JDialog {

    /**
     * Action commands set on the Okay and Cancel buttons and matched in ButtonListener; the colour
     * button uses the literal "COLOR" instead.
     */
    public static final String OKAY = "NEW_MOTIF_OKAY";
    public static final String CANCEL = "NEW_MOTIF_CANCEL";
    /**
     * Action commands of the type radio buttons, handled alike by ButtonListener through
     * updateMotifType.
     */
    public static final String IUPAC = "IUPAC";
    public static final String PWM = "PWM";
    /** IUPAC letters that IUPACMotif can expand to literal bases. */
    private static final String IUPAC_SEQUENCE_PATTERN = "(?i)[ACGTMBHKNXRSVWYD]+";

    /**
     * Starts red and is drawn as the colour button's background; only a colour actually picked in
     * the chooser replaces it, and createMotif hands it to the new motif.
     */
    private Color motifColor = Color.RED;
    /** The motif built by the last Okay, or null when the dialog was cancelled or closed. */
    private Motif newMotif;

    /** Creates new form NewMotifDialog */
    public NewMotifDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because every component field stays null until initComponents creates
        // it.
        initComponents();
        setTitle("New Motif");

        // One listener serves all five buttons and tells them apart by action command.
        ButtonListener buttonListener = new ButtonListener();
        okayButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);
        colorButton.addActionListener(buttonListener);
        iupacRadioButton.addActionListener(buttonListener);
        pwmRadioButton.addActionListener(buttonListener);
        motifTextArea.getDocument().addDocumentListener(new MotifTextListener());
        // With IUPAC preselected this hides the PWM panel and draws the empty preview before the
        // first showing.
        updateMotifType();
    }

    /**
     * Gives the preview logo the popup menu of the main window.
     */
    public void setSequenceLogoMouseListener(Twine.SequenceLogoPanelMouseListener sequenceLogoPanelListener) {
        // The listener is added to the preview logo inside this dialog; each call adds one more
        // listener.
        sequenceLogoPanel.addMouseListener(sequenceLogoPanelListener);
    }

    /**
     * Shows the dialog modally.
     *
     * @return the new motif, or null if the dialog was cancelled or closed
     */
    public Motif showMotifDialog() {
        // Cleared before showing, so a motif stored by an earlier showing is not returned when
        // this showing ends by closing the window, which fires no button.
        newMotif = null;
        setVisible(true);
        return newMotif;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        motifTypeButtonGroup = new javax.swing.ButtonGroup();
        namePanel = new javax.swing.JPanel();
        motifNameLabel = new javax.swing.JLabel();
        motifNameTextField = new javax.swing.JTextField();
        typePanel = new javax.swing.JPanel();
        iupacRadioButton = new javax.swing.JRadioButton();
        pwmRadioButton = new javax.swing.JRadioButton();
        motifDisplaySplitPane = new javax.swing.JSplitPane();
        motifTextScrollPane = new javax.swing.JScrollPane();
        motifTextArea = new javax.swing.JTextArea();
        sequenceLogoScrollPane = new javax.swing.JScrollPane();
        sequenceLogoPanel = new twine.SequenceLogoPanel();
        iupacSettingsPanel = new twine.IUPACSettingsPanel();
        pwmSettingsPanel = new javax.swing.JPanel();
        thresholdLabel = new javax.swing.JLabel();
        thresholdTextField = new javax.swing.JTextField();
        pwmConsMatchesCheckBox = new javax.swing.JCheckBox();
        driftPanel = new javax.swing.JPanel();
        driftLabel = new javax.swing.JLabel();
        driftTextField = new javax.swing.JTextField();
        colorButton = new javax.swing.JButton();
        displayCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        okayButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window only hides it, so showMotifDialog returns null.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Rows 0 to 7 hold name, type, text and logo, IUPAC settings, PWM settings, drift with
        // colour, display and buttons; only the split pane has weights and BOTH fill, so it alone
        // takes extra room on resize.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        namePanel.setLayout(new javax.swing.BoxLayout(namePanel, javax.swing.BoxLayout.LINE_AXIS));
        motifNameLabel.setText("Motif Name:");
        namePanel.add(motifNameLabel);
        motifNameTextField.setMinimumSize(new java.awt.Dimension(200, 20));
        motifNameTextField.setPreferredSize(new java.awt.Dimension(200, 20));
        namePanel.add(motifNameTextField);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(namePanel, gridBagConstraints);

        typePanel.setLayout(new javax.swing.BoxLayout(typePanel, javax.swing.BoxLayout.LINE_AXIS));
        motifTypeButtonGroup.add(iupacRadioButton);
        // IUPAC is the default type, which the constructor's updateMotifType call relies on to
        // hide the PWM panel.
        iupacRadioButton.setSelected(true);
        iupacRadioButton.setText("IUPAC sequences");
        iupacRadioButton.setActionCommand(IUPAC);
        typePanel.add(iupacRadioButton);
        motifTypeButtonGroup.add(pwmRadioButton);
        pwmRadioButton.setText("PWM (rows A, C, G, T)");
        pwmRadioButton.setActionCommand(PWM);
        typePanel.add(pwmRadioButton);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(typePanel, gridBagConstraints);

        // Sequences or matrix on top, the logo preview below.
        motifDisplaySplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        motifTextScrollPane.setMinimumSize(new java.awt.Dimension(300, 100));
        motifTextScrollPane.setPreferredSize(new java.awt.Dimension(300, 100));
        motifTextArea.setColumns(20);
        motifTextArea.setRows(4);
        motifTextArea.setTabSize(3);
        motifTextScrollPane.setViewportView(motifTextArea);
        motifDisplaySplitPane.setTopComponent(motifTextScrollPane);
        sequenceLogoScrollPane.setMinimumSize(new java.awt.Dimension(300, 100));
        sequenceLogoScrollPane.setPreferredSize(new java.awt.Dimension(300, 100));
        sequenceLogoScrollPane.setViewportView(sequenceLogoPanel);
        motifDisplaySplitPane.setBottomComponent(sequenceLogoScrollPane);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(motifDisplaySplitPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        // Rows 3 and 4 carry the two settings panels; updateMotifType keeps exactly one visible,
        // matching the selected radio button.
        getContentPane().add(iupacSettingsPanel, gridBagConstraints);

        pwmSettingsPanel.setLayout(new javax.swing.BoxLayout(pwmSettingsPanel, javax.swing.BoxLayout.PAGE_AXIS));
        thresholdLabel.setText(MotifInfoDialog.LOWER_THRESHOLD_LABEL_TEXT);
        pwmSettingsPanel.add(thresholdLabel);
        thresholdTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Default threshold in -ln units; createMotif converts the typed value with
        // convertNegLogToProb.
        thresholdTextField.setText("10.00");
        thresholdTextField.setMaximumSize(new java.awt.Dimension(60, 20));
        thresholdTextField.setPreferredSize(new java.awt.Dimension(60, 20));
        pwmSettingsPanel.add(thresholdTextField);
        pwmConsMatchesCheckBox.setText("Conserved Matches Only");
        pwmConsMatchesCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        pwmSettingsPanel.add(pwmConsMatchesCheckBox);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(pwmSettingsPanel, gridBagConstraints);

        driftPanel.setLayout(new javax.swing.BoxLayout(driftPanel, javax.swing.BoxLayout.LINE_AXIS));
        driftLabel.setText("Conserved \"drift\"  ");
        driftPanel.add(driftLabel);
        driftTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Default drift 0 passes the check in createMotif, which accepts any whole number of 0 or
        // more.
        driftTextField.setText("0");
        driftTextField.setPreferredSize(new java.awt.Dimension(40, 20));
        driftPanel.add(driftTextField);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // Anchored east so the drift field sits next to the colour button in column 1 of the same
        // row.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(driftPanel, gridBagConstraints);

        colorButton.setText("Color");
        colorButton.setActionCommand("COLOR");
        colorButton.setBackground(motifColor);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        getContentPane().add(colorButton, gridBagConstraints);

        // Motifs are shown by default unless the user clears this box.
        displayCheckBox.setSelected(true);
        displayCheckBox.setText("Display by default?");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(displayCheckBox, gridBagConstraints);

        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));
        okayButton.setText("Okay");
        okayButton.setActionCommand(OKAY);
        buttonPanel.add(okayButton);
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(CANCEL);
        buttonPanel.add(cancelButton);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Shows the settings of the chosen motif type and redraws the logo preview.
     */
    private void updateMotifType() {
        // Visibility follows the radio buttons, then the preview is redrawn for the new type's
        // parser.
        iupacSettingsPanel.setVisible(iupacRadioButton.isSelected());
        pwmSettingsPanel.setVisible(pwmRadioButton.isSelected());
        updateSequenceLogo();
        // Packing again resizes the window, since showing one settings panel and hiding the other
        // changes the preferred size.
        pack();
    }

    /**
     * Draws the logo of the entered sequences or matrix, or no logo while the text doesn't parse.
     */
    private void updateSequenceLogo() {
        // Stays null when parsing fails, so the preview is cleared rather than left showing stale
        // input.
        SequenceLogo logo = null;
        if (iupacRadioButton.isSelected()) {
            String[] sequences = parseSequences();
            if (sequences != null) {
                logo = SequenceLogo.getSequenceLogoFromSequences(sequences);
            }
        } else {
            float[][] pwm = parseMatrix();
            if (pwm != null) {
                logo = new SequenceLogo(pwm, 0);
            }
        }
        sequenceLogoPanel.setSequenceLogo(logo);
    }

    /**
     * @return the entered IUPAC sequences, or null when there are none or one holds a letter
     *         that is no IUPAC code
     */
    private String[] parseSequences() {
        // Text is trimmed before parsing, so leading or trailing blank lines do not add entries.
        String[] sequences = IUPACMotif.parseStringToSiteListArray(motifTextArea.getText().trim());
        if (sequences == null) {
            return null;
        }
        for (String sequence : sequences) {
            // matches needs the whole string to be IUPAC letters, in either case, and at least one
            // of them; for example "TAT!" fails on "!", and that refuses the whole list.
            if (!sequence.matches(IUPAC_SEQUENCE_PATTERN)) {
                return null;
            }
        }
        return sequences;
    }

    /**
     * @return the entered four-line matrix, or null when it doesn't parse as one
     */
    private float[][] parseMatrix() {
        try {
            // Any RuntimeException from parsing is turned into null, and so is a result whose row
            // count isn't 4, for example a three-line matrix.
            float[][] pwm = PWMMotif.parseFourLinePWMString(motifTextArea.getText().trim());
            return pwm.length == 4 ? pwm : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Same -1 sentinel for text that is not a whole number as IUPACSettingsPanel.getMismatches.
     */
    private int getDrift() {
        try {
            // Trimmed first, so " 2 " gives 2, while "1.5" or an empty field gives -1.
            return Integer.parseInt(driftTextField.getText().trim());
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Builds the motif from the fields.
     *
     * @return the motif, or null after telling the user what is wrong
     */
    private Motif createMotif() {
        // Trimmed, so a name of only spaces counts as empty and is refused.
        String motifName = motifNameTextField.getText().trim();
        if (motifName.isEmpty()) {
            return refuse("Please give the motif a name.");
        }
        int drift = getDrift();
        // Any negative number is refused along with the -1 sentinel, so drift is always 0 or more.
        if (drift < 0) {
            return refuse("The drift must be a whole number of 0 or more.");
        }
        Motif motif;
        if (iupacRadioButton.isSelected()) {
            // Reparsed rather than taken from the preview, so the motif always reflects the text
            // as it stands at Okay.
            String[] sequences = parseSequences();
            if (sequences == null) {
                return refuse("Please enter one or more sequences of IUPAC letters.");
            }
            int mismatches = iupacSettingsPanel.getMismatches();
            // The panel's -1 sentinel for non-numeric text lands here too.
            if (mismatches < 0) {
                return refuse("The mismatches allowed must be a whole number of 0 or more.");
            }
            motif = new IUPACMotif(motifName, sequences, motifColor, mismatches);
            motif.setConsOnly(iupacSettingsPanel.consMatchesOnly());
        } else {
            float[][] pwm = parseMatrix();
            if (pwm == null) {
                return refuse("Please enter a matrix of four lines (A, C, G, T) of numbers.");
            }
            float negLogThreshold;
            try {
                // Any number Float.parseFloat accepts passes; the value is read as -ln units and
                // converted to a probability threshold below.
                negLogThreshold = Float.parseFloat(thresholdTextField.getText().trim());
            } catch (NumberFormatException nfe) {
                return refuse("The lower threshold must be a number (-ln).");
            }
            motif = new PWMMotif(motifName, pwm, motifColor, PWMMotif.convertNegLogToProb(negLogThreshold));
            motif.setConsOnly(pwmConsMatchesCheckBox.isSelected());
        }
        // Drift and display are applied to both motif types after the type-specific setup.
        motif.setDriftAllowed(drift);
        motif.setIsDisplayed(displayCheckBox.isSelected());
        return motif;
    }

    /**
     * Shows a modal warning over this dialog and returns null, so every check in createMotif can
     * end with a single return.
     */
    private Motif refuse(String message) {
        JOptionPane.showMessageDialog(this, message, "Can't add motif", JOptionPane.WARNING_MESSAGE);
        return null;
    }

    // Variables declaration
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton colorButton;
    private javax.swing.JCheckBox displayCheckBox;
    private javax.swing.JLabel driftLabel;
    private javax.swing.JPanel driftPanel;
    private javax.swing.JTextField driftTextField;
    private javax.swing.JRadioButton iupacRadioButton;
    private twine.IUPACSettingsPanel iupacSettingsPanel;
    private javax.swing.JSplitPane motifDisplaySplitPane;
    private javax.swing.JLabel motifNameLabel;
    private javax.swing.JTextField motifNameTextField;
    private javax.swing.JTextArea motifTextArea;
    private javax.swing.JScrollPane motifTextScrollPane;
    private javax.swing.ButtonGroup motifTypeButtonGroup;
    private javax.swing.JPanel namePanel;
    private javax.swing.JButton okayButton;
    private javax.swing.JCheckBox pwmConsMatchesCheckBox;
    private javax.swing.JRadioButton pwmRadioButton;
    private javax.swing.JPanel pwmSettingsPanel;
    private twine.SequenceLogoPanel sequenceLogoPanel;
    private javax.swing.JScrollPane sequenceLogoScrollPane;
    private javax.swing.JLabel thresholdLabel;
    private javax.swing.JTextField thresholdTextField;
    private javax.swing.JPanel typePanel;
    // End of variables declaration

    /**
     * Okay keeps the dialog open while the entries are refused; Cancel drops them.
     */
    private class ButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            switch (e.getActionCommand()) {
                case OKAY:
                    // newMotif is stored and the dialog hidden only when createMotif succeeds;
                    // after a refusal it stays open for correction.
                    Motif motif = createMotif();
                    if (motif != null) {
                        newMotif = motif;
                        NewMotifDialog.this.setVisible(false);
                    }
                    break;
                case CANCEL:
                    // Cleared again so a Cancel after an earlier attempt in this showing returns
                    // null.
                    newMotif = null;
                    NewMotifDialog.this.setVisible(false);
                    break;
                case "COLOR":
                    // showDialog returns null when the chooser is cancelled, which leaves the
                    // current colour in place.
                    Color chosenColor = JColorChooser.showDialog(NewMotifDialog.this, "Pick a Color", motifColor);
                    if (chosenColor != null) {
                        motifColor = chosenColor;
                        colorButton.setBackground(motifColor);
                    }
                    break;
                case IUPAC:
                case PWM:
                    updateMotifType();
                    break;
            }
        }
    }

    /**
     * Redraws the logo preview as the sequences or the matrix are typed.
     */
    private class MotifTextListener implements DocumentListener {

        /**
         * All three events reparse the full text, so the preview always reflects the current text
         * rather than the single edit.
         */
        public void insertUpdate(DocumentEvent e) {
            updateSequenceLogo();
        }

        public void removeUpdate(DocumentEvent e) {
            updateSequenceLogo();
        }

        public void changedUpdate(DocumentEvent e) {
            updateSequenceLogo();
        }
    }
}
