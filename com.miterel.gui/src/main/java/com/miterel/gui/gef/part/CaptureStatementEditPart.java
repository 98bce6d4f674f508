/*
 * Labels a capture statement either with its targets joined by commas or with its source, "->" and
 * then the targets, chosen by a boolean preference. Three listeners keep the label current. The
 * preference listener switches the format, and the field listener relabels on "from" changes (long
 * format only) and on output-variable changes. The statement listener moves the field listener
 * from the old input field to the new one, and activate registers all three while deactivate
 * removes them in reverse order.
 */
package com.miterel.gui.gef.part;

import com.google.common.base.Joiner;
import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.gui.gef.editor.GraphicalViewerCreator;
import com.miterel.gui.gef.figures.CaptureStatementFigure;
import com.miterel.gui.gef.figures.StatementFigure;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class CaptureStatementEditPart extends DefaultCaptureStatementEditPart {

	public static final String PREF_SHORT_CAPTURE = "PREF_SHORT_CAPTURE";

	private IObjectChangeListener listener = new IObjectChangeListener() {

		@Override
		public void propertyChanged(Object source, String prop, Object oldValue,
				Object newValue) {
			// A "from" change is ignored in short format, because that label does not include the
			// source.
			if ((prop.equals("from") && !shortFormat)
					|| prop.equals("OUTPUT_VAR_CHANGED")) {
				updateLabelText((StatementFigure) getFigure(),
						getCaptureStatement());
			}
		}

	};
	private IPropertyChangeListener prefListener = new IPropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(PREF_SHORT_CAPTURE)) {
				// The cast assumes the preference's new value is a Boolean.
				shortFormat = (Boolean) event.getNewValue();
				updateLabelText((StatementFigure) getFigure(),
						getCaptureStatement());
			}
		}
	};
	/**
	 * Each instance reads the preference once, and later changes arrive through prefListener.
	 */
	private boolean shortFormat = GraphicalViewerCreator.getPreferenceStore()
			.getBoolean(PREF_SHORT_CAPTURE);

	@Override
	protected CaptureStatementFigure newFigureInstance() {
		return new CaptureStatementFigure(this, getCaptureStatement());
	}

	@Override
	protected void updateLabelText(StatementFigure figure, IStatement statement) {
		// The statement argument is ignored; the label is always built from this part's own model.
		figure.setText(calcLabel(getCaptureStatement().getTo()));
	}

	protected String calcLabel(ICaptureItem tos[]) {
		if (shortFormat) {
			// Targets a and b give "a, b" in short format, or "x->a, b" with source x in long
			// format. Joiner uses each item's toString.
			return Joiner.on(", ").join(tos);
		} else {
			return getCaptureStatement().getFrom() + "->"
					+ Joiner.on(", ").join(tos);
		}
	}

	@Override
	protected void onStatementChanged(String prop, Object oldValue,
			Object newValue) {
		updateLabelText((StatementFigure) getFigure(),
				getCaptureStatement());
	}

	@Override
	public void activate() {
		super.activate();
		getCaptureStatement().addObjectChangeListener(captureListener);
		getCaptureStatement().getField().addObjectChangeListener(listener);
		GraphicalViewerCreator.getPreferenceStore().addPropertyChangeListener(
				prefListener);
	}

	@Override
	public void deactivate() {
		GraphicalViewerCreator.getPreferenceStore()
				.removePropertyChangeListener(prefListener);
		getCaptureStatement().getField().removeObjectChangeListener(listener);
		getCaptureStatement().removeObjectChangeListener(captureListener);
		super.deactivate();
	};

	@Override
	public CaptureStatement getCaptureStatement() {
		return (CaptureStatement) getModel();
	}

	private IObjectChangeListener captureListener = new IObjectChangeListener() {

		@Override
		public void propertyChanged(Object source, String prop, Object oldValue,
				Object newValue) {
			// Moving the listener means only the current input field is observed, so deactivate,
			// which reads getField, removes it from the right object.
			if (prop.equals("input_field")) {
				IDataPatternField oldData = (IDataPatternField) oldValue;
				IDataPatternField newData = (IDataPatternField) newValue;
				if (oldData != null) {
					oldData.removeObjectChangeListener(listener);
				}
				if (newData != null) {
					newData.addObjectChangeListener(listener);
				}
			}
		}
	};

	@Override
	protected IContributionItem[] getAddItems() {
		return null;
	}
}
