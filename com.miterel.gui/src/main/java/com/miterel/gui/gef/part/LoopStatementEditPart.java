/*
 * Shows a loop statement as a graphical edit part with two children, a title label and the loop's
 * block. It also adds a context-menu action that inserts capture statements into that block. The
 * title comes from the loop's iterator and includes the data pattern's name when the iterator is a
 * PatternIterator. A change listener, added in activate and removed in deactivate, keeps that
 * title current. Selection goes only to the title label's edit part, and error and multithreading
 * support come from the loop model itself.
 */
package com.miterel.gui.gef.part;

import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.IBlockContainer;
import com.miterel.core.engine.IErrorSupport;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IMutlitThreadedSupport;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.patterns.IDataIteratorPattern;
import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.DomCaptureStatementBuilder;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PatternIterator;
import com.miterel.core.engine.statements.SpecialCaptureStatement;
import com.miterel.gui.gef.editor.GraphicPreferences;
import com.miterel.gui.gef.editor.MyMenuManager;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.LoopStatementFigure;
import com.miterel.gui.utils.NamedItemLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class LoopStatementEditPart extends MyAbstractStatementEditPart implements IErrorSupportEditPart, IMutlitThreadedSupportEditPart {

	/**
	 * Rebuilt on every getModelChildren call, so the listener updates the most recently built
	 * label and it is null before children are first created.
	 */
	private TitleLabelModel titleLabelModel;

	/**
	 * Appends a ClickNodeStatement to the source statement if it is a statement container, or else
	 * to its block if it is a block container; any other statement is left unchanged.
	 */
	private final class AddClickStatement extends Action {
		private MyAbstractStatementEditPart source;

		public AddClickStatement(MyAbstractStatementEditPart source) {
			setText("Add Click");
			this.source = source;
		}

		public void run() {
			IStatement sourceStatement = source.getStatement();

			IStatementContainer target = null;
			if (sourceStatement instanceof IStatementContainer) {
				target = (IStatementContainer) sourceStatement;
			} else if (sourceStatement instanceof IBlockContainer) {
				target = ((IBlockContainer) sourceStatement).getBlock();
			}

			if (target != null) {
				target.addStatement(new ClickNodeStatement());
			}
		}
	}

	/**
	 * Lets the user pick what to capture from the loop. With a PatternIterator the choices are the
	 * pattern's fields, which are grouped into one CaptureBlockStatement. With any other iterator
	 * the choices are its variable names, and each becomes a separate statement added directly to
	 * the block.
	 */
	private final class AddCaptureStatement extends Action {
		private LoopStatement loop;

		public AddCaptureStatement(LoopStatement loop) {
			setText("Add Capture ...");
			this.loop = loop;
		}

		public void run() {
			if (loop.getIterator() instanceof PatternIterator) {
				PatternIterator iterator = (PatternIterator) (loop.getIterator());

				ListSelectionDialog dlg = new ListSelectionDialog(getViewer().getControl().getShell(), iterator.getDataPattern()
				        .getFields(), new ArrayContentProvider(), new NamedItemLabelProvider(),
				        "Select fields you need to capture") {
					@Override
					protected int getShellStyle() {
						// SWT.SHEET asks the platform to attach the dialog to the editor's shell
						// as a sheet.
						return super.getShellStyle() | SWT.SHEET;
					}
				};

				if (dlg.open() == Dialog.OK) {

					Object[] result = dlg.getResult();

					BlockStatement block = loop.getBlock();
					// The block is created on demand so captures have somewhere to go even when
					// the loop has no body yet.
					if (block == null) {
						block = new BlockStatement();
						loop.setBlock(block);
					}

					CaptureBlockStatement captureBlock = new CaptureBlockStatement(iterator.getDataPattern());

					// Starts from every capture name of the owning agent. The copy is needed
					// because the list returned by Arrays.asList has a fixed size and names grow
					// inside the loop below.
					List names = new ArrayList(Arrays.asList(loop.getOwnerAgent().getAllCaptures()));

					// Gives each capture its position in the block in the order the user selected
					// the fields.
					int cnt = 0;
					for (Object item : result) {
						IDataPatternField f = (IDataPatternField) item;

						ICaptureStatement captureStatement = new CaptureStatement(f);
						// The capture is named after the field, made unique against every name
						// collected so far.
						DomCaptureStatementBuilder.setBestSuitedFieldType(f, captureStatement, NamedItemUtils.generateUniqName(
						        names, "" + f.getName(), true));

						captureBlock.addCaptureStatement(captureStatement, cnt++);

						// Adding the new statement's target names means a later field in the same
						// selection cannot get a name already used.
						names.addAll(Arrays.asList(captureStatement.getTo()));
					}

					block.addStatement(captureBlock);

					// Fired only after the block holds the new capture block, so listeners see the
					// updated structure.
					loop.getOwnerState().fireStateChanged(IState.StateChanged.scCaptureChanged);
				}
			} else {
				ListSelectionDialog dlg = new ListSelectionDialog(getViewer().getControl().getShell(),
				        loop.getIterator().getVarNames(), new ArrayContentProvider(), new LabelProvider(),
				        "Select variables you need to capture") {
					@Override
					protected int getShellStyle() {
						return super.getShellStyle() | SWT.SHEET;
					}
				};

				if (dlg.open() == Dialog.OK) {

					Object[] result = dlg.getResult();

					BlockStatement block = loop.getBlock();
					if (block == null) {
						block = new BlockStatement();
						loop.setBlock(block);
					}

					for (Object item : result) {
						String varName = (String) item;

						// Each chosen variable gets its own tagged statement named by the variable
						// itself; unlike the pattern branch, no unique-name pass is made.
						SpecialCaptureStatement captureStatement = new SpecialCaptureStatement();
						captureStatement.setSpecialType("capture_var");
						captureStatement.setProperty("var_name", varName);
						captureStatement.setDataProcessor(DomCaptureStatementBuilder.getDataCaptureOrCreateNew(captureStatement,
						        varName));

						block.addStatement(captureStatement);
					}

					// Same notification as the pattern branch, sent once after all selected
					// variables are added.
					loop.getOwnerState().fireStateChanged(IState.StateChanged.scCaptureChanged);
				}
			}
		}
	}

	@Override
	protected IMyFigure createFigure() {
		return new LoopStatementFigure(this);
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
	}

	/**
	 * The order is fixed, title label first and then the loop's block, and setSelected relies on
	 * finding the title by its model type.
	 */
	protected List getModelChildren() {
		List ret = new ArrayList();

		titleLabelModel = new TitleLabelModel(this, getTitle(getLoopStatement().getIterator()),
		        GraphicPreferences.getLoopTitleBackgroundColor(), GraphicPreferences.getLoopTitleForegroundColor());
		ret.add(titleLabelModel);
		ret.add(getLoopStatement().getBlock());
		return ret;
	}

	/**
	 * For example, a pattern named "Rows" gives "Loop [Rows]", a PatternIterator with no pattern
	 * gives "Loop []", and a null or other iterator gives plain "Loop".
	 */
	private String getTitle(IIterator iterator) {
		String title = "";
		if (iterator != null) {
			if (iterator instanceof PatternIterator) {
				IDataIteratorPattern pattern = ((PatternIterator) iterator).getDataPattern();
				title = "Loop [" + (pattern == null ? "" : pattern.getName()) + "]";
			} else {
				title = "Loop";
			}
		} else {
			title = "Loop";
		}
		return title;
	}

	/**
	 * Reacts only to "name" changes, and it reads the iterator again at that moment instead of
	 * caching it.
	 */
	private IObjectChangeListener listener = new IObjectChangeListener() {

		public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
			if (propertyName.equals("name")) {
				titleLabelModel.setTitle(getTitle(getLoopStatement().getIterator()));
			}
		}
	};

	/**
	 * Registers the listener only when the iterator is a PatternIterator with a pattern;
	 * deactivate must use the same condition so that each add is matched by a remove.
	 */
	public void activate() {
		super.activate();
		if (getLoopStatement().getIterator() instanceof PatternIterator
		        && ((PatternIterator) (getLoopStatement().getIterator())).getDataPattern() != null) {
			((PatternIterator) (getLoopStatement().getIterator())).getDataPattern().addObjectChangeListener(listener);
		}
	}

	public void deactivate() {
		super.deactivate();
		if (getLoopStatement().getIterator() instanceof PatternIterator
		        && ((PatternIterator) (getLoopStatement().getIterator())).getDataPattern() != null) {
			((PatternIterator) (getLoopStatement().getIterator())).getDataPattern().removeObjectChangeListener(listener);
		}
	}

	/**
	 * The capture action and a separator are placed before the inherited menu entries.
	 */
	public void fillContextMenu(MyMenuManager menu, EditPart activeEditPart) {
		menu.add(new AddCaptureStatement(getLoopStatement()));
		menu.add(new Separator());
		super.fillContextMenu(menu, activeEditPart);
	}

	public LoopStatement getLoopStatement() {
		return (LoopStatement) getModel();
	}

	/**
	 * Only the first child whose model is a TitleLabelModel is marked; then the whole loop figure
	 * repaints so the change shows.
	 */
	public void setSelected(int value) {
		List children = getChildren();

		for (Object o : children) {
			EditPart editPart = (EditPart) o;
			if (editPart.getModel() instanceof TitleLabelModel) {
				editPart.setSelected(value);
				getFigure().repaint();
				break;
			}
		}
	}

	/**
	 * The loop model provides both error support and multithreading support, so either feature
	 * applies to the loop as a whole.
	 */
	public IErrorSupport getErrorSupport() {
		return this.getLoopStatement();
	}

	public IMutlitThreadedSupport getIMutlitThreadedSupport() {
		return this.getLoopStatement();
	}
}
