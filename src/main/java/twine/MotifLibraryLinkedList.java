package twine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Named list of library entries, loaded from and saved to one text file with one entry per line.
 */
public class MotifLibraryLinkedList extends LinkedList<MotifLibraryEntry>{
    
    /**
     * Suffix added to an entry's name to tell it apart from an existing entry with the same name.
     */
    public static final String appendTag = "_1";
    
    private String libraryName;
    
    public MotifLibraryLinkedList(File motifLibraryFile){
        openMotifLibraryFile(motifLibraryFile);
    }
    public MotifLibraryLinkedList(String libName){
        libraryName = libName;
    }
    
    public void setLibraryName(String newLibName){
        libraryName = newLibName;
    }
    public String getLibraryName(){
        return libraryName;
    }

    /**
     * Adds the new entry to the library.
     * @param newEntry The new entry to be added
     * @return true
     */
    @Override
    public boolean add(MotifLibraryEntry newEntry) {
        int newEntryPosition = 0;
        while(newEntryPosition >= 0){
            newEntryPosition = Collections.binarySearch(this, newEntry);
            if(newEntryPosition>=0){
                newEntry.appendName(appendTag);
            }
        }
        // The entry goes in at its insertion point, -(position) - 1, so the list stays sorted by
        // name. Resolves to LinkedList.add(int, E), not this override, so it does not recurse.
        this.add(-newEntryPosition - 1,newEntry);
        return true;
    }
    
    /**
     * The library name is the file name up to its last ".": "motifs.txt" gives "motifs". A name
     * starting with "." such as ".lib" is kept whole.
     */
    public void openMotifLibraryFile(File motifLibraryFile){
        //Get the file name without extension
        String fileName = motifLibraryFile.getName();
        int pos = fileName.lastIndexOf('.');
        if (pos > 0) {
            libraryName = fileName.substring(0, pos);
        }else{
            libraryName = fileName;
        }
        //Start loading the file
        try {
            Scanner libraryScanner = new Scanner(motifLibraryFile);
            while(libraryScanner.hasNextLine()){
                String motifLine = libraryScanner.nextLine();
                // Each line becomes one entry; a blank line gives an entry with no tags.
                MotifLibraryEntry newMotifEntry = MotifLibraryEntry.parseMotifString(motifLine);
                if(newMotifEntry!=null){
                    add(newMotifEntry);
                }
            }
            libraryScanner.close();
            
        } catch (FileNotFoundException ex) {
            // A missing file is only logged; the list stays empty but keeps the derived name.
            Logger.getLogger(MotifLibraryLinkedList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Saves the current motif library to the given folder, renaming an
     * existing library file there to the .old extension first.
     * @param motifLibraryFolder The folder to save the motif library to
     */
    public void saveMotifLibrary(File motifLibraryFolder){
        // Writes to "<folder>/<libraryName>.txt". The previous file, if any, is moved to ".old"
        // first, so one earlier version is kept.
        File newMotifLibraryFile = new File(motifLibraryFolder+"/"+libraryName+".txt");
        File oldMotifLibraryFile = new File(motifLibraryFolder+"/"+libraryName+".old");
        try {
            if(newMotifLibraryFile.exists()){
                newMotifLibraryFile.renameTo(oldMotifLibraryFile);
                newMotifLibraryFile = new File(motifLibraryFolder+"/"+libraryName+".txt");
            }else{
                newMotifLibraryFile.createNewFile();
            }
            
        } catch (IOException ex) {
            System.err.println("Couldn't create motif library file:"+ex);
        }
        
        // Runs even if the first block failed. Entries are written in list order, each ending
        // with "\n", and the writer is closed on a write error too.
        try (FileWriter writer = new FileWriter(newMotifLibraryFile)) {
            for(MotifLibraryEntry entry : this){
                writer.write(entry.getEntryAsParseableString()+"\n");
            }
            writer.flush();
        } catch (IOException ex) {
            // Write errors are printed, not thrown, so callers cannot tell whether the save
            // succeeded.
            System.err.println("Couldn't save motif library:"+ex);
        }
    }
    
}
