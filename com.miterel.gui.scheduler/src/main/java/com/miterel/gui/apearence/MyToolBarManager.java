/*
 * Rebuilds a ToolBar so that its widgets match the manager's visible contribution items, and
 * forces text on every command item it newly fills. update works in stages. It first gathers the
 * visible items and tidies their separators, then disposes widgets that no longer match. Next it
 * walks the surviving widgets alongside the visible items and inserts the missing ones. Finally it
 * disposes leftovers, clears the dirty flag and relays out the bar.
 */
package com.miterel.gui.apearence;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.internal.provisional.action.ToolBarManager2;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.menus.CommandContributionItem;

public class MyToolBarManager extends ToolBarManager2
{

	/**
	 * Remember the toolbar settings :
	 * <li> Always show text.
	 * <li> No text.
	 * <li> No changes. Let GUI to do whatever it wants.
	 */
	public static enum ToolbarTextMode
	{
		/**
		 * Text is shown even if an icon is present.
		 */
		FORCE_TEXT,
		/**
		 * No text.
		 */
		FORCE_NO_TEXT,
		/**
		 * No changes. Let GUI to do whatever it wants.
		 */
		LEAVE_STATE
	}
		
	public MyToolBarManager(int style)
	{
		super(style);
	}


	/**
	 * Ensures that the items in the tool bar managed by this manager are in
	 * the same order as those in this manager. Command contribution items
	 * are switched to forced text mode before they are filled in.
	 */
	public void update(boolean force)
	{
		MyPreferences.getToolbarTextMode();
		
		ToolBar toolbar = getControl();
		// && binds tighter than ||, so the method returns when the manager is clean and no force
		// was asked for, or when there is no live ToolBar widget.
		if(!isDirty() && !force || toolbar == null || toolbar.isDisposed())
		{
			return;
		}
		// Count taken before any change, so relayout can compare old and new sizes.
		int itemCount = toolbar.getItemCount();
        // First check for any removal of items from the manager
        IContributionItem[] items = getItems();
        ArrayList visibleItems = new ArrayList(items.length);
        IContributionItem separator = null;
        // Separators are held back and emitted only when a visible non-separator follows and
        // something visible precedes them. For example, [sep, A, sep, sep, B, sep] becomes [A,
        // sep, B].
        for (int i = 0; i < items.length; i++)
        {
            IContributionItem item = items[i];
            if (isChildVisible(item))
            {
				if (item.isSeparator())
				{
					separator = item;
				} else {
					// Add preceeding separator only if there are
					// displayable groups to follow
					if (separator != null) {
						if (visibleItems.size() > 0) {
							visibleItems.add(separator);
						}
						separator = null; // consume it even if we don't add it.
					}
					visibleItems.add(item);
				}
            }
        }

        ToolItem toolItems[] = toolbar.getItems();
        ArrayList trash = new ArrayList(toolItems.length);
        // A widget is trashed when it has no data, when its contribution is no longer visible, or
        // when its contribution is dynamic, so dynamic items are always recreated by fill.
        for (int i = 0; i < toolItems.length; i++)
        {
            if (toolItems[i] == null) continue;
            Object data = toolItems[i].getData();
            if (data == null || !visibleItems.contains(data) ||
            		data instanceof IContributionItem &&
            		((IContributionItem)data).isDynamic()) {
				trash.add(toolItems[i]);
			}
        }
        
        // do the actual deletions
        boolean isDeleteAll = visibleItems.size() - (toolItems.length - trash.size()) >= 3;
        try {
	        // Redraw is suspended only when at least three visible items lack a surviving widget.
	        // For example, 5 visible items, 4 widgets and 2 trashed gives 5 - (4 - 2) = 3. The
	        // finally block turns redraw back on even if a step throws.
	        if(isDeleteAll){
				toolbar.setRedraw(false);
			}
	        for (int i = trash.size() - 1; i >= 0; --i)
	        {
	            ToolItem ti = (ToolItem) trash.get(i);
	            // Widgets already disposed as a side effect of earlier disposals are skipped.
	            if (!ti.isDisposed()) {
					Control ctrl = ti.getControl();
					if (ctrl != null) {
						// It is important to set the control to 'null' and then delete it.
						ti.setControl(null);
						ctrl.dispose();
					}
					ti.dispose();
				}
	        }
	        
	        // Match the remaining tool items with the visible items and insert the missing ones.
	        int index = 0;
	        int next = 0;
	        // Re-read after the deletions so the snapshot holds only surviving widgets in toolbar
	        // order.
	        toolItems = toolbar.getItems();
	        // index walks the snapshot of surviving widgets, while next is the insertion position
	        // in the live toolbar. A match advances both, and each widget created by fill advances
	        // only next.
	        for (Iterator e = visibleItems.iterator(); e.hasNext();)
	        {
	            IContributionItem item = (IContributionItem) e.next();
	            IContributionItem ti = null;
	            if (index < toolItems.length) {
					ti = (IContributionItem) toolItems[index].getData();
				}
	            
	            // If the contribution item is found in the tool items
	            // just before next item then don't create
	            if (ti != null && item.equals(ti))
	            {
	                ++index;
	                ++next;
	            } else {
					// Any separator widget can stand for any separator contribution, so it is
					// rebound rather than recreated.
					if (ti != null && ti.isSeparator() && item.isSeparator()) {
						// re-associate the ToolItem with the item we found
						toolItems[index].setData(item);
						++index;
						++next;
					} else {
						// If inserting is needed, check if it is a command contribution and tune the mode.
						int cBefore = toolbar.getItemCount();
						// Before filling, the item's declared field "mode" is set by reflection to
						// MODE_FORCE_TEXT so the new button shows its text. If the reflection
						// fails, the error is printed and the item is filled in its own mode.
						if(item instanceof CommandContributionItem)
						{
							CommandContributionItem commandContributionItem = (CommandContributionItem) item;
							try
							{
								Field field = commandContributionItem.getClass().getDeclaredField("mode");
								field.setAccessible(true);
								Integer value = (Integer) field.get(commandContributionItem);
								field.set(commandContributionItem, CommandContributionItem.MODE_FORCE_TEXT);
							}catch(Exception e1){
								e1.printStackTrace();
							}
						}
						// fill may add zero or more widgets at next. For example, 4 items before
						// and 6 after tags the two widgets at next and next+1 with this item and
						// moves next two places on.
						item.fill(toolbar, next);
						int cAfter = toolbar.getItemCount();
						int created = cAfter - cBefore;
						for (int i = 0; i < created; i++)
						{
							ToolItem createdItem = toolbar.getItem(next++);
							createdItem.setData(item);
						}
					}
	            }
	        }
	
	        // Remove any tool items that did not match any of the manager's items.
	        for (int i = toolItems.length - 1; i >= index; --i) {
	            // Snapshot entries from index onward were never matched by a visible item.
	            ToolItem ti = toolItems[i];
	            if (!ti.isDisposed()) {
					Control ctrl = ti.getControl();
					if (ctrl != null) {
						// It is important to set the control to 'null' and then delete it.
						ti.setControl(null);
						ctrl.dispose();
					}
					ti.dispose();
				}
	        }
			// Cleared only once the widgets match, so an exception leaves the manager dirty for
			// the next update.
			setDirty(false);
        }
        finally {
        	if(isDeleteAll){
        		toolbar.setRedraw(true);
			}
        }
        int newCount = toolbar.getItemCount();
        if (force){
			// On a forced update the old count is made to differ from the new one, for example 8
			// against 7, so relayout treats the bar as changed.
			itemCount = newCount + 1;
		}
        relayout(toolbar, itemCount, newCount);
	}
	
	
    private boolean isChildVisible(IContributionItem child)
    {
        // If there's an override then it wins.
        Boolean result = getOverrides() == null ? null : getOverrides().getVisible(child);
        // getOverrides may be null and getVisible may return null; in either case the item's own
        // isVisible decides.
        return (result != null) ? result.booleanValue() : child.isVisible();
    }		
	
}
