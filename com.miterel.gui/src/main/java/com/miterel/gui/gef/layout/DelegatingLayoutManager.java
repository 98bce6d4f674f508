/*
 * Switches an agent diagram between the automatic column layout and the free XY layout, following
 * the agent's manual layout flags on each layout pass. It starts on the automatic layout. All
 * LayoutManager calls go to whichever layout is active, except setXYLayoutConstraint, which always
 * targets the XY layout. Each switch also sets the diagram's layout edit policy: an
 * AgentXYLayoutPolicy while XY is active, null otherwise.
 */
package com.miterel.gui.gef.layout;

import com.miterel.core.engine.Agent;
import com.miterel.gui.gef.part.AgentEditPart;
import com.miterel.gui.gef.policy.AgentXYLayoutPolicy;

import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

public class DelegatingLayoutManager implements LayoutManager {
    
    private AgentEditPart diagram;
    private Map figureToBoundsMap;
    private Map partsToNodeMap;

    private LayoutManager graphLayoutManager;
    private LayoutManager xyLayoutManager;
    
    /* Always points to the currently activeLayout */
    private LayoutManager activeLayoutManager;
    
    public DelegatingLayoutManager(AgentEditPart diagram) {
        this.diagram = diagram;
        graphLayoutManager = new AgentAutomaticLayout(diagram);
        xyLayoutManager = new AgentXYLayout(diagram);
        activeLayoutManager = graphLayoutManager;
    }
    
    public void layout(IFigure container) {
        Agent agent = diagram.getAgent();
        
        // Manual layout wanted but not yet active: when the agent does not allow it outright, the
        // diagram is asked to set state figure bounds first.
        if (agent.isLayoutManualDesired()) {
            if (activeLayoutManager != xyLayoutManager) {
                if (agent.isLayoutManualAllowed()) {
                    setLayoutManager(container, xyLayoutManager);
                    activeLayoutManager.layout(container);
                } else {
                    boolean wasSet = diagram.setStateFigureBounds(
                        true);
                    
                    // If bounds were set, switch and lay out with XY at once.
                    if (wasSet) {
                        setLayoutManager(container, xyLayoutManager);
                        activeLayoutManager.layout(container);
                    } else {
                        // Otherwise one last automatic pass runs before switching, so the next
                        // pass starts the XY layout from those positions, which it keeps for
                        // figures without a stored constraint.
                        activeLayoutManager.layout(container);
                        setLayoutManager(container, xyLayoutManager);
                    }
                }
            } else {
                // Already on XY; the call still installs a new AgentXYLayoutPolicy on every pass.
                setLayoutManager(container, xyLayoutManager);
                activeLayoutManager.layout(container);
            }
        } else {
            // Any pass without the manual wish returns to the automatic layout, even after manual
            // positions were used.
            setLayoutManager(container, graphLayoutManager);
            activeLayoutManager.layout(container);
        }
    }
    
    public Object getConstraint(IFigure container) {
        return activeLayoutManager.getConstraint(container);
    }
    
    public Dimension getMinimumSize(IFigure container, int wHint, int hHint) {
        return activeLayoutManager.getMinimumSize(container, wHint, hHint);
    }
    
    public Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
        return activeLayoutManager.getPreferredSize(container, wHint, hHint);
    }
    
    public void invalidate() {
        activeLayoutManager.invalidate();
    }
    
    public void remove(IFigure container) {
        activeLayoutManager.remove(container);
    }
    
    public void setConstraint(IFigure container, Object contraint) {
        activeLayoutManager.setConstraint(container, contraint);
    }

    /**
     * Lets callers fill in XY constraints while the automatic layout is still active.
     */
    public void setXYLayoutConstraint(IFigure figure, Rectangle constraint) {
        xyLayoutManager.setConstraint(figure, constraint);
    }

    private void setLayoutManager(IFigure container, LayoutManager layoutManager){
        activeLayoutManager = layoutManager;
        
        if (activeLayoutManager == xyLayoutManager) {
            diagram.installEditPolicy(EditPolicy.LAYOUT_ROLE, new AgentXYLayoutPolicy());
        } else {
            diagram.installEditPolicy(EditPolicy.LAYOUT_ROLE, null);
        }
    }

    public LayoutManager getActiveLayoutManager() {
        return activeLayoutManager;
    }
}
