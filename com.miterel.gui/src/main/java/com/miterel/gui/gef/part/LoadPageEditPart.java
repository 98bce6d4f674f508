/*
 * Edit part for a load page statement: it shows a short label built from the statement's type or
 * data, and relabels only when type or data change. It exposes the statement as its browser
 * configuration, browser engine and Ajax support, and offers a context menu action that wraps the
 * statement in a one-item loop.
 */
package com.miterel.gui.gef.part;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureMiteRelEdition;
import com.miterel.commons.utils.Assert;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.IAjaxSupport;
import com.miterel.core.engine.statements.IBrowserConfigurationSupport;
import com.miterel.core.engine.statements.IBrowserEngineSupport;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.iterators.ListItem;
import com.miterel.core.engine.statements.iterators.ListIterator;
import com.miterel.gui.gef.editor.MyMenuManager;
import com.miterel.gui.gef.figures.LoadPageFigure;
import com.miterel.gui.gef.figures.StatementFigure;

import org.apache.commons.lang.StringUtils;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;

public class LoadPageEditPart extends StatementEditPart implements IBrowserConfigurationSupportEditPart,
      IBrowserEngineSupportEditPart, IAjaxSupportEditPart {

   @Override
   protected StatementFigure newFigureInstance() {
      return new LoadPageFigure(this, getLoadPageStatement());
   }

   @Override
   protected void updateLabelText(final StatementFigure figure, final IStatement statement) {
      // URL and expression types show the type name rather than the data; any other type shows the
      // data itself. Either way MiscUtils.trimToLen caps it at 10, so a label reads like "Load
      // Page [url]".
      String data = null;
      if (getLoadPageStatement().getType() == LoadPageStatement.TYPE_URL)
         data = "url";
      else if (getLoadPageStatement().getType() == LoadPageStatement.TYPE_EXPRESSION)
         data = "expression";
      else
         data = getLoadPageStatement().getData();
      figure.setText("Load Page [" + MiscUtils.trimToLen(data, 10) + "]");
   }

   public LoadPageStatement getLoadPageStatement() {
      return (LoadPageStatement) getModel();
   }

   @Override
   public IBrowserConfigurationSupport getBrowserSupport() {
      // The statement itself fills all three support roles.
      return getLoadPageStatement();
   }

   @Override
   public IBrowserEngineSupport getBrowserEngineSupport() {
      return getLoadPageStatement();
   }

   @Override
   public IAjaxSupport getAjaxSupport() {
      return getLoadPageStatement();
   }

   @Override
   protected void onStatementChanged(final String property, final Object oldValue, final Object newValue) {
      // Other property changes leave the label as it is, since it depends only on type and data.
      if ("type".equals(property) || "data".equals(property))
         updateLabel();
   }

   @Override
   public void fillContextMenu(final MyMenuManager manager, final EditPart context) {
      // As in the input statement part, the loop action appears only for the ws4pro or ws4ent
      // editions, ignoring case; the separator and inherited items always follow.
      final String edition = (String) ((FeatureMiteRelEdition) Feature.getFeature(FeatureMiteRelEdition.class))
            .getValue();
      if (StringUtils.equalsIgnoreCase(edition, "ws4pro") //
            || StringUtils.equalsIgnoreCase(edition, "ws4ent"))
         manager.add(new Action("Put inside Loop") {
            @Override
            public void run() {
               final LoadPageStatement statement = getLoadPageStatement();
               final IStatementContainer parent = statement.getParent();

               // The position is read before removal so the loop replaces the statement at the
               // same index.
               final int idx = parent.findPos(statement);
               parent.removeStatement(statement);
               Assert.isTrue(idx != -1);

               final LoopStatement ls = new LoopStatement(new ListIterator(
                     new ListItem[] { new ListItem(statement.getData()) }));
               final BlockStatement bs = new BlockStatement();
               bs.addStatement(statement);
               // Type is set to 2 and data to the loop's local variable name, built from
               // Var.VAR_LOCAL_PREFIX and LoopStatement.LOOP_VAR, so the old data now exists only
               // in the list item.
               statement.setType(2);
               statement.setData(Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR);
               ls.setBlock(bs);

               parent.addStatement(ls, idx);
            }
         });
      manager.add(new Separator());
      super.fillContextMenu(manager, context);
   }
}
