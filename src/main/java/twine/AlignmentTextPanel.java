/*
 * Shows alignment text in a non-wrapping text area, and both constructors call initPanel, so each
 * panel gets the same setup.
 */
package twine;

import javax.swing.JTextArea;

public class AlignmentTextPanel extends JTextArea {

    public AlignmentTextPanel()
    {
    	super();
    	initPanel();
    }
    
    public AlignmentTextPanel(String alignmentText)
    {
    	super(alignmentText);
    	initPanel();
    }
    
    private void initPanel()
    {
    	// turn off line wrap for alignment text
    	this.setLineWrap(false);
    	// The font is read once, from AlignmentTextSuperPanel's static getter, when the panel is
    	// built.
    	setFont(AlignmentTextSuperPanel.getSeqFont());
    }
}
