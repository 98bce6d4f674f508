/*
 * Stand-in for Eclipse Nebula TableComboViewer (org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer), which is
 * not served: a JFace table viewer over the drop-down table of a TableCombo.
 */
package org.eclipse.nebula.jface.tablecomboviewer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.widgets.Composite;

public class TableComboViewer extends TableViewer {

	private final TableCombo tableCombo;

	public TableComboViewer(Composite parent, int style) {
		this(new TableCombo(parent, style));
	}

	public TableComboViewer(TableCombo tableCombo) {
		super(tableCombo.getTable());
		this.tableCombo = tableCombo;
	}

	public TableCombo getTableCombo() {
		return tableCombo;
	}

	@Override
	protected void setSelectionToWidget(ISelection selection, boolean reveal) {
		super.setSelectionToWidget(selection, reveal);
		tableCombo.updateText();
	}
}
