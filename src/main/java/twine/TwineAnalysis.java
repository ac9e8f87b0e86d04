package twine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * class for storing and saving a "Twine Analysis" (.twi file) as a serialized
 * list motifLibraryEntryMap (final searches and Significant Motifs) to print,
 * and a fastaList (FASTA strings)
 */
public class TwineAnalysis {

    HashMap<String, String> alignmentMap; //maps alignment name to aligned FASTA string.
    //HashMap<motifName, MotifLibraryEntry>
    HashMap<String, MotifLibraryEntry> motifLibraryEntryMap;
    public static final String MOTIFS_START_TAG = "MOTIFS_START";
    public static final String MOTIFS_END_TAG = "MOTIFS_END";
    public static final String FASTA_START_TAG = "FASTA_START";
    public static final String ALIGNMENT_NAME_TAG = "ALIGNMENT_NAME:";
    public static final String FASTA_END_TAG = "FASTA_END";
    /**
     * file extension for saving a Twine Analysis
     */
    public static final String TWINE_ANALYSIS_EXTENSION = "twi";

    /**
     * File filter for twi files
     */
    public static final FileNameExtensionFilter TWINE_ANALYSIS_FILE_FILTER = new FileNameExtensionFilter("Twine Analysis", TWINE_ANALYSIS_EXTENSION);

    /**
     * makes a Twine Analysis from a HashMap of the Aligned Data and Motif
     * Library.
     *
     * @param alignedSequenceHashMap map the aligned sequence by name of the
     * aligned sequence
     * @param motifHashMap Map of motifs
     */
    public TwineAnalysis(HashMap<String, AlignedSequence> alignedSequenceHashMap, HashMap<String, Motif> motifHashMap) {
        alignmentMap = new HashMap<>();
        motifLibraryEntryMap = new HashMap<>();
        for (String alignmentName : alignedSequenceHashMap.keySet()) {
            alignmentMap.put(alignmentName, alignedSequenceHashMap.get(alignmentName).getAlignedSequenceAsFasta());
        }
        Motif currentMotif;
        for (String motifName : motifHashMap.keySet()) {
            currentMotif = motifHashMap.get(motifName);
            motifLibraryEntryMap.put(motifName, new MotifLibraryEntry(currentMotif));
        }
    }

