package com.miterel.gui.gef.part;

import com.google.common.collect.Sets;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.IStatementVisitable;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.core.engine.statements.InputStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PaginatorStatement;
import com.miterel.core.engine.statements.PauseStatement;
import com.miterel.core.engine.statements.ScrollPageStatement;
import com.miterel.core.engine.statements.SelectStatement;
import com.miterel.gui.commands.diagram.AbstractDeleteCommand;
import com.miterel.gui.commands.diagram.DeleteClickCommand;
import com.miterel.gui.commands.diagram.DeleteInputCommand;
import com.miterel.gui.commands.diagram.DeleteLoopCommand;
import com.miterel.gui.commands.diagram.DeletePaginatorCommand;
import com.miterel.gui.commands.diagram.DeletePauseCommand;
import com.miterel.gui.commands.diagram.DeleteScrollCommand;
import com.miterel.gui.commands.diagram.DeleteSelectCommand;
import com.miterel.gui.gef.editor.MyDragTracker;
import com.miterel.gui.gef.editor.MyMenuManager;
import com.miterel.gui.gef.policy.MyLayoutEditPolicy;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.Window;

/**
 * Base of the statement edit parts. Follows the statement's changes, drags statements with
 * {@link MyDragTracker}, accepts drops from outside through {@link MyLayoutEditPolicy} and builds
 * the statement's context menu (Add, Capture, Delete).
 */
public abstract class MyAbstractStatementEditPart extends MyAbstractGraphicalEditPart {

	/**
	 * Where a dragged statement goes relative to the statement under the pointer.
	 */
	public enum FeedbackPosition {
		fpNone, fpTop, fpBottom
	}

