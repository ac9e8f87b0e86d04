package twine;

import WelnoRen.WelnoRen_2;
import net.xeoh.plugins.base.annotations.Capabilities;
import net.xeoh.plugins.base.annotations.PluginImplementation;

/**
 * A plugin found on the test class path: it returns a copy of the first alignment under a new
 * name.
 */
@PluginImplementation
public class CopyFirstAlignmentPlugin implements WelnoRen_2 {

    public String getPluginName() {
        return "Copy first alignment";
    }

    @Capabilities
    public String[] capabilities() {
        return new String[] {"pluginName:" + getPluginName()};
    }

    /**
     * Only the first alignment is read, so the array must hold at least one. The copy keeps its
     * FASTA text and motif map under the name plus "_copy".
     */
    public AlignedSequence[] manipAlignedSequence(AlignedSequence[] sequences) {
        AlignedSequence first = sequences[0];
        return new AlignedSequence[] {
            new AlignedSequence(first.getSequenceName() + "_copy", first.getAlignedSequenceAsFasta(), first.getMotifMap())};
    }
}
