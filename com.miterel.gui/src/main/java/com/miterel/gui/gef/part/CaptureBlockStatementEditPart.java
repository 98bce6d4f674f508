/*
 * Edit part for a capture block, whose children are a title label followed by the block's capture
 * statements. While active, it watches the block's data pattern and rewrites the title when the
 * pattern's name changes. Its context menus add one capture per pattern field, plus an Advanced
 * "Separate ..." action that splits one field into several regex captures. drop moves a dragged
 * capture statement to the block's top or bottom, and the add menu offers pause, click and
 * load-page statements.
 */
package com.miterel.gui.gef.part;

import com.google.common.collect.Lists;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.DomCaptureStatementBuilder;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.gui.gef.editor.GraphicPreferences;
import com.miterel.gui.gef.figures.CaptureBlockStatementFigure;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.part.dialogs.DlgMassCaptureSeparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;

public class CaptureBlockStatementEditPart extends MyAbstractStatmentContainerEditPart {

	/**
	 * This field is replaced on every getModelChildren call, and the name listener updates
	 * whichever model was built last.
	 */
	private TitleLabelModel titleLabelModel;

	@Override
	protected IMyFigure createFigure() {
		return new CaptureBlockStatementFigure(this);
	}

	protected List getModelChildren() {
		List list = new ArrayList();
		// Building the title label from getTitle on each call keeps it in step with the pattern's
		// current name.
		titleLabelModel = new TitleLabelModel(this, getTitle(),
				GraphicPreferences.getCaptureBlockTitleBackgroundColor(),
				GraphicPreferences.getCaptureBlockTitleForegroundColor());
		list.add(titleLabelModel);
		for (IStatement statement : getCaptureBlockStatement().getStatements()) {
			list.add(statement);
		}
		return list;
	}

	@Override
	public void activate() {
		super.activate();
		// deactivate removes this same listener instance from the pattern.
		getCaptureBlockStatement().getDataPattern().addObjectChangeListener(
				listener);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		getCaptureBlockStatement().getDataPattern().removeObjectChangeListener(
				listener);
	}

	@Override
	protected void fillExtraAdd(MenuManager manager, boolean readOnlyMode) {
		super.fillExtraAdd(manager, readOnlyMode);
		if (!readOnlyMode) {
			// The fields and existing captures are read when the menu is built, and the action
			// later uses these arrays.
			final IDataPatternField fields[] = getCaptureBlockStatement()
					.getDataPattern().getFields();
			final ICaptureItem[] captures = getCaptureBlockStatement()
					.getOwnerAgent().getAllCaptures();
			MenuManager advancedMenuManager = new MenuManager("Advanced");
			advancedMenuManager.add(new Action("Separate ...") {
				@Override
				public void run() {
					DlgMassCaptureSeparator dlg = new DlgMassCaptureSeparator(
							getViewer().getControl().getShell(), fields);
					if (dlg.open() == Window.CANCEL) {
						return;
					}
					String separator = dlg.getSeparator();
					int fieldCount = dlg.getNumberOfFields();
					IDataPatternField field = dlg.getField();
					// The loop finds the last child whose first target name starts with the
					// field's name. With targets a, name1, name2, b and field "name", pos becomes
					// 2, and the new captures go in at 3, 4 and so on.
					int i = 0;
					int pos = -1;
					CaptureBlockStatement statement = getCaptureBlockStatement();
					for (ICaptureStatement fStatement : statement.getChildren()) {
						if (fStatement.getTo()[0].getName().startsWith(
								field.getName())) {
							pos = i;
						}
						i++;
					}
					// With no match, insertion goes after the last child; for an empty block i is
					// 0, so pos stays -1 and the first insert lands at 0.
					if (pos == -1) {
						pos = i - 1;
					}
					// The list is a mutable copy, so each new capture's targets are added and
					// later names are generated against them as well.
					List<ICaptureItem> allCaptures = new ArrayList<ICaptureItem>(
							Arrays.asList(captures));
					for (int j = 0; j < fieldCount; j++) {
						ICaptureStatement captureStatement = new CaptureStatement(
								field);
						// The regex "[^" + separator + "]+" matches a run of characters with none
						// from the separator, and j is passed as the index argument.
						captureStatement.setDataProcessor(DomCaptureStatementBuilder
								.buildRegExpType(
										field,
										captureStatement,
										NamedItemUtils.generateUniqName(
												allCaptures, field.getName()
														+ "", true), "[^"
												+ separator + "]+", j));
						// Incrementing before each insert puts the first new statement just after
						// pos and each next one after the previous, keeping the order j = 0, 1,
						// and so on.
						pos++;
						statement.addCaptureStatement(captureStatement, pos);
						allCaptures.addAll(Arrays.asList(captureStatement
								.getTo()));
					}
					// One state-change event is fired after all the inserts, not one per insert.
					statement.getOwnerState().fireStateChanged(
							IState.StateChanged.scCaptureChanged);
				}
			});
			manager.add(new Separator());
			manager.add(advancedMenuManager);
		}
	}

