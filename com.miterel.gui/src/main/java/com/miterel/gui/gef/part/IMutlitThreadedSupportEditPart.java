/*
 * Lets an edit part expose its model's IMutlitThreadedSupport.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IMutlitThreadedSupport;

public interface IMutlitThreadedSupportEditPart {

   IMutlitThreadedSupport getIMutlitThreadedSupport();
}
