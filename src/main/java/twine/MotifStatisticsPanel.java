package twine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/*
 * This panel could have these areas:
 * JComboBox for selecting motif.
 * Input parameters
 * Background order --> place this anywhere.
 * Sequence by sequence info
 *      Name, length, # unambiguously known positions, # expected (# known * match prob), actual # matches, 
 *      binomial, poisson
 *      TODO histogram of match locations
 * Could also have stats on whole library if #species > 1
 *      Same as above for collection of alignments
 */
public class MotifStatisticsPanel extends javax.swing.JPanel {

    //Variables passed in as pointers
    private HashMap<String, AlignedSequence> alignedSequenceHashMap;
    private HashMap<String, Motif> motifHashMap;
    private SignificanceCalculator sigCalc;
    
    /**
     * Offered only by the overlaps listener's switch, where it maps to the same setting as
     * PARTIAL_OVERLAPS; the combo box does not list it.
     */
    public final static String NO_OVERLAPS = "Don't count overlaps";
    public final static String PARTIAL_OVERLAPS = "Don't count completely overlapping matches";
    public final static String ALL_OVERLAPS = "Count all matches";
    public final static String[] overlapsComboBoxItems = { PARTIAL_OVERLAPS,
    		ALL_OVERLAPS};
    
    // Variables declaration                     
    private javax.swing.JScrollPane sequenceStatisticsScrollPane;
    private javax.swing.JComboBox backgroundOrderComboBox;
    private javax.swing.JLabel backgroundOrderLabel;
    private javax.swing.JScrollPane inputParametersScrollPane;
    private javax.swing.JTable inputParametersTable;
    private javax.swing.JPanel selectorsPanel;
    private javax.swing.JPanel motifSelectorPanel;
    private javax.swing.JPanel backgroundOrderPanel;
    private javax.swing.JComboBox motifSelectorComboBox;
    private javax.swing.JLabel motifSelectorLabel;
    private javax.swing.JComboBox overlapsComboBox;
    private javax.swing.JTable sequenceStatisticsTable;
    // End of variables declaration                   
    
    /**
     * Creates new form StatisticsPanels
     */
    public MotifStatisticsPanel(HashMap<String,AlignedSequence> alignmentMap, HashMap<String,Motif> motifMap, SignificanceCalculator sig) {
        // Must run first: the listeners below are attached to combo boxes that initComponents
        // creates.
        initComponents();
        this.alignedSequenceHashMap = alignmentMap;
        this.motifHashMap = motifMap;
        motifSelectorComboBox.addActionListener(new MotifSelectorListener());
        backgroundOrderComboBox.addActionListener(new BackgroundOrderListener());
        overlapsComboBox.addActionListener(new OverlapsComboBoxListener());
        // Assigned after the listeners are attached; no event fires in between, so they never see
        // a null sigCalc.
        this.sigCalc = sig;
    }
    
