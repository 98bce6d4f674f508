/*
 * Lets an edit part expose its model's IBrowserConfigurationSupport.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statements.IBrowserConfigurationSupport;

public interface IBrowserConfigurationSupportEditPart {

   IBrowserConfigurationSupport getBrowserSupport();
}
