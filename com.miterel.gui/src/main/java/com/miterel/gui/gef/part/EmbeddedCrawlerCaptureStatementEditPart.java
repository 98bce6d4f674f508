/*
 * Edit part for an embedded crawler capture statement: it draws an
 * EmbeddedCrawlerCaptureStatementFigure labelled with the statement's capture targets and relabels
 * on every model change.
 */
package com.miterel.gui.gef.part;

import com.google.common.base.Joiner;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statements.advanced.EmbeddedCrawlerCapture;
import com.miterel.gui.gef.figures.EmbeddedCrawlerCaptureStatementFigure;
import com.miterel.gui.gef.figures.StatementFigure;

import org.eclipse.jface.action.IContributionItem;

public class EmbeddedCrawlerCaptureStatementEditPart extends DefaultCaptureStatementEditPart {

   @Override
   protected EmbeddedCrawlerCaptureStatementFigure newFigureInstance() {
      return new EmbeddedCrawlerCaptureStatementFigure(this, getCaptureStatement());
   }

   @Override
   protected void updateLabelText(final StatementFigure figure, final IStatement statement) {
      figure.setText(calcLabel(getCaptureStatement().getTo()));
   }

   protected String calcLabel(final ICaptureItem[] items) {
      // Joins each item's text with ", ": items a and b give "a, b", and an empty array gives an
      // empty label.
      return Joiner.on(", ").join(items);
   }

   @Override
   protected void onStatementChanged(final String property, final Object oldValue, final Object newValue) {
      // Recomputes the label for any property, whichever one changed.
      updateLabelText((StatementFigure) getFigure(), getCaptureStatement());
   }

   @Override
   public EmbeddedCrawlerCapture getCaptureStatement() {
      return (EmbeddedCrawlerCapture) getModel();
   }

   @Override
   protected IContributionItem[] getAddItems() {
      // no items to add
      return null;
   }
}
