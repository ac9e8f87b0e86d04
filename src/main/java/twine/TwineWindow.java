/*
 * Builds and owns the main Swing frame for the alignment analysis tool. The frame holds a sequence
 * overview, a tabbed conservation view, a motif table and a text alignment view in nested split
 * panes, plus the menus, popup menus and file choosers. The constructor lays out the widgets, then
 * wires the listeners that only touch this window (slider labels and scroll-bar syncing), then
 * creates the dialogs and table renderers. Outside code attaches its handlers through the
 * add...Listener methods, and uses the public methods to draw or scroll views, show dialogs and
 * add or remove overview rows. Scroll positions are kept in step by moveSequenceViews, and SVG
 * saves are routed by action command through getComponentForSVG.
 */
package twine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.File;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TwineWindow extends javax.swing.JFrame
{

    /**
     * Action commands of the save menu items. getComponentForSVG maps the
     * SVG commands to the panel that is to be saved.
     */
    public static final String ACTION_SEQUENCE_OVERVIEW_SAVESVG = "sequenceOverviewSaveSVG";
    /**
     * The two "save selection as FASTA" commands reach the listener given to
     * addPopupMenuItemListeners. getComponentForSVG has no case for them and returns null if it is
     * handed one.
     */
    public static final String ACTION_ALIGNEDSPECIES_SAVESELECTIONFASTA = "alignedSpeciesSaveSelectionFasta";
    public static final String ACTION_CONSERVATION_VIEW_SAVESELECTIONFASTA = "consPlotSaveSelectionFasta";
    /**
     * This command is not tied to one panel. getComponentForSVG turns it into whichever of the
     * three conservation tabs is selected when the save is requested.
     */
    public static final String ACTION_CONSERVATION_VIEW_SAVESVG = "conservationViewSaveSVG";
    /**
     * The aligned, unaligned and conservation-plot SVG commands also serve as the values returned
     * by getVisibleConservationViewPanelName. getComponentForSVG depends on these constants
     * matching for its inner switch.
     */
    public static final String ACTION_ALIGNEDSPECIES_SAVESVG = "alignedSpeciesSaveSVG";
    public static final String ACTION_UNALIGNEDSPECIES_SAVESVG = "unalignedSpeciesSaveSVG";
    public static final String ACTION_CONSPLOT_SAVESVG = "consPlotSaveSVG";
    public static final String ACTION_SEQUENCELOGO_SAVESVG = "sequenceLogoSaveSVG";
    /**
     * The sequence view popup item and the File > Save image > Sequence View item share this
     * command. Both therefore resolve to the alignment text panel in getComponentForSVG, even
     * though each reaches a different listener.
     */
    public static final String ACTION_SEQUENCE_ALIGNMENT_SAVESVG = "sequenceAlignmentSaveSVG";
    /**
     * Stored by addPluginMenuItemListener and attached to every item that addPluginMenuItem
     * creates. Items added before it is set get a null listener, and Swing ignores a null
     * listener, so those items do nothing when clicked.
     */
    public Twine.PluginMenuItemListener pluginMenuItemListener;

    /**
     * Set on the overview popup's "Close Aligned Sequence" item. getComponentForSVG falls to its
     * default for this command and returns null.
     */
    public static final String ACTION_SEQUENCE_OVERVIEW_CLOSESEQUENCE = "sequenceOverviewCloseSequence";
    //constants
    public final int CONS_PLOT_BUFFER = 25;
    /**
     * Not read anywhere in this class.
     */
    private int plotHeight = 100; //height of conservation plot
    //Other windows
    private NewMotifDialog motifDialog; //dialog for creating a new motif
    /**
     * Created in initObjects. The showExportMatchesDialog method and the
     * getExportMatchesDialogSelected... getters all use this one instance, so the getters report
     * the selections of the dialog that was last shown.
     */
    private ExportMatchesDialog exportMatchesDialog; //export dialog using check boxes

    /**
     * Built in initObjects from the motif library map given to the constructor. Both
     * showMotifLibraryDialog and addMotifLibraryTableButtonsEditor go through this instance, so it
     * must exist before either is called.
     */
    private AddMotifsFromLibrariesDialog addMotifsFromLibrariesDialog;
    /**
     * Replaced with a new panel on every call to showMotifStatisticsPanel. No earlier instance is
     * kept.
     */
    private MotifStatisticsPanel motifStatisticsPanel;

    //tracking variables
    private boolean isDrawing = false; //true when the main drawing method is running 

    /**
     * Identifies which view started a scroll. moveSequenceViews tests only TEXT_ALIGNMENT and
     * ALIGNED_VIEW, so that the view the user is moving is not moved a second time by the same
     * call.
     */
    public static enum PanelType
    {

        SEQUENCE_OVERVIEW, ALIGNED_VIEW, UNALIGNED_VIEW, CONS_PLOT, TEXT_ALIGNMENT
    };

    /**
     * addMotif is the only method here that changes this count, raising it by one per call.
     * Nothing in this class lowers it.
     */
    int motifCount = 0;
    private SequenceLogoPanel activeSequenceLogoPanel; //the sequence logo panel whose popup menu was last shown
    private NucleotideScaleDrawingPanel sequenceOverviewScalePanel = new NucleotideScaleDrawingPanel(); // nucleotide scale shown at the top of the sequence overview
    /**
     * HTML text shown by aboutMenuItemActionPerformed. The leading <html> makes the JOptionPane
     * label render the <br> tags as line breaks.
     */
    private String aboutMessage = "<html>Twine: Copyright 2012 Example Institute.<br>" + "Twine was written by Alex Sample in Java SE 7." + "<br>Go to http://twine.example/Twine.html for information." + "<br>Contact me at support@twine.example if you find a bug, want a feature, or wrote a neat plugin.</html>";
    /**
     * Created in initComponents, unlike the other dialogs, which are created in initObjects.
     * showMotifLibrarySettingsDialog can therefore reach it as soon as the constructor finishes.
     */
    private MotifInfoDialog libraryMotifInfoDialog;


    /**
     * HashMap that points to all motifs
     */
    private HashMap motifMap;
    /**
     * HashMap that points to all motif libraries
     */
    private HashMap<String, MotifLibraryLinkedList> motifLibrariesMap;

    /**
     * Both maps are stored before initComponents runs, because initComponents builds the motif
     * table model from motifMap and initObjects hands motifLibrariesMap to the library dialog. The
     * three init calls must keep their order: initListeners attaches to sliders and scroll bars
     * created in initComponents, and initObjects sizes columns of the table that initComponents
     * created.
     */
    public TwineWindow(HashMap motifMap, HashMap<String, MotifLibraryLinkedList> motifLibrariesMap)
    {

        this.motifMap = motifMap;
        this.motifLibrariesMap = motifLibrariesMap;
        initComponents();
        initListeners();
        initObjects();
        //keep tooltips visible for ten seconds
        ToolTipManager.sharedInstance().setDismissDelay(10000);
    }

    /**
     * @return the isDrawing
     */
    public boolean getIsDrawing()
    {
        // The isDrawing flag is only stored and returned by this pair of accessors. Nothing else
        // in this class reads or changes it, so its meaning depends entirely on the callers that
        // set it around drawing.
        return isDrawing;
    }

    /**
     * @param isDrawing the isDrawing to set
     */
    public void setIsDrawing(boolean isDrawing)
    {
        this.isDrawing = isDrawing;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        // Every widget is created first and configured afterwards. This way any setup step below
        // can add a child to a parent, or a tab to a pane, regardless of which of the two was
        // configured first.
        openFastaFileChooser = new javax.swing.JFileChooser();
        saveSVGFileChooser = new javax.swing.JFileChooser();
        sequenceOverviewPopupMenu = new javax.swing.JPopupMenu();
        sequenceOverviewSaveSVGMenuItem = new javax.swing.JMenuItem();
        sequenceOverviewCloseAlignedSequenceMenuItem = new javax.swing.JMenuItem();
        consPlotPopupMenu = new javax.swing.JPopupMenu();
        consPlotSaveSVGMenuItem = new javax.swing.JMenuItem();
        consPlotSaveSelectionFasta = new javax.swing.JMenuItem();
        alignedSpeciesViewPopupMenu = new javax.swing.JPopupMenu();
        alignedSpeciesSaveSVGMenuItem = new javax.swing.JMenuItem();
        alignedSpeciesSaveSelectionFasta = new javax.swing.JMenuItem();
        unalignedSpeciesViewPopupMenu = new javax.swing.JPopupMenu();
        unalignedSpeciesSaveSVGMenuItem = new javax.swing.JMenuItem();
        saveFastaFileChooser = new javax.swing.JFileChooser();
        sequenceAlignmentPopupMenu = new javax.swing.JPopupMenu();
        sequenceAlignmentSaveSVGMenuItem = new javax.swing.JMenuItem();
        exportMatchesFileChooser = new javax.swing.JFileChooser();
        sequenceLogoPopupMenu = new javax.swing.JPopupMenu();
        sequenceLogoSaveSVGMenuItem = new javax.swing.JMenuItem();
        libraryMotifInfoDialog = new MotifInfoDialog();
        twineAnalysisFileChooser = new javax.swing.JFileChooser();
        backgroundFileChooser = new javax.swing.JFileChooser();
        overviewconsmotifsseqSplitPane = new javax.swing.JSplitPane();
        sequenceViewPanel = new javax.swing.JPanel();
        seqViewToolBar = new javax.swing.JToolBar();
        seqViewSplitPane = new javax.swing.JSplitPane();
        seqViewTitlesScrollPane = new javax.swing.JScrollPane();
        seqViewTitlesTextArea = new javax.swing.JTextArea();
        seqViewAlignmentScrollPane = new javax.swing.JScrollPane();
        alignmentTextPanel = new twine.AlignmentTextSuperPanel();
        overviewconsmotifsSplitPane = new javax.swing.JSplitPane();
        overviewconsSplitPane = new javax.swing.JSplitPane();
        conservationViewPanel = new javax.swing.JPanel();
        consSliderPanel = new javax.swing.JPanel();
        consViewZoomSliderPanel = new javax.swing.JPanel();
        consViewZoomSliderLabel = new javax.swing.JLabel();
        consViewZoomSlider = new twine.JZoomSlider();
        consViewBlurSliderPanel = new javax.swing.JPanel();
        consViewBlurSliderLabel = new javax.swing.JLabel();
        blurSlider = new javax.swing.JSlider();
        plotConsCheckBox = new javax.swing.JCheckBox();
        filterconsBlocksCheckBox = new javax.swing.JCheckBox();
        consTabbedPane = new javax.swing.JTabbedPane();
        alignedSpeciesViewScrollPane = new javax.swing.JScrollPane();
        alignedSpeciesSuperLayeredPane = new twine.AlignedSpeciesSuperLayeredPane();
        consViewScrollPane = new javax.swing.JScrollPane();
        consPlotSuperLayeredPane = new twine.ConsPlotSuperLayeredPane();
        unalignedSpeciesViewScrollPane = new javax.swing.JScrollPane();
        unalignedSpeciesSuperLayeredPane = new twine.UnalignedSpeciesSuperLayeredPane();
        sequenceOverviewPanel = new javax.swing.JPanel();
        sequenceOverviewSplitPane = new javax.swing.JSplitPane();
        sequenceOverviewLabelsScrollPane = new javax.swing.JScrollPane();
        sequenceOverviewLabelsPanel = new javax.swing.JPanel();
        sequenceOverviewDrawingScrollPane = new javax.swing.JScrollPane();
        sequenceOverviewDrawingPanel = new javax.swing.JPanel();
        sequenceOverviewPanelSliderPanel = new javax.swing.JPanel();
        sequenceOverviewPanelZoomSliderPanel = new javax.swing.JPanel();
        sequenceOverviewZoomSliderLabel = new javax.swing.JLabel();
        sequenceOverviewZoomSlider = new twine.JZoomSlider();
        sequenceOverviewThresholdSliderPanel = new javax.swing.JPanel();
        sequenceOverviewThresholdSliderLabel = new javax.swing.JLabel();
        sequenceOverviewThresholdSlider = new javax.swing.JSlider();
        motifsPanel = new javax.swing.JPanel();
        motifsToolBar = new javax.swing.JToolBar();
        newMotifButton = new javax.swing.JButton();
        motifUpButton = new javax.swing.JButton();
        motifDownButton = new javax.swing.JButton();
        motifSaveButton = new javax.swing.JButton();
        motifDeleteButton = new javax.swing.JButton();
        motifsScrollPane = new javax.swing.JScrollPane();
        motifsTable = new javax.swing.JTable();
        mainMenuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        openFastaMenuItem = new javax.swing.JMenuItem();
        openAnalysisMenuItem = new javax.swing.JMenuItem();
        saveAnalysisMenuItem = new javax.swing.JMenuItem();
        saveSVGMenu = new javax.swing.JMenu();
        saveSeqOverviewMenuItem = new javax.swing.JMenuItem();
        saveConsViewMenuItem = new javax.swing.JMenuItem();
        saveSequenceViewMenuItem = new javax.swing.JMenuItem();
        exportMatchesMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        analyzeMenu = new javax.swing.JMenu();
        addMotifMenuItem = new javax.swing.JMenuItem();
        motifLibrariesMenu = new javax.swing.JMenu();
        addMotifFromLibraryMenuItem = new javax.swing.JMenuItem();
        newLibraryMenuItem = new javax.swing.JMenuItem();
        motifStatisticsMenuItem = new javax.swing.JMenuItem();
        pluginsMenu = new javax.swing.JMenu();
        settingsMenu = new javax.swing.JMenu();
        chooseBackgroundMenuItem = new javax.swing.JMenuItem();
        consCheckBox = new javax.swing.JCheckBoxMenuItem();
        helpMenu = new javax.swing.JMenu();
        testMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        openFastaFileChooser.setDialogTitle("Open FASTA File...");
        // With a null filter the chooser applies no filtering, so files of every name are listed.
        openFastaFileChooser.setFileFilter(null);
        // Multi-selection is switched on here, which is why openFastaFile returns getSelectedFiles
        // rather than a single file.
        openFastaFileChooser.setMultiSelectionEnabled(true);

        saveSVGFileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        saveSVGFileChooser.setDialogTitle("Save an SVG File...");

        sequenceOverviewPopupMenu.setMinimumSize(new java.awt.Dimension(20, 20));

        sequenceOverviewSaveSVGMenuItem.setText("Save SVG...");
        // Shares its command with the File menu's Sequence Overview item, so both save the
        // overview drawing panel. This popup item reports to the listener given to
        // addPopupMenuItemListeners, while the menu item reports to the listener given to
        // addSaveSVGMenuItemListener.
        sequenceOverviewSaveSVGMenuItem.setActionCommand(ACTION_SEQUENCE_OVERVIEW_SAVESVG);
        sequenceOverviewPopupMenu.add(sequenceOverviewSaveSVGMenuItem);

        sequenceOverviewCloseAlignedSequenceMenuItem.setText("Close Aligned Sequence");
        sequenceOverviewCloseAlignedSequenceMenuItem.setActionCommand(ACTION_SEQUENCE_OVERVIEW_CLOSESEQUENCE);
        sequenceOverviewPopupMenu.add(sequenceOverviewCloseAlignedSequenceMenuItem);

        consPlotSaveSVGMenuItem.setText("Save SVG...");
        consPlotSaveSVGMenuItem.setActionCommand(ACTION_CONSPLOT_SAVESVG);
        consPlotPopupMenu.add(consPlotSaveSVGMenuItem);

        consPlotSaveSelectionFasta.setText("Save Selection as FASTA...");
        consPlotSaveSelectionFasta.setActionCommand(ACTION_CONSERVATION_VIEW_SAVESELECTIONFASTA);
        consPlotPopupMenu.add(consPlotSaveSelectionFasta);

        alignedSpeciesSaveSVGMenuItem.setText("Save SVG...");
        alignedSpeciesSaveSVGMenuItem.setActionCommand(ACTION_ALIGNEDSPECIES_SAVESVG);
        // This item gets this inner listener and also the listener from addPopupMenuItemListeners.
        // Swing calls every registered listener on each click.
        alignedSpeciesSaveSVGMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                alignedSpeciesSaveSVGMenuItemActionPerformed(evt);
            }
        });
        alignedSpeciesViewPopupMenu.add(alignedSpeciesSaveSVGMenuItem);

        alignedSpeciesSaveSelectionFasta.setText("Save Selection as FASTA...");
        alignedSpeciesSaveSelectionFasta.setActionCommand(ACTION_ALIGNEDSPECIES_SAVESELECTIONFASTA);
        alignedSpeciesSaveSelectionFasta.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                alignedSpeciesSaveSelectionFastaActionPerformed(evt);
            }
        });
        alignedSpeciesViewPopupMenu.add(alignedSpeciesSaveSelectionFasta);

        unalignedSpeciesSaveSVGMenuItem.setText("Save SVG...");
        unalignedSpeciesSaveSVGMenuItem.setActionCommand(ACTION_UNALIGNEDSPECIES_SAVESVG);
        unalignedSpeciesViewPopupMenu.add(unalignedSpeciesSaveSVGMenuItem);

        saveFastaFileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        saveFastaFileChooser.setDialogTitle("Save Fasta File");

        sequenceAlignmentSaveSVGMenuItem.setText("save SVG...");
        sequenceAlignmentSaveSVGMenuItem.setActionCommand(ACTION_SEQUENCE_ALIGNMENT_SAVESVG);
        sequenceAlignmentPopupMenu.add(sequenceAlignmentSaveSVGMenuItem);

        exportMatchesFileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        exportMatchesFileChooser.setDialogTitle("Export matches...");

        sequenceLogoSaveSVGMenuItem.setText("save SVG...");
        sequenceLogoSaveSVGMenuItem.setActionCommand(ACTION_SEQUENCELOGO_SAVESVG);
        sequenceLogoPopupMenu.add(sequenceLogoSaveSVGMenuItem);

        // The analysis chooser is used both by getSaveAnalysisFile and by getOpenAnalysisFile, so
        // this one filter applies to both opening and saving.
        twineAnalysisFileChooser.setFileFilter(TwineAnalysis.TWINE_ANALYSIS_FILE_FILTER);

        // Closing the frame does nothing by itself. Any close behaviour comes from the window
        // adapter that addExitListeners registers.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Twine");

        // The layout is a tree of split panes. This vertical pane has the sequence view at the
        // bottom. Its top is a horizontal pane with the motif panel on the right, and on the left
        // a vertical pane holding the sequence overview above the conservation view.
        overviewconsmotifsseqSplitPane.setDividerLocation(500);
        overviewconsmotifsseqSplitPane.setDividerSize(10);
        overviewconsmotifsseqSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 0.5 shares extra height equally between top and bottom. For example,
        // when the frame grows by 200 px, each side gains 100 px.
        overviewconsmotifsseqSplitPane.setResizeWeight(0.5);
        overviewconsmotifsseqSplitPane.setOneTouchExpandable(true);

        sequenceViewPanel.setBackground(new java.awt.Color(204, 204, 255));
        sequenceViewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Sequence View"));
        sequenceViewPanel.setPreferredSize(new java.awt.Dimension(1000, 250));

        seqViewToolBar.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        seqViewToolBar.setRollover(true);

        seqViewTitlesTextArea.setColumns(20);
        seqViewTitlesTextArea.setEditable(false);
        // The Monospaced font set two lines below replaces this one. displayAlignment replaces it
        // again with the alignment panel's font, so that species names line up with their
        // alignment rows.
        seqViewTitlesTextArea.setFont(new java.awt.Font("Courier New", 0, 12)); // NOI18N
        seqViewTitlesTextArea.setRows(5);
        seqViewTitlesTextArea.setFont(new java.awt.Font("Monospaced", 0, 12));
        seqViewTitlesScrollPane.setViewportView(seqViewTitlesTextArea);

        seqViewSplitPane.setLeftComponent(seqViewTitlesScrollPane);

        alignmentTextPanel.setBackground(new java.awt.Color(255, 255, 255));
        alignmentTextPanel.setFont(new java.awt.Font("Courier New", 0, 12)); // NOI18N
        seqViewAlignmentScrollPane.setViewportView(alignmentTextPanel);

        seqViewSplitPane.setRightComponent(seqViewAlignmentScrollPane);

        javax.swing.GroupLayout sequenceViewPanelLayout = new javax.swing.GroupLayout(sequenceViewPanel);
        sequenceViewPanel.setLayout(sequenceViewPanelLayout);
        sequenceViewPanelLayout.setHorizontalGroup(
            sequenceViewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(seqViewToolBar, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 1194, Short.MAX_VALUE)
            .addComponent(seqViewSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 1194, Short.MAX_VALUE)
        );
        sequenceViewPanelLayout.setVerticalGroup(
            sequenceViewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sequenceViewPanelLayout.createSequentialGroup()
                .addComponent(seqViewToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(seqViewSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE))
        );

        overviewconsmotifsseqSplitPane.setRightComponent(sequenceViewPanel);

        overviewconsmotifsSplitPane.setDividerLocation(700);
        // A resize weight of 1.0 gives all extra width to the left side. The motif panel keeps its
        // width when the frame is widened.
        overviewconsmotifsSplitPane.setResizeWeight(1.0);
        overviewconsmotifsSplitPane.setOneTouchExpandable(true);

        overviewconsSplitPane.setDividerLocation(200);
        overviewconsSplitPane.setDividerSize(10);
        overviewconsSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // All extra height goes to the top component, the sequence overview. The conservation view
        // keeps its size.
        overviewconsSplitPane.setResizeWeight(1.0);
        overviewconsSplitPane.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        overviewconsSplitPane.setOneTouchExpandable(true);

        conservationViewPanel.setBackground(new java.awt.Color(204, 204, 255));
        conservationViewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Conservation view"));
        conservationViewPanel.setMinimumSize(new java.awt.Dimension(500, 150));
        conservationViewPanel.setPreferredSize(new java.awt.Dimension(611, 200));
        conservationViewPanel.setLayout(new java.awt.GridBagLayout());

        consSliderPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        consSliderPanel.setMaximumSize(new java.awt.Dimension(404, 54));
        consSliderPanel.setMinimumSize(new java.awt.Dimension(255, 27));
        consSliderPanel.setLayout(new javax.swing.BoxLayout(consSliderPanel, javax.swing.BoxLayout.X_AXIS));

        consViewZoomSliderPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        consViewZoomSliderPanel.setLayout(new javax.swing.BoxLayout(consViewZoomSliderPanel, javax.swing.BoxLayout.X_AXIS));

        consViewZoomSliderLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        consViewZoomSliderLabel.setText("Zoom: 1.0x");
        consViewZoomSliderLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        consViewZoomSliderLabel.setMinimumSize(new java.awt.Dimension(75, 14));
        consViewZoomSliderLabel.setPreferredSize(new java.awt.Dimension(100, 14));
        consViewZoomSliderPanel.add(consViewZoomSliderLabel);

        consViewZoomSlider.setMaximumSize(new java.awt.Dimension(115, 23));
        consViewZoomSlider.setMinimumSize(new java.awt.Dimension(115, 23));
        consViewZoomSlider.setPreferredSize(new java.awt.Dimension(115, 23));
        consViewZoomSliderPanel.add(consViewZoomSlider);

        consSliderPanel.add(consViewZoomSliderPanel);

        consViewBlurSliderPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        consViewBlurSliderPanel.setPreferredSize(new java.awt.Dimension(115, 27));
        consViewBlurSliderPanel.setLayout(new javax.swing.BoxLayout(consViewBlurSliderPanel, javax.swing.BoxLayout.X_AXIS));

        consViewBlurSliderLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        consViewBlurSliderLabel.setText("Blur: 1bp");
        consViewBlurSliderLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        consViewBlurSliderLabel.setMinimumSize(new java.awt.Dimension(75, 14));
        consViewBlurSliderLabel.setPreferredSize(new java.awt.Dimension(100, 14));
        consViewBlurSliderPanel.add(consViewBlurSliderLabel);

        // Blur runs from 1 to 20 in whole steps, and setBlurLabel shows the value in bp.
        // drawConsPlot and changeSpeciesViews move this slider to the value stored on each aligned
        // sequence.
        blurSlider.setMajorTickSpacing(1);
        blurSlider.setMaximum(20);
        blurSlider.setMinimum(1);
        blurSlider.setValue(1);
        blurSlider.setMaximumSize(new java.awt.Dimension(100, 23));
        blurSlider.setPreferredSize(new java.awt.Dimension(100, 50));
        consViewBlurSliderPanel.add(blurSlider);

        consSliderPanel.add(consViewBlurSliderPanel);

        // Starts checked. The item listener attached by addPlotConsCheckBoxListener sees later
        // changes, but not this initial state.
        plotConsCheckBox.setSelected(true);
        plotConsCheckBox.setText("Plot Conservation");
        plotConsCheckBox.setActionCommand("plotCons");
        consSliderPanel.add(plotConsCheckBox);

        filterconsBlocksCheckBox.setText("Filter Conservation Blocks");
        filterconsBlocksCheckBox.setActionCommand("filterConsBlocks");
        consSliderPanel.add(filterconsBlocksCheckBox);

        // The slider bar sits in row 1 under the tabbed pane and only stretches horizontally. The
        // tabbed pane is added with weight 1.0 on both axes, so it takes all leftover space.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        conservationViewPanel.add(consSliderPanel, gridBagConstraints);

        consTabbedPane.setBackground(new java.awt.Color(255, 255, 255));

        alignedSpeciesViewScrollPane.setBackground(new java.awt.Color(255, 255, 255));
        alignedSpeciesViewScrollPane.setPreferredSize(new java.awt.Dimension(23, 23));
        alignedSpeciesViewScrollPane.setViewportView(alignedSpeciesSuperLayeredPane);

        // The tabs are added in the order aligned, conservation plot, unaligned.
        // getVisibleConservationViewPanelName identifies the selected tab by comparing its scroll
        // pane, not by its index.
        consTabbedPane.addTab("Aligned Species View", alignedSpeciesViewScrollPane);

        consViewScrollPane.setBackground(new java.awt.Color(255, 255, 255));
        consViewScrollPane.setToolTipText("");
        consViewScrollPane.setPreferredSize(new java.awt.Dimension(23, 23));
        consViewScrollPane.setViewportView(consPlotSuperLayeredPane);

        consTabbedPane.addTab("Conservation Plot", consViewScrollPane);

        unalignedSpeciesViewScrollPane.setBackground(new java.awt.Color(255, 255, 255));
        unalignedSpeciesViewScrollPane.setViewportView(unalignedSpeciesSuperLayeredPane);

        consTabbedPane.addTab("Unaligned Species View", unalignedSpeciesViewScrollPane);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        conservationViewPanel.add(consTabbedPane, gridBagConstraints);

        overviewconsSplitPane.setRightComponent(conservationViewPanel);

        sequenceOverviewPanel.setBackground(new java.awt.Color(204, 204, 255));
        sequenceOverviewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Sequence Overview"));
        sequenceOverviewPanel.setMinimumSize(new java.awt.Dimension(500, 15));
        sequenceOverviewPanel.setPreferredSize(new java.awt.Dimension(611, 100));
        sequenceOverviewPanel.setLayout(new java.awt.GridBagLayout());

        sequenceOverviewSplitPane.setDividerLocation(100);
        sequenceOverviewSplitPane.setMinimumSize(new java.awt.Dimension(600, 50));
        sequenceOverviewSplitPane.setPreferredSize(new java.awt.Dimension(875, 125));

        // Both overview scroll panes always show a horizontal bar, so their viewports stay the
        // same height and the label rows stay level with the drawing rows. The labels side never
        // shows a vertical bar. SequenceOverviewVertScrollBarListener copies the vertical position
        // between the two panes.
        sequenceOverviewLabelsScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        sequenceOverviewLabelsScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        sequenceOverviewLabelsPanel.setBackground(new java.awt.Color(255, 255, 255));
        // Labels and drawings stack top to bottom in two parallel BoxLayout columns.
        // addSequenceOverview adds one label and one panel per sequence, so row n of each column
        // belongs to the same sequence.
        sequenceOverviewLabelsPanel.setLayout(new javax.swing.BoxLayout(sequenceOverviewLabelsPanel, javax.swing.BoxLayout.Y_AXIS));
        sequenceOverviewLabelsScrollPane.setViewportView(sequenceOverviewLabelsPanel);

        sequenceOverviewSplitPane.setLeftComponent(sequenceOverviewLabelsScrollPane);

        sequenceOverviewDrawingScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        sequenceOverviewDrawingPanel.setBackground(new java.awt.Color(255, 255, 255));
        sequenceOverviewDrawingPanel.setLayout(new javax.swing.BoxLayout(sequenceOverviewDrawingPanel, javax.swing.BoxLayout.Y_AXIS));
        sequenceOverviewDrawingScrollPane.setViewportView(sequenceOverviewDrawingPanel);

        sequenceOverviewSplitPane.setRightComponent(sequenceOverviewDrawingScrollPane);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        sequenceOverviewPanel.add(sequenceOverviewSplitPane, gridBagConstraints);

        sequenceOverviewPanelSliderPanel.setLayout(new javax.swing.BoxLayout(sequenceOverviewPanelSliderPanel, javax.swing.BoxLayout.X_AXIS));

        sequenceOverviewPanelZoomSliderPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        sequenceOverviewPanelZoomSliderPanel.setMinimumSize(new java.awt.Dimension(140, 27));
        sequenceOverviewPanelZoomSliderPanel.setPreferredSize(new java.awt.Dimension(200, 34));
        sequenceOverviewPanelZoomSliderPanel.setLayout(new javax.swing.BoxLayout(sequenceOverviewPanelZoomSliderPanel, javax.swing.BoxLayout.X_AXIS));

        sequenceOverviewZoomSliderLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        sequenceOverviewZoomSliderLabel.setText("Zoom: 1x");
        sequenceOverviewZoomSliderLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        sequenceOverviewZoomSliderLabel.setMinimumSize(new java.awt.Dimension(75, 14));
        sequenceOverviewZoomSliderLabel.setPreferredSize(new java.awt.Dimension(100, 14));
        sequenceOverviewPanelZoomSliderPanel.add(sequenceOverviewZoomSliderLabel);

        sequenceOverviewZoomSlider.setMaximumSize(new java.awt.Dimension(115, 23));
        sequenceOverviewZoomSlider.setMinimumSize(new java.awt.Dimension(115, 23));
        sequenceOverviewZoomSlider.setPreferredSize(new java.awt.Dimension(115, 23));
        sequenceOverviewPanelZoomSliderPanel.add(sequenceOverviewZoomSlider);

        sequenceOverviewPanelSliderPanel.add(sequenceOverviewPanelZoomSliderPanel);

        sequenceOverviewThresholdSliderPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        sequenceOverviewThresholdSliderPanel.setPreferredSize(new java.awt.Dimension(304, 27));
        sequenceOverviewThresholdSliderPanel.setLayout(new javax.swing.BoxLayout(sequenceOverviewThresholdSliderPanel, javax.swing.BoxLayout.X_AXIS));

        sequenceOverviewThresholdSliderLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        sequenceOverviewThresholdSliderLabel.setText("Threshold:100% ");
        sequenceOverviewThresholdSliderLabel.setMaximumSize(new java.awt.Dimension(120, 14));
        sequenceOverviewThresholdSliderLabel.setMinimumSize(new java.awt.Dimension(100, 14));
        sequenceOverviewThresholdSliderLabel.setPreferredSize(new java.awt.Dimension(100, 14));
        sequenceOverviewThresholdSliderPanel.add(sequenceOverviewThresholdSliderLabel);

        // JSlider's default range of 0 to 100 is kept, so the value reads as a percentage. It
        // starts at 100, matching the "Threshold:100%" label text.
        sequenceOverviewThresholdSlider.setMajorTickSpacing(5);
        sequenceOverviewThresholdSlider.setMinorTickSpacing(1);
        sequenceOverviewThresholdSlider.setValue(100);
        sequenceOverviewThresholdSlider.setMaximumSize(new java.awt.Dimension(200, 23));
        sequenceOverviewThresholdSlider.setMinimumSize(new java.awt.Dimension(200, 23));
        sequenceOverviewThresholdSliderPanel.add(sequenceOverviewThresholdSlider);

        sequenceOverviewPanelSliderPanel.add(sequenceOverviewThresholdSliderPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        sequenceOverviewPanel.add(sequenceOverviewPanelSliderPanel, gridBagConstraints);

        overviewconsSplitPane.setLeftComponent(sequenceOverviewPanel);

        overviewconsmotifsSplitPane.setLeftComponent(overviewconsSplitPane);

        motifsPanel.setBackground(new java.awt.Color(204, 204, 255));
        motifsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Motifs"));
        motifsPanel.setMaximumSize(new java.awt.Dimension(200, 32767));
        motifsPanel.setPreferredSize(new java.awt.Dimension(200, 250));
        motifsPanel.setLayout(new java.awt.GridBagLayout());

        motifsToolBar.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        motifsToolBar.setRollover(true);
        motifsToolBar.setMaximumSize(new java.awt.Dimension(200, 200));
        motifsToolBar.setMinimumSize(new java.awt.Dimension(50, 20));
        motifsToolBar.setPreferredSize(new java.awt.Dimension(200, 25));

        newMotifButton.setText("New");
        newMotifButton.setFocusable(false);
        newMotifButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newMotifButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        motifsToolBar.add(newMotifButton);

        motifUpButton.setText("Up");
        motifUpButton.setFocusable(false);
        motifUpButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        motifUpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        motifUpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                motifUpButtonActionPerformed(evt);
            }
        });
        motifsToolBar.add(motifUpButton);

        motifDownButton.setText("Down");
        motifDownButton.setFocusable(false);
        motifDownButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        motifDownButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        motifsToolBar.add(motifDownButton);

        motifSaveButton.setText("Save");
        motifSaveButton.setFocusable(false);
        motifSaveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        motifSaveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        motifsToolBar.add(motifSaveButton);

        motifDeleteButton.setText("Delete");
        motifDeleteButton.setFocusable(false);
        motifDeleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        motifDeleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        motifsToolBar.add(motifDeleteButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        motifsPanel.add(motifsToolBar, gridBagConstraints);

        motifsScrollPane.setPreferredSize(new java.awt.Dimension(200, 200));

        // The table model wraps the motif map stored by the constructor. getMotifTableModel,
        // addMotif and addMotifTableModelListener all cast or use this model.
        motifsTable.setModel(new MotifTableModel(motifMap));
        motifsTable.setFillsViewportHeight(true);
        // initMotifTableRowHeights later replaces this height with
        // MotifTableModel.DEFAULT_ROW_HEIGHT.
        motifsTable.setRowHeight(20);
        motifsScrollPane.setViewportView(motifsTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 2.0;
        motifsPanel.add(motifsScrollPane, gridBagConstraints);

        overviewconsmotifsSplitPane.setRightComponent(motifsPanel);

        overviewconsmotifsseqSplitPane.setTopComponent(overviewconsmotifsSplitPane);

        fileMenu.setText("File");

        openFastaMenuItem.setText("Open FASTA alignment");
        fileMenu.add(openFastaMenuItem);

        openAnalysisMenuItem.setText("Open Twine Analysis");
        fileMenu.add(openAnalysisMenuItem);

        saveAnalysisMenuItem.setText("Save Twine Analysis");
        fileMenu.add(saveAnalysisMenuItem);

        saveSVGMenu.setText("Save image as SVG...");

        saveSeqOverviewMenuItem.setText("Sequence Overview");
        // Same command as the overview popup's save item. This makes getComponentForSVG return the
        // overview drawing panel for either source.
        saveSeqOverviewMenuItem.setActionCommand(ACTION_SEQUENCE_OVERVIEW_SAVESVG);
        saveSVGMenu.add(saveSeqOverviewMenuItem);

        saveConsViewMenuItem.setText("Conservation View");
        // This is the only item whose command is resolved through the currently selected
        // conservation tab.
        saveConsViewMenuItem.setActionCommand(ACTION_CONSERVATION_VIEW_SAVESVG);
        saveSVGMenu.add(saveConsViewMenuItem);

        saveSequenceViewMenuItem.setText("Sequence View");
        saveSequenceViewMenuItem.setActionCommand(ACTION_SEQUENCE_ALIGNMENT_SAVESVG);
        saveSequenceViewMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveSequenceViewMenuItemActionPerformed(evt);
            }
        });
        saveSVGMenu.add(saveSequenceViewMenuItem);

        fileMenu.add(saveSVGMenu);

        exportMatchesMenuItem.setText("Export matches");
        fileMenu.add(exportMatchesMenuItem);

        exitMenuItem.setText("Exit");
        fileMenu.add(exitMenuItem);

        mainMenuBar.add(fileMenu);

        analyzeMenu.setText("Analyze");

        addMotifMenuItem.setText("Add Motif");
        analyzeMenu.add(addMotifMenuItem);

        motifLibrariesMenu.setText("Motif Libraries");

        addMotifFromLibraryMenuItem.setText("Motif From Library");
        // These command strings are not referenced elsewhere in this class. Any listener that
        // needs to tell the items apart compares against these literals.
        addMotifFromLibraryMenuItem.setActionCommand("MOTIF_FROM_LIBRARY");
        motifLibrariesMenu.add(addMotifFromLibraryMenuItem);

        newLibraryMenuItem.setText("New Library");
        newLibraryMenuItem.setActionCommand("NEW_LIBRARY");
        newLibraryMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                newLibraryMenuItemActionPerformed(evt);
            }
        });
        motifLibrariesMenu.add(newLibraryMenuItem);

        analyzeMenu.add(motifLibrariesMenu);

        motifStatisticsMenuItem.setText("Motif statistics");
        analyzeMenu.add(motifStatisticsMenuItem);

        pluginsMenu.setText("Plugins");
        analyzeMenu.add(pluginsMenu);

        mainMenuBar.add(analyzeMenu);

        settingsMenu.setText("Settings");

        chooseBackgroundMenuItem.setText("background model...");
        settingsMenu.add(chooseBackgroundMenuItem);

        // Starts checked. Changes reach the listener through addConsCheckBoxListener as item
        // events.
        consCheckBox.setSelected(true);
        consCheckBox.setText("Draw conservation boxes");
        consCheckBox.setActionCommand("consCheckBox");
        settingsMenu.add(consCheckBox);

        mainMenuBar.add(settingsMenu);

        helpMenu.setText("Help");

        testMenuItem.setText("Test/Debug");
        // The item is disabled, so clicks on it fire no action events even after
        // addTestMenuItemListener attaches a listener.
        testMenuItem.setEnabled(false);
        helpMenu.add(testMenuItem);

        aboutMenuItem.setText("About...");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        mainMenuBar.add(helpMenu);

        setJMenuBar(mainMenuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(overviewconsmotifsseqSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 1208, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(overviewconsmotifsseqSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 838, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes set above. This must come after setJMenuBar
        // and the content layout are in place, because both affect the packed size.
        pack();
    }

    private void alignedSpeciesSaveSVGMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    private void motifUpButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    private void saveSequenceViewMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    private void alignedSpeciesSaveSelectionFastaActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    private void aboutMenuItemActionPerformed(ActionEvent evt)
    {
        // Uses the frame as parent so the message dialog is centred over it.
        JOptionPane.showMessageDialog(this, aboutMessage);
    }

    private void newLibraryMenuItemActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    void addTestMenuItemListener(Twine.TestMenuItemListener testMenuItemListener)
    {

        this.testMenuItem.addActionListener(testMenuItemListener);
    }

    void addOpenFastaMenuItemListener(Twine.OpenFastaMenuItemListener openFastaMenuItemListener)
    {

        this.openFastaMenuItem.addActionListener(openFastaMenuItemListener);
    }

    void addOpenAnalysisMenuItemListener(Twine.OpenAnalysisMenuItemListener openAnalysisMenuItemListener)
    {
        this.openAnalysisMenuItem.addActionListener(openAnalysisMenuItemListener);
    }

    void addSaveAnalysisMenuItemListener(Twine.SaveAnalysisMenuItemListener saveAnalysisMenuItemListener)
    {
        this.saveAnalysisMenuItem.addActionListener(saveAnalysisMenuItemListener);
    }

    /**
     * This method presents a dialog that allows the user to save an SVG object.
     *
     * @param componentName The name of the component is to be saved. This is
     * just to tell the user to what window they are saving.
     * @return File: The file selected by the user, or null if none was chosen.
     */
    public File saveSVGFile(String componentName)
    {

        // The chooser's title is overwritten on each call with the given component name, replacing
        // the title set in initComponents.
        saveSVGFileChooser.setDialogTitle(componentName);
        int result = saveSVGFileChooser.showSaveDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {//if the user doesn't select a file then quit
            System.out.println("No file chosen.");
            // Cancel returns null. Any other result that is not an approval, such as ERROR_OPTION,
            // also reaches the final return null.
            return null;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {//if approved then save
            return saveSVGFileChooser.getSelectedFile();
        }
        return null;
    }

    public File saveFastaFile(String alignmentName)
    {
        // A null or empty name falls back to "Subset.fas". The name is given as a relative File
        // only to pre-fill the chooser's name field.
        if (alignmentName == null || alignmentName.length() == 0)
        {
            alignmentName = "Subset.fas";
        }
        File tempFile = new File(alignmentName);
        saveFastaFileChooser.setSelectedFile(tempFile);
        int result = saveFastaFileChooser.showSaveDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {//if the user doesn't select a file then quit
            return null;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {//if approved then save
            File selectedFile = saveFastaFileChooser.getSelectedFile();
            // Any dot in the file name counts as an extension. For example, "aln" becomes
            // "aln.fas", while "my.aln" and "aln.txt" are returned as they are.
            if (!selectedFile.getName().contains("."))
            {
                selectedFile = new File(selectedFile.getPath() + ".fas");
            }
            else
            {
                System.out.println("Already has extension.");
            }
            return selectedFile;
        }
        return null;
    }

    /**
     * This method presents a dialog that allows the user to save an analysis
     * file.
     *
     * @return File: The file selected in the twineAnalysisFileChooser, or null
     * if the dialog was cancelled.
     */
    public File getSaveAnalysisFile()
    {

        // Only CANCEL_OPTION yields null. Any other result, including ERROR_OPTION, falls to the
        // else branch and returns the chooser's current selected file, unlike the other chooser
        // methods here, which return null.
        int result = twineAnalysisFileChooser.showSaveDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {//if the user doesn't select a file then quit
            return null;
        }
        else //otherwise return the selected file
        {
            return twineAnalysisFileChooser.getSelectedFile();
        }
    }

    /**
     * This method presents a dialog that allows the user to get a Twine
     * analysis file.
     *
     * @return File: The file selected in the twineAnalysisFileChooser, or null
     * if the dialog was cancelled.
     */
    public File getOpenAnalysisFile()
    {

        // Same result handling as getSaveAnalysisFile, but this shows an open dialog on the same
        // chooser, so both methods share its directory and selected file.
        int result = twineAnalysisFileChooser.showOpenDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {//if the user doesn't select a file then quit
            return null;
        }
        else //otherwise return the selected file
        {
            return twineAnalysisFileChooser.getSelectedFile();
        }
    }

    /**
     * This method presents a dialog that allows the user to choose one or more
     * FASTA files.
     *
     * @return File[]: The files selected by the user, or null if none were
     * chosen.
     */
    public File[] openFastaFile()
    {

        int result = openFastaFileChooser.showOpenDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {//if the user doesn't select a file then quit
            return null;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {//if approved then continue
            // Because multi-selection is enabled, the returned array holds every chosen file.
            // Callers receive null rather than an empty array on cancel.
            return openFastaFileChooser.getSelectedFiles();
        }
        return null;
    }

    /**
     * This method presents a dialog that allows the user to get a background
     * file.
     *
     * @return File: The file selected by the user, or null if none was chosen.
     */
    public File openBackgroundFile()
    {

        int result = backgroundFileChooser.showOpenDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {//if the user doesn't select a file then quit
            return null;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {//if approved then continue
            // The chooser starts on the background.txt name set by setDefaultDirectories, if that
            // method has been called.
            return backgroundFileChooser.getSelectedFile();
        }
        return null;
    }

    /**
     * Attaches to the conservation view's zoom slider, not the sequence overview's zoom slider,
     * which has its own listeners set up in initListeners and addSequenceOverview.
     */
    void addZoomSliderListener(ChangeListener zoomListener)
    {

        consViewZoomSlider.addChangeListener(zoomListener);

    }

    void addBlurSliderListener(ChangeListener blurListener)
    {

        blurSlider.addChangeListener(blurListener);

    }

    void addPlotConsCheckBoxListener(Twine.PlotConsCheckBoxListener consListener)
    {

        plotConsCheckBox.addItemListener(consListener);

    }

    void addFilterConsBlocksCheckBoxListener(Twine.FilterConsBlocksCheckBoxListener consBlocksListener)
    {

        filterconsBlocksCheckBox.addItemListener(consBlocksListener);

    }

    private void setBlurValue(int value)
    {
        // JSlider only notifies its ChangeListeners when the value actually changes. When it does
        // change, this call reaches the listener from addBlurSliderListener and the blur listener
        // of every overview panel added by addSequenceOverview.
        blurSlider.setValue(value);
    }

    private void setZoomValue(float value)
    {
        consViewZoomSlider.setZoomValue(value);
    }

    public void setZoomLabel(float value)
    {
        // For example, a value of 2.0f gives "Zoom:2.0x" and 1.5f gives "Zoom:1.5x".
        // Float.toString always writes at least one decimal digit.
        String newLabel = "Zoom:" + Float.toString(value) + "x";
        consViewZoomSliderLabel.setText(newLabel);
    }

    public float getZoomValue()
    {
        return consViewZoomSlider.getZoom();
    }

    public void setBlurLabel(int value)
    {
        // For example, 5 gives "Blur:5bp".
        String newLabel = "Blur:" + Integer.toString(value) + "bp";
        consViewBlurSliderLabel.setText(newLabel);
    }

    public int getBlurValue()
    {
        return blurSlider.getValue();
    }

    /**
     * The sliders are first moved to the blur and zoom stored on the sequence, so the controls
     * show that sequence's settings. Any slider listeners fired by these moves run before the plot
     * is drawn.
     */
    public void drawConsPlot(AlignedSequence currentAlignedSequence)
    {
        int blurValue = currentAlignedSequence.getBlurFactor();
        float zoomValue = currentAlignedSequence.getZoomFactor();

        setBlurValue(blurValue);
        setZoomValue(zoomValue);

        consPlotSuperLayeredPane.drawConsPlot(currentAlignedSequence);
    }

    public void addAlignedSpeciesViewMouseListener(Twine.AlignedSpeciesViewMouseListener alignedViewListener)
    {

        alignedSpeciesSuperLayeredPane.setAlignedSpeciesViewMouseListener(alignedViewListener);

    }

    public void addUnalignedSpeciesViewMouseListener(Twine.UnalignedSpeciesViewMouseListener unalignedViewListener)
    {

        unalignedSpeciesSuperLayeredPane.setUnalignedSpeciesViewMouseListener(unalignedViewListener);

    }

    public void addSequenceLogoPanelMouseListener(Twine.SequenceLogoPanelMouseListener sequenceLogoPanelListener)
    {
        // Delegates to the motif dialog built in initObjects, so the listener applies to the logo
        // panel inside that dialog.
        motifDialog.setSequenceLogoMouseListener(sequenceLogoPanelListener);
    }

    public void addConsDrawingPanelMouseListener(Twine.ConsDrawingPanelMouseListener consDrawingPanelListener)
    {
        consPlotSuperLayeredPane.setConsDrawingPanelMouseListener(consDrawingPanelListener);
    }

    public void addSequenceAlignmentMouseListener(Twine.SequenceAlignmentMouseListener sequenceAlignmentMouseListener)
    {
        alignmentTextPanel.setSequenceAlignmentMouseListener(sequenceAlignmentMouseListener); // meant for the mouse actions taken by the user
    }

    /**
     * Uses the same slider syncing as drawConsPlot. It then swaps both species tabs to the new
     * sequence, aligned tab first and unaligned tab second.
     */
    public void changeSpeciesViews(AlignedSequence currentAlignedSequence)
    {
        int blurValue = currentAlignedSequence.getBlurFactor();
        float zoomValue = currentAlignedSequence.getZoomFactor();
        setBlurValue(blurValue);
        setZoomValue(zoomValue);

        alignedSpeciesSuperLayeredPane.changeAlignedSpeciesView(currentAlignedSequence);

        unalignedSpeciesSuperLayeredPane.changeUnalignedSpeciesView(currentAlignedSequence);
    }

    public void updateSpeciesViews()
    {
        // Refreshes both species tabs for their current sequence, unlike changeSpeciesViews, which
        // switches them to another sequence.
        alignedSpeciesSuperLayeredPane.updateAlignedSpeciesView();
        unalignedSpeciesSuperLayeredPane.updateUnalignedSpeciesView();
    }

    public void displayAlignment(AlignedSequence tempAlignedSequence)
    {
        String speciesString = "";

        for (String currentSpecies : tempAlignedSequence.getSpeciesLabels())
        {
            // Each label is followed by a newline, so the text area has one line per species. For
            // example, labels "a" and "b" give "a\nb\n".
            speciesString = speciesString.concat(currentSpecies).concat("\n");
        }

        // Uses the alignment panel's font so each title line has the same height as its alignment
        // row.
        seqViewTitlesTextArea.setFont(AlignmentTextSuperPanel.getSeqFont());
        seqViewTitlesTextArea.setText(speciesString); //sets the text area of the title pane

        alignmentTextPanel.drawAlignment(tempAlignedSequence); //handles the drawing of the alignment text panel

    }

    public void updateSeqViewAlignmentScrollPane()
    {
        JScrollPane scrollPane = this.seqViewAlignmentScrollPane;
        // validate lays out the scroll pane immediately, so its viewport and scroll bars reflect
        // any size change in the alignment panel before they are read.
        scrollPane.validate();
    }

    /**
     * Repaints the alignment text panel, which redraws the motif marks drawn on it.
     */
    public void redrawTextAlignmentViewMotifs()
    {
        alignmentTextPanel.repaint();
    }

    public void moveTextAlignmentView(float clickPercent)
    {
        alignmentTextPanel.scroll(clickPercent);
    }

    public void moveAlignedView(float clickPercent)
    {
        alignedSpeciesSuperLayeredPane.scroll(clickPercent);
    }

    /**
     * Converts a gapped alignment column into percentages for each view. The view named by
     * sourcePanel is skipped because the user is already moving it. Both formulas divide by
     * gappedLength, so it must not be zero.
     */
    public void moveSequenceViews(int ungappedNucPos, int gappedNucPos, int ungappedLength, int gappedLength, PanelType sourcePanel)
    {
        if (sourcePanel != PanelType.TEXT_ALIGNMENT)
        {
            int viewportWidth = seqViewAlignmentScrollPane.getViewportBorderBounds().width;
            int numCharsVisible = viewportWidth / AlignmentTextSuperPanel.getLetterWidth();
            // Aims to put the column in the middle of the viewport. For example, an 800 px
            // viewport at 8 px per letter shows 100 columns. For column 500 of 2000 this sends 100
            // * (500 - 50) / 2000 = 22.5. Near the start the value goes negative.
            moveTextAlignmentView(100f * (gappedNucPos - (numCharsVisible / 2)) / gappedLength); //move alignment text
        }
        if (sourcePanel != PanelType.ALIGNED_VIEW)
        {
            // For column 500 of 2000 this sends 25 percent, which puts the column at the left edge
            // rather than in the centre.
            moveAlignedView(100f * gappedNucPos / gappedLength);
        }
    }

    /**
     * One listener serves all nine popup items. It tells them apart by the action commands set in
     * initComponents.
     */
    public void addPopupMenuItemListeners(ActionListener actionListener)
    {
        alignedSpeciesSaveSVGMenuItem.addActionListener(actionListener);
        alignedSpeciesSaveSelectionFasta.addActionListener(actionListener);
        sequenceLogoSaveSVGMenuItem.addActionListener(actionListener);
        unalignedSpeciesSaveSVGMenuItem.addActionListener(actionListener);
        sequenceOverviewSaveSVGMenuItem.addActionListener(actionListener);
        sequenceOverviewCloseAlignedSequenceMenuItem.addActionListener(actionListener);
        consPlotSaveSVGMenuItem.addActionListener(actionListener);
        consPlotSaveSelectionFasta.addActionListener(actionListener);
        sequenceAlignmentSaveSVGMenuItem.addActionListener(actionListener);
    }

    public void showSequenceOverviewPopupMenu(Component invoker, int x, int y)
    {

        // The coordinates are relative to the invoker, as JPopupMenu.show expects. The same
        // applies to the other show...PopupMenu methods.
        sequenceOverviewPopupMenu.show(invoker, x, y);
    }

    public void showAlignedSpeciesViewPopupMenu(Component invoker, int x, int y)
    {
        alignedSpeciesViewPopupMenu.show(invoker, x, y);
    }

    public void showUnalignedSpeciesViewPopupMenu(Component invoker, int x, int y)
    {
        unalignedSpeciesViewPopupMenu.show(invoker, x, y);
    }

    public void showConsPlotPopupMenu(Component invoker, int x, int y)
    {
        consPlotPopupMenu.show(invoker, x, y);
    }

    public void showSequenceLogoPopupMenu(Component invoker, int x, int y)
    {

        sequenceLogoPopupMenu.show(invoker, x, y);
        // The invoker must be a SequenceLogoPanel, or this cast throws ClassCastException. The
        // panel is stored so that the logo's save item can later find it through
        // getActiveSequenceLogoPanel. show returns right away, so this field is set before any
        // menu click can be handled.
        activeSequenceLogoPanel = (SequenceLogoPanel) invoker; //remember which logo panel the menu was opened on
    }

    public SequenceLogoPanel getActiveSequenceLogoPanel()
    {
        return activeSequenceLogoPanel;
    }

    public void showSequenceAlignmentPopupMenu(Component invoker, int x, int y)
    {
        sequenceAlignmentPopupMenu.show(invoker, x, y);
    }

    /**
     * Maps a gapped column directly onto the horizontal scroll bar's range. Columns at or past
     * maxLength pin the bar to its maximum, where the model clamps the value so the viewport ends
     * at the panel's right edge.
     */
    public void moveTextAlignmentView(int gappedPos, int gappedLength)
    {
        //find the x coordinate in the sequence alignment text panel that corresponds to the start of the click
        int textAreaWidth = alignmentTextPanel.getTextAreaWidth();
        int viewableWidth = seqViewAlignmentScrollPane.getViewportBorderBounds().width; //in pixels

        // Only the first (textAreaWidth - viewableWidth) / textAreaWidth share of the columns can
        // start the view. For example, 1000 columns on a 5000 px panel with a 1000 px viewport
        // give maxLength = 1000 * 4000 / 5000 = 800. The product is computed in long, since it
        // passes the int range for long alignments.
        int maxLength = (int) ((long) gappedLength * (textAreaWidth - viewableWidth) / textAreaWidth);
        int scrollBarMin = seqViewAlignmentScrollPane.getHorizontalScrollBar().getMinimum();
        int scrollBarMax = seqViewAlignmentScrollPane.getHorizontalScrollBar().getMaximum();
        if (gappedPos >= maxLength)
        {
            seqViewAlignmentScrollPane.getHorizontalScrollBar().setValue(scrollBarMax);
        }
        else
        {
            // This is linear in the column. For example, with a bar range of 0 to 5000, column 400
            // of 1000 gives 5000 * 400 / 1000 + 0 = 2000. The product is computed in long so that
            // large ranges times large columns do not overflow int.
            int scrollBarPos = (int) (((long) (scrollBarMax - scrollBarMin) * gappedPos) / gappedLength) + scrollBarMin;
            seqViewAlignmentScrollPane.getHorizontalScrollBar().setValue(scrollBarPos);
        }
    }

    /**
     * Registered on both overview vertical scroll bars in initListeners, so whichever bar moves
     * pushes its value to the other.
     */
    private class SequenceOverviewVertScrollBarListener implements AdjustmentListener
    {

        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            // keeps the labels and the drawings of the sequence overview scrolled together
            if (e.getSource().equals(sequenceOverviewLabelsScrollPane.getVerticalScrollBar()))
            {
                // Setting the other bar fires its own event, which sets this bar back to the value
                // it already has. The bar's model fires no event for an unchanged value, so the
                // echo stops after one round.
                TwineWindow.this.sequenceOverviewDrawingScrollPane.getVerticalScrollBar().setValue(TwineWindow.this.sequenceOverviewLabelsScrollPane.getVerticalScrollBar().getValue());
            }
            else if (e.getSource().equals(sequenceOverviewDrawingScrollPane.getVerticalScrollBar()))
            {
                TwineWindow.this.sequenceOverviewLabelsScrollPane.getVerticalScrollBar().setValue(TwineWindow.this.sequenceOverviewDrawingScrollPane.getVerticalScrollBar().getValue());
            }
            else
            {
                System.out.println("Unknown scroll bar is listening.");
            }
        }
    }

    /**
     * Registered in initMotifTableRenderers for cells whose column class is Color. One label is
     * reused for every such cell, and each call only changes its background.
     */
    private class ColorRenderer extends JLabel implements TableCellRenderer
    {

        public ColorRenderer()
        {
            setOpaque(true); //make the label opaque so that it can draw color - this sets the background color of the label
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The cell value must be a Color, or this cast throws ClassCastException.
            Color newColor = (Color) color;
            setBackground(newColor);
            return this;
        }

        @Override
        protected void paintComponent(Graphics g)
        {

            int width = getWidth(); //get width of component
            int height = getHeight(); //get component height

            // Paints white first, so that a partly transparent colour is blended over white and
            // not over whatever was painted there before.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            Color endColor = getBackground();
            // The start colour keeps the cell's RGB but takes GradientButton.MAX_ALPHA as its
            // alpha. The gradient then runs left to right from that colour to the cell's own
            // colour.
            Color startColor = new Color(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), GradientButton.MAX_ALPHA);

            Graphics2D g2d = (Graphics2D) g; //Casts the Graphics object to a Graphics2D object.
            //create a gradient
            int gradientStartX = Math.round(0f);
            int gradientEndX = Math.round(width);

            GradientPaint gp = new GradientPaint(gradientStartX, 0, startColor, gradientEndX, 0, endColor);
            g2d.setPaint(gp); //tells g2d to use color when painting 
            g2d.fillRect(0, 0, gradientEndX, height); //draw a rectangle

            // JLabel painting runs last. Because the label is opaque, its UI fills the bounds with
            // the background colour before drawing any text.
            super.paintComponent(g);
        }
    }

    /**
     * Registered for SequenceLogo cells. It returns a new SequenceLogoPanel built for each cell,
     * not the renderer panel itself.
     */
    private class LogoRenderer extends JPanel implements TableCellRenderer
    {

        public LogoRenderer()
        {
            setOpaque(true);
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object logo, boolean isSelected, boolean hasFocus, int row, int column)
        {
            SequenceLogo newLogo = (SequenceLogo) logo;
            setBackground(Color.WHITE);
            // A fresh panel is created on every render call, so each visible logo cell gets its
            // own panel showing that cell's logo.
            SequenceLogoPanel newLogoPanel = new SequenceLogoPanel();
            newLogoPanel.setSequenceLogo(newLogo);
            return newLogoPanel;
        }
    }

    private class JLabelRenderer extends JLabel implements TableCellRenderer
    {

        /**
         * Renders a JLabel cell value by copying its text and colors.
         */
        public JLabelRenderer()
        {
            setOpaque(true); //make the label opaque so that it can draw color - this sets the background color of the label
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(JTable table, Object jlabelObject, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The cell value must itself be a JLabel. Its text and both colours are copied onto
            // this shared label, which is then returned.
            JLabel passedLabel = (JLabel) jlabelObject;
            setText(passedLabel.getText());
            setForeground(passedLabel.getForeground());
            setBackground(passedLabel.getBackground());
            return this;
        }
    }

    /**
     * Added in initListeners to the sequence overview zoom slider. It only updates the label next
     * to that slider.
     */
    public class SequenceOverviewZoomSliderListener implements ChangeListener
    {

        public SequenceOverviewZoomSliderListener()
        {
        }

        public void stateChanged(ChangeEvent e)
        {
            JZoomSlider sliderSource = (JZoomSlider) e.getSource();
            float newValue = sliderSource.getZoom();

            // For example, a zoom of 4.0 shows "Zoom:4.0x".
            TwineWindow.this.sequenceOverviewZoomSliderLabel.setText("Zoom:" + newValue + "x");
        }
    }

    public class SequenceOverviewThresholdSliderListener implements ChangeListener
    {

        public SequenceOverviewThresholdSliderListener()
        {
        }

        public void stateChanged(ChangeEvent e)
        {
            JSlider sliderSource = (JSlider) e.getSource();
            int newValue = sliderSource.getValue();

            // For example, a value of 75 shows "Threshold:75%". The number is always a whole
            // percentage, because the slider holds ints.
            TwineWindow.this.sequenceOverviewThresholdSliderLabel.setText("Threshold:" + newValue + "%");
        }
    }

    public void changeSequenceOverviewScaleLength(int maxLength)
    {
        // Resizes the scale strip at the top of the overview drawing column, which initScalePanels
        // added as that column's first child.
        sequenceOverviewScalePanel.resizeDrawingPanel(maxLength);
    }

    public LinkedList<MotifLibraryEntry> showMotifLibraryDialog()
    {
        // Each of these three methods returns whatever the dialog returns. The motif and library
        // dialogs are created in initObjects, and the info dialog in initComponents.
        return addMotifsFromLibrariesDialog.showDialog();
    }

    public Motif showMotifDialog()
    {
        return motifDialog.showMotifDialog();
    }

    public void showMotifLibrarySettingsDialog(MotifLibraryEntry currentMotifEntry)
    {
        libraryMotifInfoDialog.showDialog(currentMotifEntry);
    }

    void addMotif(Motif newMotif)
    {
        motifCount++;
        ((MotifTableModel) motifsTable.getModel()).addMotifRow(newMotif);
        refreshMotifsTable();
    }

    public void refreshMotifsTable()
    {
        // Validating and repainting both the table and its scroll pane makes the new row appear
        // and lets the scroll pane resize for it at once.
        motifsTable.validate();
        motifsTable.repaint();
        motifsScrollPane.revalidate();
        motifsScrollPane.repaint();
    }

    public MotifTableModel getMotifTableModel()
    {
        return (MotifTableModel) motifsTable.getModel();
    }

    public JTable getMotifsTable()
    {
        return motifsTable;
    }

    void addMotifMenuItemListener(Twine.AddMotifMenuItemListener addMotifMenuItemListener)
    {
        this.addMotifMenuItem.addActionListener(addMotifMenuItemListener);
    }

    void addMotifFromLibraryMenuItemListener(Twine.AddMotifFromLibraryMenuItemListener addMotifFromLibraryMenuItemListener)
    {
        this.addMotifFromLibraryMenuItem.addActionListener(addMotifFromLibraryMenuItemListener);
    }

    void addNewMotifLibraryMenuItemListener(Twine.NewMotifLibraryMenuItemListener newMotifLibraryMenuItemListener)
    {
        this.newLibraryMenuItem.addActionListener(newMotifLibraryMenuItemListener);
    }

    void addMotifStatisticsMenuItemListener(Twine.MotifStatisticsMenuItemListener motifStatisticsMenuItemListener)
    {
        this.motifStatisticsMenuItem.addActionListener(motifStatisticsMenuItemListener);
    }

    void showMotifStatisticsPanel(HashMap<String, AlignedSequence> alignmentMap, HashMap<String, Motif> motifMap, SignificanceCalculator sigCalc)
    {
        //the statistics panel is made anew, so that it uses the current background model
        motifStatisticsPanel = new MotifStatisticsPanel(alignmentMap, motifMap, sigCalc);
        // The panel is built from the maps and calculator passed in. It does not use the motif map
        // stored on this window.
        motifStatisticsPanel.showStatisticsPanel();
    }

    void addExitListeners(Twine.ExitMenuItemListener exitListener, Twine.TwineWindowAdapter windowAdapter)
    {
        this.exitMenuItem.addActionListener(exitListener);
        // Because closing the frame is set to do nothing, this window adapter decides what closing
        // does. The Exit menu item goes to a separate listener.
        this.addWindowListener(windowAdapter);
    }

    private void initMotifTableRenderers()
    {
        // JTable picks these renderers by the column class that the model reports. A column whose
        // class is Color or SequenceLogo gets the matching renderer.
        motifsTable.setDefaultRenderer(Color.class, new ColorRenderer());
        motifsTable.setDefaultRenderer(SequenceLogo.class, new LogoRenderer());
    }

    private void initListeners()
    {//init all standard listeners
        sequenceOverviewZoomSlider.addChangeListener(new SequenceOverviewZoomSliderListener()); // this directly updates the label on the zoom slider
        // The overview zoom slider gets two listeners. One updates its label, and the other
        // rescales the scale strip. Each overview row adds a third one in addSequenceOverview.
        sequenceOverviewZoomSlider.addChangeListener(sequenceOverviewScalePanel.getZoomSliderListener()); // this updates the zoom of the scale panel
        sequenceOverviewThresholdSlider.addChangeListener(new SequenceOverviewThresholdSliderListener());

        SequenceOverviewVertScrollBarListener sequenceOverviewVertScrollerListener = new SequenceOverviewVertScrollBarListener();
        // One instance listens on both bars. The source check inside it decides the direction of
        // the copy.
        sequenceOverviewDrawingScrollPane.getVerticalScrollBar().addAdjustmentListener(sequenceOverviewVertScrollerListener);
        sequenceOverviewLabelsScrollPane.getVerticalScrollBar().addAdjustmentListener(sequenceOverviewVertScrollerListener);

    }

    public void initMotifButtonListeners(Twine.AddMotifMenuItemListener addMotifMenuItemListener, Twine.MotifButtonListener motifButtonListener)
    {//init all motif button listeners
        // The New button reuses the Add Motif menu listener, so both open the same path. Up, Down,
        // Save and Delete share one listener, which has to tell the buttons apart by their events.
        newMotifButton.addActionListener(addMotifMenuItemListener);
        motifUpButton.addActionListener(motifButtonListener);
        motifDownButton.addActionListener(motifButtonListener);
        motifSaveButton.addActionListener(motifButtonListener);
        motifDeleteButton.addActionListener(motifButtonListener);
    }

    private void initObjects()
    {

        motifDialog = new NewMotifDialog(this, true);
        exportMatchesDialog = new ExportMatchesDialog(this, true);
        addMotifsFromLibrariesDialog = new AddMotifsFromLibrariesDialog(this, true, motifLibrariesMap);
        // initScalePanels must run before any overview row is added, so that the scale strip and
        // its spacer stay first in their two columns.
        initScalePanels();
        initMotifTableRenderers();
        initMotifTableColumnWidths();
        initMotifTableRowHeights();

    }

    /**
     * The indexes and widths come from MotifTableModel. Each getColumn call expects the table to
     * already have that column, which JTable creates from the model set in initComponents.
     */
    private void initMotifTableColumnWidths()
    {
        TableColumnModel columnModel = motifsTable.getColumnModel();

        TableColumn column = null;
        column = columnModel.getColumn(MotifTableModel.IS_DISPLAYED_COLUMN);
        column.setPreferredWidth(MotifTableModel.IS_DISPLAYED_COLUMN_WIDTH);
        column = columnModel.getColumn(MotifTableModel.NAME_COLUMN);
        column.setPreferredWidth(MotifTableModel.NAME_COLUMN_WIDTH);
        column = columnModel.getColumn(MotifTableModel.MOTIF_TYPE_COLUMN);
        column.setPreferredWidth(MotifTableModel.MOTIF_TYPE_COLUMN_WIDTH);
        column = columnModel.getColumn(MotifTableModel.MOTIF_COLOR_COLUMN);
        column.setPreferredWidth(MotifTableModel.MOTIF_COLOR_COLUMN_WIDTH);
        column = columnModel.getColumn(MotifTableModel.MOTIF_SEQUENCE_COLUMN);
        column.setPreferredWidth(MotifTableModel.MOTIF_SEQUENCE_COLUMN_WIDTH);
        column = columnModel.getColumn(MotifTableModel.MOTIF_SETTINGS_COLUMN);
        column.setPreferredWidth(MotifTableModel.MOTIF_SETTINGS_COLUMN_WIDTH);
    }

    private void initMotifTableRowHeights()
    {
        // This overrides the row height of 20 set in initComponents.
        motifsTable.setRowHeight(MotifTableModel.DEFAULT_ROW_HEIGHT);

    }

    private void initScalePanels()
    {
        // The spacer in the labels column is exactly as tall as the scale strip in the drawing
        // column. This pushes the first label down to the level of the first overview panel under
        // the scale.
        sequenceOverviewLabelsPanel.add(Box.createRigidArea(new Dimension(0, sequenceOverviewScalePanel.getTotalHeight())));
        sequenceOverviewDrawingPanel.add(sequenceOverviewScalePanel); // adds it to the panel that contains the sequence overviews
        sequenceOverviewScalePanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        sequenceOverviewScalePanel.setAlignmentY(JComponent.TOP_ALIGNMENT);

    }


    //MAIN WINDOW METHODS FOR THE SEQUENCE OVERVIEW PANEL
    public void addSequenceOverviewSliderListener(ChangeListener overviewThresholdListener)
    {
        //this is a method that delegates the sequenceOverviewSlider listening to
        //another object
        sequenceOverviewThresholdSlider.addChangeListener(overviewThresholdListener);

    }

    /**
     * Each chooser gets a directory and a default file name. For example, an alignments directory
     * of /data/aln pre-selects /data/aln/fasta.fas. Every argument must be non-null, because
     * getPath is called on each one.
     */
    public void setDefaultDirectories(File alignmentsDir, File svgDir, File twineAnalysesDir, File backgroundDir)
    {

        //set directory for the saveFastaFileChooser
        this.saveFastaFileChooser.setCurrentDirectory(alignmentsDir);
        String fastaFileName = "fasta.fas";
        this.saveFastaFileChooser.setSelectedFile(new File(alignmentsDir.getPath() + "/" + fastaFileName));

        //set the directory for the saveSVGFileChooser
        this.saveSVGFileChooser.setCurrentDirectory(svgDir);
        String svgFileName = "svgFile.svg";
        this.saveSVGFileChooser.setSelectedFile(new File(svgDir.getPath() + "/" + svgFileName));

        //set the directory for the twineAnalysisFileChooser
        this.twineAnalysisFileChooser.setCurrentDirectory(twineAnalysesDir);
        String twineAnalysisFileName = "twineAnalysis.twi";
        this.twineAnalysisFileChooser.setSelectedFile(new File(twineAnalysesDir.getPath() + "/" + twineAnalysisFileName));

        //set the directory for the background model file chooser
        String backgroundFileName = "background.txt";
        // Only a selected file is set on the background chooser. No current directory is set for
        // it here.
        this.backgroundFileChooser.setSelectedFile(new File(backgroundDir.getPath() + "/" + backgroundFileName));


    }

    void setConsViewTitle(String sequenceName)
    {
        String newLabel = "Conservation view: " + sequenceName;
        // The cast holds because initComponents gave this panel a titled border. The repaint is
        // needed because changing a border's title does not repaint the panel that owns it.
        TitledBorder tempBorder = (TitledBorder) this.conservationViewPanel.getBorder();
        tempBorder.setTitle(newLabel);
        this.conservationViewPanel.repaint();
    }

    void setSequenceOverviewTitle(String sequenceName)
    {
        // The title becomes "Comparison view: " followed by the name, replacing the initial
        // "Sequence Overview" text. It uses the same cast and repaint as setConsViewTitle.
        String newLabel = "Comparison view: " + sequenceName;
        TitledBorder tempBorder = (TitledBorder) this.sequenceOverviewPanel.getBorder();
        tempBorder.setTitle(newLabel);
        this.sequenceOverviewPanel.repaint();
    }

    void addMotifTableColorEditor(Twine.MotifTableColorEditor motifTableColorEditor)
    {
        // The colour column matches the ColorRenderer registered for Color values.
        TableColumn colorColumn = motifsTable.getColumnModel().getColumn(MotifTableModel.MOTIF_COLOR_COLUMN);
        colorColumn.setCellEditor(motifTableColorEditor);
    }

    void addMotifTableSequenceLogoViewer(Twine.MotifTableSequenceLogoViewer motifTableSequenceLogoViewer)
    {
        // The sequence column holds the sequence logo shown by LogoRenderer.
        TableColumn sequenceColumn = motifsTable.getColumnModel().getColumn(MotifTableModel.MOTIF_SEQUENCE_COLUMN);
        sequenceColumn.setCellEditor(motifTableSequenceLogoViewer);
    }

    void addMotifTableSettingsEditor(Twine.MotifTableSettingsEditor motifTableSettingsEditor)
    {
        TableColumn settingsColumn = motifsTable.getColumnModel().getColumn(MotifTableModel.MOTIF_SETTINGS_COLUMN);
        // Clicking a settings cell opens this editor. Together with the colour and sequence
        // editors, three of the motif table's columns have custom editors.
        settingsColumn.setCellEditor(motifTableSettingsEditor);
    }

    void addMotifLibraryTableButtonsEditor(Twine.MotifLibraryTableButtonsEditor motifLibraryTableButtonsEditor)
    {
        TableColumnModel columnModel = addMotifsFromLibrariesDialog.getMotifLibraryTable().getColumnModel();

        TableColumn settingsColumn = columnModel.getColumn(MotifLibraryTableModel.MOTIF_SETTINGS_COLUMN);
        TableColumn deleteColumn = columnModel.getColumn(MotifLibraryTableModel.MOTIF_DELETE_COLUMN);
        // One editor instance handles both the settings column and the delete column of the
        // library dialog's table.
        settingsColumn.setCellEditor(motifLibraryTableButtonsEditor);
        deleteColumn.setCellEditor(motifLibraryTableButtonsEditor);
    }

    void addMotifTableModelListener(Twine.MotifTableModelListener motifTableModelListener)
    {
        // The listener hears every change to the motif model, including rows added through
        // addMotif.
        motifsTable.getModel().addTableModelListener(motifTableModelListener);
    }

    void addSaveSVGMenuItemListener(Twine.SaveSVGMenuItemListener saveSVGMenuItemListener)
    {
        // All three menu items share one listener and differ only by action command. That command
        // can be passed to getComponentForSVG to get the panel to save.
        this.saveSeqOverviewMenuItem.addActionListener(saveSVGMenuItemListener);
        this.saveConsViewMenuItem.addActionListener(saveSVGMenuItemListener);
        this.saveSequenceViewMenuItem.addActionListener(saveSVGMenuItemListener);
    }

    void addExportMatchesMenuItemListener(Twine.ExportMatchesMenuItemListener exportMatchesMenuItemListener)
    {
        this.exportMatchesMenuItem.addActionListener(exportMatchesMenuItemListener);
    }

    void addPluginMenuItemListener(Twine.PluginMenuItemListener pluginMenuItemListener)
    {
        // This only stores the listener. It must be called before addPluginMenuItem, or the new
        // items get a null listener.
        this.pluginMenuItemListener = pluginMenuItemListener;
    }

    void addChooseBackgroundMenuItemListener(Twine.ChooseBackgroundMenuItemListener backgroundMenuItemListener)
    {
        this.chooseBackgroundMenuItem.addActionListener(backgroundMenuItemListener);
    }

    void addConsCheckBoxListener(Twine.ConsCheckBoxListener checkBoxListener)
    {
        this.consCheckBox.addItemListener(checkBoxListener);
    }

    public File showExportMatchesSaveDialog()
    {
        // Returns the chosen file on approval, and null on cancel or any other result.
        int result = exportMatchesFileChooser.showSaveDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {
            System.out.println("No file chosen");
            return null;
        }
        else if (result == JFileChooser.APPROVE_OPTION)
        {
            return exportMatchesFileChooser.getSelectedFile();
        }
        return null;

    }

    public int showExportMatchesDialog(HashMap<String, AlignedSequence> alignedSequenceHashMap)
    {
        // Returns whatever button code the export dialog reports. The selection getters below read
        // from this same dialog instance afterwards.
        int buttonPressed = exportMatchesDialog.showExportMatchesDialog(alignedSequenceHashMap);

        return buttonPressed;
    }

    public String[] getExportMatchesDialogSelectedAlignedSequenceNames()
    {
        return exportMatchesDialog.getSelectedAlignedSequenceNames();
    }

    public String[] getExportMatchesDialogSelectedMotifNames()
    {
        return exportMatchesDialog.getSelectedMotifNames();
    }

    public EnumMap<ExportMatchesDialog.AlignedSequenceFieldKeys, Boolean> getExportMatchesDialogSelectedAlignedSequenceFields()
    {
        return exportMatchesDialog.getSelectedAlignedSequenceFields();
    }

    public EnumMap<ExportMatchesDialog.MotifFieldKeys, Boolean> getExportMatchesDialogSelectedMotifFields()
    {
        return exportMatchesDialog.getSelectedMotifFields();
    }

    public EnumMap<ExportMatchesDialog.MatchFieldKeys, Boolean> getExportMatchesDialogSelectedMatchFields()
    {
        return exportMatchesDialog.getSelectedMatchFields();
    }

    /**
     * Resolves a save command to the panel to save. For example, the conservation view command
     * with the Conservation Plot tab selected gives the plot panel inside its layered pane.
     * Commands that are not listed here, such as the popup tab commands passed directly, give
     * null.
     */
    public JComponent getComponentForSVG(String componentActionCommand)
    {
        JComponent returnComponent;
        switch (componentActionCommand)
        {
            case ACTION_SEQUENCE_OVERVIEW_SAVESVG:
                returnComponent = this.getSequenceOverviewDrawingPanel();
                break;
            case ACTION_CONSERVATION_VIEW_SAVESVG:
                // Switching on a String throws NullPointerException if the tab lookup returns
                // null. The lookup returns one of the three constants whenever one of the three
                // tabs added in initComponents is selected.
                switch (this.getVisibleConservationViewPanelName())
                {
                    case ACTION_ALIGNEDSPECIES_SAVESVG:
                        returnComponent = this.getAlignedSpeciesSuperLayeredPane();
                        break;
                    case ACTION_CONSPLOT_SAVESVG:
                        returnComponent = this.getConsPlotPanel();
                        break;
                    case ACTION_UNALIGNEDSPECIES_SAVESVG:
                        returnComponent = this.getUnalignedSpeciesSuperLayeredPane();
                        break;
                    default:
                        returnComponent = null;
                        break;
                }
                break;
            case ACTION_SEQUENCE_ALIGNMENT_SAVESVG:
                returnComponent = this.getSequenceAlignmentSuperPanel();
                break;
            default:
                returnComponent = null;
                break;
        }
        return returnComponent;
    }

    public String getVisibleConservationViewPanelName()
    {
        String returnString = null;
        // The selected scroll pane is compared with each of the three tab panes. A match gives the
        // command constant of that tab, and no match gives null.
        java.awt.Component selectedComponent = consTabbedPane.getSelectedComponent();
        if (selectedComponent.equals(alignedSpeciesViewScrollPane))
        {
            returnString = ACTION_ALIGNEDSPECIES_SAVESVG;
        }
        else if (selectedComponent.equals(consViewScrollPane))
        {
            returnString = ACTION_CONSPLOT_SAVESVG;
        }
        else if (selectedComponent.equals(unalignedSpeciesViewScrollPane))
        {
            returnString = ACTION_UNALIGNEDSPECIES_SAVESVG;
        }

        return returnString;

    }

    public JPanel getSequenceOverviewDrawingPanel()
    {
        return sequenceOverviewDrawingPanel;
    }

    public ConsPlotSuperLayeredPane getConsPlotSuperLayeredPane()
    {
        return consPlotSuperLayeredPane;
    }

    public ConsPlotPanel getConsPlotPanel()
    {
        // Returns the plot panel inside the layered pane, not the layered pane itself. This inner
        // panel is what getComponentForSVG saves for the plot tab.
        return consPlotSuperLayeredPane.getConsPlotPanel();
    }

    public AlignedSpeciesSuperLayeredPane getAlignedSpeciesSuperLayeredPane()
    {
        return alignedSpeciesSuperLayeredPane;
    }

    public UnalignedSpeciesSuperLayeredPane getUnalignedSpeciesSuperLayeredPane()
    {
        return unalignedSpeciesSuperLayeredPane;
    }

    public AlignmentTextSuperPanel getSequenceAlignmentSuperPanel()
    {
        return alignmentTextPanel;
    }

    public void addPluginMenuItem(String newPluginName)
    {
        JMenuItem newPluginMenuItem = new JMenuItem(newPluginName);
        // Each plugin gets a new item named after it, and all of them share the stored plugin
        // listener. Items are appended in call order under Analyze > Plugins.
        newPluginMenuItem.addActionListener(pluginMenuItemListener);
        System.out.println("Adding plugin menu item " + newPluginName);
        this.pluginsMenu.add(newPluginMenuItem);
    }

    void addSequenceOverview(AlignedSequence newSequence, Twine.SequenceOverviewPanelGroup panelGroup)
    {
        JLabel overviewLabel = new JLabel(newSequence.getSequenceName()); //create the label

        // The label's height is fixed to the overview panel's drawing height. With minimum, size
        // and maximum all equal to this, BoxLayout cannot stretch or squash the label, so each
        // label stays level with its drawing.
        overviewLabel.setPreferredSize(new Dimension(overviewLabel.getPreferredSize().width, SequenceOverviewPanel.getDrawingHeight()));
        overviewLabel.setMinimumSize(overviewLabel.getPreferredSize()); //this ensures that when it is scrolled it isn't squished
        overviewLabel.setSize(overviewLabel.getPreferredSize());
        overviewLabel.setMaximumSize(overviewLabel.getPreferredSize());
        overviewLabel.setVerticalAlignment(javax.swing.SwingConstants.CENTER); //center text vertically
        SequenceOverviewPanel overviewPanel = new SequenceOverviewPanel(newSequence);
        //pass the corresponding label and overviewPanel through to the panelGroup
        panelGroup.add(overviewLabel, overviewPanel); // adds these panels to the pointer that is passed into it

        //register the overview panel's listeners on the sliders
        blurSlider.addChangeListener(overviewPanel.getBlurSliderListener());
        // The new panel is attached to the overview zoom and threshold sliders and to the
        // conservation view's blur slider. removeSequenceOverview takes the same three listeners
        // off again.
        sequenceOverviewZoomSlider.addChangeListener(overviewPanel.getZoomSliderListener());
        sequenceOverviewThresholdSlider.addChangeListener(overviewPanel.getThresholdSliderListener());

        // The label and the panel are appended at the ends of their two columns. This keeps row
        // order the same on both sides.
        sequenceOverviewLabelsPanel.add(overviewLabel);
        sequenceOverviewLabelsPanel.validate();
        sequenceOverviewDrawingPanel.add(overviewPanel);

        overviewPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        overviewPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);

        // Validating both scroll panes updates their scroll ranges for the new row. Without this,
        // the vertical sync between them could copy values from a range that is out of date.
        sequenceOverviewDrawingPanel.validate();
        sequenceOverviewLabelsScrollPane.validate();
        sequenceOverviewDrawingScrollPane.validate();
        sequenceOverviewDrawingPanel.repaint();
        overviewPanel.repaint();
        sequenceOverviewDrawingScrollPane.repaint();
    }

    public void revalidateSequenceOverview()
    {
        // Lays out the split pane and the labels column after rows are removed.
        // removeSequenceOverview does no layout pass of its own.
        this.sequenceOverviewSplitPane.validate();
        this.sequenceOverviewLabelsPanel.validate();
    }

    public void removeSequenceOverview(JLabel overviewLabel, SequenceOverviewPanel overviewPanel)
    {
        sequenceOverviewLabelsPanel.remove(overviewLabel);
        sequenceOverviewDrawingPanel.remove(overviewPanel);
        // Removing a listener only works if the getter returns the same listener object that
        // addSequenceOverview registered. Otherwise the old panel keeps receiving slider changes.
        blurSlider.removeChangeListener(overviewPanel.getBlurSliderListener());
        sequenceOverviewZoomSlider.removeChangeListener(overviewPanel.getZoomSliderListener());
        sequenceOverviewThresholdSlider.removeChangeListener(overviewPanel.getThresholdSliderListener());
    }

    private JMenuItem addMotifFromLibraryMenuItem;
    private JMenuItem addMotifMenuItem;
    private JMenuItem alignedSpeciesSaveSVGMenuItem;
    private JMenuItem alignedSpeciesSaveSelectionFasta;
    private AlignedSpeciesSuperLayeredPane alignedSpeciesSuperLayeredPane;
    private JPopupMenu alignedSpeciesViewPopupMenu;
    private JScrollPane alignedSpeciesViewScrollPane;
    private AlignmentTextSuperPanel alignmentTextPanel;
    private JMenu analyzeMenu;
    private JMenuItem aboutMenuItem;
    private JFileChooser backgroundFileChooser;
    private JSlider blurSlider;
    private JMenuItem chooseBackgroundMenuItem;
    private JCheckBoxMenuItem consCheckBox;
    private JPopupMenu consPlotPopupMenu;
    private JMenuItem consPlotSaveSVGMenuItem;
    private JMenuItem consPlotSaveSelectionFasta;
    private ConsPlotSuperLayeredPane consPlotSuperLayeredPane;
    private JPanel consSliderPanel;
    private JTabbedPane consTabbedPane;
    private JLabel consViewBlurSliderLabel;
    private JPanel consViewBlurSliderPanel;
    private JScrollPane consViewScrollPane;
    private JZoomSlider consViewZoomSlider;
    private JLabel consViewZoomSliderLabel;
    private JPanel consViewZoomSliderPanel;
    private JPanel conservationViewPanel;
    private JMenuItem exitMenuItem;
    private JFileChooser exportMatchesFileChooser;
    private JMenuItem exportMatchesMenuItem;
    private JMenu fileMenu;
    private JCheckBox filterconsBlocksCheckBox;
    private JMenu helpMenu;
    private JMenuBar mainMenuBar;
    private JButton motifDeleteButton;
    private JButton motifDownButton;
    private JMenu motifLibrariesMenu;
    private JButton motifSaveButton;
    private JMenuItem motifStatisticsMenuItem;
    private JButton motifUpButton;
    private JPanel motifsPanel;
    private JScrollPane motifsScrollPane;
    private JTable motifsTable;
    private JToolBar motifsToolBar;
    private JMenuItem newLibraryMenuItem;
    private JButton newMotifButton;
    private JMenuItem openAnalysisMenuItem;
    private JFileChooser openFastaFileChooser;
    private JMenuItem openFastaMenuItem;
    private JSplitPane overviewconsSplitPane;
    private JSplitPane overviewconsmotifsSplitPane;
    private JSplitPane overviewconsmotifsseqSplitPane;
    private JCheckBox plotConsCheckBox;
    private JMenu pluginsMenu;
    private JMenuItem saveAnalysisMenuItem;
    private JMenuItem saveConsViewMenuItem;
    private JFileChooser saveFastaFileChooser;
    private JFileChooser saveSVGFileChooser;
    private JMenu saveSVGMenu;
    private JMenuItem saveSeqOverviewMenuItem;
    private JMenuItem saveSequenceViewMenuItem;
    private JScrollPane seqViewAlignmentScrollPane;
    private JSplitPane seqViewSplitPane;
    private JScrollPane seqViewTitlesScrollPane;
    private JTextArea seqViewTitlesTextArea;
    private JToolBar seqViewToolBar;
    private JPopupMenu sequenceAlignmentPopupMenu;
    private JMenuItem sequenceAlignmentSaveSVGMenuItem;
    private JPopupMenu sequenceLogoPopupMenu;
    private JMenuItem sequenceLogoSaveSVGMenuItem;
    private JMenuItem sequenceOverviewCloseAlignedSequenceMenuItem;
    private JPanel sequenceOverviewDrawingPanel;
    private JScrollPane sequenceOverviewDrawingScrollPane;
    private JPanel sequenceOverviewLabelsPanel;
    private JScrollPane sequenceOverviewLabelsScrollPane;
    private JPanel sequenceOverviewPanel;
    private JPanel sequenceOverviewPanelSliderPanel;
    private JPanel sequenceOverviewPanelZoomSliderPanel;
    private JPopupMenu sequenceOverviewPopupMenu;
    private JMenuItem sequenceOverviewSaveSVGMenuItem;
    private JSplitPane sequenceOverviewSplitPane;
    private JSlider sequenceOverviewThresholdSlider;
    private JLabel sequenceOverviewThresholdSliderLabel;
    private JPanel sequenceOverviewThresholdSliderPanel;
    private JZoomSlider sequenceOverviewZoomSlider;
    private JLabel sequenceOverviewZoomSliderLabel;
    private JPanel sequenceViewPanel;
    private JMenu settingsMenu;
    private JMenuItem testMenuItem;
    private JFileChooser twineAnalysisFileChooser;
    private JMenuItem unalignedSpeciesSaveSVGMenuItem;
    private UnalignedSpeciesSuperLayeredPane unalignedSpeciesSuperLayeredPane;
    private JPopupMenu unalignedSpeciesViewPopupMenu;
    private JScrollPane unalignedSpeciesViewScrollPane;
}
