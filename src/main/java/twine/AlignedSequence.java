package twine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

public class AlignedSequence implements Serializable {
  private String sequenceName;  // The local name for this sequence, same as sequenceFileName without the .fa, or .fasta, or fa.align.fasta
  private String sequenceFileName; // The filename from which this sequence is derived
  private File sequenceFile; // The associated sequence file (could be null)
  private String refSpeciesLabel; // the label for the reference species as defined by Twine. Usually the same as the first speciesLabels and sequenceData entry.
  boolean showConsBlocks = true;
  boolean filterConsBlocks = false;
  private HashMap<String, Motif> motifMap; //The motifs displayed for this sequence
  private int[] seqLengthArray; //The array with the ungapped sequence length for each species in the alignment.
  private int[] consPercentArray; //The array with the percent conservation values for the reference species in the alignment.
  private int[][] consScoreArrayFor; // The array with the conservation score in the forward direction
  private int[][] consScoreArrayRev; // The array with the conservation score in the reverse direction
  private int[][] refSeqConvIndex;//An array of the integer[seq][position] to convert ungapped positions to gapped positions.
  private HashMap seqGapsConvIndex; //A Hashmap for all sequences in HashMap<String alignedSequenceName, int[] arrayList>
  private String[] speciesLabels; //All species labels for this alignment (the x077 stuff). The reference species is setup at [0] here.
  private HashMap<String, String> sequenceData = new HashMap<>(); //The gapped sequence data for this alignment HashMap<speciesLabel, sequenceData>.
  private HashMap<String, String> sequenceDataNoGaps = new HashMap<>(); //The ungapped sequence data for this alignment HashMap<speciesLabel, sequenceData>.
  private boolean isSelected = false; //Indicates whether or not this is the current aligned sequence
  private boolean success = false; //Tracks if this is a valid AlignedSequence object
  private float zoomFactor = 1;
  private int blurFactor = 1;
  public static final int FORWARD = 1, REVERSE = -1;
  
  // Constructor for an empty aligned sequence using the given motif map
  public AlignedSequence(HashMap motifMap) {
    sequenceName = "";

    // Initialize the SequenceData and/or SequenceDataNoGaps HashMaps, but keep them empty
    sequenceData = new HashMap<>();
    sequenceDataNoGaps = new HashMap<>();

    // When we create a new AlignedSequence make it the current selection
    isSelected = true;

    this.motifMap = motifMap;
  }

  //The constructor for an AlignedSequence from a file.
  public AlignedSequence(File fastaAlignmentFile, HashMap motifMap) {
    // On a missing file the object stays empty, with speciesLabels still null.
    this(motifMap);
    if (!fastaAlignmentFile.exists()) {
      System.err.println("Couldn't make AlignedSequence, file was Null.");
      return;
    }
    
    // A file that cannot be parsed leaves success false. After that each step overwrites
    // success, so only the last result, calcATRichness, which always returns true, decides it.
    success = false;

    this.sequenceFile = fastaAlignmentFile;
    
    sequenceFileName = fastaAlignmentFile.getName();
    int pos = sequenceFileName.lastIndexOf('.');
    // Use the whole file name when it has no extension
    this.sequenceName = (pos < 0) ? sequenceFileName : sequenceFileName.substring(0, pos);

    //Read in the sequenceData
    success = parseFastaFileToHashMap(fastaAlignmentFile);
    if (!success) {
      return;
    }
    
    //Read in the sequenceDataNoGaps from the sequenceData.
    success = createUngappedSequenceList();
    
    //Calculate ATRichness of sequenceData and sequenceDataNoGaps
    success = calcATRichness();
    
    //Make an List of indexes of gapped positions for each sequence (converter)
    createSeqGapsConvIndex();
    
    //Calculate conservation of the alignment against the reference sequence.
    calcCons();
  }

  public boolean calcCons() {
    // Expects parsing to have set speciesLabels; both score arrays are indexed by species in
    // speciesLabels order.
    consScoreArrayFor = calcConsScoreForward(getSequenceDataAsArray());
    consScoreArrayRev = calcConsScoreReverse(getSequenceDataAsArray());
    if ((consScoreArrayFor != null) && (consScoreArrayRev != null)) {
      return updateConsArrays();
    } else {
      System.out.println("Wasn't able to create consScoreArrays.");
      return false;
    }
  }

  //The constructor for an AlignedSequence from a String.
  public AlignedSequence(String alignedSequenceName, String fastaAlignmentString, HashMap motifMap) {
    this(motifMap);
    if ((fastaAlignmentString == null) || (fastaAlignmentString.length() == 0)) {
      return;
    }

    sequenceFile = null;
    sequenceName = alignedSequenceName;
    sequenceFileName = null;

    //Read in the sequenceData
    success = parseFastaAlignmentStringToHashMap(fastaAlignmentString);
    
    //Read in the sequenceDataNoGaps from the sequenceData.
    success = createUngappedSequenceList();
    
    //Calculate ATRichness of sequenceData and sequenceDataNoGaps
    success = calcATRichness();
    
    //Make an List of indexes of gapped positions for each sequence (converter)
    createSeqGapsConvIndex();
    
    //Calculate conservation of the alignment against the reference sequence.
    calcCons();
  }

  public void printConsScoreArray() {
    if (consScoreArrayFor == null) {
      return;
    }
    for (int[] scoreArray: consScoreArrayFor) {
      System.out.println(Arrays.toString(scoreArray));
    }
    for (int[] scoreArray: consScoreArrayRev) {
      System.out.println(Arrays.toString(scoreArray));
    }
  }

  public void printConsPercentArray() {
    System.out.println("consPercentArray for " + sequenceName);
    System.out.println(Arrays.toString(consPercentArray));
  }

  public boolean updateConsArrays() {
    consPercentArray = calcConsPercent(consScoreArrayFor, consScoreArrayRev, blurFactor);
    if (consPercentArray == null) {
      System.out.println("Wasn't able to create consPercentArray.");
      return false;
    }
    return true;
  }

