/*
 * Builds the Eclipse Forms section that configures an email notifier inside the agent task editor.
 * It offers an account choice, mail server connection fields, a test button, and sender and events
 * panes. create is the entry point: it stores the page, builds every widget and returns the
 * section, with two private helpers building the sender and events groups. Only the user name and
 * password fields mark the page modified, and only while lockModify is false. The toolbar's remove
 * action drops the section from wizardData.notifySections, disposes it and tells the page, which
 * must be an AgentTaskEditorPageNotifier for that cast to succeed.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.commands.ICommand;
import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.server.core.ifaces.INotifier;
import com.miterel.gui.server.core.ifaces.INotifyEmail;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The text and button fields are set during create and stay null until it runs; wizardData and
 * notifier come only from the constructor.
 */
public class NotifyEmailSection extends AbstractNotifierSection implements INotifierSection {
    private static Log log = LogFactory.getLog(NotifyEmailSection.class);
    private WizardData wizardData;
    private Text txtHost;
    private Text txtName;
    private Text txtPassword;
    private Button btnCheck;
    /**
     * While true, the shared modify listener ignores text changes, so programmatic updates to the
     * fields do not flag the page modified.
     */
    protected boolean lockModify;
    private INotifyEmail notifier;

    public NotifyEmailSection(final WizardData wizardData, final INotifyEmail notifier) {
        this.wizardData = wizardData;
        this.notifier = notifier;
    }

    @Override
    public Section create(final AgentEditorFormPage formPage, final Composite parent, final FormToolkit toolkit, final IManagedForm form) {
        // formPage is inherited and is assigned before any widget exists.
        this.formPage = formPage;

        final Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);

