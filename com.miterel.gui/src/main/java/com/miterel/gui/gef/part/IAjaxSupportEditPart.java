/*
 * Lets an edit part expose the IAjaxSupport of its model.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.IAjaxSupport;

public interface IAjaxSupportEditPart {

   IAjaxSupport getAjaxSupport();
}