	@Override
	protected void fillExtraCapture(MenuManager manager, boolean readOnlyMode) {
		super.fillExtraCapture(manager, readOnlyMode);
		if (!readOnlyMode) {
			manager.add(new Separator());
			final IDataPatternField fields[] = getCaptureBlockStatement()
					.getDataPattern().getFields();
			final ICaptureItem[] captures = getCaptureBlockStatement()
					.getOwnerAgent().getAllCaptures();
			// One action is built per field, labelled with the local-variable prefix, the field
			// name and "@".
			for (final IDataPatternField field : fields) {
				manager.add(new Action(Var.VAR_LOCAL_PREFIX + field.getName()
						+ "@") {
					public void run() {
						CaptureBlockStatement statement = getCaptureBlockStatement();
						CaptureStatement captureStatement = new CaptureStatement(
								field);
						// The name is made unique against the capture snapshot taken when the menu
						// was built.
						DomCaptureStatementBuilder
								.setBestSuitedFieldType(
										field,
										captureStatement,
										NamedItemUtils.generateUniqName(
												captures, field.getName() + "",
												true));
						// The new capture is appended at the end of the block.
						statement.addStatement(captureStatement);
						statement
								.getOwnerState()
								.fireStateChanged(
										IState.StateChanged.scCaptureChanged);
					}
				});
			}
		}
	}

	private String getTitle() {
		return "Capture [" + getCaptureBlockStatement().getDataPattern().getName() + "]";
	}

	public CaptureBlockStatement getCaptureBlockStatement() {
		return (CaptureBlockStatement) getModel();
	}

	@Override
	public void drop(final EditPart child, final FeedbackPosition position) {
		// The cast assumes that the dragged part's model is an ICaptureStatement.
		ICaptureStatement captureStatementSource = (ICaptureStatement) child
				.getModel();
		final CaptureBlockStatement captureBlockStatemen = (CaptureBlockStatement) getModel();
		// The statement goes first for a drop at the block's top, last for one at its bottom; the
		// old entry is removed before, so pos counts from the list without it.
		captureBlockStatemen.removeCaptureStatement(captureStatementSource);
		int pos = 0;
		// Any position other than fpBottom inserts at index 0.
		if (position == FeedbackPosition.fpBottom) {
			pos = captureBlockStatemen.getStatements().length;
		}
		captureBlockStatemen.addCaptureStatement(captureStatementSource, pos);
	}

	private IObjectChangeListener listener = new IObjectChangeListener() {

		@Override
		public void propertyChanged(Object source, String prop, Object oldValue,
				Object newValue) {
			// Only a "name" change updates the title; other pattern properties are ignored.
			if (prop.equals("name")) {
				titleLabelModel.setTitle(getTitle());
			}
		}
	};

	@Override
	protected IContributionItem[] getAddItems() {
		List<IContributionItem> result = Lists.newArrayList();
		result.add(new ActionContributionItem(new AddPauseStatement()));
		result.add(new ActionContributionItem(new AddClickStatement()));
		result.add(new ActionContributionItem(new AddLoadPageStatement()));
		// ArrayHelper converts the list into a typed IContributionItem array in the same order.
		return ArrayHelper.toArray(result, IContributionItem.class);
	}
}