  /**
   * Despite its name the result marks only where each species has a letter, not where it matches;
   * the scores give only the row lengths, and blurFactor is not read. A score row longer than its
   * sequence throws.
   */
  public boolean[][] calcIsConsArray(int[][] consScoreArray, int blurFactor) {
    boolean[][] isCons = new boolean[consScoreArray.length][];
    for (int i = 0; i < isCons.length; i++) {
      isCons[i] = new boolean[consScoreArray[i].length];
      Arrays.fill(isCons[i], false);
    }
    for (int species = 0; species < consScoreArray.length; species++) {
      String currentSequence = this.getSequenceData(speciesLabels[species]);
      for (int pos = 0; pos < consScoreArray[species].length; pos++) {
        // First determine if this position is a gap
        if (Character.isLetter(currentSequence.charAt(pos))) {
          isCons[species][pos] = true;
        }
      }
    }
    return isCons;
  }

  // True if there is no gap mismatch and at least as many matches as zero scores
  public boolean isMostlyConserved(int[] scoreArray) {
    int count = 0;
    for (int score : scoreArray) {
      if (score > 0) {
        count++;
      } else if (score == 0) {
        count--;
      } else {
        return false;
      }
    }
    return count >= 0;
  }

  public void setShowConsBlocks(boolean showCons) {
    this.showConsBlocks = showCons;
  }

  public boolean getShowConsBlocks() {
    return this.showConsBlocks;
  }

  public void setFilterConsBlocks(boolean filterCons) {
    this.filterConsBlocks = filterCons;
  }

  public boolean getFilterConsBlocks() {
    return this.filterConsBlocks;
  }

  private void printRefSeqConvIndex() {
    for (String speciesLabel : speciesLabels) {
      System.out.println(Arrays.toString((int[]) seqGapsConvIndex.get(speciesLabel)));
    }
  }

  public void addMotif(Motif newMotif) {
    motifMap.put(newMotif.getMotifName(), newMotif);
  }

  public int[] getSeqGapsConvIndex(String speciesName) {
    return (int[]) seqGapsConvIndex.get(speciesName);
  }

  public int getUngappedPosition(String speciesName, int gappedPosition) {
    int[] seqGapsConvIndex = this.getSeqGapsConvIndex(speciesName);
    // binarySearch returns the index when gappedPosition holds a letter, or -(insertion point)-1
    // for a gap column, which gives the next letter's index. Example: columns [0,2,5], column 3
    // gives 2.
    int ungappedPosition = Arrays.binarySearch(seqGapsConvIndex, gappedPosition);
    if (ungappedPosition < 0) {
      ungappedPosition = -ungappedPosition - 1;
    }
    return ungappedPosition;
  }

  // Converts a percentage of the ungapped sequence length into a position
  public int getUngappedPosition(String speciesName, float ungappedClickPercent) {
    String ungappedSequence = getSequenceDataNoGaps(speciesName);
    int ungappedSequenceLength = ungappedSequence.length();
    // Truncates toward zero; 100 percent gives the length itself, one past the last valid index.
    int ungappedPosition = (int) (ungappedSequenceLength * ungappedClickPercent / 100);
    return ungappedPosition;
  }

  // Converts a percentage of the gapped sequence length into a position
  public int getGappedPosition(String speciesName, float gappedClickPercent) {
    int maxGappedPos = getSequenceData(speciesName).length();
    int gappedPos = (int) (maxGappedPos * gappedClickPercent / 100);
    return gappedPos;
  }

  /**
   * Classifies one alignment column against the reference. Any non-letter counts as a gap, and
   * letters compare without regard to case.
   */
  private class ConsScorer {
    private static final int GAP_MATCH = 0;
    private static final int NUC_MATCH = 1;
    private static final int NUC_MISMATCH = 2;
    private static final int NUC_GAP_MISMATCH = 3;

    public int consScorer(char refChar, char otherChar) {
      if (Character.isLetter(refChar)) {
        if (Character.isLetter(otherChar)) {
          if (Character.toUpperCase(refChar)==Character.toUpperCase(otherChar)) {
            return NUC_MATCH;
          } else {
            return NUC_MISMATCH;
          }
        } else {
          return NUC_GAP_MISMATCH;
        }
      } else if (Character.isLetter(otherChar)) {
        return NUC_GAP_MISMATCH;
      } else {
        return GAP_MATCH;
      }
    }
  }

  /**
   * Per species, scores each gapped column against the reference in row 0: a positive value is the
   * length of the current run of matches ending here, reading left to right; 0 means both gaps or
   * a mismatch; Integer.MIN_VALUE means a letter faces a gap. Runs survive gap-gap columns, so a
   * match after them continues the count.
   */
  public int[][] calcConsScoreForward(String[] alignmentArray) {
    int[][] scoreArray = new int[alignmentArray.length][];
    ConsScorer consScorer = new ConsScorer();
    int lastMatchScore;

    for (int i = 0; i < alignmentArray.length; i++) {
      scoreArray[i] = new int[alignmentArray[i].length()];
    }

    //Notes for future iteration - maybe don't even calculate scoreArray for reverse direction?
    for (int species = 0; species < scoreArray.length; species++) {
      lastMatchScore = 0;
      for (int pos = 0; pos < scoreArray[species].length; pos++) {
        // Columns beyond the reference length have no reference character, so they are marked like
        // a gap mismatch.
        if (pos >= scoreArray[0].length) {
          scoreArray[species][pos] = Integer.MIN_VALUE;
        } else if (pos == 0) {
          switch(consScorer.consScorer(alignmentArray[0].charAt(pos), alignmentArray[species].charAt(pos))) {
            case ConsScorer.GAP_MATCH:// Gap in both sequences
              scoreArray[species][pos] = 0;
              break;
            case ConsScorer.NUC_MATCH:// Same nucleotide in both sequences
              scoreArray[species][pos] = ++lastMatchScore;
              break;
            case ConsScorer.NUC_MISMATCH:// Different nucleotides
              scoreArray[species][pos] = 0;
              break;
            case ConsScorer.NUC_GAP_MISMATCH:// Nucleotide against gap
              scoreArray[species][pos] = Integer.MIN_VALUE;
              break;
            default:
              scoreArray[species][pos] = 0;
          }
        } else {
          switch(consScorer.consScorer(alignmentArray[0].charAt(pos), alignmentArray[species].charAt(pos))) {
            case ConsScorer.GAP_MATCH:// Gap in both sequences
              scoreArray[species][pos] = 0;
              break;
            case ConsScorer.NUC_MATCH:// Same nucleotide in both sequences
              scoreArray[species][pos] = ++lastMatchScore;
              break;
            case ConsScorer.NUC_MISMATCH:// Different nucleotides
              scoreArray[species][pos] = 0;
              lastMatchScore = 0;
              break;
            case ConsScorer.NUC_GAP_MISMATCH:// Nucleotide against gap
              scoreArray[species][pos] = Integer.MIN_VALUE;
              lastMatchScore = 0;
              break;
            default:
              scoreArray[species][pos] = 0;
              lastMatchScore = 0;
          }
        }
      }
    }
    return scoreArray;
  }
   
