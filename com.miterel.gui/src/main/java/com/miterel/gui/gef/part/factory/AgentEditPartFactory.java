/*
 * Turns each model object that a GEF viewer asks about into a new matching edit part and attaches
 * the model to it. The viewer calls createEditPart for the diagram contents and again for every
 * child or connection model that the parts report. This single chain of instanceof tests therefore
 * decides which part each agent, state, script, statement, title label or state link gets. The
 * tests run top to bottom and the first match wins, so a more specific type must stay above any
 * type it also satisfies.
 */
package com.miterel.gui.gef.part.factory;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.IAjaxSupport;
import com.miterel.core.engine.statements.InputStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PaginatorStatement;
import com.miterel.core.engine.statements.PauseStatement;
import com.miterel.core.engine.statements.RadioInputStatement;
import com.miterel.core.engine.statements.ScrollPageStatement;
import com.miterel.core.engine.statements.SelectStatement;
import com.miterel.core.engine.statements.SpecialCaptureStatement;
import com.miterel.core.engine.statements.UserInputStatement;
import com.miterel.core.engine.statements.advanced.CaptchaSolver;
import com.miterel.core.engine.statements.advanced.EmbeddedCrawlerCapture;
import com.miterel.core.engine.statements.advanced.EmbeddedCrawlerStatement;
import com.miterel.gui.gef.part.AgentEditPart;
import com.miterel.gui.gef.part.AjaxStatementEditPart;
import com.miterel.gui.gef.part.BlockEditPart;
import com.miterel.gui.gef.part.CaptchaSolverEditPart;
import com.miterel.gui.gef.part.CaptureBlockStatementEditPart;
import com.miterel.gui.gef.part.CaptureStatementEditPart;
import com.miterel.gui.gef.part.ClickNodeStatementEditPart;
import com.miterel.gui.gef.part.EmbeddedCrawlerCaptureStatementEditPart;
import com.miterel.gui.gef.part.EmbeddedCrawlerStatementEditPart;
import com.miterel.gui.gef.part.InitStateEditPart;
import com.miterel.gui.gef.part.InputStatementEditPart;
import com.miterel.gui.gef.part.LoadPageEditPart;
import com.miterel.gui.gef.part.LoopStatementEditPart;
import com.miterel.gui.gef.part.MyConnectionEditPart;
import com.miterel.gui.gef.part.PageStateEditPart;
import com.miterel.gui.gef.part.PaginatorEditPart;
import com.miterel.gui.gef.part.PauseStatementEditPart;
import com.miterel.gui.gef.part.RadioInputStatementEditPart;
import com.miterel.gui.gef.part.ScriptEditPart;
import com.miterel.gui.gef.part.ScrollPageStatementEditPart;
import com.miterel.gui.gef.part.SelectStatementEditPart;
import com.miterel.gui.gef.part.SpecialCaptureStatementEditPart;
import com.miterel.gui.gef.part.StatementEditPart;
import com.miterel.gui.gef.part.TitleLabelEditPart;
import com.miterel.gui.gef.part.TitleLabelModel;
import com.miterel.gui.gef.part.UserInputStatementEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Factory for a certain Edit Parts represented by Models 
 */
public class AgentEditPartFactory implements EditPartFactory {

    /* (non-Javadoc)
     * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart, java.lang.Object)
     */
    public EditPart createEditPart(EditPart context, Object modelElement) {
	// get EditPart for model element
	EditPart part = null;

	// A fresh part is built on every call; nothing is cached or shared between models.
	if (modelElement instanceof Agent) {
	    part = new AgentEditPart();
	} else if (modelElement instanceof PageState) {
	    part = new PageStateEditPart();
	} else if (modelElement instanceof InitState) {
	    part = new InitStateEditPart();
	} else if (modelElement instanceof Script) {
	    part = new ScriptEditPart();
	} else if (modelElement instanceof BlockStatement) {
	    part = new BlockEditPart();
	} else if (modelElement instanceof LoopStatement) {
	    part = new LoopStatementEditPart();
	} else if (modelElement instanceof CaptureBlockStatement) {
	    part = new CaptureBlockStatementEditPart();
	} else if (modelElement instanceof CaptureStatement) {
	    part = new CaptureStatementEditPart();
	} else if (modelElement instanceof ClickNodeStatement) {
	    part = new ClickNodeStatementEditPart();
	} else if (modelElement instanceof PaginatorStatement) {
	    part = new PaginatorEditPart();
	} else if (modelElement instanceof LoadPageStatement) {
	    part = new LoadPageEditPart();
	} else if (modelElement instanceof PauseStatement) {
	    part = new PauseStatementEditPart();
	} else if (modelElement instanceof ScrollPageStatement) {
	    part = new ScrollPageStatementEditPart();
	} else if (modelElement instanceof CaptchaSolver) {
	    part = new CaptchaSolverEditPart();
	} else if (modelElement instanceof RadioInputStatement) {
	    part = new RadioInputStatementEditPart();
	} else if (modelElement instanceof InputStatement) {
	    part = new InputStatementEditPart();
	} else if (modelElement instanceof SelectStatement) {
	    part = new SelectStatementEditPart();
	} else if (modelElement instanceof SpecialCaptureStatement) {
	    part = new SpecialCaptureStatementEditPart();
	} else if (modelElement instanceof UserInputStatement) {
	    part = new UserInputStatementEditPart();
	} else if (modelElement instanceof EmbeddedCrawlerStatement) {
	    part = new EmbeddedCrawlerStatementEditPart();
	} else if (modelElement instanceof EmbeddedCrawlerCapture) {
	    part = new EmbeddedCrawlerCaptureStatementEditPart();
	} else if (modelElement instanceof IStatement) {
	    if (modelElement instanceof IAjaxSupport) {
		part = new AjaxStatementEditPart();
	    } else {
		part = new StatementEditPart();
	    }
	} else if (modelElement instanceof TitleLabelModel) {
	    part = new TitleLabelEditPart();
	} else if (modelElement instanceof IStateLink) {
	    part = new MyConnectionEditPart();
	}

	// store model element in EditPart
	part.setModel(modelElement);

	// The returned part already holds its model element, which it reads back through getModel.
	return part;
    }
}
