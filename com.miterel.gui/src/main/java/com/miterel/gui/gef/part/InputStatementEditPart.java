/*
 * Edit part for an input statement: it labels the figure by input type and exposes the statement
 * as its Ajax and error support. It also adds a context menu action that wraps the statement in a
 * one-item loop.
 */
package com.miterel.gui.gef.part;

import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureMiteRelEdition;
import com.miterel.commons.utils.Assert;
import com.miterel.core.engine.IErrorSupport;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.IAjaxSupport;
import com.miterel.core.engine.statements.InputStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.iterators.ListItem;
import com.miterel.core.engine.statements.iterators.ListIterator;
import com.miterel.gui.gef.editor.MyMenuManager;
import com.miterel.gui.gef.figures.StatementFigure;
import com.miterel.gui.gef.figures.TextInputFigure;

import org.apache.commons.lang.StringUtils;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;

public class InputStatementEditPart extends StatementEditPart implements IAjaxSupportEditPart, IErrorSupportEditPart {

   @Override
   protected StatementFigure newFigureInstance() {
      return new TextInputFigure(this, getInputStatement());
   }

   public InputStatement getInputStatement() {
      return (InputStatement) getModel();
   }

   @Override
   protected void updateLabelText(final StatementFigure figure, final IStatement statement) {
      // Only the password and checkbox types get their own label; every other type shows "Input
      // Text".
      switch (getInputStatement().getType()) {
         case InputStatement.TYPE_PASSWORD:
            figure.setText("Input Password");
            break;
         case InputStatement.TYPE_CHECKBOX:
            figure.setText("Input Checkbox");
            break;
         default:
            figure.setText("Input Text");
            break;
      }
   }

   @Override
   public void fillContextMenu(final MyMenuManager manager, final EditPart context) {
      // The loop action is offered only for editions equal, ignoring case, to ws4pro or ws4ent; a
      // null edition matches neither. The separator and the inherited items are added in every
      // case.
      final String edition = (String) ((FeatureMiteRelEdition) Feature.getFeature(FeatureMiteRelEdition.class))
            .getValue();
      if (StringUtils.equalsIgnoreCase(edition, "ws4pro") //
            || StringUtils.equalsIgnoreCase(edition, "ws4ent"))
         manager.add(new Action("Put inside Loop") {
            @Override
            public void run() {
               final InputStatement statement = getInputStatement();
               final IStatementContainer parent = statement.getParent();

               // The index is taken before removal so the loop can go back into the same slot: a
               // statement at index 3 is replaced by a loop at index 3.
               final int idx = parent.findPos(statement);
               parent.removeStatement(statement);
               Assert.isTrue(idx != -1);

               // The loop's single list item carries the statement's current value, and the
               // statement itself becomes the only child of the loop's block.
               final LoopStatement ls = new LoopStatement(new ListIterator(
                     new ListItem[] { new ListItem(statement.getValue()) }));
               final BlockStatement bs = new BlockStatement();
               bs.addStatement(statement);
               // Points the statement at the loop's local variable, whose name is built from
               // Var.VAR_LOCAL_PREFIX and LoopStatement.LOOP_VAR, in param mode 2.
               statement.setParamMode(2);
               statement.setParamVariable(Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR);
               ls.setBlock(bs);

               parent.addStatement(ls, idx);
            }
         });
      manager.add(new Separator());
      super.fillContextMenu(manager, context);
   }

   @Override
   public IAjaxSupport getAjaxSupport() {
      // The statement itself serves as both its Ajax and its error support.
      return getInputStatement();
   }

   @Override
   public IErrorSupport getErrorSupport() {
      return getInputStatement();
   }
}
