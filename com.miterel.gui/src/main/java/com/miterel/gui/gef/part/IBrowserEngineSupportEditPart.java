/*
 * Lets an edit part expose its model's IBrowserEngineSupport.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.IBrowserEngineSupport;

public interface IBrowserEngineSupportEditPart {

   IBrowserEngineSupport getBrowserEngineSupport();
}