	private final IObjectChangeListener statementListener = new IObjectChangeListener() {
		public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
			onStatementChanged(propertyName, oldValue, newValue);
		}
	};

	public IStatement getStatement() {
		return (IStatement) getModel();
	}

	@Override
	public void activate() {
		super.activate();
		getStatement().addObjectChangeListener(statementListener);
	}

	@Override
	public void deactivate() {
		getStatement().removeObjectChangeListener(statementListener);
		super.deactivate();
	}

	/**
	 * Called for every property change of the statement. Here the children are refreshed, so a
	 * container shows the statements added to or removed from it.
	 */
	protected void onStatementChanged(String property, Object oldValue, Object newValue) {
		refresh();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new MyLayoutEditPolicy());
	}

	@Override
	public DragTracker getDragTracker(Request request) {
		if (request instanceof SelectionRequest) {
			return new MyDragTracker(this, request);
		}
		return super.getDragTracker(request);
	}

	@Override
	public void fillContextMenu(MyMenuManager manager, EditPart activeEditPart) {
		boolean readOnly = isReadOnly();
		MenuManager addMenu = new MenuManager("Add");
		IContributionItem[] addItems = getAddItems();
		if (addItems != null && !readOnly) {
			for (IContributionItem item : addItems) {
				addMenu.add(item);
			}
		}
		fillExtraAdd(addMenu, readOnly);
		if (!addMenu.isEmpty()) {
			manager.add(addMenu);
		}
		MenuManager captureMenu = new MenuManager("Capture");
		fillExtraCapture(captureMenu, readOnly);
		if (!captureMenu.isEmpty()) {
			manager.add(captureMenu);
		}
		super.fillContextMenu(manager, activeEditPart);
	}

	/**
	 * Entries of the Add menu; null when the statement offers none.
	 */
	protected IContributionItem[] getAddItems() {
		return new IContributionItem[] { new ActionContributionItem(new AddPauseStatement()),
				new ActionContributionItem(new AddClickStatement()), new ActionContributionItem(new AddLoadPageStatement()) };
	}

	/**
	 * Hook for extra entries of the Add menu.
	 */
	protected void fillExtraAdd(MenuManager manager, boolean readOnlyMode) {
	}

	/**
	 * Hook for the entries of the Capture menu.
	 */
	protected void fillExtraCapture(MenuManager manager, boolean readOnlyMode) {
	}

	@Override
	protected AbstractDeleteCommand getDeleteCommand() {
		IStatement statement = getStatement();
		// scripts and loop bodies go with their state or loop
		if (statement.getParent() == null || statement instanceof Script || statement instanceof BlockStatement) {
			return null;
		}
		if (statement instanceof ClickNodeStatement) {
			return new DeleteClickCommand((ClickNodeStatement) statement);
		} else if (statement instanceof InputStatement) {
			return new DeleteInputCommand((InputStatement) statement);
		} else if (statement instanceof LoopStatement) {
			return new DeleteLoopCommand((LoopStatement) statement);
		} else if (statement instanceof PaginatorStatement) {
			return new DeletePaginatorCommand((PaginatorStatement) statement);
		} else if (statement instanceof PauseStatement) {
			return new DeletePauseCommand((PauseStatement) statement);
		} else if (statement instanceof ScrollPageStatement) {
			return new DeleteScrollCommand((ScrollPageStatement) statement);
		} else if (statement instanceof SelectStatement) {
			return new DeleteSelectCommand((SelectStatement) statement);
		}
		return new AbstractDeleteCommand() {
			public void execute() {
				performDelete();
			}

			public void revert() {
				throw new NotImplementedException();
			}
		};
	}

	/**
	 * Removes the statement from its container, together with the states that only its links lead
	 * to; listeners are told when captures go.
	 */
	public void performDelete() {
		final IStatement statement = getStatement();
		final IStatementContainer parent = statement.getParent();
		final Set<IStateFollowerStatement> followers = Sets.newHashSet();
		final Set<ICaptureStatement> captures = Sets.newHashSet();
		IStatementVisitor collector = new IStatementVisitor() {
			public void visit(IStatement st) {
				if (st instanceof IStateFollowerStatement) {
					followers.add((IStateFollowerStatement) st);
				}
				if (st instanceof ICaptureStatement) {
					captures.add((ICaptureStatement) st);
				}
			}
		};
		if (statement instanceof IStatementVisitable) {
			((IStatementVisitable) statement).accept(collector);
		} else {
			collector.visit(statement);
		}
		Agent agent = statement.getOwnerAgent();
		IState state = statement.getOwnerState();
		for (IStateFollowerStatement follower : followers) {
			IStateLink link = follower.getLink();
			if (link != null && agent != null) {
				AbstractDeleteCommand.deleteOrphanState(link.getTarget(), link);
				agent.removeLink(link);
			}
		}
		AbstractDeleteCommand.deleteCapturesDependecies(agent, captures);
		parent.removeStatement(statement);
		if (!captures.isEmpty() && state != null) {
			state.fireStateChanged(IState.StateChanged.scCaptureChanged);
		}
	}

	/**
	 * Where the Add actions put a new statement: inside a script or loop body, else right after
	 * this statement in its container.
	 */
	private void addStatement(IStatement newStatement) {
		IStatement statement = getStatement();
		if (statement instanceof Script || statement instanceof BlockStatement) {
			((IStatementContainer) statement).addStatement(newStatement);
		} else {
			IStatementContainer parent = statement.getParent();
			parent.addStatement(newStatement, parent.findPos(statement) + 1);
		}
	}

	protected class AddPauseStatement extends Action {
		public AddPauseStatement() {
			super("Add Pause");
		}

		@Override
		public void run() {
			addStatement(new PauseStatement());
		}
	}

	protected class AddClickStatement extends Action {
		public AddClickStatement() {
			super("Add Click");
		}

		@Override
		public void run() {
			addStatement(new ClickNodeStatement());
		}
	}

	/**
	 * Asks how the page is loaded (DlgSelectLoadPageMode), adds the statement and links it to the
	 * chosen state or to a new page state.
	 */
	protected class AddLoadPageStatement extends Action {
		public AddLoadPageStatement() {
			super("Add Load Page ...");
		}

		@Override
		public void run() {
			Agent agent = getStatement().getOwnerAgent();
			DlgSelectLoadPageMode dlg = new DlgSelectLoadPageMode(agent, getViewer().getControl().getShell());
			if (dlg.open() != Window.OK) {
				return;
			}
			LoadPageStatement loadPage = new LoadPageStatement();
			if (dlg.getMode() == DlgSelectLoadPageMode.VAR) {
				loadPage.setType(LoadPageStatement.TYPE_VARIABLE);
				loadPage.setData(dlg.getVar());
			} else {
				loadPage.setType(LoadPageStatement.TYPE_FIXED);
				loadPage.setData(dlg.getUrl());
			}
			addStatement(loadPage);
			IState target = dlg.isUseExistingState() ? dlg.getState() : null;
			if (target == null) {
				PageState state = new PageState();
				state.setName(NamedItemUtils.generateUniqName(Arrays.asList(agent.getStates()), "State"));
				agent.addState(state);
				target = state;
			}
			agent.addLink(loadPage, target);
		}
	}
}
