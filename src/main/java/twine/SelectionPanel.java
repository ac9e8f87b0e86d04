package twine;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * A panel class which is dedicated to drawing a selection rectangle
 * on an underlying panel.
 * 
 * The SelectionPanel accepts mouse clicks and calculates a 
 * rectangle which will be drawn. This class only concerns itself 
 * with the actions of drawing and resizing the panel, getting
 * information on mouse clicks and calculating the rectangle. The
 * class which uses SelectionPanel is responsible for converting 
 * between this class's coordinate system and the coordinate
 * system for other parts of the application
 *
 */

public class SelectionPanel extends JPanel {


	private Rectangle selectionRect = null;
	private Point mousePressedPoint;
	private Point mouseDraggedPoint;
	private int clickDistance = 5; // number of pixels that determine how
									// far a click has to be away from a
									// previous click to be "new"
	
	/**
	 * Default constructor. 
	 * Initialize components and set the initial bounds
	 */
    public SelectionPanel() {
        initComponents();
        
        // Starts at 1x1 so the transparent overlay covers nothing until resizePanel gives it the
        // host's size.
        this.setBounds(0, 0, 1, 1);
        
    }
    
	private void initComponents() {

        this.setBackground(new java.awt.Color(204, 255, 255));
        // Not opaque, so the panel beneath shows through everywhere except the selection band.
        this.setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }


	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		
		if (selectionRect != null) {
			AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .1f);
			g2d.setComposite(composite);
			g2d.setColor(Color.BLUE);
			g2d.fill(selectionRect);
			// Restores full opacity so the black outline is drawn solid over the 10% fill.
			g2d.setComposite(AlphaComposite.SrcOver);
			g2d.setColor(Color.BLACK);
			g2d.draw(selectionRect);
		}
		

	}


	@Override
	public void setPreferredSize(Dimension dim) {
		super.setPreferredSize(dim);
	}
	

	@Override
	public void setSize(Dimension dim) {
		super.setSize(dim);
	}


	@Override
	public void setSize(int width, int height) {
		super.setSize(width,height);

	}
	
	public void resizePanel(Dimension newSize) {
		this.setBounds(0,0,newSize.width,newSize.height);
	}
	
	/**
	 * With a selection present, a press within clickDistance pixels (x only) of one edge grabs
	 * that edge: the opposite edge becomes the anchor and the new point becomes the moving end. A
	 * press elsewhere clears the selection.
	 */
	public void setMousePressedPoint(Point newPoint) {
		
		if ((mousePressedPoint != null) && (mouseDraggedPoint != null) && (selectionRect != null)) {

			// if point is within clickDistance pixels of mousePressedPoint
			if (Math.abs(newPoint.x - mousePressedPoint.x) < clickDistance) {
				// The enclosing condition already requires mouseDraggedPoint to be non-null, so
				// only the else branch runs here.
				if (mouseDraggedPoint == null) {
					mousePressedPoint = newPoint;
				} else {
					mousePressedPoint = mouseDraggedPoint;
					mouseDraggedPoint = newPoint;
				}
			} else if (Math.abs(newPoint.x - mouseDraggedPoint.x) < clickDistance) {
				mouseDraggedPoint = newPoint;
			} else {
				mousePressedPoint = newPoint;
				mouseDraggedPoint = null;
				selectionRect = null;
				
				this.repaint();
			}
		} else {
			mousePressedPoint = newPoint;
		}	
	}
	
	public Rectangle getSelectionRect() {
		return selectionRect;
	}
	
	
	/**
	 * Precondition: a selection exists; with selectionRect null this throws NullPointerException.
	 */
	public boolean inRectangle(Point clickPoint) {
		return selectionRect.contains(clickPoint);
	}


	/**
	 * Precondition: setMousePressedPoint has been called first, since mousePressedPoint is
	 * dereferenced. Only x is taken from the points; the band always spans the full height.
	 */
	public void setMouseDraggedPoint(Point mouseDragged) {
		this.mouseDraggedPoint = mouseDragged;
		
		// constructing a selection rectangle which will go from the top of the
		// viewport to the bottom
		int x1 = mousePressedPoint.x;
		int x2 = mouseDraggedPoint.x;
		int y1 = 0;
		int y2 = this.getHeight()-1;
		int x = Math.min(x1,x2);
		int y = Math.min(y1,y2);
		// Example: press at x=40, drag to x=15 gives x=15, width=25, whichever direction the drag
		// went.
		int width = Math.abs(x2-x1);
		int height = Math.abs(y2-y1);
		
		selectionRect = new Rectangle(x,y,width,height);
		this.repaint();
		
	}
}