  /**
   * Mirror of calcConsScoreForward read right to left: a positive value is the length of the match
   * run starting here and extending rightwards. Example: reference ACGT against ACTT gives forward
   * 1,2,0,1 and reverse 2,1,0,1.
   */
  public int[][] calcConsScoreReverse(String[] alignmentArray) {
    int[][] scoreArray = new int[alignmentArray.length][];
    ConsScorer consScorer = new ConsScorer();
    int lastMatchScore;
    
    for (int i = 0; i < alignmentArray.length; i++) {
      scoreArray[i] = new int[alignmentArray[i].length()];
    }

    //Notes for future iteration - maybe don't even calculate scoreArray for reverse direction?
    for (int species = 0; species < scoreArray.length; species++) {
      lastMatchScore = 0;
      for (int pos = scoreArray[species].length - 1; pos >= 0; pos--) {
        // This row's last column may lie past the reference end; those columns get the
        // gap-mismatch mark.
        if (pos >= scoreArray[0].length) {
          scoreArray[species][pos] = Integer.MIN_VALUE;
        } else if (pos == scoreArray[species].length - 1) {
          switch(consScorer.consScorer(alignmentArray[0].charAt(pos), alignmentArray[species].charAt(pos))) {
            case ConsScorer.GAP_MATCH:// Gap in both sequences
              scoreArray[species][pos] = 0;
              break;
            case ConsScorer.NUC_MATCH:// Same nucleotide in both sequences
              scoreArray[species][pos] = ++lastMatchScore;
              break;
            case ConsScorer.NUC_MISMATCH:// Different nucleotides
              scoreArray[species][pos] = 0;
              break;
            case ConsScorer.NUC_GAP_MISMATCH:// Nucleotide against gap
              scoreArray[species][pos] = Integer.MIN_VALUE;
              break;
            default:
              scoreArray[species][pos] = 0;
          }
        } else {
          switch(consScorer.consScorer(alignmentArray[0].charAt(pos), alignmentArray[species].charAt(pos))) {
            case ConsScorer.GAP_MATCH:// Gap in both sequences
              scoreArray[species][pos] = 0;
              break;
            case ConsScorer.NUC_MATCH:// Same nucleotide in both sequences
              scoreArray[species][pos] = ++lastMatchScore;
              break;
            case ConsScorer.NUC_MISMATCH:// Different nucleotides
              scoreArray[species][pos] = 0;
              lastMatchScore = 0;
              break;
            case ConsScorer.NUC_GAP_MISMATCH:// Nucleotide against gap
              scoreArray[species][pos] = Integer.MIN_VALUE;
              lastMatchScore = 0;
              break;
            default:
              scoreArray[species][pos] = 0;
              lastMatchScore = 0;
          }
        }
      }
    }
    return scoreArray;
  }
  
  public int[][] getConsScoreArray(int orient) {
    if (orient == FORWARD) {
      return this.consScoreArrayFor;
    } else if (orient == REVERSE) {
      return this.consScoreArrayRev;
    } else {
      return null;
    }
  }
  
  public int[] getConsScoreArray(int orient, String speciesName) {
    int speciesID = getSpeciesIndex(speciesName);
    if (speciesID < 0) {
      return null;
    } else {
      return getConsScoreArray(orient)[speciesID];
    }
  }
  
