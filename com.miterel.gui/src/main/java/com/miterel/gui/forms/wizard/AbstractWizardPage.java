package com.miterel.gui.forms.wizard;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Basic implementer for wizard pages. Any message may be set, whether the
 * page is complete or not; a message equal to the current one is not
 * announced again.
 */
public abstract class AbstractWizardPage implements IWizardPage {
    private final IWizardData data;

    private WizardMessage message;

    private AbstractWizard wizard;

    private WizardMessage defaultHint;

    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Creates new AbstractWizardPage
     * 
     */
    public AbstractWizardPage(IWizardData data) {
        this.data = data;
    }

    public boolean isPageComplete() {
        return false;
    }

    /**
     * @return Returns the data.
     */
    public IWizardData getWizardData() {
        return this.data;
    }

    /**
     * @return Returns the wizard that holds this page.
     */
    public AbstractWizard getWizard() {
        return this.wizard;
    }

    /**
     * @see IWizardPage#onShow(boolean)
     */
    public void onShow(boolean firstTime) {
        // do nothing
    }

    /**
     * @see IWizardPage#onHide()
     */
    public void onHide() {
        // do nothing
    }

    /**
     * Sets the message associated with this page.
     * 
     * @param message
     *            the wizard message
     */
    public void setMessage(WizardMessage message) {
        // A null message is always announced, even when one is already cleared; any other message
        // is announced only if it differs from the current one. setWizard must have run first, or
        // this fails on the missing wizard.
        if (message == null || !message.equals(this.message)) {
            this.message = message;
            wizard.fireMessageChanged(this, message);
        }
    }

    /**
     * Sets the error message that describes a problem with the wizard, or
     * <code>null</code> to clear the error message.
     * 
     * @param errorMessage
     *            errorMessage the message
     */
    public void setErrorMessage(String errorMessage) {
        // Blank text, whether null, empty or whitespace, clears the message instead of setting an
        // empty error.
        if (StringUtils.isBlank(errorMessage))
            setMessage(null);
        else
            setMessage(new WizardMessage(IMessageProvider.ERROR, errorMessage));
    }

    /**
     * Sets the warning message that describes a problem with the wizard, or
     * <code>null</code> to clear the warning message.
     * 
     * @param warningMessage
     *            warningMessage the message
     */

    public void setWarningMessage(String warningMessage) {
        if (StringUtils.isBlank(warningMessage))
            setMessage(null);
        else
            setMessage(new WizardMessage(IMessageProvider.WARNING, warningMessage));
    }

    /**
     * Returns the current message, or the default hint if none is set.
     */
    public WizardMessage getMessage() {
        // With no message set, the cached default hint is returned, so callers never get null.
        if (this.message == null) {
            return getDefaultHint();
        } else
            return this.message;
    }

    /**
     * Built lazily on first use and then cached, so getHint is called only once per page.
     */
    private WizardMessage getDefaultHint() {
        if (this.defaultHint == null)
            defaultHint = new WizardMessage(IMessageProvider.INFORMATION, getHint());
        return defaultHint;
    }

    /**
     * Internal method to set this Wizard page's container.
     * 
     * @param wizard
     *            the container (wizard) of this page
     */
    void setWizard(AbstractWizard wizard) {
        this.wizard = wizard;
    }

    protected abstract String getHint();

    /**
     * Every edit of the text control reports a data change with that control as the source.
     */
    protected void watchChanges(final Text text) {
        text.addModifyListener(new ModifyListener() {
            /**
             * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
             */
            public void modifyText(ModifyEvent e) {
                notifyPageDataChanged(text);
            }
        });
    }

    /**
     * Subclass hook first, then a page-change event, so listeners such as FormWizard refresh the
     * buttons from the updated state.
     */
    protected final void notifyPageDataChanged(Object source) {
        pageDataChanged(source);
        // so page updates navigation buttons
        wizard.firePageChanged(this);
    }

    protected final void notifyPageDataChanged() {
        notifyPageDataChanged(null);
    }

    /**
     * @param source -
     *            usually the widget which caused the change
     */
    protected void pageDataChanged(Object source) {
        // do nothing
    }

    /**
     * Sets wizard messages according to errorMessage (if not null), or
     * warning message (if not null) and default hint otherwise. You can use
     * this method from {@link #pageDataChanged(Object)}
     * 
     * @param errorMessage
     *            - error message. If not null, it will be displayed in
     *            error style
     * @param warningMessage
     *            - warning message. If not null, it will be displayed in
     *            warning style
     */
    protected void populateMessages(String errorMessage, String warningMessage) {
        // Error beats warning; with neither, the default hint is set explicitly as the message
        // instead of clearing it.
        if( errorMessage != null){
            setErrorMessage(errorMessage);
        }else if (warningMessage != null){
            setWarningMessage(warningMessage);
        }else{
            setMessage(getDefaultHint());
        }
    }
}
