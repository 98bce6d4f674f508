/*
 * Draws a state as an opaque white box whose children are placed by MyStateLayout, with a black
 * TitleLabelFigure with white text as its title bar. A figure listener tracks the box's size. When
 * the box is resized inside an AgentEditorFigure, each other state figure lying beyond the old
 * right or bottom edge has the position in its state's diagram data shifted by the same amount.
 * Minimum and preferred sizes are floored at 100 by 100, and selection is shown only on the title
 * bar.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.StateDiagramData;
import com.miterel.gui.gef.layout.MyStateLayout;
import com.miterel.gui.gef.part.MyStateEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Figure of a state: a title bar above the state's content.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class MyStateFigure extends MyFigure {
    // Floors applied by getMinimumSize and getPreferredSize; a value of -1 turns the matching
    // floor off.
    private static int MIN_WIDTH = 100;
    private static int MIN_HEIGHT = 100;

    // Added as a child in the constructor; MyStateLayout recognises it as a TitleLabelFigure and
    // stretches it across the top.
    private TitleLabelFigure title;

    /**
     * used to find the size change of this figure
     */
    private Dimension oldSize;

    public MyStateFigure(MyStateEditPart part) {
        super(part);

        this.setBackgroundColor(ColorConstants.white);
        this.setForegroundColor(ColorConstants.black);

        this.setLayoutManager(new MyStateLayout());

        title = new TitleLabelFigure();
        title.setBackgroundColor(ColorConstants.black);
        title.setForegroundColor(ColorConstants.white);
        this.add(title);

        this.setOpaque(true);

        // draw2d calls figureMoved when the bounds change, for a move as well as a resize; only a
        // size change leads to work here.
        this.addFigureListener(new FigureListener() {
            public void figureMoved(org.eclipse.draw2d.IFigure source) {

                Dimension itemNewSize = getSize();

                // The first call only records the size, so the first bounds the figure receives
                // never shift its siblings.
                if(oldSize == null){
                    oldSize = itemNewSize.getCopy();
                }else{

                    if( ! oldSize.equals( itemNewSize)){
                        // size changed

                        int changedWidth = itemNewSize.width - oldSize.width;
                        int changedHeight = itemNewSize.height - oldSize.height;

                        if(getParent() instanceof AgentEditorFigure)
                        {
                            for (Object o : getParent().getChildren()) {
                                if(o != source && o instanceof MyStateFigure){
                                    MyStateFigure child = (MyStateFigure) o;

                                    // check if child should be moved
                                    IState state = child.getEditPart().getState();
                                    StateDiagramData stateDiagramData = (StateDiagramData) state.getDiagramData();
                                    // a state without diagram data is placed by the automatic layout
                                    if(stateDiagramData == null) continue;

                                    boolean xChanged = false;
                                    boolean yChanged = false;
                                    StateDiagramData newDiagramData = null;

                                    // The source's right edge minus the growth is the right edge
                                    // at the old width. Example: source at x 50 grown from width
                                    // 200 to 250 gives changedWidth 50 and threshold
                                    // 50+250-50=300; a sibling at x 320 moves to 370 in its
                                    // diagram data, one at x 280 stays.
                                    if(child.getBounds().getLeft().x > source.getBounds().getRight().x - changedWidth){
                                        if(!xChanged){
                                            xChanged = true;
                                            // One StateDiagramData is built per sibling and shared
                                            // by the x and y shifts, starting from the sibling's
                                            // stored bounds.
                                            newDiagramData = new StateDiagramData();
                                            newDiagramData.setBounds(stateDiagramData.getBounds());
                                        }
                                        newDiagramData.getBounds().x += changedWidth;
                                    }

                                    // Same test on the vertical axis against the bottom edge at
                                    // the old height; a sibling can be shifted on both axes.
                                    if(child.getBounds().getTop().y > source.getBounds().getBottom().y -changedHeight){
                                        if(!yChanged){
                                            yChanged = true;

                                            if(newDiagramData == null){
                                                newDiagramData  = new StateDiagramData();
                                                newDiagramData.setBounds(stateDiagramData.getBounds());
                                            }
                                        }
                                        newDiagramData.getBounds().y += changedHeight;
                                    }

                                    if(xChanged || yChanged){
                                        // Only the state's diagram data is replaced; the sibling
                                        // figure's bounds are not touched here.
                                        state.setDiagramData(newDiagramData);
                                    }
                                }
                            }
                        }

                        // Updated only on a real size change, so each delta is measured from the
                        // last size that triggered a shift.
                        oldSize = itemNewSize.getCopy();
                    }
                }


            }
        });
    }

    // Takes the superclass minimum and raises each side to its floor: a 60x140 result becomes
    // 100x140.
    public Dimension getMinimumSize(int wHint, int hHint) {
        Dimension d = super.getMinimumSize(wHint, hHint);
        if (MIN_WIDTH != -1)
            d.width = Math.max(d.width, MIN_WIDTH);
        if (MIN_HEIGHT != -1)
            d.height = Math.max(d.height, MIN_HEIGHT);

        return d;
    }

    // Built from the superclass minimum size, so the preferred size equals what getMinimumSize
    // returns for the same hints.
    public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension d = super.getMinimumSize(wHint, hHint);
        if (MIN_WIDTH != -1)
            d.width = Math.max(d.width, MIN_WIDTH);
        if (MIN_HEIGHT != -1)
            d.height = Math.max(d.height, MIN_HEIGHT);

        return d;
    }

    public MyStateEditPart getEditPart() {
        return (MyStateEditPart) super.getEditPart();
    }

    public TitleLabelFigure getTitle() {
        return title;
    }

    // Selection highlights only the title bar; the body keeps its white background.
    public void setSelected(boolean b) {
        title.setSelected(b);
    }
}