  /**
   * Ungapped conservation percentage (0 to 100) per reference letter, built from the forward and
   * reverse run scores with a blur window of blurFactor letters. The blur argument is not read;
   * the field blurFactor is.
   */
  public int[] calcConsPercent(int[][] consScoreFor, int[][] consScoreRev, int blur) {

    ArrayList consData = new ArrayList();
    int consLevel;
    String[] alignedSeqs = this.getSequenceDataAsArray();
    int numSeqs = alignedSeqs.length;
    
    // getSequenceDataAsArray never returns null, so this check never fires; numSeqs is already
    // read above it.
    if (alignedSeqs == null) {
      return null;
    }
    
    // Calculate blur window,range
    int windowFor;
    int windowBack;
    int ungappedRefSeqLength = sequenceDataNoGaps.get(speciesLabels[0]).length();
 
    // make blank consPercentArray
    int[] percentArray = new int[ungappedRefSeqLength];
 
    // Entry k is the gapped column of the k-th reference letter, so the loop runs once per
    // ungapped reference position and the result has the ungapped reference length.
    int[] gapConverter = this.getSeqGapsConvIndex(this.refSpeciesLabel);
    
    // With no other species there is nothing to compare against, so every position is reported as
    // fully conserved.
    if (alignedSeqs.length == 1) {
      //There is only one sequence, the reference, assume its conserved.
      Arrays.fill(percentArray, 100);
      return percentArray;
    }
    
    for (int nucPos = 0; nucPos < gapConverter.length; nucPos++) {
      consLevel = 0;
      // The window covers blurFactor reference letters, about half ahead and half behind. Example:
      // blur 5 gives 3 forward including nucPos and 2 back; both are clipped at the sequence ends.
      windowFor = Math.min(gapConverter.length - nucPos, blurFactor - blurFactor / 2);
      windowBack = Math.min(nucPos, blurFactor / 2);
      for (int speciesID = 1; speciesID < numSeqs; speciesID++) {
        //Check how much of the window is conserved for this species. That is the conservation level for this blur window.
        // Check forward
        int i = nucPos;
        // Forward window walks right using the reverse scores, since a reverse score at a position
        // is the length of the matching run that starts there and extends rightwards; each step
        // adds at most the part of that run still inside the window.
        while (i < nucPos + windowFor && consScoreRev[speciesID].length > gapConverter[i] && consScoreRev[speciesID][gapConverter[i]] >= 0) {
          
          if (consScoreRev[speciesID][gapConverter[i]] == 0) {
            i++;
            continue;
          }
          
          consLevel += Math.min(nucPos + windowFor - i, consScoreRev[speciesID][gapConverter[i]]);
          //Check if gap cut into the window, if so go to next window
          i += Math.max(1, Math.min(nucPos + windowFor - i, consScoreRev[speciesID][gapConverter[i]]));
          if (i >= nucPos + windowFor) {
            break;//Break out of this single-run through windowFor
          }
          
          // Gapped indices between two consecutive reference letters are columns where the
          // reference has a gap; a negative score there means the other species has a letter
          // against that gap, which ends the conserved stretch.
          if (hasGapMismatch(Arrays.copyOfRange(consScoreRev[speciesID], gapConverter[i - 1], gapConverter[i]))) {
            break;//Break out of this single-run through windowFor
          }
        }
        
        // Check backwards (use reverse position if possible)
        if (nucPos > 0 && hasGapMismatch(Arrays.copyOfRange(consScoreRev[speciesID], gapConverter[nucPos - 1], gapConverter[nucPos]))) {
          continue;//Skip the backward check for this species
        }
        
        int j = nucPos - 1;
        // Backward window walks left using the forward scores, since a forward score is the length
        // of the matching run ending at that position and extending leftwards.
        while (j >= nucPos - windowBack && consScoreFor[speciesID].length > gapConverter[j] && consScoreFor[speciesID][gapConverter[j]] >= 0) {
          
          if (consScoreFor[speciesID][gapConverter[j]] == 0) {
            j--;
            continue;
          }
          
          // 1 + j - (nucPos - windowBack) is how many window positions remain from j back to the
          // window start; the run is clipped to that.
          consLevel += Math.min(1 + j - (nucPos - windowBack), consScoreFor[speciesID][gapConverter[j]]);
          //Check if gap cut into the window, if so go to next window
          j -= Math.max(1, Math.min(1 + j - (nucPos - windowBack), consScoreFor[speciesID][gapConverter[j]]));
          if (j < nucPos - windowBack) {
            break;//Break out of this single-run through windowBack
          }
                
          // Checks the reference gap columns between j and the next reference letter, using the
          // reverse scores, for the same gap-mismatch cut as the forward walk.
          if (hasGapMismatch(Arrays.copyOfRange(consScoreRev[speciesID], gapConverter[j], gapConverter[j + 1]))) {
            break;//Break out of this single-run through windowBack
          }
        }
      }
      // Result is the share of window positions conserved, averaged over all non-reference
      // species. Example: 3 species, window 4+0, levels 4 and 2 give 6*100/(2*4)=75. windowFor is
      // at least 1 while nucPos is in range, so the divisor is non-zero only when there are two or
      // more species.
      consLevel=(consLevel*100/((numSeqs-1)*(windowFor+windowBack)));
      consData.add(consLevel);
    }
    percentArray = new int[consData.size()];
    for (int i = 0; i < percentArray.length; i++) {
      percentArray[i] = (Integer) consData.get(i);
    }

    return percentArray;

  }

