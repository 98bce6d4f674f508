/*
 * Edit part for the state machine's init state: it builds an InitStateFigure with its title
 * already applied and installs no edit policies.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statemachine.InitState;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.InitStateFigure;

public class InitStateEditPart extends MyStateEditPart {

   @Override
   protected IMyFigure createFigure() {
      final InitStateFigure result = new InitStateFigure(this);
      updateTitleLabel(result);
      return result;
   }

   @Override
   protected void createEditPolicies() {
      // no edit policies
   }

   public InitState getInitState() {
      return (InitState) getModel();
   }

}
