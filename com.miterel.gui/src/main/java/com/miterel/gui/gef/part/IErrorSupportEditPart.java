/*
 * Lets an edit part expose the IErrorSupport of its model.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IErrorSupport;

public interface IErrorSupportEditPart {

   IErrorSupport getErrorSupport();
}