  public boolean hasGapMismatch(int[] consArray) {
    for (int score: consArray) {
      if (score < 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Per reference letter, the percent of other species flagged true in isConsArray at that gapped
   * column; gap columns in the reference are skipped, so the result has the ungapped reference
   * length.
   */
  public int[] calcConsPercent(boolean[][] isConsArray) {
    int numSeqs = speciesLabels.length;

    ArrayList consData = new ArrayList();
    int consLevel;
    String[] alignedSeqs = new String[speciesLabels.length];
    for (int speciesCounter = 0; speciesCounter < speciesLabels.length; speciesCounter++) {
      alignedSeqs[speciesCounter] = sequenceData.get(speciesLabels[speciesCounter]);
    }
    String refSeq = alignedSeqs[0];

    int ungappedRefSeqLength = sequenceDataNoGaps.get(speciesLabels[0]).length();
 
    // make blank consPercentArray
    int[] percentArray = new int[ungappedRefSeqLength];
    
    if (alignedSeqs.length == 1) {
      //There is only one sequence, the reference, assume its conserved.
      Arrays.fill(percentArray, 100);
      return percentArray;
    }
    
    for (int nucPos = 0; nucPos < alignedSeqs[0].length(); nucPos++) {
      
      consLevel = 0;
      char tempChar = refSeq.charAt(nucPos);
      
      if (Character.isLetter(tempChar)) {
        for (int speciesID = 1; speciesID < numSeqs; speciesID++) {
          if (isConsArray[speciesID].length > nucPos && isConsArray[speciesID][nucPos]) {
            consLevel++;
          }
        }
        
        consLevel=(consLevel*100/(numSeqs-1));
      
        consData.add(consLevel);
      }
    }
    
    percentArray = new int[consData.size()];
    for (int i = 0; i < percentArray.length; i++) {
      percentArray[i] = (Integer) consData.get(i);
    }

    return percentArray;
  }

  /**
   * Unlike the methods above, counts the reference itself among the matches and divides by all
   * species, so a column where only the reference has a letter still scores 100/numSeqs.
   */
  public void calcConsPercentOld() {
    int numSeqs = speciesLabels.length;
    int consLevel = 0;
    ArrayList consData = new ArrayList();
    String[] alignedSeqs = new String[speciesLabels.length];
    for (int speciesCounter = 0; speciesCounter < speciesLabels.length; speciesCounter++) {
      alignedSeqs[speciesCounter] = sequenceData.get(speciesLabels[speciesCounter]);
    }
    String refSeq = alignedSeqs[0];
    // The single-species fill is overwritten at the end by the computed array.
    if (alignedSeqs.length == 1) {
      //There is only one sequence, the reference, assume its conserved.
      int ungappedRefSeqLength = sequenceDataNoGaps.get(speciesLabels[0]).length();
      consPercentArray = new int[ungappedRefSeqLength];
      Arrays.fill(consPercentArray, 100);
    }

    for (int i = 0; i < alignedSeqs[0].length(); i++) {
      consLevel = 0;
      char tempChar = refSeq.charAt(i);
      if (Character.isLetter(tempChar)) {
        for (int j = 0; j < numSeqs; j++) {
          if (alignedSeqs[j].length() - 1 >= i) {
            if (Character.toUpperCase(tempChar) == Character.toUpperCase(alignedSeqs[j].charAt(i))) {
              consLevel++;
            }
          }
        }
        consLevel = consLevel * 100 / numSeqs;
        consData.add(consLevel);
      }
    }

    consPercentArray = new int[consData.size()];
    for (int i = 0; i < consPercentArray.length; i++) {
      consPercentArray[i] = (Integer) consData.get(i);
    }
  }

  public int[] calcBlurredConsArray(int[] consArray, int blur) {
    if (consArray == null) {
      return null;
    }
    // Output length comes from the field consPercentArray, not from consArray; the two must have
    // the same length.
    int[] returnArray = new int[consPercentArray.length];
    int seqLength = returnArray.length;
    for (int nucPos = 0; nucPos < seqLength; nucPos++) {
      int endBlurPos = 0;
      // Each output is the average of the next blur values, shrinking near the end. Example:
      // length 10, blur 3, position 9 averages just one value.
      if (nucPos <= seqLength - blur) {
        endBlurPos = nucPos + blur;
      } else {
        endBlurPos = seqLength;
      }
      returnArray[nucPos] = calcAverage(Arrays.copyOfRange(consArray, nucPos, endBlurPos));
    }
    return returnArray;
  }

  public int[] calcZoomedConsArray(int[] consArray, float zoom) {

    if (consArray == null) {
      return null;
    }

    //Initialize the return array to the proper zoom divisor
    int returnArrayLength;
    // Rounds the output length up when zoom does not divide the length. Example: 10 values at zoom
    // 3 give 4 outputs; at zoom 0.5 they give 20.
    if ((int) (consArray.length % zoom) == 0) {
      returnArrayLength = (int) (consArray.length / zoom);
    } else {
      returnArrayLength = (int) (consArray.length / zoom) + 1;
    }
    int[] returnArray = new int[returnArrayLength];

    // If the return array is not longer, average blocks of positions; otherwise repeat each position
    if (returnArray.length <= consArray.length) {
      //Taking an average
      returnArray = calcZoomedInConsArray(consArray, returnArray, Math.max((int) zoom, 1));
    } else {
      //The original array is shorter, so spread each position over several positions of the return array
      returnArray = calcZoomedOutConsArray(consArray, returnArray);
    }

    return returnArray;

  }

  public int[] calcZoomedOutConsArray(int[] consArray, int[] returnArray) {

    // A fractional ratio, so a zoom such as 0.4 (ratio 2.5) spreads each position over two or
    // three outputs and the last output still reads the last position.
    double ratio = (double) returnArray.length / consArray.length;
    ratio = Math.max(ratio, 1);
    for (int returnArrayPos = 0; returnArrayPos < returnArray.length; returnArrayPos++) {
      returnArray[returnArrayPos] = consArray[(int) (returnArrayPos / ratio)];
    }

    return returnArray;
  }

  /**
   * Each output is the average of a block of zoom consecutive inputs; the last block may be
   * shorter.
   */
  public int[] calcZoomedInConsArray(int[] consArray, int[] returnArray, int zoom) {

    for (int returnArrayPos = 0; returnArrayPos < returnArray.length; returnArrayPos++) {
      int endPos = 0;
      if (consArray.length >= returnArrayPos * zoom + zoom) {
        endPos = returnArrayPos * zoom + zoom;
      } else {
        endPos = consArray.length;
      }
      returnArray[returnArrayPos] = calcAverage(Arrays.copyOfRange(consArray, returnArrayPos * zoom, endPos));
    }
    return returnArray;
  }

 

  public static int calcAverage(int[] intArray) {
    // The length is read before the null test, so a null array throws instead of reaching it.
    // Integer division truncates toward zero.
    if (intArray.length == 0 || intArray == null) {
      System.out.println("CalcAverage was trying to divide by 0");
      return 0;
    }
    int returnValue = 0;
    for (int currentInt : intArray) {
      returnValue += currentInt;
    }
    returnValue = returnValue / intArray.length;
    return returnValue;
  }

  /**
   * Case-insensitive, unlike the HashMap lookups elsewhere, which use the exact label.
   */
  public int getSpeciesIndex(String speciesLabel) {
    for (int i = 0; i < speciesLabels.length; i++) {
      if (speciesLabels[i].equalsIgnoreCase(speciesLabel)) {
        return i;
      }
    }
    System.out.println("Couldn't find " + speciesLabel);
    return -1;
  }

  /**
   * Spreads the unblurred percentages onto the reference's gapped columns; reference gap columns
   * stay 0. Zoom 1 is passed so the lengths line up.
   */
  public int[] getGappedConsPercentArray() {
    int[] blurredConsPercentArray = this.getConsPercentArray(1, 1);
    int[] gappedConsPercentArray = new int[this.getSequenceData(refSpeciesLabel).length()];
    Arrays.fill(gappedConsPercentArray, 0);
    int[] gapsConvIndex = this.getSeqGapsConvIndex(this.refSpeciesLabel);
    for (int ungappedPos = 0; ungappedPos < gapsConvIndex.length; ungappedPos++) {
      gappedConsPercentArray[gapsConvIndex[ungappedPos]] = blurredConsPercentArray[ungappedPos];
    }
    return gappedConsPercentArray;
  }

  public int[] getConsPercentArray() {
    return this.getConsPercentArray(1, this.getZoomFactor());
  }

  public int[] getConsPercentArray(int blur, float zoom) {
    int[] blurArray;
    if (blur == 1) {
      blurArray = this.consPercentArray;
    } else {
      blurArray = calcBlurredConsArray(consPercentArray, blur);
    }
    int[] zoomBlurArray;
    if (zoom == 1) {
      zoomBlurArray = blurArray;
    } else {
      zoomBlurArray = calcZoomedConsArray(blurArray, zoom);
    }
    return zoomBlurArray;
  }

  public int getGappedPosition(String speciesName, int ungappedPosition) {
    int gappedPosition = 0;
    int[] seqGapsConvIndex = this.getSeqGapsConvIndex(speciesName);
    // Past the end gives the last letter's column, negatives give column 0; an empty sequence has
    // no last entry and throws here.
    if (seqGapsConvIndex.length <= ungappedPosition) { //If converter is not long enough, give last position
      gappedPosition = seqGapsConvIndex[seqGapsConvIndex.length - 1];
    } else if (ungappedPosition < 0) {
      gappedPosition = 0;
    } else {
      gappedPosition = seqGapsConvIndex[ungappedPosition];
    }
    return gappedPosition;
  }

  /**
   * For each species, entry k is the gapped column of its k-th letter. Must run after
   * createUngappedSequenceList, which fills the lengths it checks.
   */
  public boolean createSeqGapsConvIndex() {
    //HashMap<String speciesName, int[] converter>
    seqGapsConvIndex = new HashMap<>();
    String ungappedSequence;
    String gappedSequence;

    int ungappedPosition;
    int gappedPosition;
    int[] tempConversionArray;
    char tempChar;

    for (String currentSpecies : speciesLabels) {
      ungappedSequence = sequenceDataNoGaps.get(currentSpecies);
      gappedSequence = sequenceData.get(currentSpecies);

      tempConversionArray = new int[ungappedSequence.length()];

      ungappedPosition = 0;
      for (gappedPosition = 0; gappedPosition < gappedSequence.length(); gappedPosition++) {
        tempChar = Character.toUpperCase(gappedSequence.charAt(gappedPosition));
        if (Character.isLetter(tempChar)) {
          tempConversionArray[ungappedPosition] = gappedPosition;
          ungappedPosition++;
        }
      }
      // Stops at the first mismatching species, leaving the map partly filled.
      if (ungappedPosition != ungappedSequence.length()) {
        System.out.println("Something went wrong in createSeqGapsConvIndex");
        System.out.println("ungappedPosition=" + ungappedPosition + ",ungappedSequenceLength=" + ungappedSequence.length());
        return false;
      } else {
        seqGapsConvIndex.put(currentSpecies, tempConversionArray);
      }
    }
    return true;
  }

  // Builds for each sequence an array of the gapped positions of its letters
  public boolean createGapConverters(String[] alignedSequences) {
    ArrayList tempConvIndexList = new ArrayList();
    refSeqConvIndex = new int[alignedSequences.length][];
    for (int currentSeq = 0; currentSeq < alignedSequences.length; currentSeq++) {
      String inputString = alignedSequences[currentSeq];
      tempConvIndexList.clear();
      for (int gappedPosition = 0; gappedPosition < inputString.length(); gappedPosition++) {
        char tempChar = Character.toUpperCase(inputString.charAt(gappedPosition));
        if (Character.isLetter(tempChar)) {
          tempConvIndexList.add(gappedPosition);
        }
      }
      refSeqConvIndex[currentSeq] = new int[tempConvIndexList.size()];
      for (int ungappedPosition = 0; ungappedPosition < tempConvIndexList.size(); ungappedPosition++) {
        refSeqConvIndex[currentSeq][ungappedPosition] = (Integer) tempConvIndexList.get(ungappedPosition);
      }
    }
    return true;
  }

  public HashMap getMotifMap() {
    return this.motifMap;
  }
  
  public String getAlignedSequenceAsFasta() {
    StringBuilder fastaSequence = new StringBuilder();
    for (String speciesLabel : speciesLabels) {
      fastaSequence.append(">").append(speciesLabel).append("\n").append(sequenceData.get(speciesLabel)).append("\n");
    }
    String returnString = fastaSequence.toString().trim();
    return returnString;
  }

  /**
   * Only seqLengthArray is kept; the A and T counts are computed and dropped.
   */
  public boolean calcATRichness() {
    int tempSeqLength = 0;
    int numAT = 0;
    //Start by initializing the seqLengthArray to the appropriate size
    seqLengthArray = new int[speciesLabels.length];
    for (int speciesIndex = 0; speciesIndex < speciesLabels.length; speciesIndex++) {
      String tempSeq = sequenceDataNoGaps.get(speciesLabels[speciesIndex]);
      char[] tempCharArray = tempSeq.toCharArray();
      numAT = countCharInstances(tempCharArray, 'A') + countCharInstances(tempCharArray, 'T');
      tempSeqLength = tempSeq.length();
      seqLengthArray[speciesIndex] = tempSeq.length();
    }
    return true;
  }

  public int countCharInstances(char[] inputCharArray, char searchChar) {
    int numInstances = 0;
    for (int i = 0; i < inputCharArray.length; i++) {
      if (Character.toUpperCase(inputCharArray[i]) == Character.toUpperCase(searchChar)) {
        numInstances++;
      }
    }
    return numInstances;
  }

  public String getRefSpeciesLabel() {
    return this.refSpeciesLabel;
  }

  public int getLongestSpeciesLength(boolean gapped) {
    int longestLength = 0;
    for (String speciesLabel : sequenceData.keySet()) {
      longestLength = Math.max(longestLength, getSequenceLength(speciesLabel, gapped));
    }
    return longestLength;
  }

  public int getSequenceLength(String speciesLabel, boolean gapped) {
    String speciesSequence;
    if (gapped) {
      speciesSequence = getSequenceData(speciesLabel);
    } else {
      speciesSequence = getSequenceDataNoGaps(speciesLabel);
    }
    if (speciesSequence == null) {
      return 0;
    } else {
      return speciesSequence.length();
    }
  }

  //Removes any non letter character from a string
  public String removeGaps(String gappedString) {
    String ungappedString = "";
    for (int i = 0; i < gappedString.length(); i++) {
      char tempChar = gappedString.charAt(i);
      if (Character.isLetter(tempChar)) {
        ungappedString += tempChar;
      }
    }
    return ungappedString;
  }

  //Uses a file Scanner to initialize a HashMap<String, String> of sequenceData.
  private boolean parseScannerToHashMap(Scanner fastaSequenceScanner) {
    //Ensure the sequenceData is empty
    sequenceData = new HashMap<>();

    if (fastaSequenceScanner == null) {
      return false;
    }

    String readLine = "";
    String labelLine = "";
    String sequenceLine = "";

    ArrayList speciesLabelsList = new ArrayList();

    // Loop through file and load in sequence
    while (fastaSequenceScanner.hasNext()) {
      readLine = fastaSequenceScanner.nextLine();
      if (readLine.startsWith(">")) {// New Species 
        if (labelLine.isEmpty() || sequenceLine.isEmpty()) { // If reading the first species
        } else {// Done reading a new AlignedSequence
          // Store the sequence data read so far and then clear everything
          speciesLabelsList.add(labelLine);
          sequenceData.put(new String(labelLine), new String(sequenceLine));
          labelLine = "";
          sequenceLine = "";
        }
        // Get the new species label
        labelLine = readLine.substring(1);
        labelLine = labelLine.split("\\s")[0]; // Get everything up until the first space
      } else {
        sequenceLine = sequenceLine.concat(readLine);
      }
    }

    // The last record is stored after the loop. On empty input this adds an empty label with empty
    // data, so speciesLabels is never empty.
    speciesLabelsList.add(labelLine);
    this.speciesLabels = new String[speciesLabelsList.size()];
    speciesLabels = (String[]) speciesLabelsList.toArray(speciesLabels);
    
    sequenceData.put(new String(labelLine), new String(sequenceLine));

    //Set refSpeciesLabel to first species
    this.refSpeciesLabel = speciesLabels[0];

    return true;
  }

  //Takes a reference - create a scanner and use the scanner method.
  private boolean parseFastaFileToHashMap(File fastaAlignmentFile) {
    try (Scanner fastaSequenceScanner = openFile(fastaAlignmentFile)) {
      return parseScannerToHashMap(fastaSequenceScanner);
    }
  }

  //Takes a String - create a scanner and use the scanner method.
  private boolean parseFastaAlignmentStringToHashMap(String fastaAlignmentString) {
    Scanner fastaSequenceScanner = new Scanner(fastaAlignmentString);
    return parseScannerToHashMap(fastaSequenceScanner);
  }

  //Makes the sequenceDataNoGaps HashMap by using the sequenceData
  public boolean createUngappedSequenceList() {
    sequenceDataNoGaps.clear();

    String tempSeq = "";
    // seqID advances only on success, so an exception stops the loop instead of skipping a
    // species.
    for (int seqID = 0; seqID < speciesLabels.length;) {
      try {
        tempSeq = (sequenceData.get(speciesLabels[seqID]));
        sequenceDataNoGaps.put(speciesLabels[seqID], this.removeGaps(tempSeq));
        seqID++;
      } catch (Exception e) {
        System.err.println("Unable to create ungapped sequence:" + e.toString());
        return false;
      }
    }

    return true;
  }

  public void printAlignment(boolean printGaps) {
    for (int seqIndex = 0; seqIndex < speciesLabels.length; seqIndex++) {
      System.out.println(">" + speciesLabels[seqIndex]);
      String sequenceString;
      if (printGaps) {
        sequenceString = sequenceData.get(speciesLabels[seqIndex]);
        System.out.println(sequenceString);
      } else {
        sequenceString = sequenceDataNoGaps.get(speciesLabels[seqIndex]);
        System.out.println(sequenceString);
      }
    }
  }

  private void printUngappedAlignment() {
    for (String speciesLabel : speciesLabels) {
      System.out.println(sequenceDataNoGaps.get(speciesLabel));
    }
  }

  private void printGappedAlignment() {
    for (String speciesLabel : speciesLabels) {
      System.out.println(sequenceData.get(speciesLabel));
    }
  }

  public static Scanner openFile(File newFile) {
    // Make a Scanner to load in the file
    Scanner returnScanner = null;
    try {
      returnScanner = new Scanner(newFile);
    } catch (FileNotFoundException ex) {
      System.err.println("Could not open Alignment File:" + ex.toString());
    }
    return returnScanner;
  }

  public String[] getSpeciesLabels() {
    return this.speciesLabels;
  }

  public int getBlurFactor() {
    return this.blurFactor;
  }

  /**
   * Recomputes the percentages at once, since calcConsPercent reads blurFactor.
   */
  public void setBlurFactor(int newBlur) {
    this.blurFactor = newBlur;
    updateConsArrays();
  }

  public float getZoomFactor() {
    return this.zoomFactor;
  }

  public void setZoomFactor(float newZoom) {
    this.zoomFactor = newZoom;
  }

  public boolean isSuccess() {
    return this.success;
  }

  public boolean isSelected() {
    return this.isSelected;
  }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public String getSequenceName() {
    return this.sequenceName;
  }

  public String getSequenceFileName() {
    return this.sequenceFileName;
  }

  public File getSequenceFile() {
    return this.sequenceFile;
  }

  public int[] getSeqLengthArray() {
    return this.seqLengthArray;
  }

  public int[] getFullConsPercentArray() {
    return this.consPercentArray;
  }

  public int[][] getRefSeqConvIndex() {
    return this.refSeqConvIndex;
  }

  public String getSequenceData(String speciesLabel) {
    return this.sequenceData.get(speciesLabel);
  }

  public HashMap getSequenceData() {
    return this.sequenceData;
  }

  public String[] getSequenceDataAsArray() {
    String[] sequenceArray = new String[speciesLabels.length];
    for (int seqID = 0; seqID < sequenceArray.length; seqID++) {
      sequenceArray[seqID] = sequenceData.get(speciesLabels[seqID]);
    }
    return sequenceArray;
  }

  public String getSequenceDataNoGaps(String speciesLabel) {
    return this.sequenceDataNoGaps.get(speciesLabel);
  }
  
  public String getSubsequence(String speciesLabel, int startPosition, int length, boolean gapped, int orientation) {
    //Get the correct sequence
    String sequence = (gapped) ? getSequenceData(speciesLabel) : getSequenceDataNoGaps(speciesLabel);
    // == compares references, so only an identical empty String object matches. substring throws
    // when the range leaves the sequence.
    if ((sequence == null) || (sequence == "")) {
      return null;
    }
    
    //Pull out the subsequence
    String subsequence = sequence.substring(startPosition, startPosition + length);
    
    //Now check orientation and take the reverse compliment if needed.
    if (orientation < 0) {
      subsequence = Motif.revComp(subsequence);
    }
    
    return subsequence;
  }
  
  public HashMap getSequenceDataNoGaps() {
    return this.sequenceDataNoGaps;
  }

  public String[] getSequenceDataNoGapsAsArray() {
    String[] sequenceArray = new String[speciesLabels.length];
    for (int seqID = 0; seqID < sequenceArray.length; seqID++) {
      sequenceArray[seqID] = sequenceDataNoGaps.get(speciesLabels[seqID]);
    }
    return sequenceArray;
  }


  /**
   * When several are selected the last one wins; null if none is.
   */
  public static AlignedSequence getSelectedAlignedSequence(AlignedSequence[] oldAlignedSequences) {
    AlignedSequence selectedAlignedSequence = null;
    for (AlignedSequence currentAlignedSequence : oldAlignedSequences) {
      System.out.println("Current Aligned Sequence selection:" + currentAlignedSequence.getSequenceName() + ":" + currentAlignedSequence.isSelected());
      if (currentAlignedSequence.isSelected()) {
        selectedAlignedSequence = currentAlignedSequence;
      }
    }
    return selectedAlignedSequence;
  }

  String[] findMatchesAtPosition(int currentPos, String speciesLabel, String[] fieldsArray) {
    ArrayList<String> returnStringArrayList = new ArrayList<>();

    //go through all motifs that are displayed
    for (Motif currentMotif : motifMap.values()) {
      if (!currentMotif.getIsDisplayed()) {
        continue;
      }
      //go through all matches for this sequence
      for (Match currentMatch : currentMotif.getMatches(this.getSequenceName(), speciesLabel).values()) {
        //Check if match starts at position or earlier
        if (Math.abs(currentMatch.getPosition()) > currentPos) {
          continue;
        }
        
        //Set matchLength
        String matchingMotifSequence = currentMatch.getMatchingMotifSequence();
        int matchLength = 0;
        // Matches recorded as "PWM" carry no sequence text, so the length comes from the motif.
        if (matchingMotifSequence.equalsIgnoreCase("PWM")) {
          matchLength = ((PWMMotif) currentMotif).getMotifLength();
        } else {
          matchLength = matchingMotifSequence.length();
        }
        
        //Check if match ends at position or after
        if (Math.abs(currentMatch.getPosition()) + matchLength <= currentPos) {
          continue;
        }
          
        //Finally create a formatted String for this Match
        StringBuilder formattedStringBuilder = new StringBuilder();
        for (String currentField : fieldsArray) {
          switch (currentField) {
            case "motifName":
              formattedStringBuilder.append(currentMotif.getMotifName()).append(":");
              break;
            case "position":
              formattedStringBuilder.append(currentMatch.getPosition()).append("-").append(currentMatch.getPosition() + matchLength - 1).append("bp").append(",");
              break;
            case "orientation":
              formattedStringBuilder.append(currentMatch.getOrientation()).append(",");
              break;
            case "orientationString":
              String orientationString = (currentMatch.getOrientation()>=0) ? "+" : "-";
              formattedStringBuilder.append(orientationString).append(",");
              break;
            case "score":
              String scoreString;
              switch (currentMotif.getMotifType()) {
                case Motif.IUPAC_TYPE:
                  scoreString = String.format("%d mismatches", (int) currentMatch.getScore());
                  break;
                case Motif.PWM_TYPE:
                  scoreString = String.format("score(-ln): %.2f", Math.abs(currentMatch.getScore()));
                  break;
                default:
                  scoreString = "unknown score";
              }
              formattedStringBuilder.append(scoreString).append(",");
              break;
            default:
              formattedStringBuilder.append("").append(",");
          }
        }
        // Drops only the trailing comma; the colon after motifName stays.
        returnStringArrayList.add(formattedStringBuilder.toString().replaceAll(",$", ""));
      }
    }
    String[] returnArrayForSize = new String[returnStringArrayList.size()];
    return returnStringArrayList.toArray(returnArrayForSize);
  }
}
