/*
 * Edit part for an embedded crawler statement drawn as a container: its children are a title label
 * followed by the crawler's own statements in their stored order.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statements.advanced.EmbeddedCrawlerStatement;
import com.miterel.gui.gef.editor.GraphicPreferences;
import com.miterel.gui.gef.figures.EmbeddedCrawlerStatementFigure;
import com.miterel.gui.gef.figures.IMyFigure;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedCrawlerStatementEditPart extends MyAbstractStatmentContainerEditPart {
   private TitleLabelModel titleLabelModel;

   public EmbeddedCrawlerStatementEditPart() {
   }

   @Override
   protected IMyFigure createFigure() {
      return new EmbeddedCrawlerStatementFigure(this);
   }

   @Override
   protected List getModelChildren() {
      // Builds a fresh list and a new TitleLabelModel on each call, so the title text and colours
      // follow the current crawler name and GraphicPreferences; the title is always the first
      // child.
      final ArrayList list = new ArrayList();
      titleLabelModel = new TitleLabelModel(this, getTitle(), //
            GraphicPreferences.getEmbeddedCrawlerTitleBackgroundColor(), //
            GraphicPreferences.getEmbeddedCrawlerTitleForegroundColor());

      list.add(titleLabelModel);
      final IStatement[] stmts = getCrawlerStatement().getStatements();
      for (final IStatement s : stmts)
         list.add(s);
      return list;
   }

   private String getTitle() {
      // Example: a crawler named Shop gives "Crawler [Shop]".
      return "Crawler [" + getCrawlerStatement().getCrawler().getName() + "]";
   }

   public EmbeddedCrawlerStatement getCrawlerStatement() {
      return (EmbeddedCrawlerStatement) getModel();
   }

}
