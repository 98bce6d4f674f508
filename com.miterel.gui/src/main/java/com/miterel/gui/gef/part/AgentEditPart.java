/*
 * Shows an Agent as an AgentEditorFigure, with the agent's states as child edit parts. The
 * figure's DelegatingLayoutManager is created in createFigure, so createFigure must run before
 * setStateFigureBounds is called with applyLayoutCons true. While the part is active, it refreshes
 * on any state or link being added or removed. setStateModelBounds copies each state figure's
 * bounds into the model, and setStateFigureBounds reads them back as position constraints.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IAgentModelListener;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.gui.gef.editor.ModelUtils;
import com.miterel.gui.gef.figures.AgentEditorFigure;
import com.miterel.gui.gef.figures.MyStateFigure;
import com.miterel.gui.gef.layout.DelegatingLayoutManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class AgentEditPart extends AbstractGraphicalEditPart {

	private DelegatingLayoutManager delegatingLayoutManager;
	/**
	 * The flag is only stored and returned in this part.
	 */
	private boolean ignoreDiagramDataChanges;

	@Override
	protected IFigure createFigure() {
		AgentEditorFigure mainFigure = new AgentEditorFigure();
		delegatingLayoutManager = new DelegatingLayoutManager(this);
		mainFigure.setLayoutManager(delegatingLayoutManager);
		return mainFigure;
	}

	@Override
	public void activate() {
		super.activate();
		getAgent().addAgentModelListener(modelListener);
	}

	@Override
	public void deactivate() {
		getAgent().removeAgentModelListener(modelListener);
		super.deactivate();
	}

	@Override
	protected void createEditPolicies() {
		// Installing null under LAYOUT_ROLE leaves this part with no layout policy.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, null);
	}

	public Agent getAgent() {
		return (Agent) getModel();
	}

	public List getModelChildren() {
		return Arrays.asList(getAgent().getStates());
	}

	public boolean setStateModelBounds() {
		// The cast assumes that every child part is a MyStateEditPart.
		List<MyStateEditPart> children = getChildren();
		for (MyStateEditPart stateEditPart : children) {
			MyStateFigure figure = (MyStateFigure) stateEditPart.getFigure();
			if (figure == null) {
				continue;
			}
			Rectangle r = figure.getBounds().getCopy();
			IState state = stateEditPart.getState();
			// Model-change handling on the state's part is switched off while the bounds are
			// written, then switched back on.
			stateEditPart.setIgonoreModelChanges(true);
			ModelUtils.setBounds(state, r);
			stateEditPart.setIgonoreModelChanges(false);
		}
		// The result is always true; states without a figure are skipped.
		return true;
	}

	public boolean setStateFigureBounds(boolean applyLayoutCons) {
		List<MyStateEditPart> children = getChildren();
		for (MyStateEditPart stateEditPart : children) {
			Rectangle r = ModelUtils.getBounds(stateEditPart.getState());
			// The method stops at the first state that lacks stored bounds or a figure. States
			// earlier in the loop already have their constraints, and later ones get none.
			if (r == null) {
				return false;
			}
			MyStateFigure figure = (MyStateFigure) stateEditPart.getFigure();
			if (figure == null) {
				return false;
			}
			if (applyLayoutCons) {
				// Only the stored position is used; a width and height of -1 let the XY layout
				// size the figure to its preferred size.
				delegatingLayoutManager.setXYLayoutConstraint(figure, 
						new Rectangle(r.x, r.y, -1, -1));
			}
		}
		return true;
	}

	public void setIgnoreDiagramDataChanges(boolean ignoreDiagramDataChanges) {
		this.ignoreDiagramDataChanges = ignoreDiagramDataChanges;
	}
	
	public boolean isIgnoreDiagramDataChanges() {
		return ignoreDiagramDataChanges;
	}

	/**
	 * Each of the four events triggers a full refresh, which rebuilds the children from getStates.
	 */
	private IAgentModelListener modelListener = new IAgentModelListener() {

		@Override
		public void stateRemoved(Agent agent, IState state) {
			refresh();
		}

		@Override
		public void stataAdded(Agent agent, IState state) {
			refresh();
		}

		@Override
		public void linkRemoved(Agent agent, IStateLink link) {
			refresh();
		}

		@Override
		public void linkAdded(Agent agent, IStateLink link) {
			refresh();
		}

	};

}