    /**
     * makes a Twine Analysis from the File, reading in the necessary MotifName
     * hashmap and fastaString HashMap to display on screen
     *
     * @param twineAnalysisFile File saved from Twine that analysis was saved in
     */
    public TwineAnalysis(File twineAnalysisFile) {
        alignmentMap = new HashMap<>();
        motifLibraryEntryMap = new HashMap<>();
        if (!twineAnalysisFile.exists()) {
            return;
        }
        try {
            Scanner twineAnalysisScanner = new Scanner(twineAnalysisFile); //read every line
            while(twineAnalysisScanner.hasNextLine()) {
                    String twineAnalysisLine = twineAnalysisScanner.nextLine();
                    switch (twineAnalysisLine) {
                        case MOTIFS_START_TAG: //if motif found
                            // Each parser consumes lines up to and including its end tag and
                            // returns the same scanner, so the outer loop resumes after that
                            // block.
                            twineAnalysisScanner = parseMotifLibraryEntries(twineAnalysisScanner);
                            break;
                        case FASTA_START_TAG:
                            twineAnalysisScanner = parseAlignmentString(twineAnalysisScanner);
                            break;
                        default:
                            System.out.println("Something went wrong in parsing, line "+ twineAnalysisLine);
                            break;
                    }
                }
            twineAnalysisScanner.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MotifLibraryLinkedList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Every line up to MOTIFS_END becomes a MotifLibraryEntry keyed by its motif name. A later
     * line with a duplicate name replaces the earlier entry.
     */
    private Scanner parseMotifLibraryEntries(Scanner twineAnalysisMotifsScanner) {
        String currentLine;
        MotifLibraryEntry newEntry;
            while(twineAnalysisMotifsScanner.hasNextLine()) {
                    currentLine=twineAnalysisMotifsScanner.nextLine();
                    switch (currentLine) {
                        case MOTIFS_START_TAG:
                            System.out.println("This shouldn't have been reached.");
                            break;
                        case MOTIFS_END_TAG:
                            return twineAnalysisMotifsScanner;
                        default:
                            newEntry = new MotifLibraryEntry(currentLine);
                            if(newEntry!=null) {
                                motifLibraryEntryMap.put(newEntry.getMotifName(), newEntry);
                            }
                            break;
                    }
                }
        return twineAnalysisMotifsScanner;
    }

    /**
     * reads one FASTA block, named by an optional "ALIGNMENT_NAME:" line,
     * into the alignment map
     *
     * @param twineAnalysisAlignmentScanner contains the fasta string
     * @return the scanner, positioned after the end of the FASTA block
     */
    private Scanner parseAlignmentString(Scanner twineAnalysisAlignmentScanner) {
        //if no alignment name used, then name the sequence "sequence"
        String alignmentName = "sequence";
        String currentLine;
        StringBuilder fastaStringBuilder = new StringBuilder(); //build the entire FASTA file
        while (twineAnalysisAlignmentScanner.hasNextLine()) {
            currentLine = twineAnalysisAlignmentScanner.nextLine();
            switch (currentLine) {
                case FASTA_START_TAG:
                    break;
                case FASTA_END_TAG: //Fasta string is built, time to exit
                    //put the alignment string and alignment name into a map 
                    this.alignmentMap.put(alignmentName, fastaStringBuilder.toString());
                    return twineAnalysisAlignmentScanner;
                default:
                    if (currentLine.startsWith(ALIGNMENT_NAME_TAG)) { //if alignment name line found, parse the alignment name.
                        // The name line is not appended to the FASTA text. If several name lines
                        // appear, the last one names the block.
                        alignmentName = currentLine.substring(ALIGNMENT_NAME_TAG.length()); //get alignment name
                        break;
                    }
                    // A newline is re-added to each line, so the stored string ends with a
                    // newline.
                    fastaStringBuilder.append(currentLine + '\n');
                    break;
            }
        }
        // If the end tag never appears, the partial block is dropped and nothing is stored.
        return twineAnalysisAlignmentScanner;
    }

    /**
     * for enumerating over the stored alignments
     *
     * @return Array of names of all alignments
     */
    public String[] getAlignmentNames() {
        // The order follows HashMap iteration and is not guaranteed to be stable.
        return this.alignmentMap.keySet().toArray(new String[alignmentMap.keySet().size()]);
    }

    /**
     *
     * @param alignmentName unique alignmentName for file
     * @return A Fasta file as a string, containing the given alignmentName
     */
    public String getFastaAlignment(String alignmentName) {
        return alignmentMap.get(alignmentName);
    }

    /**
     * for enumerating over motifNames
     *
     * @return Array of names of all motifs found
     */
    public String[] getMotifNames() {
        return this.motifLibraryEntryMap.keySet().toArray(new String[motifLibraryEntryMap.keySet().size()]);
    }

    /**
     * Used for getting a specific MotifLibraryEntry given a uniquely-named
     * motif
     *
     * @param motifName unique motif (letters)
     * @return MotifLibraryEntry with the Fasta Name
     */
    public MotifLibraryEntry getMotifLibraryEntry(String motifName) {
        return motifLibraryEntryMap.get(motifName);
    }

    /**
     * saves the current Twine Analysis in the .twi Twine Analysis File format:
     * the motif library entries between the motif tags, followed by one
     * named FASTA block per alignment.
     *
     * @param saveFile File to overwrite with a Twine Analysis.
     * @return true if save succeeded, false otherwise
     */
    public boolean saveTwineAnalysis(File saveFile) {
        try {
            if (saveFile.exists()) {
                int overwriteSelection = JOptionPane.showConfirmDialog(null, "File exists. Overwrite?", "File exists. Overwrite?", JOptionPane.OK_CANCEL_OPTION);
                switch (overwriteSelection) {
                    case JOptionPane.CANCEL_OPTION:
                    case JOptionPane.CLOSED_OPTION:
                        return false;
                }
            } else { //if file doesn't exist, make it.
                saveFile.createNewFile();
            }
            new Formatter();
        } catch (IOException ex) {
            System.err.println("Couldn't create Twine Analysis file:" + ex);
            return false;
        }
        // Motif entries are written first and FASTA blocks after, which is the order the file
        // constructor expects. Each FASTA text gets an extra newline, which the reader keeps as an
        // empty line. The writer is closed on a write error too.
        try (FileWriter writer = new FileWriter(saveFile)) {
            writer.write(MOTIFS_START_TAG + '\n');
            for(MotifLibraryEntry entry:motifLibraryEntryMap.values()) {
                writer.write(entry.getEntryAsParseableString()+'\n');
            }
            writer.write(MOTIFS_END_TAG + '\n');
            for (String alignmentName : alignmentMap.keySet()) {
                writer.write(FASTA_START_TAG + '\n');
                writer.write(ALIGNMENT_NAME_TAG+ alignmentName +'\n');
                writer.write(this.alignmentMap.get(alignmentName) + '\n');
                writer.write(FASTA_END_TAG + '\n');
            }
            return true;
        } catch (IOException ex) {
            System.err.println("Couldn't save Twine Analysis:" + ex);
            return false;
        }
    }
}
