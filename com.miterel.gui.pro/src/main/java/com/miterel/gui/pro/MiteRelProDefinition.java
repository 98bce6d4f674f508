/*
 * Gives the Professional product a display name and a fixed id, on top of the shared definition it
 * extends.
 */
package com.miterel.gui.pro;

import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

public class MiteRelProDefinition extends AbstractMiteRelDefinition implements IMiteRelProduct {
  @Override
  public String getProductName() {
    return "Professional";
  }

  @Override
  public String getProductId() {
    // Returns a fixed id string, separate from the display name above.
    return "ws4pro";
  }
}
