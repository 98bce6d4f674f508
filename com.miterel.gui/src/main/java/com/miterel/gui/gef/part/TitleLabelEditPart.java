/*
 * Edit part for a title label whose figure takes its text and colours from a TitleLabelModel.
 * While the part is active, any change the model reports resets the figure's text from the model's
 * title. The part installs no edit policies, shows selection by highlighting the figure, and hands
 * selection drags to the parent part.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.gui.gef.editor.MyDragTracker;
import com.miterel.gui.gef.figures.TitleLabelFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.SelectionRequest;

public class TitleLabelEditPart extends AbstractGraphicalEditPart {

    private IObjectChangeListener listener = new IObjectChangeListener(){

        public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
            TitleLabelFigure figure = (TitleLabelFigure) getFigure();
            figure.setText(getTitleLabelModel().getTitle());
        }
        
    };
    
	protected IFigure createFigure() {
		TitleLabelFigure tf = new TitleLabelFigure(getTitleLabelModel().getTitle());
		// The two-argument TitleLabelModel constructor leaves both colours null; the item
		// constructor keeps a black background and a white foreground.
		tf.setBackgroundColor(getTitleLabelModel().getBackgroundColor());
        tf.setForegroundColor(getTitleLabelModel().getForegroundColor());
		return tf;
	}

	private TitleLabelModel getTitleLabelModel() {
		return (TitleLabelModel) getModel();
	}
	
	@Override
	protected void createEditPolicies() {

	}
	
    public void activate() {
        super.activate();
        getTitleLabelModel().addObjectChangeListener(listener);
    }
    
    public void deactivate() {
        super.deactivate();
        getTitleLabelModel().removeObjectChangeListener(listener);
    }
    
    @SuppressWarnings("deprecation")
	public void setSelected(int value) {
        super.setSelected(value);
        TitleLabelFigure tlf = (TitleLabelFigure) getFigure();
        // Any selection state, primary or not, turns the highlight on; repaint shows the change at
        // once.
        if (value != EditPart.SELECTED_NONE) {
            tlf.setSelected(true);
        } else {
            tlf.setSelected(false);
        }
        tlf.repaint();
    }
    
    public DragTracker getDragTracker(Request req) {
        if (req instanceof SelectionRequest){
            // On a selection request, dragging the label moves the parent, which must be a
            // MyAbstractGraphicalEditPart.
            return new MyDragTracker((MyAbstractGraphicalEditPart) getParent(), req);
        }
        return super.getDragTracker(req);
    }
}
