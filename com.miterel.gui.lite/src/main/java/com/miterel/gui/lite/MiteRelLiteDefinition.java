/*
 * Supplies fixed product metadata, a display name of Lite and an identifier of ws4lite, on top of
 * the shared definition base class.
 */
package com.miterel.gui.lite;

import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

public class MiteRelLiteDefinition extends AbstractMiteRelDefinition implements IMiteRelProduct {


    @Override
    public String getProductName() {
        return "Lite";
    }

    @Override
    public String getProductId() {
        return "ws4lite";
    }
}
