/*
 * Base edit part for a state node: it exposes the state's input and output links as connections
 * and its script as the only child, and supplies the anchors for links. While active it listens to
 * the state's diagram data, which moves the figure through the parent AgentEditPart's layout
 * constraint. It also listens to the state's properties, which either refresh the title or refresh
 * the whole part. Subclasses create the figure and call updateTitleLabel on it.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.IScript;
import com.miterel.core.engine.IStateModelListener;
import com.miterel.core.engine.statemachine.IDiagramData;
import com.miterel.core.engine.statemachine.IDiagramDataChangeListener;
import com.miterel.core.engine.statemachine.IDiagramDataSupport;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateDiagramData;
import com.miterel.core.engine.statemachine.Rect;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.MyFigure;
import com.miterel.gui.gef.figures.MyStateFigure;
import com.miterel.gui.gef.part.connector.StateLinkStartAnchor;
import com.miterel.gui.gef.policy.MyLayoutEditPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

public abstract class MyStateEditPart extends MyAbstractGraphicalEditPart implements NodeEditPart  {

    /**
     * While true, diagram data changes are not applied to the layout; setIgonoreModelChanges sets
     * it.
     */
    private boolean igonoreModelChanges = false;
    
    private IStateModelListener modelListener = new IStateModelListener() {

        public void captueChanged(IState state) {
        }

        // refresh() re-reads the model children and the source and target connections, so links
        // and script are rebuilt.
        public void stateChanged(IState state) {
            refresh();
        }
        
    };
    
	/**
	 * Keeps the figure's position and size in step with the state's stored bounds.
	 */
	IDiagramDataChangeListener diagramListener = new IDiagramDataChangeListener(){

		public void diagramDataChanged(IDiagramDataSupport module, IDiagramData data) {
		   if(!igonoreModelChanges){
				Rect rect = ((IStateDiagramData)data).getBounds();
				Rectangle r = new Rectangle(rect.x,rect.y,rect.width,rect.height);
				// The parent must be an AgentEditPart or this cast fails. The Rect is copied field
				// by field, so x=10, y=20, width=100, height=50 becomes the same Rectangle
				// constraint.
				AgentEditPart ap = (AgentEditPart) getParent();
	            ap.setLayoutConstraint(MyStateEditPart.this, getFigure(), r);
			}
		}
	};
	
	private final IObjectChangeListener statePropertiesChangeListener = new IObjectChangeListener() {
        public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
            // A name change, matched ignoring case, only relabels the title. Link and script
            // changes need a full refresh because they alter connections or children.
            if(propertyName.equalsIgnoreCase("name")){
                updateTitleLabel((MyStateFigure) getFigure());
            }else if(propertyName.equals("input_links") || propertyName.equals("output_links")){
            	refresh();
            }else
            if(propertyName.equals("script")){
                refresh();
            }
        }
	};

    @Override
    protected IMyFigure createFigure() {
        return null;
    }

    @Override
    public List getModelSourceConnections() {
        // For a state that does not exist, the inherited behaviour supplies the list instead of
        // the state's links.
        if(getState().isExists()){
            return Arrays.asList(getState().getOutputLinks());
        }else{
            return super.getModelSourceConnections();
        }
    }
    
    @Override
    public List getModelTargetConnections() {
        if(getState().isExists()){
            return Arrays.asList(getState().getInputLinks());
        }else{
            return super.getModelTargetConnections();
        }
    }
    
    /**
     * Outgoing links start at a StateLinkStartAnchor built from the connection itself. Incoming
     * links and connections still being created attach with a ChopboxAnchor on the figure's box.
     */
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        return new StateLinkStartAnchor(connection, getFigure());
    }

    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        return new ChopboxAnchor(getFigure());
    }

    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return new ChopboxAnchor(getFigure());
    }

    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return new ChopboxAnchor(getFigure());
    }

	/**
	 * Returns at most one child, the state's script; with no script the list is empty, never null.
	 */
	protected List getModelChildren() {
		IScript script = getState().getScript();
		List list = new ArrayList();
		if(script!=null){
		    list.add(script);
		}
		return list;
	}
	
	public IState getState(){
	    return (IState)getModel();
	}

	@Override
	public void activate() {
	    // Listeners are added after the part is active and removed before it is deactivated, using
	    // the same instances so that removal matches.
	    super.activate();
		getState().addDiagramDataChangeListener(diagramListener);
        getState().addObjectChangeListener(statePropertiesChangeListener);
	}

	@Override
	public void deactivate() {
		getState().removeDiagramDataChangeListener(diagramListener);
        getState().removeObjectChangeListener(statePropertiesChangeListener);
		super.deactivate();
	}

    public void setIgonoreModelChanges(boolean igonoreModelChanges) {
        this.igonoreModelChanges = igonoreModelChanges;
    }
    
    protected void updateTitleLabel(MyStateFigure figure){
        // A null state name is shown as an empty title.
        figure.getTitle().setText(StringUtils.defaultString(getState().getName()));
    }

    @Override
    protected void createEditPolicies() {
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new MyLayoutEditPolicy());
    }
    
    @Override
    public void drawFeedback(MyAbstractStatementEditPart.FeedbackPosition position, MyAbstractGraphicalEditPart part) {
        ((MyFigure)getFigure()).drawFeedback(position, part);
    }

    @Override
    public void hideFeedback() {
        ((MyFigure)getFigure()).drawFeedback(MyAbstractStatementEditPart.FeedbackPosition.fpNone, null);
    }
}
