/*
 * Bordered SWT composite that hosts a GEF graphical viewer for an agent's state diagram and turns
 * the viewer's selection into two notifications for registered IStateSelectionListeners. A
 * selection change reports the nearest enclosing state part, and separately reports the selected
 * part itself, with a title label replaced by its parent. Each report goes out only when the part
 * differs from the last one sent. setAgent supplies the viewer's contents, and selectState drives
 * the selection back from a model state.
 */
package com.miterel.gui.gef.editor;

import java.util.Map;

import com.miterel.commons.utils.ListenerList;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.gef.part.MyStateEditPart;
import com.miterel.gui.gef.part.PageStateEditPart;
import com.miterel.gui.gef.part.TitleLabelEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AgentGraphEditor extends Composite {

	private GraphicalViewer viewer;
	private MyEditDomain editDomain;
    private ListenerList<IStateSelectionListener> listeners = new ListenerList<IStateSelectionListener>(IStateSelectionListener.class);
    /**
     * Last state part sent to listeners, compared by identity to suppress repeated stateSelected
     * calls; it is null after an empty selection.
     */
    private MyStateEditPart oldSelectedStateEditPart;
    /**
     * Last edit part sent to listeners, kept to suppress repeated editPartSelected calls in the
     * same way.
     */
    private EditPart oldSelectedEditPart;

    public AgentGraphEditor(Composite parent) {
		super(parent, SWT.BORDER);
		
		setLayout(new GridLayout());
		
		GraphicalViewerCreator creator = new GraphicalViewerCreator();
		creator.createGraphicalViewer(this);
        viewer = creator.getViewer();
		// FILL_BOTH lets the viewer control take all the space the grid layout gives the
		// composite.
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        viewer.
            addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent sce)
                {
                    ISelection st = sce.getSelection();
                    // An empty selection reports null to both kinds of listener, which also resets
                    // both remembered parts.
                    if(st.isEmpty()) {
                        fireSelectedStateChanged(null, null);
                        fireEditPartSelected(null);
                    } else if(st instanceof StructuredSelection) {
                        StructuredSelection ss = (StructuredSelection)st;
                        Object selected = ss.getFirstElement();
                        // The first element is assumed to be an EditPart. The walk starts with
                        // that element, so a selected state part matches itself.
                        EditPart editPart = (EditPart)selected;
                        while(editPart != null && !(editPart instanceof MyStateEditPart))
                            editPart = editPart.getParent();
                        // When no ancestor is a state part, stateSelected is not sent and the
                        // previous state stays current.
                        if(editPart instanceof MyStateEditPart) {
                            MyStateEditPart mep = (MyStateEditPart)editPart;
                            fireSelectedStateChanged(mep, mep.getState());
                        }
                        // Selecting a state's title label is reported as selecting its parent
                        // part.
                        if(selected instanceof TitleLabelEditPart) {
                            TitleLabelEditPart t = (TitleLabelEditPart)selected;
                            selected = t.getParent();
                        }
                        fireEditPartSelected((EditPart)selected);
                    }
                }
            }
            );
        editDomain = new MyEditDomain();
        // The edit domain is attached after the listener and supplies the viewer's tools and
        // command stack.
        editDomain.addViewer(viewer);
    }

    protected void fireEditPartSelected(EditPart editPart) 
    {
        if(oldSelectedEditPart != editPart) {
            oldSelectedEditPart = editPart;
            // The listeners are read into an array before the loop, and the state and edit part
            // notifications use the same list.
            IStateSelectionListener listeners[] = listeners();
            for(int i = 0; i < listeners.length; i++)
                listeners[i].editPartSelected(editPart);
        }
    }

    public void addStateSelectionListener(IStateSelectionListener listener) 
    {
        listeners.add(listener);
    }

    public void removeStateSelectionListener(IStateSelectionListener listener)
    {
        listeners.remove(listener);
    }

    protected void fireSelectedStateChanged(MyStateEditPart editPart, IState newState) 
    {
        if(oldSelectedStateEditPart != editPart) {
            oldSelectedStateEditPart = editPart;
            IStateSelectionListener listeners[] = listeners();
            for(int i = 0; i < listeners.length; i++)
                listeners[i].stateSelected(editPart, newState);
        }
    }

    private IStateSelectionListener[] listeners()
    {
        return listeners.getListeners();
    }

    public GraphicalViewer getViewer() {
		return viewer;
	}

	public void setAgent(Agent agent) {
		viewer.setContents(agent);
	}

    /**
     * Looks the state up in the viewer's registry; a state without a page state part fails the
     * cast, and one with no part gives an empty selection.
     */
    public void selectState(IState state)
    {
        Map<?, ?> map = viewer.getEditPartRegistry();
        Object object = map.get(state);
        PageStateEditPart editPart = (PageStateEditPart) object;
        viewer.setSelection(editPart == null ? StructuredSelection.EMPTY : new StructuredSelection(editPart));
    }
}
