/*
 * Edit domain that adds nothing to the base EditDomain.
 */
package com.miterel.gui.gef.editor;

import org.eclipse.gef.EditDomain;

public class MyEditDomain extends EditDomain {

}
