/*
 * Drives a wizard through its page sequence. A start method sets the mode, builds new or loaded
 * data through the subclass hooks and has the subclass add pages. It then shows page 0. next and
 * back hide the current page, move the index, notify listeners and show the new page, while finish
 * and cancel hide the page and reset the mode. Most public calls first assert the wizard is not
 * disposed.
 */
package com.miterel.gui.forms.wizard;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.Assert;
import com.miterel.commons.utils.ListenerList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractWizard implements IWizard {
    /**
     * The log is named after the runtime subclass, not AbstractWizard.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    private ListenerList<IWizardListener> listeners = new ListenerList<IWizardListener>(
            IWizardListener.class);

    protected List<IWizardPage> pages = new ArrayList<IWizardPage>();

    private IWizardData wizardData;

    /**
     * Index into pages. It is -1 until a start sets it to 0, and while it is -1, getCurrentPage
     * and getNextPage return null.
     */
    protected int current = -1;

    private boolean disposed;

    private String name;

    public static enum Mode {
        mEdit, mNew, mNone
    };

    protected Mode mode = Mode.mNone;

    /**
     * Pages that have already received onShow. Start methods never clear it, so a page object that
     * is reused across starts gets firstTime false.
     */
    protected Set<IWizardPage> wasShown = new HashSet<IWizardPage>();

    public AbstractWizard(String name) {
        this.name = name;
    }

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    protected void checkWizard() {
        Assert.isTrue(!disposed, "Wizard disposed!");
    }

    public void addPage(IWizardPage page) {
        Assert.isNotNull(page);
        Assert.isNotInCollection(this.pages, page);
        ((AbstractWizardPage) page).setWizard(this);
        this.pages.add(page);
    }

    public IWizardData getWizardData() {
        return wizardData;
    }

    public IWizardPage[] getPages() {
        return ArrayHelper.toArray(this.pages, IWizardPage.class);
    }

    public boolean canFinish() {
        checkWizard();
        // finish is enabled only when every page is complete
        for (IWizardPage page : pages) {
            if (!page.isPageComplete()) {
                return false;
            }
        }
        return true;
    }

    public boolean canNext() {
        checkWizard();
        // With 3 pages, current 1 gives 1 < 2, so the result depends on page completeness; current
        // 2 gives false.
        return current < pages.size() - 1 && getCurrentPage().isPageComplete();
    }

    public boolean canBack() {
        checkWizard();
        // Back is possible from any page but the first.
        return current > 0;
    }

    public void finish() {
        checkWizard();
        // Before any start, current is -1 and there is no page to hide.
        if (getCurrentPage() != null)
            getCurrentPage().onHide();
        this.mode = Mode.mNone;
        afterEnd();
    }

    public void cancel() {
        checkWizard();
        if (getCurrentPage() != null)
            getCurrentPage().onHide();
        // Finish and cancel reset the mode, so the wizard can be started again.
        this.mode = Mode.mNone;
        afterEnd();
    }

    /**
     * Starting is allowed only from mNone; a second start without finish or cancel throws
     * IllegalStateException. Pages are rebuilt from fresh data, and the first page must exist,
     * because the onShow call on it is not null-guarded.
     */
    public void startNew() {
        checkWizard();
        // The hook runs before the mode check, so it also runs when the start then throws.
        beforeStart();
        if (this.mode != Mode.mNone) {
            throw new IllegalStateException();
        }
        this.mode = Mode.mNew;
        // The list is rebuilt by addPages, so pages added earlier through addPage are dropped
        // here.
        pages.clear();
        this.wizardData = newWizardData();
        addPages(this.wizardData, false);
        current = 0;
        // Listeners see the page change before the page's own onShow runs.
        firePageChanged(getCurrentPage());
        getCurrentPage().onShow(!wasShown.contains(getCurrentPage()));
        wasShown.add(getCurrentPage());
    }

    public void startEdit(Object object) {
        checkWizard();
        beforeStart();
        if (this.mode != Mode.mNone) {
            throw new IllegalStateException();
        }
        this.mode = Mode.mEdit;
        pages.clear();
        this.wizardData = loadWizardData(object);
        // addPages gets true here and false from startNew, so pages can tell edit from new.
        addPages(this.wizardData, true);
        current = 0;
        firePageChanged(getCurrentPage());
        getCurrentPage().onShow(!wasShown.contains(getCurrentPage()));
        wasShown.add(getCurrentPage());
    }

    protected void beforeStart() {
        checkWizard();
    }

    protected void afterEnd() {
        checkWizard();
    }

    public void addWizardListener(IWizardListener listener) {
        checkWizard();
        listeners.add(listener);
    }

    public void removeWizardListener(IWizardListener listener) {
        listeners.remove(listener);
    }

    protected void firePageChanged(IWizardPage page) {
        checkWizard();
        for (IWizardListener listener : listeners.getListeners()) {
            listener.pageStateChanged(page);
        }
    }

    public IWizardPage getCurrentPage() {
        checkWizard();
        // Returns the page at current, or null when current is -1.
        return current == -1 ? null : pages.get(current);
    }
    
    public IWizardPage getNextPage(){
        checkWizard();
        if (current == -1)
            return null;
        // With 3 pages, current 2 is the last page, so the result is null; current 0 gives page 1.
        if (current == pages.size() - 1)
            return null;
        return pages.get(current + 1);
    }

    public void next() {
        checkWizard();
        // The current page is hidden before canNext is asserted; the index moves only when that
        // assertion passes.
        getCurrentPage().onHide();
        Assert.isTrue(canNext());
        current++;
        firePageChanged(getCurrentPage());
        // firstTime is true only on this page object's first onShow.
        getCurrentPage().onShow(!wasShown.contains(getCurrentPage()));
        wasShown.add(getCurrentPage());
    }

    public void back() {
        checkWizard();
        // As in next, onHide comes before the canBack assertion.
        getCurrentPage().onHide();
        Assert.isTrue(canBack());
        current--;
        firePageChanged(getCurrentPage());
        getCurrentPage().onShow(!wasShown.contains(getCurrentPage()));
        wasShown.add(getCurrentPage());
    }

    /**
     * Subclasses fill pages here through addPage; startNew and startEdit call it right after
     * clearing the list.
     */
    protected abstract void addPages(IWizardData wizardData, boolean edit);

    protected abstract IWizardData loadWizardData(Object object);

    protected abstract IWizardData newWizardData();

    /**
     * Pages call this from setMessage to pass a changed message to every listener.
     */
    public void fireMessageChanged(IWizardPage wizardPage, WizardMessage message) {
        checkWizard();
        for (IWizardListener listener : listeners.getListeners()) {
            listener.messageChanged(wizardPage, message);
        }
    }

    public boolean hasButtons() {
        checkWizard();
        // Buttons are on by default; subclasses can return false.
        return true;
    }

    public boolean hasHintArea() {
        checkWizard();
        return true;
    }

    /**
     * @return the mode
     */
    public Mode getMode() {
        checkWizard();
        return mode;
    }

    /**
     * @return the name
     */
    public String getName() {
        checkWizard();
        return name;
    }
}
