/*
 * Edit part for a select statement: it draws a SelectInputFigure, labels it by single or multiple
 * selection, and exposes the statement as its Ajax and error support. For two editions only, its
 * context menu offers an action that wraps the select in a loop over a one-item list parameter,
 * placed where the select stood. The inherited menu items follow after a separator.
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
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.SelectStatement;
import com.miterel.core.engine.statements.iterators.ListItem;
import com.miterel.core.engine.statements.iterators.ListIterator;
import com.miterel.gui.gef.editor.MyMenuManager;
import com.miterel.gui.gef.figures.SelectInputFigure;
import com.miterel.gui.gef.figures.StatementFigure;

import org.apache.commons.lang.StringUtils;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;

public class SelectStatementEditPart extends StatementEditPart implements IAjaxSupportEditPart, IErrorSupportEditPart {

	protected StatementFigure newFigureInstance(){
		return new SelectInputFigure(this, getSelectStatement());
	}
	
    public SelectStatement getSelectStatement() {
        return (SelectStatement)getModel();
    }

    @Override
    protected void updateLabelText(StatementFigure figure, IStatement statement) {
        // Multiple selection gives "Select Items"; otherwise the label is "Select Item".
        figure.setText("Select " + (getSelectStatement().isMultiple()?"Items":"Item"));
    }

    @Override
    public void fillContextMenu(MyMenuManager manager, EditPart part) {
        FeatureMiteRelEdition fwse = (FeatureMiteRelEdition) Feature.getFeature(FeatureMiteRelEdition.class);
        String wsedition = (String) fwse.getValue();
        // The edition value is compared ignoring case; for any other edition only the separator
        // and the inherited items are added.
        if(StringUtils.equalsIgnoreCase(wsedition, "ws4pro") || StringUtils.equalsIgnoreCase(wsedition, "ws4ent")){
            manager.add(new Action("Loop Select"){
                public void run() {
                    SelectStatement selectSttmnt = getSelectStatement();
                    IStatementContainer parent = selectSttmnt.getParent();
                    // The position is taken before removal so the loop can be inserted at the same
                    // index. For example, a select at index 2 is replaced by a loop at index 2.
                    int pos = parent.findPos(selectSttmnt);
                    parent.removeStatement(selectSttmnt);
                    Assert.isTrue(pos!=-1);
                    
                    // wrap the select into a loop over a list parameter
                    LoopStatement loopStatement = new LoopStatement(new ListIterator(new ListItem[]{new ListItem("param")}));
                    BlockStatement loopBlock = new BlockStatement();
                    loopBlock.addStatement(selectSttmnt);
                    selectSttmnt.setParamMode(2);
                    // The select now takes its data from the loop's local variable, whose name
                    // joins the local prefix and the loop variable name.
                    selectSttmnt.setData(Var.VAR_LOCAL_PREFIX+LoopStatement.LOOP_VAR);
                    loopStatement.setBlock(loopBlock);
                    
                    parent.addStatement(loopStatement, pos);
                    
                }
            });
        }
        manager.add(new Separator());
        super.fillContextMenu(manager, part);
    }
    
    /**
     * Both supports are the select statement itself.
     */
    public IAjaxSupport getAjaxSupport() {
        return getSelectStatement();
    }

    public IErrorSupport getErrorSupport() {
        return getSelectStatement();
    }

}
