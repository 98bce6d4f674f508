/*
 * Decides whether a dragged statement model may be dropped on a target model in the agent editor,
 * and performs the move. Drag trackers and drop listeners first map the edit part under the
 * pointer through getBestSuitedTarget, then check acceptDrop, pick a top or bottom position with
 * calcBestPositionPostion, check acceptDropInPos, and finally call doDrop, which moves statements
 * between containers and rewires state links. One shared instance holds the set of agents
 * registered as running, and while an agent is in that set, drops from or onto its statements are
 * refused.
 */
package com.miterel.gui.gef.editor;

import com.google.common.collect.Sets;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IBlockContainer;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.IStatementVisitable;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.patterns.IPattern;
import com.miterel.core.engine.statemachine.AbstractState;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.DBCloseStatement;
import com.miterel.core.engine.statements.DBOpenStatement;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.core.engine.statements.IPageActionStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PatternIterator;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;
import com.miterel.gui.gef.part.ScriptEditPart;
import com.miterel.gui.gef.part.TitleLabelEditPart;
import com.miterel.gui.gef.part.TitleLabelModel;

import java.util.Set;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class DragAndDropManager {

	private static Log log = LogFactory.getLog(DragAndDropManager.class);
	/**
	 * Created eagerly with the class; the private constructor leaves instance() as the only way to
	 * reach it.
	 */
	private static DragAndDropManager instance = new DragAndDropManager();
	/**
	 * Filled by addRunningAgent and emptied by removeRunningAgent; acceptDrop refuses any drop
	 * whose source or target agent is in here.
	 */
	private Set<Agent> runningAgents = Sets.newHashSet();

	private DragAndDropManager() {
		super();
	}

	/**
	 * Runs its checks in a fixed order and the first rule that matches decides, so later rules
	 * assume every earlier one passed. Source and target are model objects such as statements,
	 * states or scripts.
	 */
	public boolean acceptDrop(Object source, Object target) {
		if (target instanceof Agent) {
			return false;
		}

		if (source == target) {
			return false;
		}

		// A title label stands in for its owner part, so the owner's model is checked instead of
		// the label model.
		if (target instanceof TitleLabelModel) {
			target = ((TitleLabelModel)target).getOwner().getModel();
		}

		// getAgent returns null for types it does not know, and null is simply looked up in the
		// running set.
		Agent agent = getAgent(source);
		Agent targetAgent = getAgent(target);

		if(runningAgents.contains(agent)){
			return false;
		}
		if (runningAgents.contains(targetAgent)){
			return false;
		}

		// Load page statements skip every remaining rule, including the state and drop-on-child
		// checks.
		if (source instanceof LoadPageStatement) {
			return true;
		}

		// Loops and DB statements can be moved across states
		if (getState(source) != getState(target) && !(source instanceof DBOpenStatement)
				&& !(source instanceof DBCloseStatement)
				&& !(source instanceof LoopStatement)) {
			System.err.println("can't move across the states");
			return false;
		}

		// A capture block whose parent's parent is a loop, when moved into another container, may
		// only land on another capture block, and only when the loop iterates with a pattern
		// different from the block's own data pattern; every other such drop is refused.
		if (source instanceof CaptureBlockStatement
				&& ((CaptureBlockStatement) source).getParent().getParent() instanceof LoopStatement
				&& target instanceof IStatement
				&& ((IStatement) target).getParent() != ((IStatement) source).getParent()) {
			if (target instanceof CaptureBlockStatement) {
				final CaptureBlockStatement capture = (CaptureBlockStatement) source;
				final LoopStatement loop = (LoopStatement) capture.getParent().getParent();
				if (loop.getIterator() instanceof PatternIterator) {
					PatternIterator iterator = (PatternIterator) loop.getIterator();
					if (iterator.getDataPattern() != capture.getDataPattern()) {
						return true;
					}
				}
			}
			return false;
		}

		// handle captures
		if (source instanceof CaptureStatement) {
			if (target instanceof CaptureStatement) {
				return ((CaptureStatement) source).getParent().getDataPattern() == ((CaptureStatement) target)
						.getParent().getDataPattern();
			}
			if (target instanceof CaptureBlockStatement) {

			}
			System.err.println("can't move capture statemnt");
			return false;
		}

		// No non-capture statement can be dropped onto a capture statement.
		if (target instanceof CaptureStatement) {
			System.err.println("can't move to capture statement");
			return false;
		}

		// a state follower cannot be moved to another state
		if (source instanceof IStateFollowerStatement && target instanceof IStatement
				&& ((IStatement) source).getOwnerState() != ((IStatement) target).getOwnerState()) {
			System.err.println("can't move state follower to another state");

			return false;
		}

		// cannot move statements containing state follower to another state
		if (source instanceof IStatementVisitable && target instanceof IStatement) {
			IStatementVisitable visitable = (IStatementVisitable) source;
			// A MutableBoolean is used because the anonymous visitor can only capture final
			// locals; it becomes true once a contained follower's owner state differs from the
			// target's.
			final MutableBoolean result = new MutableBoolean(false);

			final IStatement targetStatement = (IStatement) target;
			visitable.accept(new IStatementVisitor() {
				@Override
				public void visit(IStatement statement) {
					if (statement instanceof IStateFollowerStatement) {
						if (statement.getOwnerState() != targetStatement.getOwnerState()) {
							result.setValue(true);
						}
					}
				}
			});
			if (result.booleanValue()) {
				System.err.println("can't move statement containing state follower");
				return false;
			}
		}

		// a block can be set to statement container only
		if (source instanceof IStatement) {
			// A statement whose parent is a block container is not movable at all, unless that
			// parent is the Script itself.
			IStatement statement = (IStatement) source;
			IStatementContainer parent = statement.getParent();

			if (!(parent instanceof Script) && parent instanceof IBlockContainer) {
				System.err.println("can't move block inside block container: " + parent
						+ ", source: " + source);
				return false;
			}
		}

		// if the target is child of the source, you cannot drop the source over
		// it
		if (target instanceof IStatement) {
			// Walks parent links up from the target until null; for example, dropping a loop onto
			// a statement nested inside that loop reaches the loop and is refused.
			Object st = target;

			while (st != null) {
				if (st == source) {
					System.err.println("can't drop on child");
					return false;
				}
				st = ((IStatement) st).getParent();
			}
		}

		return source instanceof IPageActionStatement && !(target instanceof CaptureStatement)
				|| true;
	}

	/**
	 * Resolves the owning agent of a state, statement or agent; anything else gives null.
	 */
	private Agent getAgent(Object o) {
		if (o instanceof IState) {
			return ((IState) o).getAgent();
		}

		if (o instanceof IStatement) {
			IStatement statement = (IStatement) o;
			return statement.getOwnerAgent();
		}

		if (o instanceof Agent) {
			return (Agent) o;
		}
		return null;
	}

	/**
	 * A state maps to itself and a statement to its owner state; other objects give null, so two
	 * such objects compare as the same state.
	 */
	private IState getState(Object o) {
		if(o instanceof IState) {
			return (IState) o;
		}
		if (o instanceof IStatement) {
			return ((IStatement)o).getOwnerState();
		}
		return null;
	}

	/**
	 * Detects a drop next to itself: siblings in one container at adjacent positions, e.g. source
	 * at 2 and target at 3 with fpTop, or source at 3 and target at 2 with fpBottom, which would
	 * leave the order unchanged; these cases are logged.
	 */
	public boolean acceptDropInPos(MyAbstractStatementEditPart.FeedbackPosition position, Object source, Object target) {
		if (source instanceof IStatement && target instanceof IStatement) {
			IStatement statement = (IStatement) source;
			IStatement targetStatement = (IStatement) target;
			if (statement.getParent() == targetStatement.getParent()) {
				int srcPos = statement.getParent().findPos(statement);
				int targetPos = targetStatement.getParent().findPos(targetStatement);
				if (Math.abs(srcPos - targetPos) == 1) {
					if (srcPos < targetPos) {
						if (position == MyAbstractStatementEditPart.FeedbackPosition.fpTop) {
							System.err.println("cant drop to next to self top");
							return true;
						}
					} else {
						if (position == MyAbstractStatementEditPart.FeedbackPosition.fpBottom) {
							System.err.println("cant drop to next to self bottom");
							return true;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Acts only when both source and target are statements. The source is removed from its old
	 * container before the target position is looked up, so the index is counted without the
	 * source.
	 */
	public void doDrop(Object source, Object target, MyAbstractStatementEditPart.FeedbackPosition position) {
		if (target instanceof IStatement && source instanceof IStatement) {

			IStatementContainer targetContainer = null;

			IStatement statement = (IStatement) source;
			final IStatement targetStatement = (IStatement) target;

			log.debug("Drop object: " + source + "to: " + target + ", at: " + position);

			// Kept before removal because the old owner state is needed afterwards for link and
			// capture updates.
			IStatementContainer oldContanier = statement.getParent();

			if (statement instanceof IStatementContainer) {
				// move all state followers to the state of the target statement
				((IStatementContainer) statement).accept(new IStatementVisitor() {
					@Override
					public void visit(IStatement st) {
						if (st instanceof IStateFollowerStatement) {
							((IStateFollowerStatement) st).getLink().setSource(
									targetStatement.getOwnerState());
						}
					}
				});
			}

			// Handle target state
			if (targetStatement instanceof Script) {
				Script script = (Script) targetStatement;
				oldContanier.removeStatement(statement);
				script.addStatement(statement); // add to end
			} else {
				// Otherwise the source becomes a sibling of the target; a target with no parent
				// leaves the source where it was.
				targetContainer = targetStatement.getParent();

				if (targetContainer != null) {
					oldContanier.removeStatement(statement);

					// Example: children A, B, C and A dropped at the bottom of C; after removal
					// the list is B, C, C is at 1, bottom makes 2, giving B, C, A.
					int pos = targetContainer.findPos(targetStatement);
					if (pos != -1) {
						if (targetContainer.hasChildren()
								&& position == MyAbstractStatementEditPart.FeedbackPosition.fpBottom) {
							pos++;
						}
						targetContainer.addStatement(statement, pos);
					}
				}
			}
			// The follower's outgoing link moves from the old container's owner state to the
			// target's owner state, and its source is set to match.
			if (statement instanceof IStateFollowerStatement) {
				IStateLink link = ((LoadPageStatement) statement).getLink();
				AbstractState st = (AbstractState) oldContanier.getOwnerState();
				AbstractState targetState = (AbstractState) targetStatement.getOwnerState();

				st.removeOutputLink(link);
				targetState.addOutputLink(link);
				link.setSource(targetState);
			}

			// Both the new and the old owner state fire a capture change so that each one
			// refreshes its capture data.
			if (statement instanceof CaptureBlockStatement
					|| statement instanceof ICaptureStatement) {
				statement.getOwnerState().fireStateChanged(IState.StateChanged.scCaptureChanged);
				oldContanier.getOwnerState().fireStateChanged(IState.StateChanged.scCaptureChanged);
			}

		}
	}

	/**
	 * Maps the part under the pointer to the part that should receive the drop: a label goes to
	 * its owner, patterns over a script or state go to the script part, non-captures over a
	 * capture go to the capture's parent part, statements over a state go to the script part, and
	 * anything else is kept. A null part stays null.
	 */
	public EditPart getBestSuitedTarget(Object hostModel, EditPart target) {
		if (target == null) {
			return null;
		}

		if (target instanceof TitleLabelEditPart) {
			target = target.getParent();
		}

		Object targetModel = target.getModel();
		Script script = getScript(targetModel);
		EditPartViewer viewer = target.getViewer();

		if (hostModel instanceof IPattern) {
			if (targetModel instanceof Script || targetModel instanceof IState) {
				return (EditPart) viewer.getEditPartRegistry().get(script);
			}
		}

		if (!(hostModel instanceof CaptureStatement) && targetModel instanceof CaptureStatement) {
			return target.getParent();
		}

		if (targetModel instanceof IState && (hostModel instanceof IStatement)) {
			return (EditPart) viewer.getEditPartRegistry().get(script);
		}

		return target;
	}

	/**
	 * Finds the script of a state, of a script itself, or of a statement's owner state via
	 * getScriptOrCreate; other models give null.
	 */
	protected Script getScript(Object model) {
		Script script = null;
		if (model instanceof IState) {
			script = (Script) ((IState) model).getScript();
		} else {
			if (model instanceof Script) {
				script = (Script) model;
			} else {
				if (model instanceof IStatement) {
					script = (Script) ((IStatement) model).getOwnerState().getScriptOrCreate();
				}
			}
		}
		return script;
	}

	/**
	 * Returns the part of the script's last top-level statement, or the script's own part when it
	 * has no statements or that statement has no registered part.
	 */
	protected EditPart lastScriptStatementOrScript(Script script, EditPartViewer viewer) {
		IStatement[] scriptStatements = script.getStatements();
		EditPart part = null;
		if (scriptStatements.length == 0) {
			part = (EditPart) viewer.getEditPartRegistry().get(script);
		} else {
			part = (EditPart) viewer.getEditPartRegistry().get(
					scriptStatements[scriptStatements.length - 1]);
		}
		if (part != null) {
			return part;
		} else {
			return (EditPart) viewer.getEditPartRegistry().get(script);
		}
	}

	/**
	 * An empty script part always reports fpTop. Otherwise the pointer is made relative to the
	 * figure, and its offset from the bounds origin is compared with half the height: with height
	 * 40 an offset of 25 gives fpBottom and 15 gives fpTop.
	 */
	protected MyAbstractStatementEditPart.FeedbackPosition calcBestPositionPostion(AbstractGraphicalEditPart target,
			Point location) {
		if (target instanceof ScriptEditPart && target.getChildren().isEmpty()) {
			return MyAbstractStatementEditPart.FeedbackPosition.fpTop;
		}

		IFigure figure = target.getFigure();

		Point srcLocation = new Point(location);

		// Change location to the local coordinates
		figure.translateToRelative(srcLocation);

		Rectangle bounds = figure.getBounds();

		// Change directly location to the position inside the figure
		srcLocation.x -= bounds.x;
		srcLocation.y -= bounds.y;

		if (srcLocation.y > bounds.height / 2) {
			return MyAbstractStatementEditPart.FeedbackPosition.fpBottom;
		} else {
			return MyAbstractStatementEditPart.FeedbackPosition.fpTop;
		}

	}

	public static DragAndDropManager instance() {
		return instance;
	}

	/**
	 * Add and remove lock on the set itself.
	 */
	public void addRunningAgent(Agent engine) {
		synchronized (runningAgents) {
			runningAgents.add(engine);
		}
	}

	public void removeRunningAgent(Agent engine) {
		synchronized (runningAgents) {
			runningAgents.remove(engine);
		}
	}

	public boolean isAgentRunning(Agent agent) {
		return runningAgents.contains(agent);
	}
}
