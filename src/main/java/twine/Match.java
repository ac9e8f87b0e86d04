package twine;

/**
 * Class to hold basic information about a single instance of an match between an
 * motif and a sequence.
 * 
 * 
 */
public class Match {

    /** Single value to represent forward match - 1 **/
    public static final int FORWARD_ORIENTATION = 1; 
    /** Single value to represent reverse match - (-1) **/
    public static final int REVERSE_ORIENTATION = -1; 
    /** Single null value for convienience - 0 **/
    public static final int NO_MATCH = 0; 
    
    // STORED VALUES
    private String sequenceName;
    private String speciesName;
    private int position;
    private int orientation;
    
    // Is this instance of a match from a global/consensus sequence? 
    private boolean isConserved = false;
    
    private String matchingMotifSequence = "";  
    
    private float score = 0.0f;
    
    /**
     * Stays 0 unless the seven-argument constructor or setConsPercent sets it.
     */
    private int consPercent;
    
    // CONSTRUCTORS
    
    public Match(String seqName, String specName, 
                int pos, int orient, float score, String matchingMotifSeq){
        this.sequenceName = seqName;
        this.speciesName = specName;
        this.position = pos;
        this.orientation = orient;
        this.score = score;
        this.matchingMotifSequence = matchingMotifSeq;
    }
    
    public Match(String seqName, String specName, 
                int pos, int orient, float score, String matchingMotifSeq,
                int percent){
        // Delegates so both constructors set the same six fields, and the extra argument only adds
        // the percentage.
        this(seqName, specName, pos, orient, score, matchingMotifSeq);
        this.consPercent = percent;
    }
    
    public boolean isConserved(){
        return isConserved;
    }
    
    public void setConserved(boolean isConserved){
        this.isConserved = isConserved;
    }
    
    public void setConsPercent(int percent){
        this.consPercent = percent;
    }
    
    public int getPosition(){
        return position;
    }
    
    public int getOrientation(){
        return orientation;
    }
    
    /**
     * Converts an orientation value (FORWARD_ORIENTATION, REVERSE_ORIENTATION
     * or anything else) to a character for drawing.
     * Keeps the implementation of displaying strings like "+3", "-7" for
     * matches in one place
     * 
     * @param orientation 
     * @return '+' if orientation is forward, '-' if orientation is 
     *          reverse, '.' if no clear orientation
     */
    public static char getOrientSign(int orientation){
        char orientSign;
        switch(orientation){
            case FORWARD_ORIENTATION:
                orientSign = '+';
                break;
            
            case REVERSE_ORIENTATION:
                orientSign = '-';
                break;
                
            // NO_MATCH and any other value fall here, so the result is always one of three
            // characters.
            default:
                orientSign = '.';
                break;
        }
        return orientSign;
    }
    
    public char getOrientSign(){
        return Match.getOrientSign(this.orientation);
    }
    
    /**
     * Static function to get a string (like "+77") for a location from
     * the orientation and position
     * 
     * @param orient Orientation
     * @param position Integer Position
     * @return String with both orientation and position 
     */
    public static String getLocString(int orient, int position){
        StringBuilder sb = new StringBuilder();
        // Any orientation other than 1 or -1 gives a dot, so NO_MATCH at position 5 yields ".5",
        // which getRevLocString then rejects.
        sb.append(Match.getOrientSign(orient)).append(Integer.toString(position));
        return sb.toString();
    }
    
    public String getLocString(){
        return Match.getLocString(this.orientation, this.position);
    }
    
    public static String getRevLocString(String locString){
        // Returns null for anything but a sign followed by digits, such as "77", ".77" or "+7a"; a
        // null argument throws instead.
        if(!locString.matches("[\\+\\-][\\d]+")){
            return null;
        }
        switch(locString.charAt(0)){
            case '+':
                // The whole string is checked against the pattern first, so only the leading sign
                // can be a plus or minus, and replacing every occurrence flips just that sign, for
                // example "+77" becomes "-77".
                return locString.replace('+', '-');
                
            case '-':
                return locString.replace('-', '+');
                
            // Never reached, since the pattern only lets a plus or minus through.
            default:
                return locString;
        }
    }
    
    public float getScore(){
        return score;
    }
    
    public String getScoreAsString(){
        if(score >= 0){
            // Non-negative scores print with no decimals and are rounded, so 12.6 shows as "13",
            // while negative scores keep three places, so -0.25 shows as "-0.250".
            return String.format("%.0f", score);
        }else{
            return String.format("%.3f", score);
        }
    } 
    
    public String getSpeciesName(){
        return speciesName;
    }
    
    public String getMatchingMotifSequence(){
        return matchingMotifSequence;
    }

}
