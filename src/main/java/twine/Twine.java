/*
 * Acts as the application controller: the constructor builds the shared containers, the window and
 * its listeners, the working folders, the background model, the motif libraries and the plugins,
 * in that order. Alignments live in alignedSequenceNames, which holds their order, and in
 * alignedSequenceHashMap, which finds them by name. Motifs live in motifHashMap, and adding either
 * an alignment or a motif adds each motif to each alignment so that matches are found. The inner
 * listener classes turn GUI events into calls on these methods, and most of them end by redrawing
 * the overviews and redisplaying currentAlignedSequence. Two flags record unsaved library and
 * analysis changes, which exitTwine asks about before the program stops.
 */
package twine;

import WelnoRen.WelnoRen_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.options.getplugin.OptionCapabilities;
import net.xeoh.plugins.base.util.PluginManagerUtil;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import twine.ExportMatchesDialog.AlignedSequenceFieldKeys;
import twine.ExportMatchesDialog.MatchFieldKeys;
import twine.ExportMatchesDialog.MotifFieldKeys;

public class Twine {

	/**
	 * The single window built in initializeWindow; the listeners read from and redraw the GUI
	 * through it.
	 */
	TwineWindow window;
	/**
	 * Keeps alignment names in the order they were added. updateAlignedSequenceOverviews walks it,
	 * and removeSequence selects its first entry, so it must change together with
	 * alignedSequenceHashMap, as it does when an alignment is added or closed.
	 */
	LinkedList<String> alignedSequenceNames;
	/**
	 * Alignments keyed by getSequenceName(). A second alignment with a name already present
	 * replaces the map value, while the name list gains a second copy of that name.
	 */
	HashMap<String, AlignedSequence> alignedSequenceHashMap;
	/**
	 * The alignment shown in the detail views; it is set only by displayAlignedSequence and stays
	 * null until the first alignment is displayed, which is why several handlers test it before
	 * redrawing.
	 */
	AlignedSequence currentAlignedSequence;
	/**
	 * Tracks the overview panel and label of each alignment and which alignment is selected; see
	 * the inner class below.
	 */
	SequenceOverviewPanelGroup overviewGroup;
	/**
	 * Background model for the match statistics; it starts from the background file or a uniform
	 * model and is replaced only through the background menu item.
	 */
	SignificanceCalculator sigCalc;
	/**
	 * Motifs keyed by name. addMotif renames an incoming motif until its name is unused, so each
	 * key maps to exactly one motif.
	 */
	HashMap<String, Motif> motifHashMap;
	PluginManager pluginManager;
	/**
	 * The six folder fields below are set in makeDirectories, each to the matching *_DIR_NAME
	 * folder under the working directory.
	 */
	File pluginsDir;
	final String PLUGINS_DIR_NAME = "plugins";
	File motifLibrariesDir;
	final String MOTIF_LIBRARIES_DIR_NAME = "motif_libraries";
	File alignmentsDir;
	final String ALIGNMENTS_DIR_NAME = "fasta_alignments";
	File twineAnalysesDir;
	final String TWINE_ANALYSES_DIR_NAME = "twine_analyses";
	File svgDir;
	final String SVG_DIR_NAME = "svg_files";
	File backgroundDir;
	final String BACKGROUND_DIR_NAME = "background_files";
	/**
	 * Looked up inside backgroundDir once, at startup, by initializeBackground.
	 */
	String backgroundFileName = "background.txt";
	/**
	 * Set when a motif library is changed or gains an entry; exitTwine offers to save all
	 * libraries while it is true.
	 */
	boolean motifLibrarySaveFlag = false;
	/**
	 * Set by most edits to alignments, motifs and view settings and cleared only by a successful
	 * save from the menu; exitTwine offers to save the analysis while it is true.
	 */
	boolean twineAnalysisSaveFlag = false;
	/**
	 * Libraries keyed by library name, filled from the library folder at startup and by the
	 * new-library menu item.
	 */
	HashMap<String, MotifLibraryLinkedList> motifLibrariesMap;

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// The constructor does all the setup; once the window is visible the Swing event thread
		// keeps the program running after main returns.
		new Twine();
	}

	public Twine() {
		// initializeObjects must run first because initializeWindow hands motifHashMap and
		// motifLibrariesMap to the window. The folders must exist before the background, libraries
		// and plugins are loaded from them, and the window must exist before anything shows a
		// dialog or adds a plugin menu item.
		initializeObjects();
		initializeWindow();
		initializeFolders();
		initializeBackground();
		initializeLibraries();
		initializePlugins();

	}

	/**
	 * Creates the default folders that will be used with the program.
	 */
	private void initializeFolders() {
		// Every folder is resolved against the directory the program was started from, so starting
		// it elsewhere gives a separate set of folders.
		String currentDir = System.getProperty("user.dir");
		makeDirectories(currentDir);

		// Only four of the six folders go to the window; the plugin and library folders are read
		// only during startup.
		window.setDefaultDirectories(alignmentsDir, svgDir, twineAnalysesDir, backgroundDir);
	}

	private void initializeBackground() {
		// For a working directory /work this is /work/background_files/background.txt.
		File backgroundFile = new File(backgroundDir.getPath() + "/" + backgroundFileName);
		sigCalc = SignificanceCalculator.readMemeBackgroundFile(backgroundFile);
		// A null result means the file could not be read or parsed, so the program warns the user
		// and falls back to a uniform model.
		if (sigCalc == null) {
			JOptionPane.showMessageDialog(window, "Couldn't open background file, using uniform background.",
				"Using uniform background",
				JOptionPane.WARNING_MESSAGE);
			// Four equal probabilities that sum to 1, one per entry of the background model.
			double[] uniform = {.25,
								.25,
								.25,
								.25};
			sigCalc = new SignificanceCalculator(uniform);
		}
	}

	/**
	 * mkdir creates only the last path level, which is enough because the working directory
	 * already exists; its result is not checked.
	 */
	private void makeDirectories(String currentDir) {
		pluginsDir = new File(currentDir + "/" + PLUGINS_DIR_NAME + "/");
		if (!pluginsDir.exists()) {
			pluginsDir.mkdir();
		}

		motifLibrariesDir = new File(currentDir + "/" + MOTIF_LIBRARIES_DIR_NAME + "/");
		if (!motifLibrariesDir.exists()) {
			motifLibrariesDir.mkdir();
		}

		alignmentsDir = new File(currentDir + "/" + ALIGNMENTS_DIR_NAME + "/");
		if (!alignmentsDir.exists()) {
			alignmentsDir.mkdir();
		}

		twineAnalysesDir = new File(currentDir + "/" + TWINE_ANALYSES_DIR_NAME + "/");
		if (!twineAnalysesDir.exists()) {
			twineAnalysesDir.mkdir();
		}

		svgDir = new File(currentDir + "/" + SVG_DIR_NAME + "/");
		if (!svgDir.exists()) {
			svgDir.mkdir();
		}

		backgroundDir = new File(currentDir + "/" + BACKGROUND_DIR_NAME + "/");
		if (!backgroundDir.exists()) {
			backgroundDir.mkdir();
		}

	}

	private void initializeWindow() {
		// The window receives the same map objects that the rest of this class fills later, such
		// as the libraries loaded in initializeLibraries.
		window = new TwineWindow(motifHashMap, motifLibrariesMap);
		// Listeners are attached before the window is made visible.
		initializeWindowListeners();

		window.setVisible(true);


	}

	private void initializeWindowListeners() {
		// Each listener is an inner class, so its handler works directly on this controller's
		// fields.
		window.addPluginMenuItemListener(new PluginMenuItemListener());
		window.addTestMenuItemListener(new TestMenuItemListener());
		window.addOpenFastaMenuItemListener(new OpenFastaMenuItemListener());
		window.addOpenAnalysisMenuItemListener(new OpenAnalysisMenuItemListener());
		window.addSaveAnalysisMenuItemListener(new SaveAnalysisMenuItemListener());
		window.addSaveSVGMenuItemListener(new SaveSVGMenuItemListener());
		window.addExportMatchesMenuItemListener(new ExportMatchesMenuItemListener());
		window.addExitListeners(new ExitMenuItemListener(), new TwineWindowAdapter());
		window.addMotifMenuItemListener(new AddMotifMenuItemListener());
		window.addMotifStatisticsMenuItemListener(new MotifStatisticsMenuItemListener());
		window.addMotifFromLibraryMenuItemListener(new AddMotifFromLibraryMenuItemListener());
		window.addNewMotifLibraryMenuItemListener(new NewMotifLibraryMenuItemListener());
		window.addChooseBackgroundMenuItemListener(new ChooseBackgroundMenuItemListener());
		window.addConsCheckBoxListener(new ConsCheckBoxListener());
		window.addBlurSliderListener(new BlurSliderListener());
		window.addZoomSliderListener(new ZoomSliderListener());
		window.addPlotConsCheckBoxListener(new PlotConsCheckBoxListener());
		window.addFilterConsBlocksCheckBoxListener(new FilterConsBlocksCheckBoxListener());
		window.addAlignedSpeciesViewMouseListener(new AlignedSpeciesViewMouseListener());
		window.addUnalignedSpeciesViewMouseListener(new UnalignedSpeciesViewMouseListener());
		window.addSequenceLogoPanelMouseListener(new SequenceLogoPanelMouseListener());
		window.addConsDrawingPanelMouseListener(new ConsDrawingPanelMouseListener());
		window.addSequenceAlignmentMouseListener(new SequenceAlignmentMouseListener());

		window.addMotifTableColorEditor(new MotifTableColorEditor());
		window.addMotifTableSettingsEditor(new MotifTableSettingsEditor());
		window.addMotifTableSequenceLogoViewer(new MotifTableSequenceLogoViewer());
		window.addMotifTableModelListener(new MotifTableModelListener());
		window.addMotifLibraryTableButtonsEditor(new MotifLibraryTableButtonsEditor());

		window.addSequenceOverviewSliderListener(new SequenceOverviewSliderListener());

		window.addPopupMenuItemListeners(new PopupMenuItemListener());
		// A second AddMotifMenuItemListener instance serves the motif buttons, so the button and
		// the menu item open the same motif dialog.
		window.initMotifButtonListeners(new AddMotifMenuItemListener(), new MotifButtonListener());

	}

	/**
	 * Loads every .txt file in the library folder as one motif library.
	 */
	private void initializeLibraries() {
		FileFilter filter = new FileFilter() {

			public boolean accept(File file) {
				String name = file.getName();
				// With no dot, lastIndexOf gives -1 and substring(0) returns the whole name, so a
				// file named exactly "txt" is also accepted; "core.TXT" gives extension "TXT" and
				// is accepted because the test ignores case.
				int pos = name.lastIndexOf('.');
				String extension = name.substring(pos + 1);
				if (extension.equalsIgnoreCase("txt")) {
					return true;
				}
				return false;
			}
		};


		File[] motifLibraryFiles = motifLibrariesDir.listFiles(filter);
		for (File currentMotifLibraryFile : motifLibraryFiles) {
			// Each file becomes one MotifLibraryLinkedList.
			MotifLibraryLinkedList newLibrary = new MotifLibraryLinkedList(currentMotifLibraryFile);
			// Keyed by the name the library reports, not by its file name; if two files give the
			// same name, the one listed later replaces the earlier one.
			motifLibrariesMap.put(newLibrary.getLibraryName(), newLibrary);
		}
	}

	public boolean saveTwineAnalysis() {
		// The window supplies the target file through its save dialog.
		File twineAnalysisFile = window.getSaveAnalysisFile();
		// The analysis is a snapshot of both maps at the moment of saving.
		TwineAnalysis newAnalysis = new TwineAnalysis(alignedSequenceHashMap, motifHashMap);
		// The result lets SaveAnalysisMenuItemListener clear twineAnalysisSaveFlag only after a
		// successful write.
		boolean success = newAnalysis.saveTwineAnalysis(twineAnalysisFile);
		return success;
	}

	/**
	 * Initializes the plugins the first time that the program is run.
	 */
	private void initializePlugins() {
		pluginManager = PluginManagerFactory.createPluginManager();
		// Plugins are loaded from "plugins/" in the working directory and from the classpath.
		// Only those implementing WelnoRen_2 get a menu item.
		pluginManager.addPluginsFrom(pluginsDir.toURI());
		// If the classpath URI cannot be built, the error is logged and only the plugins from the
		// folder remain.
		try {
			pluginManager.addPluginsFrom(new URI("classpath://*"));
		} catch (URISyntaxException ex) {
			Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
		}
		// getPlugins returns the plugins found by both addPluginsFrom calls that implement
		// WelnoRen_2.
		PluginManagerUtil pmUtil = new PluginManagerUtil(pluginManager);
		Collection<WelnoRen_2> plugins = pmUtil.getPlugins(WelnoRen_2.class);
		System.out.println("I found " + plugins.size() + " plugins");
		for (WelnoRen_2 currentPlugin : plugins) {
			System.out.println(currentPlugin.toString());
			String pluginName = currentPlugin.getPluginName();
			System.out.println(pluginName);
			// PluginMenuItemListener later reads the action command as this name and asks the
			// plugin manager for the plugin with that name.
			window.addPluginMenuItem(pluginName);

		}
	}

	private void initializeObjects() {
		// These containers start empty and are filled from files and user actions after the window
		// exists.
		alignedSequenceNames = new LinkedList<String>();
		alignedSequenceHashMap = new HashMap<String, AlignedSequence>();
		overviewGroup = new SequenceOverviewPanelGroup();
		motifHashMap = new HashMap<String, Motif>();
		motifLibrariesMap = new HashMap<String, MotifLibraryLinkedList>();
	}


	/**
	 * Reads the files, creates AlignedSequence objects, and adds them to the
	 * program GUI
	 *
	 * @param newFastaFiles An array of Files from a JFileChooser dialog or popup
	 * @return true if at least one aligned sequence was added
	 */
	public boolean readFastaFiles(File[] newFastaFiles) {
		// Null means the chooser was cancelled. A file that could not be read (isSuccess() false,
		// e.g. a missing one) is not added, so only an array with a readable file returns true.
		boolean success = false;
		if (newFastaFiles == null) {
			return false;
		}

		// Each file is read independently, so a failure in one does not stop the others; with
		// three files where only the second is unreadable, the first and third are added and the
		// result is true.
		for (File newFile : newFastaFiles) {
			AlignedSequence newAlignedSequence = new AlignedSequence(newFile, motifHashMap);
			// The && short-circuits, so a sequence that failed to read never reaches
			// initializeNewAlignedSequence and is never registered.
			boolean tempSuccess = newAlignedSequence.isSuccess() && initializeNewAlignedSequence(newAlignedSequence);
			if (tempSuccess) {
				success = true;
			}
		}

		return success;
	}

	/**
	 * Adds the sequence overview of the named alignment to the program GUI.
	 *
	 * @param alignmentName
	 */
	public void addSequenceToOverview(String alignmentName) {
		// An unknown name is only reported on the error stream; nothing is added.
		if (!alignedSequenceHashMap.containsKey(alignmentName)) {
			System.err.println("The requested sequence does not exist!");
		} else {
			AlignedSequence tempAlignedSequence = alignedSequenceHashMap.get(alignmentName);
			// overviewGroup is passed along so the new panel and its label can join the shared
			// selection state.
			window.addSequenceOverview(tempAlignedSequence, overviewGroup);
		}
	}

	public void updateAlignedSequenceOverviews() {
		// Passing null only redraws the overviews; no motif is added.
		updateAlignedSequenceOverviews(null);
	}

	/**
	 * Updates all the SequenceOverviews for the current AlignedSequence objects.
	 * Useful when a new motif is added.
	 */
	public void updateAlignedSequenceOverviews(Motif newMotif) {
		// Walks the alignments in the order they were added.
		ListIterator<String> alignmentSequenceIterator = alignedSequenceNames.listIterator();
		while (alignmentSequenceIterator.hasNext()) {
			AlignedSequence currentSequence = alignedSequenceHashMap.get(alignmentSequenceIterator.next());
			// With a motif given, it is first added to each alignment and its matches are found
			// there, so the redraw that follows includes them.
			if (newMotif != null) {
				addMotifToAlignedSequence(newMotif, currentSequence);
			}
			// Every listed alignment is expected to have an overview panel, which
			// addSequenceToOverview creates when the alignment is initialized; a name without one
			// gives null here.
			SequenceOverviewPanel currentPanel = overviewGroup.getSequenceOverviewPanel(currentSequence.getSequenceName());
			currentPanel.drawSequenceOverviewPanel();
		}
	}

	/**
	 * Updates the display panels to the alignmentName layout
	 *
	 * @param alignmentName AlignedSequence to be shown
	 */
	public void displayAlignedSequence(String alignmentName) {
		if (!alignedSequenceHashMap.containsKey(alignmentName)) {
			System.err.println("The requested sequence does not exist!");
		} else {
			AlignedSequence tempAlignedSequence = alignedSequenceHashMap.get(alignmentName);
			// Same object as before: only the motif marks and species views are refreshed, and the
			// scroll state of the text alignment view is left alone.
			if (currentAlignedSequence == tempAlignedSequence) {
				window.redrawTextAlignmentViewMotifs();
				window.updateSpeciesViews();
			} else {
				// A different alignment becomes current, and all detail views are rebuilt for it.
				currentAlignedSequence = tempAlignedSequence;
				window.displayAlignment(currentAlignedSequence);
				window.changeSpeciesViews(currentAlignedSequence);
				window.setConsViewTitle(currentAlignedSequence.getSequenceName());
			}
			// The conservation plot is redrawn in both cases so zoom, blur and cons-block changes
			// always show.
			window.drawConsPlot(currentAlignedSequence);
		}
	}

	/**
	 * Adds the Motif to the aligned sequence and finds its matches there
	 *
	 * @param newMotif
	 * @param newAlignedSequence
	 */
	private void addMotifToAlignedSequence(Motif newMotif, AlignedSequence newAlignedSequence) {
		// Only the IUPAC and PWM types are handled; a motif of any other type is neither added nor
		// searched.
		if (newMotif.getMotifType() == Motif.IUPAC_TYPE) {
			// The cast makes the compiler pick the IUPACMotif overloads of addMotif and
			// findMatches, since Java chooses an overload from the static type.
			IUPACMotif newIUPACMotif = (IUPACMotif) newMotif;
			newAlignedSequence.addMotif(newIUPACMotif);
			newIUPACMotif.findMatches(newAlignedSequence);
		} else if (newMotif.getMotifType() == Motif.PWM_TYPE) {
			newAlignedSequence.addMotif(newMotif);
			newMotif.findMatches(newAlignedSequence);
		}

	}

	/**
	 * Prints the name, value and child count of each node to standard output.
	 */
	public void printNodes(NodeList elements) {
		for (int attributeID = 0; attributeID < elements.getLength(); attributeID++) {
			Node attribute = elements.item(attributeID);
			System.out.println("Attribute " + attribute.getNodeName() + "=" + attribute.getNodeValue() + ",has " + attribute.getChildNodes().getLength() + " children");
		}
	}

	/**
	 * Renders the component to SVG and saves it to a file chosen by the user.
	 */
	public void saveSVG(JComponent componentToSave) {
		// Get a DOMImplementation.
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

		// Create an instance of org.w3c.dom.Document.
		String svgNS = "http://www.w3.org/2000/svg";
		// Batik creates the SVG document in the SVG namespace with "svg" as its root element.
		Document document = domImpl.createDocument(svgNS, "svg", null);

		// Create an instance of the SVG Generator.
		SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

		// Ask the component to render into the SVG Graphics2D implementation.
		componentToSave.paint(svgGenerator);

		try {
			// The component is painted before the user chooses a file; if the dialog is cancelled
			// the drawing is discarded. The component's class name is passed as the suggested
			// name.
			File outputFile = window.saveSVGFile(componentToSave.getClass().getName());
			if (outputFile != null) {
								// stream serializes the collected drawing commands as SVG text to
								// the chosen path; write errors are caught below and logged.
								svgGenerator.stream(outputFile.getAbsolutePath());
			}
		} catch (SVGGraphics2DIOException ex) {
			Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Saves the columns between two gapped positions of the current alignment, for every species,
	 * as a FASTA file.
	 */
	public void saveSelectionFasta(int gappedStartPos, int gappedEndPos) {
		if (currentAlignedSequence == null) {
			System.out.println("no aligned sequence currently set.");
			return;
		}
		// The order of the two ends does not matter: start 120 and end 40 become 40 and 120.
		if (gappedStartPos > gappedEndPos) {
			int tempPos = gappedStartPos;
			gappedStartPos = gappedEndPos;
			gappedEndPos = tempPos;
		}
		// An empty selection saves nothing.
		if (gappedStartPos == gappedEndPos) {
			System.out.println("gappedStartPos=gappedEndPos, dummy.");
			return;
		}

		// One string per species, including gap characters, so positions here are gapped alignment
		// columns.
		String[] sequenceData = currentAlignedSequence.getSequenceDataAsArray();
		String[] speciesLabels = currentAlignedSequence.getSpeciesLabels();
		String[] subsequence = new String[sequenceData.length];

		// A start before the first column is clamped to 0, but a start past the end aborts the
		// save.
		if (gappedStartPos < 0) {
			gappedStartPos = 0;
		}
		// Bounds are checked against the first species only; the other rows must be at least as
		// long for the substring calls to work.
		if (gappedStartPos > sequenceData[0].length()) {
			System.out.printf("gapped start pos %d is larger than sequence data length %d.%n", gappedStartPos, sequenceData[0].length());
			return;
		}
		// An end before the first column aborts the save.
		if (gappedEndPos < 0) {
			System.out.printf("gapped end pos %d is less than 0.%n", gappedEndPos);
			return;
		}
		// An end past the last column is clamped: with length 500, the range 450 to 620 becomes
		// 450 to 500.
		if (gappedEndPos > sequenceData[0].length()) {
			gappedEndPos = sequenceData[0].length();
		}

		// substring excludes the end index, so the range 40 to 120 yields 80 columns per species.
		for (int speciesID = 0; speciesID < speciesLabels.length; speciesID++) {
			subsequence[speciesID] = sequenceData[speciesID].substring(gappedStartPos, gappedEndPos);
		}

		// The alignment name becomes the suggested file name.
		saveFasta(speciesLabels, subsequence, currentAlignedSequence.getSequenceName());
	}

	public void saveFasta(String[] speciesLabels, String[] sequence, String alignmentName) {
		try {
			// The window's save dialog starts from the name alignmentName.fas; a null result means
			// the user cancelled.
			File saveFastaFile = window.saveFastaFile(alignmentName + ".fas");
			if (saveFastaFile == null) {
				return;
			}
			// try-with-resources closes the writer even if a write fails.
			try (FileWriter writer = new FileWriter(saveFastaFile)) {
				for (int speciesID = 0; speciesID < speciesLabels.length; speciesID++) {
					// Each record is a header line and one unwrapped sequence line: label speciesA
					// with AC-GT gives ">speciesA" and then "AC-GT".
					writer.write(">" + speciesLabels[speciesID] + "\n");
					writer.write(sequence[speciesID] + "\n");
				}
			}

		} catch (IOException ex) {
			System.err.println("Couldn't save Fasta File.");
		}
	}

	/**
	 * Works like saveSVG but always renders the sequence overview drawing panel, with a fixed
	 * suggested name.
	 */
	public void saveSeqOverviewSVG() {
		// Get a DOMImplementation.
		DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

		// Create an instance of org.w3c.dom.Document.
		String svgNS = "http://www.w3.org/2000/svg";
		Document document = domImpl.createDocument(svgNS, "svg", null);

		// Create an instance of the SVG Generator.
		SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

		// Ask the sequence overview drawing panel to render into the SVG Graphics2D implementation.
		window.getSequenceOverviewDrawingPanel().paint(svgGenerator);

		try {
			File outputFile = window.saveSVGFile("Old: SequenceOverviewPanel");
			if (outputFile != null) {
								svgGenerator.stream(outputFile.getAbsolutePath());
			}
		} catch (SVGGraphics2DIOException ex) {
			Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Puts the text version of the aligned sequence where the user clicked in the
	 * sequence overview panel.
	 *
	 * @param position
	 */
	public void moveSequenceViews(int position, String speciesName, TwineWindow.PanelType panelType) {
		// Both positions stay 0 if the panel type matches no case.
		int moveAlignedViewPosition = 0;
		int moveSeqOverviewPosition = 0;
		switch (panelType) {
			// These panels report a position in the ungapped sequence of speciesName; the gapped
			// column is derived from it.
			case SEQUENCE_OVERVIEW:
			case CONS_PLOT:
			case UNALIGNED_VIEW:
				moveSeqOverviewPosition = position;
				moveAlignedViewPosition = currentAlignedSequence.getGappedPosition(speciesName, moveSeqOverviewPosition);
				break;
			// These panels report a gapped column; the ungapped position of speciesName is derived
			// from it.
			case ALIGNED_VIEW:
			case TEXT_ALIGNMENT:
				moveAlignedViewPosition = position;
				moveSeqOverviewPosition = currentAlignedSequence.getUngappedPosition(speciesName, moveAlignedViewPosition);
				break;
			default:
				System.out.println("In moveSequenceViews, unknown panel passed.");
				break;
		}

		int maxGappedLength = currentAlignedSequence.getSequenceData(speciesName).length();
		// The lengths passed on are the longest over all species, gapped for true and ungapped for
		// false, so every view scales to the same extent.
		maxGappedLength = currentAlignedSequence.getLongestSpeciesLength(true);
		int maxUngappedLength = currentAlignedSequence.getSequenceDataNoGaps(speciesName).length();
		maxUngappedLength = currentAlignedSequence.getLongestSpeciesLength(false);

		// The window moves each view to whichever of the two positions fits it, using panelType to
		// know which view was the source.
		window.moveSequenceViews(moveSeqOverviewPosition, moveAlignedViewPosition, maxUngappedLength, maxGappedLength, panelType);

	}

	/**
	 * Adds the AlignedSequence to the SequenceOverviewPanel, the TextAlignmentPanel
	 * comboBox, and the conservation box in the native panel (which calls the
	 * ConsPlotPanel)
	 *
	 * @param newAlignedSequence
	 * @return false if there was no aligned sequence to add
	 */
	private boolean initializeNewAlignedSequence(AlignedSequence newAlignedSequence) {
		// The plugin path can pass a null element, so null is treated as nothing to add.
		if (newAlignedSequence == null) {
			return false;
		}
		// The name list and the map are updated together, before the overview and display calls,
		// because both of those look the alignment up by name.
		alignedSequenceNames.addLast(newAlignedSequence.getSequenceName());
		alignedSequenceHashMap.put(newAlignedSequence.getSequenceName(), newAlignedSequence);
		// Each existing motif is added and its matches found, so a new alignment shows all current
		// motifs at once.
		for (Motif currentMotif : motifHashMap.values()) {
			addMotifToAlignedSequence(currentMotif, newAlignedSequence);
		}
		// Adding the overview selects its panel as well, which may already display the alignment.
		addSequenceToOverview(newAlignedSequence.getSequenceName());
		// Makes the new alignment the current one in the detail views.
		displayAlignedSequence(newAlignedSequence.getSequenceName());

		return true;
	}

	public void addMotif(MotifLibraryEntry newEntry) {
		// Every field is read from the entry's text form by Motif's own parsers.
		String name = Motif.parseMotifNameString(newEntry.get(MotifLibraryEntry.TAG_NAME));
		int type = Motif.parseMotifTypeString(newEntry.get(MotifLibraryEntry.TAG_TYPE));
		Color color = Motif.parseMotifColorString(newEntry.get(MotifLibraryEntry.TAG_COLOR));
		int drift = Motif.parseMotifDriftString(newEntry.get(MotifLibraryEntry.TAG_DRIFT));
		boolean consOnly = Motif.parseMotifConsOnlyString(newEntry.get(MotifLibraryEntry.TAG_CONS_ONLY));
		boolean isDisplayed = Motif.parseMotifIsDisplayedString(newEntry.get(MotifLibraryEntry.TAG_IS_DISPLAYED));

		Motif newMotif = null;
		// Only types 1 and 2 build a motif. Any other type adds nothing.
		if (type == Motif.IUPAC_TYPE) {
			// For IUPAC entries the consensus tag holds the motif sequences and the mismatches tag
			// the allowed mismatch count.
			String[] sequences = IUPACMotif.parseMotifSequencesString(newEntry.get(MotifLibraryEntry.TAG_CONSENSUS));
			int mismatches = IUPACMotif.parseMotifMismatchesString(newEntry.get(MotifLibraryEntry.TAG_MISMATCHES));
			newMotif = new IUPACMotif(name, sequences, color, mismatches);
			newMotif.setConsOnly(consOnly);
		} else if (type == Motif.PWM_TYPE) {
			// For PWM entries the matrix tag holds the weight matrix.
			float[][] pwm = PWMMotif.parseMotifMatrixString(newEntry.get(MotifLibraryEntry.TAG_MATRIX));
			String thresholdString = newEntry.get(MotifLibraryEntry.TAG_THRESHOLD);
			// Entries without TAG_THRESHOLD are read from TAG_LOWER_THRESHOLD instead, so both
			// forms of entry load.
			if (thresholdString == null) {
				thresholdString = newEntry.get(MotifLibraryEntry.TAG_LOWER_THRESHOLD);
			}
			float threshold = PWMMotif.parseMotifThresholdString(thresholdString);
			// A saved upper threshold is kept; without one it starts at the best possible score.
			String upperThresholdString = newEntry.get(MotifLibraryEntry.TAG_UPPER_THRESHOLD);
			if (upperThresholdString != null) {
				newMotif = new PWMMotif(name, pwm, color, threshold, PWMMotif.parseMotifThresholdString(upperThresholdString));
			} else {
				newMotif = new PWMMotif(name, pwm, color, threshold);
			}
			newMotif.setConsOnly(consOnly);
		}
		if (newMotif == null) {
			return;
		}

		// Drift and display state are applied after construction because both types need them and
		// neither constructor takes them.
		newMotif.setDriftAllowed(drift);
		newMotif.setIsDisplayed(isDisplayed);

		// The built motif goes through the same path as a motif from the dialog: renaming, table,
		// matches and redraw.
		addMotif(newMotif);
	}

	/**
	 * Adds the Motif to all of the aligned sequences, and therefore to the
	 * SequenceOverviewPanels
	 *
	 * @param newMotif
	 */
	public void addMotif(Motif newMotif) {
		// A null motif is ignored.
		if (newMotif != null) {
			// Appends "_1" until the name is free: if "TATA" and "TATA_1" exist, the new motif
			// becomes "TATA_1_1". The passed motif object itself is renamed.
			while (motifHashMap.containsKey(newMotif.getMotifName())) {
				System.out.println("There is already a motif with key " + newMotif.getMotifName());
				System.out.println("This motif's name is "
					+ motifHashMap.get(newMotif.getMotifName()).getMotifName());
				newMotif.setMotifName(newMotif.getMotifName() + "_1");
			}
			// The table receives the motif only after renaming, so it shows the final name.
			window.addMotif(newMotif);
			String motifName = newMotif.getMotifName();
			if (motifHashMap.containsKey(motifName)) {
				System.out.println("There's still a motif with that name!");
			}
			// The map key is always the final name, so later lookups by table row match.
			motifHashMap.put(motifName, newMotif);

			// This adds the motif to every alignment and finds its matches before the overviews
			// are redrawn.
			if (newMotif.getMotifType() == Motif.IUPAC_TYPE || newMotif.getMotifType() == Motif.PWM_TYPE) {
				updateAlignedSequenceOverviews(newMotif);
			}
			// The detail views are redrawn only when an alignment is shown.
			if (currentAlignedSequence != null) {
				displayAlignedSequence(currentAlignedSequence.getSequenceName());
			}
		}
	}

	public void exitTwine() {
		// Libraries are asked about first, then the analysis; Cancel on either prompt returns and
		// the program keeps running.
		if (motifLibrarySaveFlag) {
			int option = JOptionPane.showConfirmDialog(window,
				"Save motif library changes before exit?",
				"Save and Exit?",
				JOptionPane.YES_NO_CANCEL_OPTION);
			// Closing the dialog returns CLOSED_OPTION, which matches no case, so it goes on like
			// No.
			switch (option) {
				case JOptionPane.YES_OPTION:
					saveMotifLibraries();
					break;
				case JOptionPane.NO_OPTION:
					break;
				case JOptionPane.CANCEL_OPTION:
					return;
			}
		}
		// The analysis prompt behaves the same way; after Yes the program exits whatever
		// saveTwineAnalysis returns.
		if (twineAnalysisSaveFlag) {
			int option = JOptionPane.showConfirmDialog(window,
				"Save Twine Analysis before exit?",
				"Save and Exit?",
				JOptionPane.YES_NO_CANCEL_OPTION);
			switch (option) {
				case JOptionPane.YES_OPTION:
					saveTwineAnalysis();
					break;
				case JOptionPane.NO_OPTION:
					break;
				case JOptionPane.CANCEL_OPTION:
					return;
			}
		}
		// Reached only when neither prompt was cancelled.
		System.exit(0);
	}

	/**
	 * Writes every library to the library folder, changed or not.
	 */
	public void saveMotifLibraries() {
		// With no libraries there is nothing to write.
		if (motifLibrariesMap.isEmpty()) {
			return;
		}
		for (MotifLibraryLinkedList currentLibrary : motifLibrariesMap.values()) {
			// Each library chooses its own file within motifLibrariesDir.
			currentLibrary.saveMotifLibrary(motifLibrariesDir);
		}
	}

	public class TestMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Redisplays the current alignment and scrolls the text view to fixed positions.
			window.displayAlignment(currentAlignedSequence);
			window.moveTextAlignmentView(50, 500);

		}
	}

	public class PluginMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command carries the plugin name that initializePlugins used for the menu
			// item.
			String pluginName = e.getActionCommand();
			// Asks the plugin manager for the WelnoRen_2 plugin whose pluginName capability equals
			// that name.
			WelnoRen_2 activePlugin = pluginManager.getPlugin(WelnoRen_2.class,
				new OptionCapabilities("pluginName:" + pluginName));
			// The plugin receives every loaded alignment as an array, in the map's iteration
			// order, and returns an array of alignments.
			AlignedSequence[] returnedAlignedSequences = activePlugin.manipAlignedSequence(alignedSequenceHashMap.values().toArray(new AlignedSequence[alignedSequenceHashMap.size()]));
			// Results are added only while an alignment is displayed.
			if (currentAlignedSequence != null) { // i.e. if there's anything actually there
				for (AlignedSequence currentAlignedSequence : returnedAlignedSequences) { // currentAlignedSequence will return null if there's no new aligned sequence to add.
					if (currentAlignedSequence != null) {


						// Inside the loop the name refers to the loop variable, so the field is
						// untouched here; initializeNewAlignedSequence then makes each returned
						// alignment current in turn.
						initializeNewAlignedSequence(currentAlignedSequence);
					}
				}
			}
		}
	}

	public class SaveSVGMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command tells the window which component to hand back for rendering.
			String actionCommand = e.getActionCommand();
			saveSVG(window.getComponentForSVG(actionCommand));
		}
	}

	public class OpenFastaMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The window's file chooser returns the selected files, or null if cancelled.
			File[] newAlignmentFiles = window.openFastaFile();
			boolean success = readFastaFiles(newAlignmentFiles);
			// The analysis counts as changed only if at least one alignment was added.
			if (success) {
				twineAnalysisSaveFlag = true;
			}
		}
	}

	public class SaveAnalysisMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// A failed save leaves the flag set so exit still asks.
			boolean success = saveTwineAnalysis();
			if (success) {
				twineAnalysisSaveFlag = false;
			}
		}
	}

	public class OpenAnalysisMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The window asks for the analysis file to open.
			File twineAnalysisFile = window.getOpenAnalysisFile();
			TwineAnalysis newAnalysis = new TwineAnalysis(twineAnalysisFile);

			// Alignments are rebuilt from their stored FASTA text first, so the motifs added next
			// find matches in them.
			for (String alignmentName : newAnalysis.getAlignmentNames()) {
				String fastaAlignment = newAnalysis.getFastaAlignment(alignmentName);
				// The stored name is used directly, so the alignment keeps the name it had when
				// saved.
				AlignedSequence newAlignedSequence = new AlignedSequence(alignmentName, fastaAlignment, motifHashMap);
				initializeNewAlignedSequence(newAlignedSequence);
			}
			// Motifs are re-created from their stored entries; a name that clashes with a loaded
			// motif is renamed by addMotif.
			for (String motifName : newAnalysis.getMotifNames()) {
				MotifLibraryEntry newEntry = newAnalysis.getMotifLibraryEntry(motifName);
				// Each motif is searched in all loaded alignments as it is added.
				addMotif(newEntry);
			}
		}
	}

	public class ExportMatchesMenuItemListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The dialog lists the loaded alignments; its return value tells which button closed
			// it.
			int buttonPressed = window.showExportMatchesDialog(alignedSequenceHashMap);

			// Only the OK button leads to an export.
			if (buttonPressed == ExportMatchesDialog.OKAY_BUTTON) {
				String[] selectedAlignedSequenceNames = window.getExportMatchesDialogSelectedAlignedSequenceNames();
				String[] selectedMotifNames = window.getExportMatchesDialogSelectedMotifNames();
				EnumMap<AlignedSequenceFieldKeys, Boolean> alignedSequenceFieldSelectionEnumMap = window.getExportMatchesDialogSelectedAlignedSequenceFields();
				// The dialog's per-field flags become the ordered list of chosen fields, which
				// sets the column order.
				AlignedSequenceFieldKeys[] selectedAlignedSequenceFields = ExportMatchesDialog.getSelectedAlignedSequenceFields(alignedSequenceFieldSelectionEnumMap);
				EnumMap<MotifFieldKeys, Boolean> motifFieldSelectionEnumMap = window.getExportMatchesDialogSelectedMotifFields();
				MotifFieldKeys[] selectedMotifFields = ExportMatchesDialog.getSelectedMotifFields(motifFieldSelectionEnumMap);
				EnumMap<MatchFieldKeys, Boolean> matchFieldSelectionEnumMap = window.getExportMatchesDialogSelectedMatchFields();
				MatchFieldKeys[] selectedMatchFields = ExportMatchesDialog.getSelectedMatchFields(matchFieldSelectionEnumMap);
				// Writes three files: alignments, motifs with statistics, and single matches.
				saveMatches(selectedAlignedSequenceNames,
					selectedMotifNames,
					selectedAlignedSequenceFields,
					selectedMotifFields,
					selectedMatchFields);
			} else {
				return;
			}
		}

		/**
		 * Creates all three save files and calls the functions to write them.
		 *
		 * @param selectedAlignedSequenceNames
		 * @param selectedMotifNames
		 * @param selectedAlignedSequenceFieldsArray
		 * @param selectedMotifFieldsArray
		 * @param selectedMatchFieldsArray
		 */
		private void saveMatches(
			String[] selectedAlignedSequenceNames,
			String[] selectedMotifNames,
			AlignedSequenceFieldKeys[] selectedAlignedSequenceFieldsArray,
			MotifFieldKeys[] selectedMotifFieldsArray,
			MatchFieldKeys[] selectedMatchFieldsArray) {
			// A null file means the user cancelled, and nothing is written.
			File saveFile = getFileName();
			if (saveFile == null) {
				return;
			}

			// Get name and extension, where all 3 files take
			// the following form original-filename_x.ext
			// Where '_x' specifies which file it is, and .ext
			// is the original extension
			String name = saveFile.getName();
			// The last dot splits the name: "out.tsv" gives out_AlignedSequence.tsv, out_Motif.tsv
			// and out_Match.tsv, while "results" with no dot gets ".txt" added, as in
			// results_Match.txt.
			int pos = name.lastIndexOf('.');
			String extension = ".txt";
			String coreName = "";
			// A name starting with a dot, such as ".tsv", has pos 0, so the core is empty and the
			// files are named "_Motif.tsv" and so on.
			if (pos >= 0) {
				extension = name.substring(pos);
				coreName = name.substring(0, pos);
			} else {
				coreName = name;
			}
			// The three files go to the same folder as the chosen name; the chosen file itself is
			// never written.
			File alignedSequenceSaveFile = new File(saveFile.getParent() + "/" + coreName + "_AlignedSequence" + extension);
			File motifSaveFile = new File(saveFile.getParent() + "/" + coreName + "_Motif" + extension);
			File matchSaveFile = new File(saveFile.getParent() + "/" + coreName + "_Match" + extension);


			// Write the three save files.
			writeAlignedSequencesFile(alignedSequenceSaveFile,
				selectedAlignedSequenceNames,
				selectedAlignedSequenceFieldsArray);
			// Each file is written independently, so declining to overwrite one does not stop the
			// others; the returned flags are not checked.
			writeMotifsFile(motifSaveFile,
				selectedAlignedSequenceNames,
				selectedMotifNames,
				selectedMotifFieldsArray);
			writeMatchesFile(matchSaveFile,
				selectedAlignedSequenceNames,
				selectedMotifNames,
				selectedMatchFieldsArray);
		}

		/**
		 * Writes a title row and then one row per chosen alignment; it returns false if the user
		 * declines to overwrite or an I/O error occurs.
		 */
		private boolean writeAlignedSequencesFile(File alignedSequenceSaveFile,
			String[] selectedAlignedSequenceNames,
			AlignedSequenceFieldKeys[] selectedAlignedSequenceFieldsArray) {
			try {
				// An existing file needs confirmation; closing the dialog gives CLOSED_OPTION,
				// which matches neither case, and the file is then overwritten as if OK was
				// pressed.
				if (alignedSequenceSaveFile.exists()) {
					int overwriteSelection = JOptionPane.showConfirmDialog(null,
						"File exists. Overwrite?",
						"File exists. Overwrite?",
						JOptionPane.OK_CANCEL_OPTION);
					switch (overwriteSelection) {
						case JOptionPane.OK_OPTION:
							//continue
							break;
						case JOptionPane.CANCEL_OPTION:
							//stop
							return false;
					}
				} else {
					// The result is only printed; the FileWriter below creates the file anyway.
					boolean success = alignedSequenceSaveFile.createNewFile();
					System.out.println("Tried to create file " + alignedSequenceSaveFile.getAbsolutePath().toString() + ", success=" + success);
				}
				// FileWriter truncates an existing file, which is why the confirmation comes
				// first.
				BufferedWriter outputWriter = new BufferedWriter(new FileWriter(alignedSequenceSaveFile));
				// Titles come first so each data column lines up under its field name.
				writeAlignedSequenceColumnTitles(outputWriter,
					selectedAlignedSequenceFieldsArray);
				writeAlignedSequenceFields(
					outputWriter,
					selectedAlignedSequenceNames,
					selectedAlignedSequenceFieldsArray);
				// flush and close happen only on the success path.
				outputWriter.flush();
				outputWriter.close();
				return true;
			} catch (FileNotFoundException ex) {
				Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
				System.err.println(ex);
				return false;
			} catch (IOException iox) {
				System.err.println("IOexception in " + alignedSequenceSaveFile.getAbsolutePath() + ":" + iox);
				return false;
			}

		}

		/**
		 * Same overwrite rule and layout as the alignment file, with one row per chosen motif.
		 */
		private boolean writeMotifsFile(File motifSaveFile,
			String[] selectedAlignedSequenceNames,
			String[] selectedMotifNames,
			MotifFieldKeys[] selectedMotifFieldsArray) {
			try {
				if (motifSaveFile.exists()) {
					int overwriteSelection = JOptionPane.showConfirmDialog(null,
						"File exists. Overwrite?",
						"File exists. Overwrite?",
						JOptionPane.OK_CANCEL_OPTION);
					switch (overwriteSelection) {
						case JOptionPane.OK_OPTION:
							//continue
							break;
						case JOptionPane.CANCEL_OPTION:
							//stop
							return false;
					}
				} else {
					motifSaveFile.createNewFile();
				}
				// Rows are written after the title line, in the order of selectedMotifNames.
				BufferedWriter outputWriter = new BufferedWriter(new FileWriter(motifSaveFile));
				writeMotifColumnTitles(outputWriter,
					selectedMotifFieldsArray);
				writeMotifFields(
					outputWriter,
					selectedAlignedSequenceNames,
					selectedMotifNames,
					selectedMotifFieldsArray);

				outputWriter.flush();
				outputWriter.close();
				return true;
			} catch (FileNotFoundException ex) {
				Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
				System.err.println(ex);
				return false;
			} catch (IOException iox) {
				System.err.println(iox);
				return false;
			}
		}

		/**
		 * Same overwrite rule, with one row per single match.
		 */
		private boolean writeMatchesFile(File matchesFile,
			String[] selectedAlignedSequenceNames,
			String[] selectedMotifNames,
			MatchFieldKeys[] selectedMatchFieldsArray) {
			try {
				if (matchesFile.exists()) {
					int overwriteSelection = JOptionPane.showConfirmDialog(null,
						"File exists. Overwrite?",
						"File exists. Overwrite?",
						JOptionPane.OK_CANCEL_OPTION);
					switch (overwriteSelection) {
						case JOptionPane.OK_OPTION:
							//continue
							break;
						case JOptionPane.CANCEL_OPTION:
							//stop
							return false;
					}
				} else {
					matchesFile.createNewFile();
				}
				// Rows follow the title line, grouped by motif, then alignment, then species.
				BufferedWriter outputWriter = new BufferedWriter(new FileWriter(matchesFile));
				writeMatchColumnTitles(outputWriter,
					selectedMatchFieldsArray);
				writeMatchFields(
					outputWriter,
					selectedAlignedSequenceNames,
					selectedMotifNames,
					selectedMatchFieldsArray);
				outputWriter.flush();
				outputWriter.close();
				return true;
			} catch (FileNotFoundException ex) {
				Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
				System.err.println(ex);
				return false;
			} catch (IOException iox) {
				System.err.println(iox);
				return false;
			}
		}

		/**
		 * Builds a tab-separated title line from the field keys' toString; fields A, B and C give
		 * "A\tB\tC" and a newline, and an empty list still writes a blank line.
		 */
		private void writeAlignedSequenceColumnTitles(BufferedWriter outputWriter,
			AlignedSequenceFieldKeys[] selectedAlignedSequenceFieldsArray) {
			String columnTitles = "";
			// The first title has no leading tab, so tabs appear only between titles.
			if (selectedAlignedSequenceFieldsArray.length > 0) {
				columnTitles = columnTitles.concat(selectedAlignedSequenceFieldsArray[0].toString());
			}
			for (int i = 1; i < selectedAlignedSequenceFieldsArray.length; i++) {
				columnTitles = columnTitles.concat("\t").concat(selectedAlignedSequenceFieldsArray[i].toString());
			}
			// A write error is logged and the caller goes on with the data rows.
			columnTitles = columnTitles.concat("\n");
			try {
				outputWriter.write(columnTitles);
			} catch (IOException ex) {
				Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		private void writeMotifColumnTitles(BufferedWriter outputWriter,
			MotifFieldKeys[] selectedMotifFieldsArray) {
			String columnTitles = "";
			if (selectedMotifFieldsArray.length > 0) {
				columnTitles = columnTitles.concat(selectedMotifFieldsArray[0].toString());
			}
			for (int i = 1; i < selectedMotifFieldsArray.length; i++) {
				columnTitles = columnTitles.concat("\t").concat(selectedMotifFieldsArray[i].toString());
			}
			columnTitles = columnTitles.concat("\n");
			try {
				outputWriter.write(columnTitles);
			} catch (IOException ex) {
				Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		private void writeMatchColumnTitles(BufferedWriter outputWriter,
			MatchFieldKeys[] selectedMatchFieldsArray) {
			String columnTitles = "";
			if (selectedMatchFieldsArray.length > 0) {
				columnTitles = columnTitles.concat(selectedMatchFieldsArray[0].toString());
			}
			for (int i = 1; i < selectedMatchFieldsArray.length; i++) {
				columnTitles = columnTitles.concat("\t").concat(selectedMatchFieldsArray[i].toString());
			}
			columnTitles = columnTitles.concat("\n");
			try {
				outputWriter.write(columnTitles);
			} catch (IOException ex) {
				Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		private void writeAlignedSequenceFields(
			BufferedWriter outputWriter,
			String[] selectedAlignedSequenceNames,
			AlignedSequenceFieldKeys[] selectedAlignedSequenceFieldsArray) {
			// One line per chosen alignment, with fields in the chosen order.
			for (String alignedSequenceName : selectedAlignedSequenceNames) {
				String outputLine = "";

				// Names come from the dialog, which lists the loaded alignments, so the lookup is
				// expected to succeed.
				AlignedSequence currentSequence = alignedSequenceHashMap.get(alignedSequenceName);
				for (AlignedSequenceFieldKeys currentFieldKey : selectedAlignedSequenceFieldsArray) {
					String concatString = "";
					switch (currentFieldKey) {
						case ALIGNED_SEQUENCE:
							// Each field appends its value and a tab; the trailing tab is removed
							// by trim below.
							concatString = alignedSequenceName + "\t";
							break;
						case SPECIES_NAMES:
							// Arrays.toString writes lists as "[a, b, c]", so a list stays in one
							// column because it holds commas, not tabs.
							concatString = Arrays.toString(currentSequence.getSpeciesLabels()) + "\t";
							break;
						case SPECIES_LENGTHS:
							concatString = Arrays.toString(currentSequence.getSeqLengthArray()) + "\t";
					}
					outputLine = outputLine.concat(concatString);
				}

				// trim removes the last tab, and also any whitespace at the start of the first
				// value or end of the last one.
				outputLine = outputLine.trim().concat("\n");
				try {
					outputWriter.write(outputLine);
				} catch (IOException ex) {
					Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		private void writeMotifFields(
			BufferedWriter outputWriter,
			String[] selectedAlignedSequenceNames,
			String[] selectedMotifNames,
			MotifFieldKeys[] selectedMotifFieldsArray) {
			// Statistics are computed for every motif, even if none of the statistics columns were
			// chosen.
			for (String currentMotifName : selectedMotifNames) {
				Motif currentMotif = motifHashMap.get(currentMotifName);
				// Stays empty for a motif type other than IUPAC or PWM.
				String[] literalSequences = new String[0];
				if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
					literalSequences = ((IUPACMotif) currentMotif).getAllLiteralSequences();
				} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
					literalSequences = ((PWMMotif) currentMotif).getAllLiteralSequences();
				}
				// Probability of a match at one position under the background model, at the
				// background order currently selected in sigCalc.
				double matchProb = sigCalc.cumulativeProbability(literalSequences, sigCalc.getSelectedBackgroundOrder());
				double[] expectCounts = new double[selectedAlignedSequenceNames.length];
				int[] dsLengths = new int[selectedAlignedSequenceNames.length];
				int[] actualCounts = new int[selectedAlignedSequenceNames.length];
				double[] binomialProbs = new double[selectedAlignedSequenceNames.length];
				double[] poissonProbs = new double[selectedAlignedSequenceNames.length];
				// Each array holds one value per chosen alignment, in selection order, and becomes
				// one bracketed list column.
				for (int i = 0; i < selectedAlignedSequenceNames.length; i++) {
					AlignedSequence currentAlignedSequence = alignedSequenceHashMap.get(selectedAlignedSequenceNames[i]);
					// Length is that of the reference species only, doubled for both strands: a
					// reference length of 1000 gives 2000 positions.
					dsLengths[i] = 2 * currentAlignedSequence.getSequenceLength(currentAlignedSequence.getRefSpeciesLabel(), false); // multiply by two to be double-stranded
					// Expected count is positions times probability: 2000 × 0.001 gives 2.0.
					expectCounts[i] = dsLengths[i] * matchProb;
					// Only matches in the reference species are counted, so the actual count
					// compares with the expected count on the same sequence.
					actualCounts[i] = currentMotif.getMatches(currentAlignedSequence.getSequenceName(), currentAlignedSequence.getRefSpeciesLabel()).size();
					// Probability of at least the actual count given that match probability and
					// that many positions, under a binomial and then a Poisson model.
					binomialProbs[i] = SignificanceCalculator.binomialApacheAtLeastProb(actualCounts[i], matchProb, dsLengths[i]);
					poissonProbs[i] = SignificanceCalculator.poissonApacheAtLeastProb(actualCounts[i], matchProb, dsLengths[i]);
				}

				String outputLine = "";
				// Fields are appended in the order chosen in the dialog.
				for (MotifFieldKeys currentFieldKey : selectedMotifFieldsArray) {
					String concatString = "";
					switch (currentFieldKey) {
						case MOTIF_NAME:
							concatString = currentMotif.getMotifName().toString() + "\t";
							break;
						case MOTIF_TYPE:
							concatString = currentMotif.getMotifTypeAsParseableString() + "\t";
							break;
						case MOTIF_SEQUENCES_MATRIX:
							if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
								concatString = (((IUPACMotif) currentMotif).getMotifSequencesAsParseableString() + "\t");
							} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
								concatString = (((PWMMotif) currentMotif).getMotifMatrixAsParseableString() + "\t");
							}
							break;
						case MOTIF_MISMATCH_THRESHOLD:
							if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
								concatString = (((IUPACMotif) currentMotif).getMotifMismatchesAsParseableString() + "\t");
							} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
								// %f prints six decimals, so 0.0001 becomes "0.000100".
								concatString = String.format("%f", ((PWMMotif) currentMotif).getLowerThreshold()) + "\t";
							}
							break;
						case MOTIF_EXPECT_FREQ:
							// The per-position probability is the same for every alignment, so it
							// is a single value, not a list.
							concatString = Double.toString(matchProb) + "\t";
							break;
						case MOTIF_EXPECT_COUNT:
							// Expected counts are doubles, printed like "[2.0, 3.5]".
							concatString = Arrays.toString(expectCounts) + "\t";
							break;
						case MOTIF_ACTUAL_COUNT:
							concatString = Arrays.toString(actualCounts) + "\t";
							break;
						case MOTIF_BINOMIAL:
							concatString = Arrays.toString(binomialProbs) + "\t";
							break;
						case MOTIF_POISSON:
							concatString = Arrays.toString(poissonProbs) + "\t";
							break;
					}
					outputLine = outputLine.concat(concatString);
				}

				// Removes the last tab, as in the alignment rows.
				outputLine = outputLine.trim().concat("\n");
				try {
					outputWriter.write(outputLine);
				} catch (IOException ex) {
					Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		private void writeMatchFields(BufferedWriter outputWriter, String[] selectedAlignedSequenceNames, String[] selectedMotifNames, MatchFieldKeys[] selectedMatchFieldsArray) {
			// Loops over motif, alignment, species and match, writing one line per match.
			for (String currentMotifName : selectedMotifNames) {
				Motif currentMotif = motifHashMap.get(currentMotifName);
				for (String alignedSequenceName : selectedAlignedSequenceNames) {
					// The nested maps are keyed first by species and then by a match key made of
					// strand sign and position.
					HashMap<String, HashMap> currentAlignedSequenceMatchesMap = currentMotif.getMatches(alignedSequenceName);
					// HashMap order is unspecified, so species and matches appear in no fixed
					// order within each motif and alignment.
					for (String currentSpecies : currentAlignedSequenceMatchesMap.keySet()) {
						HashMap<String, Match> currentSpeciesMatchesMap = currentAlignedSequenceMatchesMap.get(currentSpecies);
						for (String currentMatchLocation : currentSpeciesMatchesMap.keySet()) {

							// Every row holds only the chosen fields, in the chosen order.
							String outputLine = "";
							Match currentMatch = currentSpeciesMatchesMap.get(currentMatchLocation);
							for (MatchFieldKeys currentFieldKey : selectedMatchFieldsArray) {
								String concatString = "";
								switch (currentFieldKey) {
									case MATCH_ALIGNED_SEQUENCE:
										concatString = alignedSequenceName + "\t";
										break;
									case MATCH_SPECIES:
										concatString = currentSpecies + "\t";
										break;
									case MATCH_POSITION:
										// The key is the strand sign followed by the position, such
										// as "-28", so only the position after the sign is written.
										concatString = currentMatchLocation.substring(1) + "\t";
										break;
									case MATCH_SEQUENCE:
										// Length 0 for a type other than IUPAC or PWM.
										int length = 0;
										if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
											length = currentMatch.getMatchingMotifSequence().length();
										} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
											length = ((PWMMotif) currentMotif).getMotifLength();
										}


										AlignedSequence currentAlignedSequence = alignedSequenceHashMap.get(alignedSequenceName);
										// Reads the matched stretch from this species at the match
										// position, over the match length, using the match
										// orientation.
										concatString = currentAlignedSequence.getSubsequence(
											currentSpecies,
											currentMatch.getPosition(),
											length,
											false,
											currentMatch.getOrientation()) + "\t";
										break;
									case MATCH_ORIENTATION:
										String orientationString = "";
										// The sign that starts the match key encodes the strand, so
										// key "-57" exports as position 57 with "-".
										if (currentMatchLocation.startsWith("+")) {
											orientationString = "+";
										} else {
											orientationString = "-";
										}
										concatString = orientationString + "\t";
										break;
									// IUPAC matches take the length of the motif sequence that
									// matched; PWM matches all share the matrix length.
									case MATCH_LENGTH:
										if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
											concatString = Integer.toString(currentMatch.getMatchingMotifSequence().length()) + "\t";
										} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
											concatString = Integer.toString(((PWMMotif) currentMotif).getMotifLength()) + "\t";
										} else {
											concatString = "unknown\t";
										}
										break;
									case MATCH_MOTIF_NAME:
										concatString = currentMotif.getMotifName() + "\t";
										break;
									case MATCH_MOTIF_SEQUENCE_TYPE:
										// IUPAC rows name the matching motif sequence, PWM rows
										// the word "PWM".
										if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
											concatString = currentMatch.getMatchingMotifSequence() + "\t";
										} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
											concatString = "PWM\t";
										} else {
											concatString = "Unknown\t";
										}
										break;
									case MATCH_CONSERVATION:
										// The boolean is printed as "true" or "false".
										concatString = currentMatch.isConserved() + "\t";
										break;
									case MATCH_SCORE:
										// Uses the match's own text form of its score.
										concatString = currentMatch.getScoreAsString()+ "\t";
										break;
								}
								outputLine = outputLine.concat(concatString);
							}

							outputLine = outputLine.trim().concat("\n");
							try {
								outputWriter.write(outputLine);
							} catch (IOException ex) {
								Logger.getLogger(Twine.class.getName()).log(Level.SEVERE, null, ex);
							}
						}
					}
				}
			}
		}

		/**
		 * Delegates to the window's save dialog; null means cancelled.
		 */
		private File getFileName() {
			File exportMatchesFile = window.showExportMatchesSaveDialog();
			return exportMatchesFile;
		}
	}

	/**
	 * The menu item and the window close button both go through exitTwine, so both get the same
	 * save prompts.
	 */
	public class ExitMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			exitTwine();
		}
	}

	public class TwineWindowAdapter extends WindowAdapter {

		@Override
		public void windowClosing(WindowEvent e) {
			// Runs when the user closes the window.
			exitTwine();
		}
	}

	/**
	 * Adds the library entries picked in the dialog as motifs.
	 */
	public class AddMotifFromLibraryMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			LinkedList<MotifLibraryEntry> selectedMotifEntries = window.showMotifLibraryDialog();
			// Null means the dialog was cancelled.
			if (selectedMotifEntries != null) {
				for (MotifLibraryEntry newEntry : selectedMotifEntries) {
					addMotif(newEntry);
				}


				// The flag is set even if the returned list was empty.
				twineAnalysisSaveFlag = true;
			}

		}
	}

	/**
	 * Creates an empty library in memory; it is written only when saveMotifLibraries runs.
	 */
	public class NewMotifLibraryMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			String newLibraryName = JOptionPane.showInputDialog("Name the new library:");
			// Cancel gives null and adds nothing. A name already in the map keeps that library.
			if (newLibraryName != null) {
				motifLibrariesMap.putIfAbsent(newLibraryName, new MotifLibraryLinkedList(newLibraryName));
			}
		}
	}

	/**
	 * Swaps the background model for one read from a user-chosen file.
	 */
	public class ChooseBackgroundMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Null means no file was chosen.
			File newBackgroundFile = window.openBackgroundFile();
			if (newBackgroundFile != null) {
				// A file that cannot be read gives null, and the old model stays.
				SignificanceCalculator newSigCalc = SignificanceCalculator.readMemeBackgroundFile(newBackgroundFile);
				if (newSigCalc != null) {
					// A model with a negative maximum order is also refused, keeping the current
					// one.
					if (newSigCalc.getMaxBackgroundOrder() >= 0) {
						sigCalc = newSigCalc;
					}
				}
			}
		}
	}

	/**
	 * Turns drawing of conserved matches on or off for all motifs at once.
	 */
	public class ConsCheckBoxListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {
			JCheckBoxMenuItem consCheckBox = (JCheckBoxMenuItem) ie.getSource();
			// The setting is static on Motif, so it affects every motif in every alignment.
			Motif.setDrawCons(consCheckBox.isSelected());
			twineAnalysisSaveFlag = true;
			// All overviews are redrawn, then the current alignment's views.
			updateAlignedSequenceOverviews();
			if (currentAlignedSequence != null) {
				displayAlignedSequence(currentAlignedSequence.getSequenceName());
			}


		}
	}

	/**
	 * Toggles conserved-block display for the current alignment only.
	 */
	public class PlotConsCheckBoxListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {
			JCheckBox consCheckBox = (JCheckBox) ie.getSource();
			// Nothing changes and the flag stays as it was when no alignment is shown.
			if (currentAlignedSequence != null) {
				displayAlignedSequence(currentAlignedSequence.getSequenceName());
				currentAlignedSequence.setShowConsBlocks(consCheckBox.isSelected());
				twineAnalysisSaveFlag = true;
			}

		}
	}

	/**
	 * Toggles filtering of conserved blocks on the current alignment only, under the same rules as
	 * the plot checkbox.
	 */
	public class FilterConsBlocksCheckBoxListener implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {
			JCheckBox consCheckBox = (JCheckBox) ie.getSource();
			if (currentAlignedSequence != null) {
				displayAlignedSequence(currentAlignedSequence.getSequenceName());
				currentAlignedSequence.setFilterConsBlocks(consCheckBox.isSelected());
				twineAnalysisSaveFlag = true;
			}

		}
	}

	/**
	 * Opens the motif dialog; a null result means it was cancelled.
	 */
	public class AddMotifMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Motif newMotif = window.showMotifDialog();
			if (newMotif != null) {
				addMotif(newMotif);
				twineAnalysisSaveFlag = true;
			}
		}
	}

	/**
	 * Opens the statistics panel with both maps and the current background model.
	 */
	public class MotifStatisticsMenuItemListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			window.showMotifStatisticsPanel(alignedSequenceHashMap, motifHashMap, sigCalc);
		}
	}

	/**
	 * Listens to the sequence overview threshold slider and updates the conserved matches.
	 */
	public class SequenceOverviewSliderListener implements ChangeListener {

		/**
		 * Sets the conservation threshold from the slider and recomputes conserved matches
		 * everywhere.
		 */
		public void stateChanged(ChangeEvent e) {
			JSlider thresholdSlider = (JSlider) e.getSource();
			// The threshold is static on Motif, so it applies to all motifs.
			Motif.setConservedThreshold(thresholdSlider.getValue());
			// Every pair of alignment and motif is recomputed: 3 alignments and 4 motifs make 12
			// updateConsMatches calls per slider change.
			for (AlignedSequence currentAlignedSequence : alignedSequenceHashMap.values()) {
				for (Motif currentMotif : motifHashMap.values()) {
					currentMotif.updateConsMatches(currentAlignedSequence);
				}
			}

			// Overviews are redrawn before the current detail views, so both show the new
			// threshold.
			updateAlignedSequenceOverviews();
			if (currentAlignedSequence != null) {
				displayAlignedSequence(currentAlignedSequence.getSequenceName());
			}
		}
	}

	/**
	 * Applies the zoom slider to the current alignment's conservation plot and species views.
	 */
	public class ZoomSliderListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			// The label and the flag are updated even with no alignment loaded.
			float zoomValue = window.getZoomValue();
			window.setZoomLabel(zoomValue);
			twineAnalysisSaveFlag = true;
			if (currentAlignedSequence == null) {
				return;
			}
			// The zoom is stored on the alignment, so each alignment keeps its own zoom level.
			currentAlignedSequence.setZoomFactor(zoomValue);
			window.drawConsPlot(currentAlignedSequence);
			window.updateSpeciesViews();
		}
	}

	/**
	 * Applies the blur slider like the zoom slider, stored per alignment.
	 */
	public class BlurSliderListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			int blurValue = window.getBlurValue();
			window.setBlurLabel(blurValue);
			twineAnalysisSaveFlag = true;
			if (currentAlignedSequence == null) {
				return;
			}
			currentAlignedSequence.setBlurFactor(blurValue);
			window.drawConsPlot(currentAlignedSequence);
			window.updateSpeciesViews();
		}
	}

	/**
	 * Dispatches every popup menu action by its action command.
	 */
	public class PopupMenuItemListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// Commands are compared ignoring case.
			String actionCommand = e.getActionCommand();
			if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_ALIGNEDSPECIES_SAVESVG)) {
				saveSVG(window.getAlignedSpeciesSuperLayeredPane());
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_SEQUENCE_OVERVIEW_SAVESVG)) {
				saveSVG(window.getSequenceOverviewDrawingPanel());
				return;
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_CONSPLOT_SAVESVG)) {
				saveSVG(window.getConsPlotPanel());
				return;
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_SEQUENCELOGO_SAVESVG)) {
				saveSVG(window.getActiveSequenceLogoPanel());
				return;
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_CONSERVATION_VIEW_SAVESELECTIONFASTA)) {
				// The selection rectangle lives in the layered pane above the conservation plot,
				// so its x values are in plot pixels.
				SelectionPanel selectionPanel = window.getConsPlotSuperLayeredPane().getSelectionPanel();
				ConsPlotPanel consPlotPanel = window.getConsPlotSuperLayeredPane().getConsPlotPanel();
				Rectangle selectionRect = selectionPanel.getSelectionRect();
				// start: selectionRect x coordinate
				// end: selectionRect x coordinate + width of selection rect.
				int startClickPointX = selectionRect.x;
				// A selection at x 100 that is 50 pixels wide ends at pixel 150.
				int endClickPointX = selectionRect.width + startClickPointX;
				// The plot turns each pixel into a gapped column, which saveSelectionFasta then
				// orders and clamps.
				int startPosGapped = consPlotPanel.getGappedPos(startClickPointX);
				int endPosGapped = consPlotPanel.getGappedPos(endClickPointX);

				saveSelectionFasta(startPosGapped, endPosGapped);
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_UNALIGNEDSPECIES_SAVESVG)) {
				saveSVG(window.getUnalignedSpeciesSuperLayeredPane());
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_SEQUENCE_ALIGNMENT_SAVESVG)) {
				saveSVG(window.getSequenceAlignmentSuperPanel());
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_ALIGNEDSPECIES_SAVESELECTIONFASTA)) {
				// The same steps for a selection drawn over the aligned species view.
				SelectionPanel selectionPanel = window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();
				Rectangle selectionRect = selectionPanel.getSelectionRect();
				// start: selectionRect x coordinate
				// end: selectionRect x coordinate + width of selection rect.
				int startXCoord = selectionRect.x;
				int endXCoord = selectionRect.width + startXCoord;
				// Pixels are converted with the first species' panel, so the range is read on that
				// row's scale.
				AlignedSpeciesViewPanel refSeqAlignedPanel = window.getAlignedSpeciesSuperLayeredPane().getAlignedSpeciesViewPanel(currentAlignedSequence.getSpeciesLabels()[0]);
				int startPos = refSeqAlignedPanel.getGappedPosition(startXCoord);
				int endPos = refSeqAlignedPanel.getGappedPosition(endXCoord);
				saveSelectionFasta(startPos, endPos);
			} else if (actionCommand.equalsIgnoreCase(TwineWindow.ACTION_SEQUENCE_OVERVIEW_CLOSESEQUENCE)) {
				// Set by the overview popup trigger; it is empty until a popup has opened over a
				// known panel.
				String sequenceNameToRemove = overviewGroup.getPopupClickedAlignmentName();
				// An empty name means no overview was right-clicked, so nothing is closed.
				if (!sequenceNameToRemove.isEmpty()) {
					alignedSequenceNames.remove(sequenceNameToRemove);
					alignedSequenceHashMap.remove(sequenceNameToRemove);
					// Each motif drops its matches for the closed alignment so exports and
					// statistics no longer count it.
					for (Motif currentMotif : motifHashMap.values()) {
						currentMotif.removeAlignedSequenceMatches(sequenceNameToRemove);
					}
					// The name list has already been updated, so removeSequence can select the
					// first alignment that remains.
					overviewGroup.removeSequence(sequenceNameToRemove);
					window.revalidateSequenceOverview();
					twineAnalysisSaveFlag = true;
				}
			} else {
				System.err.println("Unknown button press on a popup menu.");
			}
		}
	}

	/**
	 * Maintains a list of the currently selected sequence / sequence overviews
	 */
	public class SequenceOverviewPanelGroup {

		/**
		 * Overview panels keyed by alignment name.
		 */
		HashMap<String, SequenceOverviewPanel> sequenceOverviewPanelsMap;
		/**
		 * Overview labels keyed by the same names; a name has an entry in both maps or in neither.
		 */
		HashMap<String, JLabel> sequenceOverviewLabelsMap;
		/**
		 * Name of the highlighted alignment; empty until the first panel is added.
		 */
		String selectedAlignmentName;
		/**
		 * Name of the alignment whose overview last opened the popup menu; read by the
		 * close-sequence action.
		 */
		String popupClickedAlignmentName;

		public SequenceOverviewPanelGroup() {
			sequenceOverviewPanelsMap = new HashMap<String, SequenceOverviewPanel>();
			sequenceOverviewLabelsMap = new HashMap<String, JLabel>();
			selectedAlignmentName = "";
			popupClickedAlignmentName = "";
		}

		/**
		 * Returns null and prints to the error stream for a name without a panel.
		 */
		public SequenceOverviewPanel getSequenceOverviewPanel(String sequenceName) {
			if (sequenceOverviewPanelsMap.containsKey(sequenceName)) {
				return sequenceOverviewPanelsMap.get(sequenceName);
			} else {
				System.err.println("This SequenceOverviewPanel " + sequenceName + " doesn't exist.");
				return null;
			}
		}

		public void setPopupClickedAlignmentName(String clickedName) {
			// Unknown names are ignored, so the stored name always referred to a registered panel
			// when it was set.
			if (sequenceOverviewPanelsMap.containsKey(clickedName)) {
				popupClickedAlignmentName = clickedName;
			}
		}

		public String getPopupClickedAlignmentName() {
			return popupClickedAlignmentName;
		}

		/**
		 * Longest conservation array over all panels, which sets the shared overview scale: panels
		 * of 800 and 1200 give 1200, and no panels give 0.
		 */
		public int findLongestSequence() {
			int longestSequence = 0;
			for (SequenceOverviewPanel currentPanel : sequenceOverviewPanelsMap.values()) {
				// The array length stands for the length of each alignment on the shared scale.
				longestSequence = Math.max(longestSequence, currentPanel.getAlignedSequence().getFullConsPercentArray().length);
			}
			return longestSequence;
		}

		/**
		 * Removes one alignment's panel and label, rescales the rest and selects another
		 * alignment.
		 */
		public void removeSequence(String sequenceName) {
			SequenceOverviewPanel deletedPanel = sequenceOverviewPanelsMap.remove(sequenceName);
			JLabel deletedLabel = sequenceOverviewLabelsMap.remove(sequenceName);
			// The window takes the removed label and panel out of its layout.
			window.removeSequenceOverview(deletedLabel, deletedPanel);
			window.changeSequenceOverviewScaleLength(findLongestSequence());
			// With alignments left, the first one in the name list becomes selected and displayed;
			// with none left, nothing is selected.
			if (alignedSequenceNames.size() > 0) {
				selectPanel(alignedSequenceNames.getFirst());
			}
		}

		/**
		 * Registers a new overview panel and label and selects it at once.
		 */
		public void add(JLabel newLabel, SequenceOverviewPanel newPanel) {
			String newSequenceName = newPanel.getAlignedSequenceName();

			sequenceOverviewLabelsMap.put(newSequenceName, newLabel);
			// Each listener holds the name it was built with, so clicks on this label or panel
			// always refer to this alignment.
			newLabel.addMouseListener(new SequenceOverviewLabelListener(newSequenceName));
			sequenceOverviewPanelsMap.put(newSequenceName, newPanel);
			newPanel.addMouseListener(new SequenceOverviewPanelListener(newSequenceName));
			// Selecting also displays the alignment in the detail views.
			selectPanel(newSequenceName);
			window.changeSequenceOverviewScaleLength(findLongestSequence());
		}

		/**
		 * Moves the highlight from the old alignment to the new one and displays the new one.
		 */
		public void selectPanel(String newSelectedAlignmentName) {
			// Compares references, which holds here because the field keeps the very "" literal
			// from the constructor until a name is stored.
			if (selectedAlignmentName != "") {
				SequenceOverviewPanel oldSelectedPanel = sequenceOverviewPanelsMap.get(selectedAlignmentName);
				JLabel oldSelectedLabel = sequenceOverviewLabelsMap.get(selectedAlignmentName);
				// The label is gone once its alignment was removed, so an old selection that no
				// longer exists is skipped.
				if (oldSelectedLabel != null) {
					oldSelectedLabel.setForeground(Color.BLACK);
					AlignedSequence oldAlignedSequence = alignedSequenceHashMap.get(selectedAlignmentName);
					oldAlignedSequence.setSelected(false);
					oldSelectedPanel.setSelected(false);
				}
			}
			// The new name must be registered in both maps and in alignedSequenceHashMap; the
			// steps below use all three without checks.
			SequenceOverviewPanel newSelectedPanel = sequenceOverviewPanelsMap.get(newSelectedAlignmentName);
			JLabel newSelectedLabel = sequenceOverviewLabelsMap.get(newSelectedAlignmentName);
			window.setSequenceOverviewTitle(newSelectedAlignmentName);
			selectedAlignmentName = newSelectedAlignmentName;
			// The selected label turns blue; the old one went back to black above.
			newSelectedLabel.setForeground(Color.BLUE);
			newSelectedPanel.setSelected(true);
			AlignedSequence newAlignedSequence = alignedSequenceHashMap.get(selectedAlignmentName);
			newAlignedSequence.setSelected(true);
			// Displaying also makes this alignment currentAlignedSequence.
			displayAlignedSequence(selectedAlignmentName);

		}

		/**
		 * Mouse handler for one overview panel, bound to its alignment name.
		 */
		private class SequenceOverviewPanelListener extends MouseInputAdapter {

			String panelSequenceName;

			public SequenceOverviewPanelListener(String alignmentName) {
				super();
				panelSequenceName = "unnamed";
				panelSequenceName = new String(alignmentName);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A click that is a popup trigger is left to maybeShowPopup.
				if (e.isPopupTrigger()) {
					return;
				}

				// Selects and displays this alignment before the click position is used, so
				// currentAlignedSequence below is this one.
				SequenceOverviewPanelGroup.this.selectPanel(panelSequenceName);


				SequenceOverviewPanel newSelectedPanel = sequenceOverviewPanelsMap.get(panelSequenceName);
				Point clickPoint = e.getPoint();
				// The panel turns the click point into a position on the ungapped sequence.
				int ungappedPos = newSelectedPanel.getUngappedPosition(clickPoint);
				// If there wasn't an alignment here
				if (ungappedPos == Integer.MIN_VALUE || ungappedPos == Integer.MAX_VALUE) { // i.e. if there's no alignment there
					return;
				}
				// The position is read against the first species label.
				String refSeqName = currentAlignedSequence.getSpeciesLabels()[0];
				moveSequenceViews(ungappedPos, refSeqName, TwineWindow.PanelType.SEQUENCE_OVERVIEW);


			}

			/**
			 * Popup checks run on both press and release because platforms differ on which event
			 * is the popup trigger.
			 */
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {

				maybeShowPopup(e);
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			/**
			 * Records the alignment under the popup before showing the menu, so the close-sequence
			 * action knows what to close.
			 */
			public void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					SequenceOverviewPanelGroup.this.setPopupClickedAlignmentName(panelSequenceName);
					window.showSequenceOverviewPopupMenu(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

		/**
		 * Label clicks only select the alignment; they never move the views.
		 */
		private class SequenceOverviewLabelListener implements MouseListener {

			String labelSequenceName;

			public SequenceOverviewLabelListener(String alignmentName) {
				super();
				labelSequenceName = "unnamed";
				labelSequenceName = new String(alignmentName);
			}

			public void mouseClicked(MouseEvent e) {
				SequenceOverviewPanelGroup.this.selectPanel(labelSequenceName);
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}
		}
	}

	/**
	 * Shows the sequence logo popup menu; the same listener class is given to PWMSettingsDialog.
	 */
	public class SequenceLogoPanelMouseListener implements MouseListener {

		/** Empty method **/
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger()) {
				return;
			}
		}

		/**
		 * Press and release are both checked for the popup trigger, as platforms differ.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/** Empty method **/
		public void mouseEntered(MouseEvent e) {
		}

		/** Empty method **/
		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Shows the menu at the click point within the clicked component.
		 */
		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				window.showSequenceLogoPopupMenu(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Shows the popup menu of an unaligned DNA Sequence.
	 */
	public class OldUnalignedSpeciesViewMouseListener implements MouseListener {

		/**
		 * Only opens the unaligned view popup; clicks do nothing else.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger()) {
				return;
			}
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/** Empty method **/
		public void mouseEntered(MouseEvent e) {
		}

		/** Empty method **/
		public void mouseExited(MouseEvent e) {
		}

		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				window.showUnalignedSpeciesViewPopupMenu(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Handles clicks, selection drags and popups on the unaligned species rows.
	 */
	public class UnalignedSpeciesViewMouseListener extends MouseInputAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			if (e.isPopupTrigger()) {
				return;
			}
			UnalignedSpeciesViewPanel clickedPanel = (UnalignedSpeciesViewPanel) e.getSource();
			Point clickPoint = e.getPoint();
			// The click is turned into a fraction of the row length.
			float lineClickPercent = clickedPanel.getLineClickPercent(clickPoint);
			// This is the ungapped site in the sequence.
			int ungappedPos = currentAlignedSequence.getUngappedPosition(clickedPanel.getSpeciesName(), lineClickPercent);
			// The fraction gives an ungapped position in that species, which is then turned into
			// its gapped column.
			int gappedPos = currentAlignedSequence.getGappedPosition(clickedPanel.getSpeciesName(), ungappedPos);
			// Reported as ALIGNED_VIEW because a gapped column is passed.
			moveSequenceViews(gappedPos, clickedPanel.getSpeciesName(), TwineWindow.PanelType.ALIGNED_VIEW);
		}

		/**
		 * Only a left-button press starts a selection; other buttons are ignored.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
				return;
			} else if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			// Starts the selection rectangle at the press point; drags extend it.
			SelectionPanel selectionPanel = window.getUnalignedSpeciesSuperLayeredPane().getSelectionPanel();
			selectionPanel.setMousePressedPoint(e.getPoint());
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
			}
		}

		/**
		 * Each drag event updates the far corner of the selection rectangle.
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			if (e.isPopupTrigger()) {
				return;
			}
			SelectionPanel selectionPanel = window.getUnalignedSpeciesSuperLayeredPane().getSelectionPanel();
			selectionPanel.setMouseDraggedPoint(e.getPoint());
		}

		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				window.showUnalignedSpeciesViewPopupMenu(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Handles clicks, selection drags and popups on the aligned species rows.
	 */
	public class AlignedSpeciesViewMouseListener extends MouseInputAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			if (e.isPopupTrigger()) {
				return;
			}
			AlignedSpeciesViewPanel clickedPanel = (AlignedSpeciesViewPanel) e.getSource();
			Point clickPoint = e.getPoint();
			// Aligned rows already include gaps, so the fraction maps straight to a gapped column.
			float lineClickPercent = clickedPanel.getLineClickPercent(clickPoint);
			// No ungapped step is needed here, unlike the unaligned view.
			int gappedPos = currentAlignedSequence.getGappedPosition(clickedPanel.getSpeciesName(), lineClickPercent);
			moveSequenceViews(gappedPos, clickedPanel.getSpeciesName(), TwineWindow.PanelType.ALIGNED_VIEW);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
				return;
			} else if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			SelectionPanel selectionPanel = window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();
			selectionPanel.setMousePressedPoint(e.getPoint());
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			if (e.isPopupTrigger()) {
				return;
			}
			SelectionPanel selectionPanel = window.getAlignedSpeciesSuperLayeredPane().getSelectionPanel();
			selectionPanel.setMouseDraggedPoint(e.getPoint());
		}

		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				window.showAlignedSpeciesViewPopupMenu(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Handles clicks, selections and popups on the conservation plot.
	 */
	public class ConsDrawingPanelMouseListener extends MouseInputAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger()) {
				return;
			}
			// The source is the plot panel this listener is attached to.
			ConsPlotPanel consPanel = (ConsPlotPanel) e.getSource();
			Point clickPoint = e.getPoint();
			// This is the gappedPos site in the sequence, as a percentage of the local gapped length.
			float lineClickPercent = consPanel.getLineClickPercent(clickPoint);
			// The text alignment view is moved by the fraction alone; no species position is
			// computed.
			window.moveTextAlignmentView(lineClickPercent);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
				return;
			} else if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			// Starts the selection that the save-selection popup action reads later.
			SelectionPanel selectionPanel = window.getConsPlotSuperLayeredPane().getSelectionPanel();
			selectionPanel.setMousePressedPoint(e.getPoint());
		}

		/**
		 * Release only checks for the popup.
		 */
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			if (e.isPopupTrigger()) {
				return;
			}
			SelectionPanel selectionPanel = window.getConsPlotSuperLayeredPane().getSelectionPanel();
			selectionPanel.setMouseDraggedPoint(e.getPoint());
		}

		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				window.showConsPlotPopupMenu(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Only shows the popup menu for the sequence alignment view; other mouse events do nothing.
	 */
	public class SequenceAlignmentMouseListener extends MouseInputAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			if (e.isPopupTrigger()) {
				return;
			}
		}

		/**
		 * The popup is shown on press too, since platforms differ on the trigger event.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
			} else if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				maybeShowPopup(e);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			if (e.isPopupTrigger()) {
				return;
			}
		}

		public void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				window.showSequenceAlignmentPopupMenu(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Redraws views after edits in the motif table, depending on which column changed.
	 */
	public class MotifTableModelListener implements TableModelListener {

		public void tableChanged(TableModelEvent e) {
			// The event source is assumed to be a MotifTableModel.
			MotifTableModel mtModel = (MotifTableModel) e.getSource();
			// An unknown model is only reported; handling goes on.
			if (mtModel != window.getMotifTableModel()) {
				System.err.println("TableChanged called from unknown TableModel");
			}
			// Only the first changed row is used.
			int row = e.getFirstRow();
			int column = e.getColumn();
			String columnName = mtModel.getColumnName(column);
			// Display flag and colour changes only need a redraw; matches stay as they are.
			if (columnName.equalsIgnoreCase(MotifTableModel.IS_DISPLAYED_COLUMN_TITLE)) {
				updateAlignedSequenceOverviews();
				if (currentAlignedSequence != null) {
					displayAlignedSequence(currentAlignedSequence.getSequenceName());
				}
			} else if (columnName.equalsIgnoreCase(MotifTableModel.MOTIF_COLOR_COLUMN_TITLE)) {
				// The colour change event is printed to standard output.
				System.out.println(e.toString());
				updateAlignedSequenceOverviews();
				if (currentAlignedSequence != null) {
					displayAlignedSequence(currentAlignedSequence.getSequenceName());
				}
			} else if (columnName.equalsIgnoreCase(MotifTableModel.MOTIF_SETTINGS_COLUMN_TITLE)) {
				// Settings changes re-add the edited motif, which reruns its match search in every
				// alignment before redrawing.
				updateAlignedSequenceOverviews(motifHashMap.get(mtModel.getMotifNameAt(row)));
				if (currentAlignedSequence != null) {
					displayAlignedSequence(currentAlignedSequence.getSequenceName());
				}
			}
			// Any table change marks the analysis as changed, whatever the column.
			twineAnalysisSaveFlag = true;
		}
	}

	/**
	 * Table cell editor that shows a button and picks a motif colour through a modal colour
	 * chooser.
	 */
	public class MotifTableColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

		/**
		 * Colour being edited: loaded from the cell when editing starts, replaced when OK is
		 * pressed in the chooser.
		 */
		Color currentColor;
		JButton button;
		JColorChooser colorChooser;
		JDialog dialog;
		protected static final String EDIT = "edit";

		/**
		 * The button is the editor component; its click arrives here with the EDIT command.
		 */
		public MotifTableColorEditor() {
			button = new JButton();
			button.setActionCommand(EDIT);
			button.addActionListener(this);
			button.setBorderPainted(false);

			//Set up the dialog that the button brings up.
			colorChooser = new JColorChooser();
			// This editor is the OK handler; Cancel has no handler, so it leaves currentColor
			// unchanged.
			dialog = JColorChooser.createDialog(button,
				"Pick a Color",
				true, //modal
				colorChooser,
				this, //OK button handler
				null); //no CANCEL button handler
		}

		/**
		 * Handles both the cell button and the chooser's OK button.
		 */
		public void actionPerformed(ActionEvent e) {
			if (EDIT.equals(e.getActionCommand())) { //button pressed
				// The chooser starts from the cell's current colour.
				button.setBackground(currentColor);
				colorChooser.setColor(currentColor);
				dialog.setVisible(true);


				// The dialog is modal, so this runs after it closes and makes the table read
				// getCellEditorValue.
				fireEditingStopped(); //Make the renderer reappear.
			} else { //user pressed color chooser OK button
				// Any other command comes from the chooser's OK button.
				currentColor = colorChooser.getColor();
			}
		}

		//Implement the one CellEditor method that AbstractCellEditor doesn't.
		public Object getCellEditorValue() {
			return currentColor;
		}

		//Implement the one method defined by TableCellEditor.
		public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
			// Keeps the cell's colour so Cancel returns it unchanged.
			currentColor = (Color) value;
			return button;
		}
	}

	/**
	 * Table cell editor whose button shows the motif's sequence logo in a dialog; it never changes
	 * the cell.
	 */
	public class MotifTableSequenceLogoViewer extends AbstractCellEditor implements TableCellEditor, ActionListener {

		Motif currentMotif;
		JButton button;
		JOptionPane sequenceLogoOptionPane;
		protected static final String EDIT = "edit";

		/**
		 * Built once and reused for every row.
		 */
		public MotifTableSequenceLogoViewer() {
			button = new JButton();
			button.setActionCommand(EDIT);
			button.addActionListener(this);
			button.setBorderPainted(false);
		}

		public void actionPerformed(ActionEvent e) {
			if (EDIT.equals(e.getActionCommand())) { //button pressed
				// Nothing is shown if the motif has no logo, but editing still stops.
				SequenceLogo newLogo = currentMotif.getSequenceLogo();
				if (newLogo != null) {
					SequenceLogoPanel slPanel = new SequenceLogoPanel();
					slPanel.setSequenceLogo(newLogo);
					sequenceLogoOptionPane = new JOptionPane(slPanel, JOptionPane.PLAIN_MESSAGE);
					sequenceLogoOptionPane.validate();
					// The dialog opens over the button and takes the motif name as its title.
					JDialog newDialog = sequenceLogoOptionPane.createDialog(button,
						currentMotif.getMotifName());
					newDialog.setResizable(true);
					newDialog.pack();
					newDialog.setVisible(true);
				}
				fireEditingStopped(); //Make the renderer reappear.
			}
		}

		//Implement the one CellEditor method that AbstractCellEditor doesn't.
		public Object getCellEditorValue() {
			// Returns the motif itself, so the cell keeps its value.
			return currentMotif;
		}

		//Implement the one method defined by TableCellEditor.
		public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
			// The motif is found through the row's name in the table model.
			String motifName = ((MotifTableModel) table.getModel()).getMotifNameAt(row);
			currentMotif = motifHashMap.get(motifName);
			return button;
		}
	}

	/**
	 * Table cell editor that opens the IUPAC or PWM settings dialog for a motif and returns its
	 * values to the table.
	 */
	public class MotifTableSettingsEditor extends AbstractCellEditor implements TableCellEditor, ActionListener, ChangeListener {

		/**
		 * One button and one dialog of each type are shared by all rows.
		 */
		JButton button;
		IUPACSettingsDialog iupacDialog;
		PWMSettingsDialog pwmDialog;
		protected static final String EDIT = "edit";
		/**
		 * Values cached from the motif when editing starts; the dialogs read the motif directly.
		 */
		boolean consOnly = false;
		int maxMismatches = 0;
		float upperThreshold = 1F;
		float lowerThreshold = 1F;
		int drift = 0;
		String motifName = "";
		Motif currentMotif;
		String sequenceString;

		/**
		 * The dialogs are created once, modal, with the window as parent.
		 */
		public MotifTableSettingsEditor() {
			button = new JButton();
			button.setActionCommand(EDIT);
			button.addActionListener(this);
			button.setBorderPainted(false);
			//Set up the dialogs that the button brings up.
			iupacDialog = new IUPACSettingsDialog(window, true);
			pwmDialog = new PWMSettingsDialog(window, true, new SequenceLogoPanelMouseListener());

			// HIDE_ON_CLOSE keeps the dialogs alive so they can be reused.
			iupacDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pwmDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			// Button and slider events from both dialogs come back to this editor.
			iupacDialog.addButtonListeners(this);
			pwmDialog.addButtonListeners(this);
			pwmDialog.addChangeListeners(this);
		}

		/**
		 * Routes the cell button, the dialog buttons and the gradient button by action command.
		 */
		public void actionPerformed(ActionEvent e) {
			if (EDIT.equals(e.getActionCommand())) { //button pressed
				button.setBackground(Color.CYAN);
				button.setIcon(MotifTableModel.getSettingsIcon());
				// motifName was set in getTableCellEditorComponent when editing of the row began.
				currentMotif = motifHashMap.get(motifName);
				// The dialog matching the motif type is filled from the motif and shown; a type
				// other than IUPAC or PWM opens nothing.
				if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
					iupacDialog.updateSettingsPanel(((IUPACMotif) currentMotif).getMotifSequences(),
						currentMotif.getConsOnly(),
						((IUPACMotif) currentMotif).getMismatchesAllowed(),
						currentMotif.getDriftAllowed());
					iupacDialog.setVisible(true);
				} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
					pwmDialog.updateSettingsPanel((PWMMotif) currentMotif);
					pwmDialog.setVisible(true);
				}
				// The dialogs are modal, so this runs after the user closes one, and the table
				// then reads getCellEditorValue.
				fireEditingStopped(); //Make the renderer reappear.
			} else if (IUPACSettingsDialog.OKAY.equals(e.getActionCommand())) { //user pressed okay
				// OK only hides the dialog; the table takes its values afterwards.
				iupacDialog.setVisible(false);
			} else if (IUPACSettingsDialog.CANCEL.equals(e.getActionCommand())) { //user pressed cancel
				// Cancel reloads the dialog from the unchanged motif so getCellEditorValue returns
				// the old settings.
				iupacDialog.updateSettingsPanel(((IUPACMotif) currentMotif).getMotifSequences(),
					currentMotif.getConsOnly(),
					((IUPACMotif) currentMotif).getMismatchesAllowed(),
					currentMotif.getDriftAllowed());
				iupacDialog.setVisible(false);
			} else if (PWMSettingsDialog.GRADIENT.equals(e.getActionCommand())) { //user pressed gradient button.
				// The colour chooser supports alpha, and a null result means it was cancelled.
				Color newColor =
					JColorChooser.showDialog(
						null,
						"Choose color and opacity (alpha)",
						currentMotif.getMotifColor());
				// A chosen colour updates the gradient and is redrawn right away, before the
				// dialog closes.
				if (newColor != null) {
					pwmDialog.setButtonGradientColor(newColor);
					updateAlignedSequenceOverviews(currentMotif);
					if (currentAlignedSequence != null) {
						displayAlignedSequence(currentAlignedSequence.getSequenceName());
					}
					twineAnalysisSaveFlag = true;

				}
			} else if (PWMSettingsDialog.OKAY.equals(e.getActionCommand())) { //user pressed okay
				// OK keeps the thresholds already written by the sliders.
				pwmDialog.setVisible(false);
			} else if (PWMSettingsDialog.CANCEL.equals(e.getActionCommand())) { //user pressed cancel
				// The sliders write thresholds straight into the motif while the dialog is open
				// (see stateChanged). Cancel therefore has to restore the original thresholds and
				// colour that the dialog saved when it opened, and reload the dialog from the
				// motif, because the table reads the dialog's values back after it closes.
				PWMMotif pwmMotif = (PWMMotif) currentMotif;
				pwmMotif.setLowerThreshold(pwmDialog.getOriginalLowerThreshold());
				pwmMotif.setUpperThreshold(pwmDialog.getOriginalUpperThreshold());
				pwmMotif.setMotifColor(pwmDialog.getOriginalColor());
				pwmDialog.updateSettingsPanel(pwmMotif);
				pwmDialog.setVisible(false);
			}

		}

		//Implement the one CellEditor method that AbstractCellEditor doesn't.
		public Object getCellEditorValue() {
			// Returns the values of the settings dialog that matches the motif type.
			if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
				// Returns the values of the dialog that was just shown.
				return iupacDialog.getValues();
			} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
				return pwmDialog.getValues();
			}
			return null;
		}

		//Implement the one method defined by TableCellEditor.
		public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
			// Loads the motif of the edited row, which actionPerformed needs when the button is
			// pressed.
			motifName = ((MotifTableModel) table.getModel()).getMotifNameAt(row);
			currentMotif = motifHashMap.get(motifName);


			// These cached values are refreshed on every edit start.
			consOnly = currentMotif.getConsOnly();
			drift = currentMotif.getDriftAllowed();

			// Only the fields of the motif's type are updated.
			if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
				maxMismatches = ((IUPACMotif) currentMotif).getMismatchesAllowed();
			} else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
				lowerThreshold = ((PWMMotif) currentMotif).getLowerThreshold();
				upperThreshold = ((PWMMotif) currentMotif).getUpperThreshold();
			}

			return button;
		}

		/**
		 * Moves a PWM threshold live while a slider is dragged.
		 */
		public void stateChanged(ChangeEvent e) {
			// Only sources whose class is exactly JSlider are handled; subclasses and other
			// sources are ignored.
			if (e.getSource().getClass().equals(JSlider.class)) {
				JSlider pwmMotifThresholdSlider = (JSlider) e.getSource();
				String sliderName = pwmMotifThresholdSlider.getName();
				// The slider's integer value is scaled to a negative log: value 400 with a factor
				// of 100 gives 4.0.
				float negLogThresholdValue = (float) pwmMotifThresholdSlider.getValue() / pwmDialog.getThresholdSliderSensitivityFactor();
				// The motif stores the threshold converted from that negative log, while the
				// dialog text field shows the negative log itself.
				float thresholdValue = PWMMotif.convertNegLogToProb(negLogThresholdValue);
				PWMMotif pwmMotif = (PWMMotif) currentMotif;
				// The slider names must match the names the settings dialog gives its sliders; any
				// other name is reported and no threshold changes.
				switch (sliderName) {
					case "LowerThreshold":
						pwmMotif.setLowerThreshold(thresholdValue);
						pwmDialog.changeLowerThresholdTextField(negLogThresholdValue);

						float lowerThresholdFraction = pwmMotif.getScoreFraction(negLogThresholdValue);
						// The lower threshold's score fraction becomes the gradient end, keeping
						// the current start.
						pwmDialog.setButtonGradient(pwmDialog.getGradientStart(), lowerThresholdFraction);
						break;
					case "UpperThreshold":
						pwmMotif.setUpperThreshold(thresholdValue);
						pwmDialog.changeUpperThresholdTextField(negLogThresholdValue);
						float upperThresholdFraction = pwmMotif.getScoreFraction(negLogThresholdValue);
						// The upper threshold's score fraction becomes the gradient start, keeping
						// the current end.
						pwmDialog.setButtonGradient(upperThresholdFraction, pwmDialog.getGradientEnd());
						break;
					default:
						System.err.println("Unknown slider is being activated, slider name " + sliderName);
				}

				// Matches are searched again with the new threshold in every alignment and the
				// views redrawn on each slider change.
				updateAlignedSequenceOverviews(pwmMotif);
				if (currentAlignedSequence != null) {
					displayAlignedSequence(currentAlignedSequence.getSequenceName());
				}
				twineAnalysisSaveFlag = true;
			}
		}
	}

	/**
	 * Table cell editor for the motif library table's settings and delete buttons.
	 */
	public class MotifLibraryTableButtonsEditor extends AbstractCellEditor implements TableCellEditor, ActionListener, ChangeListener {

		JButton settingsButton;
		JButton deleteButton;
		/**
		 * A prepared warning pane; the delete action builds its own confirmation below.
		 */
		final JOptionPane deleteWarningPane = new JOptionPane("Are you sure you want to delete this motif from the library?",
			JOptionPane.WARNING_MESSAGE,
			JOptionPane.OK_CANCEL_OPTION);
		protected static final String SETTINGS = "SETTINGS";
		protected static final String DELETE = "DELETE";
		boolean consOnly = false;
		int maxMismatches = 0;
		float threshold = 1F;
		int drift = 0;
		/**
		 * Model row of the edited entry, converted from the view row because the table can be
		 * sorted.
		 */
		int motifEntryPosition;
		MotifLibraryEntry currentMotifEntry;
		MotifLibraryLinkedList currentMotifLibrary;
		MotifLibraryTableModel currentMotifLibraryTableModel;

		/**
		 * Each button reports its action command to this editor.
		 */
		public MotifLibraryTableButtonsEditor() {
			settingsButton = new JButton();
			deleteButton = new JButton();
			settingsButton.setActionCommand(SETTINGS);
			deleteButton.setActionCommand(DELETE);
			settingsButton.addActionListener(this);
			settingsButton.setBorderPainted(false);
			deleteButton.addActionListener(this);
			deleteButton.setBorderPainted(false);
		}

		/**
		 * Opens the entry's settings dialog or deletes the entry after confirmation.
		 */
		public void actionPerformed(ActionEvent e) {
			if (SETTINGS.equals(e.getActionCommand())) { //button pressed
				settingsButton.setBackground(Color.CYAN);
				settingsButton.setIcon(MotifLibraryTableModel.getSettingsIcon());
				Motif.parseMotifTypeString(currentMotifEntry.get(MotifLibraryEntry.TAG_TYPE));
				// The window shows the library settings dialog for the selected entry.
				window.showMotifLibrarySettingsDialog(currentMotifEntry);
				fireEditingStopped(); //Make the renderer reappear.
			} else if (DELETE.equals(e.getActionCommand())) {
				deleteButton.setBackground(Color.CYAN);
				deleteButton.setIcon(MotifLibraryTableModel.getDeleteIcon());
				// show user prompt: OK -> delete  Cancel -> Stop
				int deleteResponse = JOptionPane.showConfirmDialog(null,
					"Are you sure you want to delete this motif from the library?",
					"Delete motif from library?",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
				// Only OK deletes; Cancel or closing the dialog leaves the library as it was.
				switch (deleteResponse) {
					case JOptionPane.OK_OPTION:
						if (currentMotifLibrary != null) {
							// The model drops the entry with its Add flag and shows the shorter list.
							currentMotifLibraryTableModel.removeRows(new int[] {motifEntryPosition});
						}
						// The library change is saved only when the user agrees on exit or when
						// saveMotifLibraries is called.
						motifLibrarySaveFlag = true;
						break;
					default:
						break;
				}
				fireEditingStopped();
			}

		}

		//Implement the one CellEditor method that AbstractCellEditor doesn't.
		public Object getCellEditorValue() {
			// Every branch returns null, so the editor hands no value back to the table.
			int motifType = Motif.parseMotifTypeString(currentMotifEntry.get(MotifLibraryEntry.TAG_TYPE));
			if (motifType == Motif.IUPAC_TYPE) {
				return null;
			} else if (motifType == Motif.PWM_TYPE) {
				return null;
			}
			return null;
		}

		//Implement the one method defined by TableCellEditor.
		public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
			// The row sorter turns a view row into a model row: with the table sorted, view row 0
			// may be model row 5.
			motifEntryPosition = ((MotifLibraryTableModel) table.getModel()).getTableRowSorter().convertRowIndexToModel(row);
			// The model, its library and the entry are captured for the button actions that
			// follow.
			currentMotifLibraryTableModel = (MotifLibraryTableModel) table.getModel();
			currentMotifLibrary = currentMotifLibraryTableModel.getMotifLibrary();
			currentMotifEntry = currentMotifLibrary.get(motifEntryPosition);

			// The column picks which button is the editor; any other column gets null.
			if (column == MotifLibraryTableModel.MOTIF_SETTINGS_COLUMN) {
				return settingsButton;
			} else if (column == MotifLibraryTableModel.MOTIF_DELETE_COLUMN) {
				return deleteButton;
			}
			return null;
		}

		/**
		 * No change events need handling here.
		 */
		public void stateChanged(ChangeEvent e) {
		}
	}

	/**
	 * Handles the Up, Down, Save and Delete buttons for the selected motif table rows.
	 */
	public class MotifButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			MotifTableModel mtModel = window.getMotifTableModel();
			JTable motifsTable = window.getMotifsTable();
			// These are view row indices from the table's current selection.
			int[] selectedRows = motifsTable.getSelectedRows();
			// Nothing happens with no rows selected, not even a redraw.
			if (selectedRows.length > 0) {
				int firstRow = selectedRows[0];
				int lastRow = selectedRows[0];
				// Finds the lowest and highest selected rows: selection 5, 2, 3 gives 2 and 5.
				for (int i = 1; i < selectedRows.length; i++) {
					firstRow = firstRow > selectedRows[i] ? selectedRows[i] : firstRow;
					lastRow = lastRow < selectedRows[i] ? selectedRows[i] : lastRow;
				}
				// Moves the whole block from firstRow to lastRow up by one row.
				if (e.getActionCommand().equals("Up")) {
					mtModel.moveRow(firstRow, lastRow, firstRow - 1);
					twineAnalysisSaveFlag = true;
				} else if (e.getActionCommand().equals("Down")) {
					// Moves the block down by one row.
					mtModel.moveRow(firstRow, lastRow, firstRow + 1);
					twineAnalysisSaveFlag = true;
				} else if (e.getActionCommand().equals("Save")) {
					// Only the first selected row's motif is saved to a library.
					Motif currentMotif = mtModel.getMotif(mtModel.getMotifNameAt(firstRow));
					// Library names come in the map's key order.
					String[] libraryNames = motifLibrariesMap.keySet().toArray(new String[motifLibrariesMap.keySet().size()]);
					JList librariesJList = new JList(libraryNames);

					librariesJList.setVisibleRowCount(5);
					librariesJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					// The list sits in a scroll pane inside a confirm dialog; OK uses the single
					// selected library.
					int response = JOptionPane.showConfirmDialog(window,
						new JScrollPane(librariesJList),
						"Select a Library",
						JOptionPane.OK_CANCEL_OPTION);
					switch (response) {
						case JOptionPane.OK_OPTION:
							// With nothing selected, OK adds nothing.
							if (librariesJList.getSelectedIndex() >= 0
								&& librariesJList.getSelectedIndex() < libraryNames.length) {
								MotifLibraryLinkedList selectedMotifLibrary = motifLibrariesMap.get(libraryNames[librariesJList.getSelectedIndex()]);
								// The motif is copied into a new library entry and added to the
								// chosen library.
								selectedMotifLibrary.add(new MotifLibraryEntry(currentMotif));
								motifLibrarySaveFlag = true;
							}
						default:
							break;
					}

				} else if (e.getActionCommand().equals("Delete")) {
					// Removes all selected rows from the table model.
					mtModel.removeRows(selectedRows);
					twineAnalysisSaveFlag = true;
				}


				// The table and all views are refreshed after any of these actions so order,
				// colours and matches stay in step.
				window.refreshMotifsTable();
				updateAlignedSequenceOverviews();
				if (currentAlignedSequence != null) {
					displayAlignedSequence(currentAlignedSequence.getSequenceName());
				}
			}
		}
	}
}
