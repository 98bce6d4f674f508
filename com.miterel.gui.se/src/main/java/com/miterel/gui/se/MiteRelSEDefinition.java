/*
 * Answers the product name and id as fixed strings for IMiteRelProduct, taking all other behaviour
 * from AbstractMiteRelDefinition.
 */
package com.miterel.gui.se;

import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

public class MiteRelSEDefinition extends AbstractMiteRelDefinition 
    implements IMiteRelProduct {

    @Override
    public String getProductName() {
        return "Standard";
    }        

    @Override
    public String getProductId() {
        // A constant literal, so it is identical on every call.
        return "ws4se";
    }
}
