package WelnoRen;

import net.xeoh.plugins.base.Plugin;

import twine.AlignedSequence;

/**
 * A WelnoRen provides access to the AlignedSequence data structure
 * used throughout the program.  The plugin will contain some code to manipulate
 * the WelnoRen arguments-- hence the name of the manipAlignedSequence
 * method that this plugin defines.
 */
public interface WelnoRen_2 extends Plugin{   
    public String getPluginName();
    /**
     * Receives the current sequences and returns the array that stands for the plugin's result.
     */
    public AlignedSequence[] manipAlignedSequence(AlignedSequence[] sequences);  
}