    public void initStatisticsPanel()
    {
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        selectorsPanel = new javax.swing.JPanel();
        motifSelectorPanel = new javax.swing.JPanel();
        motifSelectorLabel = new javax.swing.JLabel();
        motifSelectorComboBox = new javax.swing.JComboBox<String>();
        backgroundOrderPanel = new javax.swing.JPanel();
        backgroundOrderLabel = new javax.swing.JLabel();
        backgroundOrderComboBox = new javax.swing.JComboBox<String>();
        inputParametersScrollPane = new javax.swing.JScrollPane();
        inputParametersTable = new javax.swing.JTable();
        sequenceStatisticsScrollPane = new javax.swing.JScrollPane();
        sequenceStatisticsTable = new javax.swing.JTable();
        overlapsComboBox = new javax.swing.JComboBox<String>();
        
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        
        motifSelectorLabel.setText("See statistics for Motif:");
        motifSelectorPanel.add(motifSelectorLabel);

        // Placeholder entries; showStatisticsPanel replaces them with motif names before the
        // dialog is shown.
        motifSelectorComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        motifSelectorPanel.add(motifSelectorComboBox);

        selectorsPanel.add(motifSelectorPanel);

        backgroundOrderLabel.setText("Background Order:");
        backgroundOrderPanel.add(backgroundOrderLabel);

        // Placeholder entries; replaced with orders 0 to the calculator's maximum in
        // showStatisticsPanel.
        backgroundOrderComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        backgroundOrderPanel.add(backgroundOrderComboBox);

        selectorsPanel.add(backgroundOrderPanel);

        this.add(selectorsPanel);

        inputParametersScrollPane.setMaximumSize(new java.awt.Dimension(32767, 100));
        inputParametersScrollPane.setMinimumSize(new java.awt.Dimension(23, 100));
        inputParametersScrollPane.setPreferredSize(new java.awt.Dimension(452, 50));

        inputParametersTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null},
                {null, null, null},
                {null, null, null},
                {null, null, null}
            },
            new String [] {
                "Threshold()", "Matching seq #", "Probability"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Integer.class, java.lang.Double.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        inputParametersTable.setMinimumSize(new java.awt.Dimension(225, 64));
        inputParametersScrollPane.setViewportView(inputParametersTable);
        this.add(inputParametersScrollPane);

        sequenceStatisticsScrollPane.setMaximumSize(new java.awt.Dimension(32767, 200));

        sequenceStatisticsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null},
                {null, null, null, null, null, null},
                {null, null, null, null, null, null},
                {null, null, null, null, null, null}
            },
            new String [] {
                "Sequence name", "Length (bp)", "# Matches", "#Expected", "Binomial prob (-ln)", "Poisson prob(-ln)"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Integer.class, java.lang.Integer.class, java.lang.Integer.class, java.lang.Double.class, java.lang.Double.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        sequenceStatisticsTable.setMaximumSize(new java.awt.Dimension(2147483647, 300));
        sequenceStatisticsScrollPane.setViewportView(sequenceStatisticsTable);

        this.add(sequenceStatisticsScrollPane);

        // Setting the model can fire the overlaps listener; it returns early because no real motif
        // is selected yet.
        overlapsComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(MotifStatisticsPanel.overlapsComboBoxItems));
        this.add(overlapsComboBox);
        
    }           
    
    public void showStatisticsPanel()
    {
        // Reports only the first missing input; the dialog opens only when both alignments and
        // motifs are present.
        if (alignedSequenceHashMap == null ||alignedSequenceHashMap.isEmpty())
        {
            JOptionPane.showMessageDialog(null, "No Alignments are opened.");
        }
        else if (motifHashMap == null || motifHashMap.isEmpty())
        {
            JOptionPane.showMessageDialog(null, "No motifs are opened.");
        }
        else
        {
            //initialize motif combobox and background order combo box
            String[] motifNames = new String[motifHashMap.size()];
            motifNames = motifHashMap.keySet().toArray(motifNames);

            // Each addItem can fire MotifSelectorListener, so the statistics are recomputed as
            // items are added.
            motifSelectorComboBox.removeAllItems();
            for (int i = 0; i < motifNames.length; i++)
            {	
                this.motifSelectorComboBox.addItem(motifNames[i]);
            }
            //set up combo box for background order
            // Refilling the box fires BackgroundOrderListener, which sets the order, so the order
            // selected before the dialog opened is read first.
            int selectedOrder = sigCalc.getSelectedBackgroundOrder();
            backgroundOrderComboBox.removeAllItems();
            // Inclusive bound: a maximum order of 3 gives the entries 0, 1, 2, 3, so an entry's
            // index equals its order.
            for (int i = 0; i <= sigCalc.getMaxBackgroundOrder(); i++)
            {
                this.backgroundOrderComboBox.addItem(i);
            }
            // Depends on index equals order; firing the background listener also recomputes stats
            // for the selected motif.
            backgroundOrderComboBox.setSelectedIndex(selectedOrder);
            //display the panel
            JOptionPane optionPane = new JOptionPane(this);
            JDialog dialog = optionPane.createDialog("Motif Statistics.");
            // The dialog from createDialog is not resizable by default; enabled so the tables can
            // be enlarged.
            if (! dialog.isResizable())
            {
                    dialog.setResizable(true);
            }
            dialog.setVisible(true);
            dialog.dispose();
        }
        

    }

    /**
     * 
     * @param currentMotif
     * @return the overall motif match probability.
     */
    private double calcOverallStats(Motif currentMotif)
    {
    	String[] literalSequences = new String[0];
        String thresholdString = "0";
        String matchProbString;
        String thresholdTitle = "threshold()";
        //Collect data for conversion to a table model.
        if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) // IUPAC
        {
            IUPACMotif iupacMotif = (IUPACMotif) currentMotif;
            thresholdString = Integer.toString(iupacMotif.getMismatchesAllowed());
            literalSequences = iupacMotif.getAllLiteralSequences();
            thresholdTitle = "Threshold(#mm)";
        }
        else if (currentMotif.getMotifType() == Motif.PWM_TYPE) // PWM
        {
            PWMMotif pwmMotif = (PWMMotif) currentMotif;
            // The PWM threshold is shown as a negative log to three significant digits, e.g. a
            // probability of 0.01 shows as 4.61.
            thresholdString = String.format("%.3g",PWMMotif.convertProbToNegLog(pwmMotif.getLowerThreshold()));
            literalSequences = pwmMotif.getAllLiteralSequences();
            thresholdTitle = "Threshold(-ln)";
        }

        String[] tableTitles = {thresholdTitle, "# sequences", "Match prob."};
        //overall numbers: special case
        double matchProb = sigCalc.cumulativeProbability(literalSequences, sigCalc.getSelectedBackgroundOrder());
        matchProbString = String.format("%.3g", matchProb);
        // A single summary row; the column count is the number of literal sequences the motif
        // expands to.
        String[][] tableData = { {thresholdString,Integer.toString(literalSequences.length), matchProbString} };

        //initialize the table model with data
        DefaultTableModel model = new DefaultTableModel(tableData, tableTitles);
        inputParametersTable.setModel(model);
        
        return matchProb;
    }
    
    /**
     * Calculate the sequence by sequence stats and update the gui.
     * 
     * @param currentMotif
     * @param matchProb
     */
    private void calcSequenceStats(Motif currentMotif, double matchProb)
    {

    	//reset all of the stats collection variables
    	int totalSequenceLength = 0;
    	int totalMatches = 0;
    	double totalBinomialProbability = 1.0;
    	double totalPoissonProbability = 1.0;
    	
    	String[] tableTitles = {"Name", "Length", "# matches", "# expected", "binomial prob", "Poisson prob"};
        // One row per aligned sequence. HashMap iteration order decides the row order, so it may
        // differ from load order.
        String[][] tableData = new String[alignedSequenceHashMap.size()][tableTitles.length];
        int row = -1;
    	//row by row data - look at each sequence:
        for (AlignedSequence currentAlignedSequence: alignedSequenceHashMap.values())
        {
        	row++;
        	String refSpecies = currentAlignedSequence.getRefSpeciesLabel();
        	int sequenceMatches = currentMotif.getMatchLocations(currentAlignedSequence.getSequenceName(), 
        			refSpecies, true).length;
        	// Length of the reference species only, taken from the same species used to find
        	// matches.
        	int sequenceLength = currentAlignedSequence.getSequenceLength(refSpecies,false);
        	// each position is counted twice, once per strand
        	double expectedMatches = 2*sequenceLength*matchProb;
        	//stats collection
        	totalSequenceLength += sequenceLength;
        	totalMatches += sequenceMatches;
        	// Upper-tail probability of at least sequenceMatches hits out of 2 x length trials;
        	// the Poisson call uses the same inputs.
        	double sequenceBinomialProbability = SignificanceCalculator.binomialApacheAtLeastProb(sequenceMatches, matchProb, 2*sequenceLength);
        	double sequencePoissonProbability = SignificanceCalculator.poissonApacheAtLeastProb(sequenceMatches, matchProb, 2*sequenceLength);
        	// Products across sequences accumulate but are never displayed, as are the length and
        	// match totals.
        	totalBinomialProbability *= sequenceBinomialProbability;
        	totalPoissonProbability *= sequencePoissonProbability;
        	//table data
        	tableData[row][0] = currentAlignedSequence.getSequenceName();
        	tableData[row][1] = Integer.toString(sequenceLength);
        	tableData[row][2] = Integer.toString(sequenceMatches);
        	tableData[row][3] = String.format("%.3g", expectedMatches);
        	tableData[row][4] = String.format("%.3g", sequenceBinomialProbability);
        	tableData[row][5] = String.format("%.3g", sequencePoissonProbability);
        }
        //TODO add hit locator column
        //initialize the table model with data
    	DefaultTableModel model = new DefaultTableModel(tableData, tableTitles);
    	sequenceStatisticsTable.setModel(model);
    }
    
    /**
     * Updates the statistics for the currently selected
     * motif when the background order combo box is changed.
     */    
    private class BackgroundOrderListener implements ActionListener
    {
    	/**
    	 * This field is shadowed by the local in actionPerformed and never read.
    	 */
    	int selectedOrder = backgroundOrderComboBox.getSelectedIndex();

        @Override
        public void actionPerformed(ActionEvent e) {
           // Uses the index as the order, relying on the 0-based fill in showStatisticsPanel.
           int selectedOrder = backgroundOrderComboBox.getSelectedIndex();

           sigCalc.setSelectedBackgroundOrder(selectedOrder);

           //Update gui stats for motif
           String selectedMotifName = (String) motifSelectorComboBox.getSelectedItem();
           Motif selectedMotif = motifHashMap.get(selectedMotifName);
           //If nothing was selected from the combo box, do nothing.
           if (selectedMotif == null)
           {
               return;
           }
           double matchProb = calcOverallStats(selectedMotif);
           calcSequenceStats(selectedMotif, matchProb);
        }
    	
    }

    
    private class MotifSelectorListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent e) {

            //get the selected motif
            String selectedMotifName = (String) motifSelectorComboBox.getSelectedItem();
            // removeAllItems fires with no selection, giving a null name and a null lookup; that
            // case is ignored here.
            Motif selectedMotif = motifHashMap.get(selectedMotifName);
            //If nothing was selected from the combo box, do nothing.
            if (selectedMotif == null)
            {
                return;
            }

            //Collect data for conversion to a table model.
            String[] alignedSequenceNames = new String[alignedSequenceHashMap.size()];
            alignedSequenceNames = alignedSequenceHashMap.keySet().toArray(alignedSequenceNames);
            
            //reset overlaps combo box to match the currently active motif
            switch(selectedMotif.getOverlaps()) {
            case Motif.ALL_OVERLAPS:
                overlapsComboBox.setSelectedItem(MotifStatisticsPanel.ALL_OVERLAPS);
                break;
            case Motif.PARTIAL_OVERLAPS:
                overlapsComboBox.setSelectedItem(MotifStatisticsPanel.PARTIAL_OVERLAPS);
                break;
            }
            
            double matchProb = calcOverallStats(selectedMotif);
            calcSequenceStats(selectedMotif, matchProb);
            
        }
        
    }
    
    /**
     * Listens to overlaps combo box and updates the statistics gui when it changes.
     */
    private class OverlapsComboBoxListener implements ActionListener
    {

		@Override
		public void actionPerformed(ActionEvent e) {
	        String choice = (String) overlapsComboBox.getSelectedItem();
	        //get the selected motif
	        String selectedMotifName = (String) motifSelectorComboBox.getSelectedItem();
	        Motif selectedMotif = motifHashMap.get(selectedMotifName);
	        //If nothing was selected from the combo box, do nothing.
	        if (selectedMotif == null)
	        {
	            return;
	        }
			// Switching on a String throws NullPointerException if nothing is selected; the
			// null-motif guard above runs first but does not cover a null choice.
			switch (choice) {
			case MotifStatisticsPanel.NO_OVERLAPS:
			case MotifStatisticsPanel.PARTIAL_OVERLAPS:
			    // NO_OVERLAPS and PARTIAL_OVERLAPS both store PARTIAL_OVERLAPS.
			    selectedMotif.setOverlaps(Motif.PARTIAL_OVERLAPS);
				break;
			
			case MotifStatisticsPanel.ALL_OVERLAPS:
			    selectedMotif.setOverlaps(Motif.ALL_OVERLAPS);
				break;
			}
			double matchProb = calcOverallStats(selectedMotif);
			//need to refresh table
			calcSequenceStats(selectedMotif, matchProb);
		}
    	
    }

}
