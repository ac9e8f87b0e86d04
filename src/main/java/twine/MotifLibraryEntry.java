/*
 * Holds one motif as a map from tag names to string values, and converts it to and from a single
 * line of the form "TAG:value;TAG:value". An entry is filled either by splitting such a line or by
 * copying fields from an existing Motif, where the motif type decides which type-specific tags are
 * added. Entries sort by their parsed motif name, through both compareTo and the inner comparator.
 */
package twine;

import java.util.Comparator;
import java.util.HashMap;

/**
 * As a HashMap, putting a tag that already exists replaces its value, so each tag holds at most
 * one value.
 */
public class MotifLibraryEntry extends HashMap<String, String> implements Comparable<MotifLibraryEntry> {

    //Final variables
    //Motif type values
    public static final String VALUE_UNKNOWN = "UNKNOWN";
    public static final String VALUE_IUPAC = "IUPAC";
    public static final String VALUE_PWM = "PWM";
    
    //Tags 
    public static final String TAG_NAME = "MOTIF_NAME";
    public static final String TAG_COLOR = "MOTIF_COLOR";
    public static final String TAG_TYPE = "MOTIF_TYPE";
    public static final String TAG_DRIFT = "MOTIF_DRIFT";
    public static final String TAG_CONS_ONLY = "MOTIF_CONS_ONLY";
    public static final String TAG_IS_DISPLAYED = "MOTIF_IS_DISPLAYED";
    //IUPAC Specific tags
    public static final String TAG_CONSENSUS = "MOTIF_CONSENSUS";
    public static final String TAG_MISMATCHES = "MOTIF_MISMATCHES";
    //PWM Specific tags
    public static final String TAG_MATRIX = "MOTIF_MATRIX";
    public static final String TAG_THRESHOLD = "MOTIF_THRESHOLD";
    public static final String TAG_LOWER_THRESHOLD = "MOTIF_LOWER_THRESHOLD";
    public static final String TAG_UPPER_THRESHOLD = "MOTIF_UPPER_THRESHOLD";
    
    
    
    /**
     * Example line: "MOTIF_NAME:abc;MOTIF_TYPE:IUPAC" splits on the tag separator into two
     * elements, and each element splits on the colon into a tag and a value.
     */
    public static final String TAG_TO_VALUE_DELIM = ":";
    public static final String TAG_DELIM = ";";
    public static final String VALUE_DELIM = ",";
    
    
    public MotifLibraryEntry(String parseableMotifString) {
        String[] motifElementsStringArray = parseableMotifString.split(TAG_DELIM);

        parseMotifElements(motifElementsStringArray);
    }

    /**
     * Common tags come first; the switch then adds only the tags for the motif's type, with the
     * casts depending on getMotifType agreeing with the runtime class.
     */
    public MotifLibraryEntry(Motif existingMotif) {
        put(TAG_NAME, existingMotif.getMotifName());
        put(TAG_COLOR, existingMotif.getMotifColorAsParseableString());
        put(TAG_TYPE, existingMotif.getMotifTypeAsParseableString());
        put(TAG_DRIFT, existingMotif.getMotifDriftAsParseableString());
        put(TAG_CONS_ONLY, existingMotif.getMotifConsOnlyAsParseableString());
        put(TAG_IS_DISPLAYED, existingMotif.getMotifIsDisplayedAsParseableString());
        switch (existingMotif.getMotifType()) {
            case Motif.IUPAC_TYPE:
                put(TAG_CONSENSUS, ((IUPACMotif) existingMotif).getMotifSequencesAsParseableString());
                put(TAG_MISMATCHES, ((IUPACMotif) existingMotif).getMotifMismatchesAsParseableString());
                break;
            case Motif.PWM_TYPE:
                put(TAG_MATRIX, ((PWMMotif) existingMotif).getMotifMatrixAsParseableString());
                put(TAG_LOWER_THRESHOLD, PWMMotif.getThresholdAsParseableString(((PWMMotif) existingMotif).getLowerThreshold()));
                put(TAG_UPPER_THRESHOLD, PWMMotif.getThresholdAsParseableString(((PWMMotif) existingMotif).getUpperThreshold()));
                break;
            default:
                break;
        }
    }

    /**
     * An element is kept only if it splits into exactly two parts, so "MOTIF_NAME:a:b" (three
     * parts) and "MOTIF_NAME:" (one part, as split drops trailing empty strings) are both skipped.
     * A repeated tag keeps the last value.
     */
    public void parseMotifElements(String[] motifElementsStringArray) {
        for (String currentElement : motifElementsStringArray) {
            String[] splitElement = currentElement.split(TAG_TO_VALUE_DELIM);
            if (splitElement.length == 2) {
                put(splitElement[0], splitElement[1]);
            }
        }
    }

    /**
     * Always returns a new object and never null.
     */
    public static MotifLibraryEntry parseMotifString(String parseableMotifString) {
        return new MotifLibraryEntry(parseableMotifString);
    }

    public String getMotifName() {
        return Motif.parseMotifNameString(get(TAG_NAME));
    }

    /**
     * Orders by the parsed name, which is the order a binary search over a sorted list of entries
     * relies on.
     */
    @Override
    public int compareTo(MotifLibraryEntry entry2) {
        String motifName1 = getMotifName();
        String motifName2 = entry2.getMotifName();
        return motifName1.compareTo(motifName2);
    }
    
    public void appendName(String appendTag){
        // If there is no name tag, get returns null and string concatenation stores "null"
        // followed by the tag.
        put(TAG_NAME, get(TAG_NAME)+appendTag);
    }
    
    public String getEntryAsParseableString(){
        // Keys come in HashMap iteration order, so the tag order in the output is not fixed and
        // need not match the order of the line that was parsed.
        String[] keys = keySet().toArray(new String[keySet().size()]);
        StringBuilder newSB = new StringBuilder();
        for(String key : keys){
            newSB.append(key).append(TAG_TO_VALUE_DELIM).append(get(key)).append(TAG_DELIM);
        }
        // Removes only the one trailing tag separator; an empty map gives an empty string.
        return newSB.toString().replaceFirst(TAG_DELIM+"$", "");
    }
    
    

    
    /**
     * Not static, so creating one needs an enclosing MotifLibraryEntry instance; it orders entries
     * the same way as compareTo.
     */
    public class MotifLibraryEntryComparator implements Comparator<MotifLibraryEntry>{

        @Override
        public int compare(MotifLibraryEntry entry1, MotifLibraryEntry entry2) {
            String motifName1 = entry1.getMotifName();
            String motifName2 = entry2.getMotifName();
            return motifName1.compareTo(motifName2);
        }
        
    }
}