        // The delete tool bar sits in the section's title bar, attached with setTextClient below,
        // rather than in the client area.
        ToolBar bar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);
        final ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
        item.setToolTipText("Remove Notifier");
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Remove this section from the page and tell the page about it
                wizardData.notifySections.remove(NotifyEmailSection.this);
                // The section is disposed and the parent laid out before the page callback, so the
                // page is told only after the section has left both notifySections and the widget
                // tree.
                section.dispose();
                parent.layout();
                ((AgentTaskEditorPageNotifier)formPage).notifierRemoved(NotifyEmailSection.this);
            }
        });
        section.setTextClient(bar);

        section.setDescription("Notify agent's event by email");
        section.setText("Email");

        Composite client = toolkit.createComposite(section);
        client.setLayout(new TableWrapLayout());
        section.setClient(client);

        // One listener is shared by the user name and password fields; the host and port fields
        // never get it, so editing them does not mark the page modified.
        ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if ( !lockModify ) {
                    setModified(true);
                }
            }
        };

        final Composite compAccount = toolkit.createComposite(client, SWT.NONE);
        compAccount.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        // Three columns hold the check box, the account combo and the link on a single row with no
        // margins.
        GridLayout glComposite = new GridLayout(3, false);
        glComposite.marginHeight = 0;
        glComposite.marginWidth = 0;
        compAccount.setLayout(glComposite);

        Button btnUseAccount = toolkit.createButton(compAccount, "Use Account", SWT.CHECK);

        // No content provider or input is set on this viewer, so the combo starts empty.
        ComboViewer coboViewer = new ComboViewer(compAccount, SWT.READ_ONLY);
        coboViewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Link linkAccounts = new Link(compAccount, SWT.NONE);
        // Only the "here" part is a clickable link, and no selection listener is added to it in
        // this code.
        linkAccounts.setText("configure mail accounts <a href=\"#link\">here</a>");

        Group groupConnection = new Group(client, SWT.NONE);
        toolkit.adapt(groupConnection);
        groupConnection.setText("Connection");
        groupConnection.setLayout(new GridLayout());
        groupConnection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

        NewFormPropertiesComposite commonProps = new NewFormPropertiesComposite(groupConnection, toolkit);
        commonProps.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        commonProps.beginColumns(1, 1);

        commonProps.createControl("Host:", new NewPropertiesComposite.CreatorCallback<Composite>() {
            @Override
            public Composite create(Composite parent) {
                final Composite compHost = toolkit.createComposite(parent);
                // Three columns: a host field that grows, the "port:" label, and a narrow port
                // field.
                GridLayout glComposite = new GridLayout(3, false);
                glComposite.marginHeight = 0;
                glComposite.marginWidth = 0;
                compHost.setLayout(glComposite);
                txtHost = toolkit.createText(compHost, "");
                txtHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                Label lblPort = toolkit.createLabel(compHost, "port:");

                // The port field starts at 25 and is only a local variable, so its value is not
                // kept on the section for later reading.
                Text txtPort = toolkit.createText(compHost, "25");
                GridData gridDataTxtPort = new GridData();
                // A width hint of 20 pixels keeps the port field narrow next to the growing host
                // field.
                gridDataTxtPort.widthHint = 20;
                txtPort.setLayoutData(gridDataTxtPort);
                return compHost;
            }
        }, new PropStyle().setFillHorz(true));

        commonProps.beginColumns(2, 1);
        txtName = commonProps.createText("User Name:", SWT.BORDER).get();
        txtName.addModifyListener(modifyListener);
        txtPassword = commonProps.createText("Password:", SWT.BORDER).get();
        // The echo character masks the typed password on screen.
        txtPassword.setEchoChar('*');
        txtPassword.addModifyListener(modifyListener);

        final Composite compButtons = toolkit.createComposite(client);
        compButtons.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        // Two columns: the nested button composite comes first, then the progress indicator
        // created after it.
        GridLayout glComposite2 = new GridLayout(2, false);
        glComposite2.marginHeight = 0;
        glComposite2.marginWidth = 0;
        compButtons.setLayout(glComposite2);

        Composite compButtons2 = toolkit.createComposite(compButtons);

        // Equal-width columns in the nested composite give each button the same width.
        GridLayout glComposite3 = new GridLayout(2, true);
        glComposite3.marginHeight = 0;
        glComposite3.marginWidth = 0;
        compButtons2.setLayout(glComposite3);

        // The indeterminate indicator takes the second column and fills the width the buttons
        // leave.
        ProgressIndicator pi = new ProgressIndicator(compButtons, SWT.INDETERMINATE);
        pi.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Only btnCheck is kept as a field; no selection listener is attached to it here.
        btnCheck = toolkit.createButton(compButtons2, "Test Connection", SWT.PUSH);
        btnCheck.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite compDetails = toolkit.createComposite(client);
        compDetails.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        // Two equal columns put the sender group on the left and the events group on the right,
        // both filling their cells.
        GridLayout glComposite4 = new GridLayout(2, true);
        glComposite4.marginHeight = 0;
        glComposite4.marginWidth = 0;
        compDetails.setLayout(glComposite4);

        Composite compSender = createSenderPane(compDetails, toolkit);
        compSender.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite compEvents = createEventsPane(compDetails, toolkit);
        compEvents.setLayoutData(new GridData(GridData.FILL_BOTH));

        lockModify = true;

        lockModify = false;
        updateButtons();

        return section;
    }

    /**
     * Creates a one-column group with "Name" and "E-mail" fields. The created texts are not
     * stored, so the caller gets only the group to lay out.
     */
    private Composite createSenderPane(Composite parent, FormToolkit toolkit) {
        Group groupSender = new Group(parent, SWT.NONE);
        toolkit.adapt(groupSender);
        groupSender.setText("Sender");
        groupSender.setLayout(new GridLayout(1, true));

        NewFormPropertiesComposite compSender = new NewFormPropertiesComposite(groupSender, toolkit);
        compSender.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        compSender.beginColumns(1, 1);
        compSender.createText("Name", SWT.BORDER);
        compSender.createText("E-mail", SWT.BORDER);

        return groupSender;
    }

    /**
     * Creates a three-column group: the Start, Stop and Error check boxes fill the first row, and
     * a full-width row below holds a combo and a pattern field.
     */
    private Composite createEventsPane(Composite parent, FormToolkit toolkit) {
        Group groupEmails = new Group(parent, SWT.NONE);
        toolkit.adapt(groupEmails);
        groupEmails.setText("Events");
        groupEmails.setLayout(new GridLayout(3, true));

        Button buttonStart = toolkit.createButton(groupEmails, "Start", SWT.CHECK);
        Button buttonStop = toolkit.createButton(groupEmails, "Stop", SWT.CHECK);
        Button buttonError = toolkit.createButton(groupEmails, "Error", SWT.CHECK);

        Composite composite = toolkit.createComposite(groupEmails);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning all three columns puts this row below the check boxes instead of in the next
        // free cell.
        layoutData.horizontalSpan = 3;
        composite.setLayoutData(layoutData);
        GridLayout compLayout = new GridLayout(2, false);
        compLayout.marginHeight = 0;
        compLayout.marginWidth = 0;
        composite.setLayout(compLayout);

        // The combo and pattern field are locals, so the section keeps no reference to them after
        // this method returns.
        ComboViewer coboViewerEmails = new ComboViewer(composite, SWT.BORDER | SWT.READ_ONLY);
        Text textPattern = new Text(composite, SWT.BORDER);

        return groupEmails;
    }

    private void updateButtons() {
    }

    @Override
    public ICommand getCommand() {
        return null;
    }

    @Override
    public void setNotifier(INotifier notifier) {
    }

    @Override
    public INotifier getNotifier() {
        return null;
    }
}
