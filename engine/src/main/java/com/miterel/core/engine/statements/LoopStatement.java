package com.miterel.core.engine.statements;

import com.miterel.core.engine.IBlockContainer;
import com.miterel.core.engine.IErrorSupport;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IMutlitThreadedSupport;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.iterators.ListItem;

/**
 * Runs its block once for each item of its iterator, with the item in the variable
 * <code>Var.VAR_LOCAL_PREFIX + LOOP_VAR</code> (and, over a pattern, each field in
 * <code>Var.VAR_LOCAL_PREFIX + field name</code>). Each pass is a capture scope: what it captured becomes a row.
 */
public class LoopStatement extends AbstractStatement implements IBlockContainer, IErrorSupport, IMutlitThreadedSupport {

	public static final String LOOP_VAR = "loop_item";

	private IIterator iterator;
	private BlockStatement block;

	public LoopStatement(IIterator iterator) {
		this.iterator = iterator;
	}

	public IIterator getIterator() {
		return iterator;
	}

	public BlockStatement getBlock() {
		return block;
	}

	public void setBlock(BlockStatement block) {
		this.block = block;
		if (block != null) {
			block.setParent(this);
		}
	}

	private BlockStatement blockOrCreate() {
		if (block == null) {
			setBlock(new BlockStatement());
		}
		return block;
	}

	public IStatement[] getStatements() {
		return block == null ? new IStatement[0] : block.getStatements();
	}

	public void addStatement(IStatement statement) {
		blockOrCreate().addStatement(statement);
	}

	public void addStatement(IStatement statement, int index) {
		blockOrCreate().addStatement(statement, index);
	}

	public void removeStatement(IStatement statement) {
		if (block != null) {
			block.removeStatement(statement);
		}
	}

	public int findPos(IStatement statement) {
		return block == null ? -1 : block.findPos(statement);
	}

	public boolean hasChildren() {
		return block != null && block.hasChildren();
	}

	@Override
	public void accept(IStatementVisitor visitor) {
		visitor.visit(this);
		if (block != null) {
			block.accept(visitor);
		}
	}

	@Override
	public void execute(StateContext context) throws Exception {
		Object[] items = iterator.getItems(context, this);
		for (Object item : items) {
			context.getAgentContext().checkpoint();
			context.getAgentContext().beginScope();
			context.setLoopItem(this, item);
			try {
				if (item instanceof PatternMatch) {
					PatternMatch match = (PatternMatch) item;
					context.setVariable(Var.VAR_LOCAL_PREFIX + LOOP_VAR, match.getText(context.getBrowser()));
					for (IDataPatternField field : match.getPattern().getFields()) {
						context.setVariable(Var.VAR_LOCAL_PREFIX + field.getName(),
								match.getValue(context.getBrowser(), field));
					}
				} else {
					context.setVariable(Var.VAR_LOCAL_PREFIX + LOOP_VAR,
							item instanceof ListItem ? ((ListItem) item).getValue() : String.valueOf(item));
				}
				if (block != null) {
					context.execute(block);
				}
			} finally {
				context.setLoopItem(this, null);
				context.getAgentContext().endScope(context);
			}
		}
	}
}
