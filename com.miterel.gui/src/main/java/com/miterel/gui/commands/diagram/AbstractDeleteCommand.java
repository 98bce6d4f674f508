package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.gui.commands.AbstractCommand;

import java.util.Set;

/**
 * Base of the diagram delete commands; its name is the text of the context menu entry. Holds the
 * helpers that remove states left without input and the dependants of deleted captures.
 */
public abstract class AbstractDeleteCommand extends AbstractCommand {

	public AbstractDeleteCommand() {
		this("Delete");
	}

	public AbstractDeleteCommand(String name) {
		super(name);
	}

	/**
	 * Deletes <code>state</code> when <code>link</code> is the only link leading into it. The
	 * initial state and states reached by other links stay.
	 */
	public static void deleteOrphanState(IState state, IStateLink link) {
		if (!(state instanceof PageState)) {
			return;
		}
		for (IStateLink input : state.getInputLinks()) {
			if (input != link) {
				return;
			}
		}
		deleteState((PageState) state);
	}

	/**
	 * Deletes the states with every link leading into or out of them; states reached only through
	 * the removed output links go too.
	 */
	public static void deleteStates(Set<PageState> states) {
		for (PageState state : states) {
			deleteState(state);
		}
	}

	private static void deleteState(PageState state) {
		Agent agent = state.getAgent();
		if (agent == null || !state.isExists()) {
			return;
		}
		for (IStateLink link : state.getInputLinks()) {
			agent.removeLink(link);
		}
		for (IStateLink link : state.getOutputLinks()) {
			IState target = link.getTarget();
			agent.removeLink(link);
			if (target != state && target instanceof PageState && target.getInputLinks().length == 0) {
				deleteState((PageState) target);
			}
		}
		agent.removeState(state);
	}

	/**
	 * Called once the captures are about to leave the agent: the agent is marked modified so the
	 * project is saved without them.
	 */
	public static void deleteCapturesDependecies(Agent agent, Set<ICaptureStatement> captures) {
		if (agent != null && !captures.isEmpty()) {
			agent.setModified(true);
		}
	}
}
