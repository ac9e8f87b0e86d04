/*
 * Builds a Swing dialog for editing an IUPAC motif's sequences, allowed mismatches, conserved
 * drift and conserved-only flag. The constructor lays out the fixed form. Callers fill it with
 * updateSettingsPanel, register one listener for both buttons with addButtonListeners, and read
 * the results back through the getters or getValues. The two integer getters return -1 for text
 * that is not a whole number, so callers must treat -1 as unusable input. Sequences come back
 * split on whitespace by IUPACMotif.parseStringToSiteListArray.
 */
package twine;

import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JDialog;

public class IUPACSettingsDialog extends JDialog {

	/** Creates new form IUPACSettingsDialog */
	public IUPACSettingsDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// Every component field stays null until initComponents runs, so it has to finish before
		// any update or getter is called.
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		mismatchesPanel = new javax.swing.JPanel();
		mismatchesLabel = new javax.swing.JLabel();
		mismatchesTextField = new javax.swing.JTextField();
		consMatchesCheckBox = new javax.swing.JCheckBox();
		buttonsPanel = new javax.swing.JPanel();
		okayButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		consDriftPanel = new javax.swing.JPanel();
		driftLabel = new javax.swing.JLabel();
		driftTextField = new javax.swing.JTextField();
		sequenceScrollPane = new javax.swing.JScrollPane();
		sequenceTextArea = new javax.swing.JTextArea();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new java.awt.GridBagLayout());

		mismatchesPanel.setMaximumSize(new java.awt.Dimension(250, 20));
		mismatchesPanel.setMinimumSize(new java.awt.Dimension(200, 20));
		mismatchesPanel.setPreferredSize(new java.awt.Dimension(200, 20));
		mismatchesPanel.setLayout(new javax.swing.BoxLayout(mismatchesPanel, javax.swing.BoxLayout.LINE_AXIS));

		mismatchesLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		mismatchesLabel.setText("Mismatches Allowed");
		mismatchesLabel.setMaximumSize(new java.awt.Dimension(120, 20));
		mismatchesLabel.setMinimumSize(new java.awt.Dimension(120, 20));
		mismatchesLabel.setPreferredSize(new java.awt.Dimension(120, 20));
		mismatchesPanel.add(mismatchesLabel);

		mismatchesTextField.setColumns(4);
		mismatchesTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		// Starting the field at "0" means getMismatches returns 0 rather than -1 when the user
		// never edits it.
		mismatchesTextField.setText("0");
		mismatchesTextField.setMaximumSize(new java.awt.Dimension(40, 20));
		mismatchesTextField.setMinimumSize(new java.awt.Dimension(40, 20));
		mismatchesTextField.setName("");
		mismatchesTextField.setPreferredSize(new java.awt.Dimension(40, 20));
		// The handler it forwards to is empty, so pressing Enter in this field changes no state.
		mismatchesTextField.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mismatchesTextFieldActionPerformed(evt);
			}
		});
		mismatchesPanel.add(mismatchesTextField);

		// The gridy values fix the vertical order whatever the add order is: mismatches in row 1,
		// drift in row 2, checkbox in row 3, buttons in row 4.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		getContentPane().add(mismatchesPanel, gridBagConstraints);

		consMatchesCheckBox.setText("Conserved Matches Only");
		consMatchesCheckBox.setAlignmentX(0.5F);
		consMatchesCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		getContentPane().add(consMatchesCheckBox, gridBagConstraints);

		buttonsPanel.setLayout(new javax.swing.BoxLayout(buttonsPanel, javax.swing.BoxLayout.LINE_AXIS));

		okayButton.setText("Okay");
		buttonsPanel.add(okayButton);

		cancelButton.setText("Cancel");
		buttonsPanel.add(cancelButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		getContentPane().add(buttonsPanel, gridBagConstraints);

		consDriftPanel.setMaximumSize(new java.awt.Dimension(250, 20));
		consDriftPanel.setMinimumSize(new java.awt.Dimension(200, 20));
		consDriftPanel.setPreferredSize(new java.awt.Dimension(200, 20));
		consDriftPanel.setLayout(new javax.swing.BoxLayout(consDriftPanel, javax.swing.BoxLayout.LINE_AXIS));

		driftLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		driftLabel.setText("Conserved \"drift\"  ");
		driftLabel.setMaximumSize(new java.awt.Dimension(120, 20));
		driftLabel.setMinimumSize(new java.awt.Dimension(120, 20));
		driftLabel.setPreferredSize(new java.awt.Dimension(120, 20));
		consDriftPanel.add(driftLabel);

		driftTextField.setColumns(4);
		driftTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		driftTextField.setText("0");
		driftTextField.setMaximumSize(new java.awt.Dimension(40, 20));
		driftTextField.setMinimumSize(new java.awt.Dimension(40, 20));
		driftTextField.setPreferredSize(new java.awt.Dimension(40, 20));
		consDriftPanel.add(driftTextField);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.ipady = 10;
		getContentPane().add(consDriftPanel, gridBagConstraints);

		// The minimum size stops the sequence area from collapsing below 530 by 200 pixels when
		// the layout has less room than it prefers.
		sequenceScrollPane.setMinimumSize(new java.awt.Dimension(530, 200));

		sequenceTextArea.setColumns(50);
		sequenceTextArea.setRows(10);
		sequenceTextArea.setTabSize(3);
		sequenceScrollPane.setViewportView(sequenceTextArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		getContentPane().add(sequenceScrollPane, gridBagConstraints);

		// pack sizes the dialog to its components' preferred sizes, so it must come after every
		// component has been added.
		pack();
	}

	private void mismatchesTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}

	public void updateSettingsPanel(String[] sequenceStringArray, boolean consMatches, int mismatches, int drift) {
		for (int i = 0; sequenceStringArray != null && i < sequenceStringArray.length; i++) {

		}

		// Sequences are joined with newlines, so {"YGGYA","ACGT"} fills two lines. A null or empty
		// array gives null, which clears the text area.
		String sequenceString = IUPACMotif.sequenceArrayToMultiLineString(sequenceStringArray);
		updateSettingsPanel(sequenceString, consMatches, mismatches, drift);
	}

	/**
	 * All four fields are overwritten each time, so no value left over from an earlier motif
	 * survives.
	 */
	public void updateSettingsPanel(String sequenceString, boolean consMatches, int mismatches, int drift) {
		sequenceTextArea.setText(sequenceString);
		consMatchesCheckBox.setSelected(consMatches);
		mismatchesTextField.setText(Integer.toString(mismatches));
		driftTextField.setText(Integer.toString(drift));
	}

	public String getSequenceString() {
		// The raw text is returned unchanged, including blank lines and extra spaces. getValues is
		// the method that splits it.
		return sequenceTextArea.getText();
	}

	public boolean consMatchesOnly() {
		return consMatchesCheckBox.isSelected();
	}

	/**
	 * Integer.parseInt accepts only an optional sign and digits, so "2" gives 2, while "", "two"
	 * or " 2" give -1. A typed "-1" cannot be told apart from bad input.
	 */
	public int getMismatches() {
		int mismatches = -1;
		try {
			mismatches = Integer.parseInt(mismatchesTextField.getText());
		} catch (NumberFormatException nfe) {
			System.err.println("No parsable int: " + nfe.toString());
			mismatches = -1;
		}
		return mismatches;
	}

	/**
	 * This parses the same way as getMismatches: unparsable text maps to -1.
	 */
	public int getDrift() {
		int drift = -1;
		try {
			drift = Integer.parseInt(driftTextField.getText());
		} catch (NumberFormatException nfe) {
			System.err.println("No parsable int: " + nfe.toString());
			drift = -1;
		}
		return drift;
	}

	/**
	 * Neither button sets an action command, so Swing uses the button text. Each event's
	 * getActionCommand() therefore equals OKAY or CANCEL, which is how the shared listener tells
	 * the buttons apart.
	 */
	public void addButtonListeners(ActionListener al) {
		okayButton.addActionListener(al);
		cancelButton.addActionListener(al);
	}

	/**
	 * The raw map holds a Boolean, two Integers and a String[]. The sequences entry is null when
	 * the text area is empty. Text with leading whitespace, such as " YGGYA", splits into an empty
	 * first element.
	 */
	public HashMap getValues() {
		HashMap valuesMap = new HashMap();
		valuesMap.put(CONSERVATION_HASHKEY, consMatchesOnly());
		valuesMap.put(MISMATCHES_HASHKEY, getMismatches());
		valuesMap.put(DRIFT_HASHKEY, getDrift());
		valuesMap.put(SEQUENCES_HASHKEY, IUPACMotif.parseStringToSiteListArray(getSequenceString()));
		return valuesMap;
	}

	private javax.swing.JPanel buttonsPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel consDriftPanel;
	private javax.swing.JCheckBox consMatchesCheckBox;
	private javax.swing.JLabel driftLabel;
	private javax.swing.JTextField driftTextField;
	private javax.swing.JLabel mismatchesLabel;
	private javax.swing.JPanel mismatchesPanel;
	private javax.swing.JTextField mismatchesTextField;
	private javax.swing.JButton okayButton;
	private javax.swing.JScrollPane sequenceScrollPane;
	private javax.swing.JTextArea sequenceTextArea;

	/**
	 * These strings equal the button labels set in initComponents, so they match the action
	 * commands the listener receives.
	 */
	public static final String OKAY = "Okay";
	public static final String CANCEL = "Cancel";
	/**
	 * These are the keys under which getValues stores each setting.
	 */
	public static final String SEQUENCES_HASHKEY = "Sequences";
	public static final String CONSERVATION_HASHKEY = "Conservation";
	public static final String MISMATCHES_HASHKEY = "Mismatches";
	public static final String DRIFT_HASHKEY = "Drift";
}
