/*
 * Builds the scheduler page of an agent task form editor: a mode choice, a stacked pane of
 * per-mode settings, and start, end and repeat sections. As the user edits, listeners copy widget
 * values into the shared WizardData from getWizardData() and call wizardDataChanged, each
 * returning early while populating is set so programmatic updates are not written back.
 * runPopulate goes the other way, loading that data into the widgets, so createContent must have
 * built them first. buildCommand asks buildData to turn the data into server scheduling objects
 * through the server factory and wraps the result in a CmdUpdateScheduler.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Lists;
import com.miterel.gui.commands.ICommand;
import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.components.OptionsComposite;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.SchedulerPreviewBuilder;
import com.miterel.gui.scheduler.perspective.commands.CmdUpdateScheduler;
import com.miterel.gui.scheduler.perspective.wizards.RepeatFor;
import com.miterel.gui.server.core.ifaces.ISDCron;
import com.miterel.gui.server.core.ifaces.ISDDaily;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.ifaces.ISDWeekly;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ISchedulingDataWithFire;

import java.rmi.RemoteException;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class AgentTaskEditorPageScheduler extends AgentEditorFormPage implements IFormPage {
    /**
     * Column count of the page's table wrap layout; full-width sections span all of them, while
     * start, end and repeat take one column each.
     */
    private static final int COLNUM = 3;
    private Button btnEndDateNever;
    private Button btnSpecEndDate;
    private DateTime dtStartDate;
    private DateTime dtStartTime;
    private DateTime dtEndDate;
    private Button btnRepeat;
    private Label lblRepeatEvery;
    private ComboViewer cbRepeatEvery;
    private Label lblRepeatFor;
    private ComboViewer cbRepeatFor;
    private Button btnLimit;
    private Label lblTimes;
    private Spinner spinnerLimit;
    private DateTime dtEndTime;
    private Label lblAt;
    /**
     * Shows one per-mode composite at a time inside stackContainer; updateSchedulerMode chooses
     * its topControl.
     */
    private StackLayout stackLayout;
    private Composite stackContainer;

    /**
     * Per-mode panes, created in createSchedulerPane and recreated by the getSched getters only if
     * a field is null.
     */
    private AgentEditorSchedulerDaily schedDaily;
    private AgentEditorSchedulerComposite schedWeekly;
    private AgentEditorSchedulerMonthly schedMonthly;
    private AgentEditorSchedulerOneTime schedOneTime;
    private AgentEditorSchedulerCron schedCron;
    /**
     * Fallback pane shown when the type matches no known mode; its populate does nothing.
     */
    private Composite schedEmpty;
    private OptionsComposite optionsComposite;
    /**
     * Parent used by the lazy getters; it is the same composite as stackContainer.
     */
    private Composite schedulerContainer;

    /**
     * Create the editor
     */
    public AgentTaskEditorPageScheduler(FormEditor editor, WizardData data) {
        // Registers the page with id "scheduler" and tab title "Scheduler" over the shared wizard
        // data.
        super(editor, "scheduler", "Scheduler", data);
    }

    /**
     * Create contents of the editor part
     */
    @Override
    protected void createContent(final Composite parent) {
        // Equal-width columns let the three single-column sections (start, end, repeat) sit side
        // by side in one row under the full-width mode and settings sections.
        final TableWrapLayout tableWrapLayout = new TableWrapLayout();
        tableWrapLayout.numColumns = COLNUM;
        tableWrapLayout.makeColumnsEqualWidth = true;
        parent.setLayout(tableWrapLayout);

        // scheduler mode section
        final Section sectionMode = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR);
        final TableWrapData sectionModeWrapData = new TableWrapData(TableWrapData.FILL_GRAB);
        sectionModeWrapData.colspan = COLNUM;

        sectionMode.setLayoutData(sectionModeWrapData);
        sectionMode.setDescription("Select scheduling mode");
        sectionMode.setText("Mode");

        final Composite sectionModeClient = toolkit.createComposite(sectionMode);
        final GridLayout sectionModeLayout = new GridLayout();
        sectionModeLayout.marginHeight = 0;
        sectionModeLayout.marginWidth = 0;
        sectionModeClient.setLayout(sectionModeLayout);
        sectionMode.setClient(sectionModeClient);

        optionsComposite = new OptionsComposite(sectionModeClient, SWT.NONE, 3);
        optionsComposite.setStretchToWidth(true);
        optionsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        optionsComposite.addOption("Daily", "Run the task daily. It is possible to specify the working / weekend.", "daily");
        optionsComposite.addOption("Weekly", "Run the task every week. It is possible to specify days of the week.", "weekly");
        optionsComposite.addOption("Monthly", "Run the task every month at a certain time.", "monthly");
        optionsComposite.addOption("One Time Only", "Run once at specified time.", "one_time");
        optionsComposite.addOption("Use Cron", "Use CRON expressions to planning tasks.", "cron");

        // The selection event's data is read as the mode key, the same strings updateSchedulerMode
        // and buildData compare against.
        optionsComposite.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (populating) {
                    return;
                }
                getWizardData().type = (String) e.data;
                // After the type changes the stack must switch panes and be laid out again, and
                // the form reflowed, because each mode pane has a different size.
                updateSchedulerMode();
                stackContainer.layout();
                managedForm.reflow(true);
                wizardDataChanged();
            }
        });


        // scheduling pane
        final Section sectionScheduler = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR);
        final TableWrapData sectionSchedWrapData = new TableWrapData(TableWrapData.FILL_GRAB);
        sectionSchedWrapData.colspan = COLNUM;

        sectionScheduler.setLayoutData(sectionSchedWrapData);
        sectionScheduler.setDescription("Configure scheduler settings");
        sectionScheduler.setText("Settings");

        final Composite sectionSchedulerContainer = toolkit.createComposite(sectionScheduler);
        sectionScheduler.setClient(sectionSchedulerContainer);
        // Installs the StackLayout and creates every mode pane, so it must run before
        // updateSchedulerMode or runPopulate.
        createSchedulerPane(sectionSchedulerContainer, toolkit);

        //
        // start section
        //
        final Section sectionStart = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR);
        final TableWrapData sectionStartWrapData = new TableWrapData(TableWrapData.FILL_GRAB);
        sectionStartWrapData.colspan = 1;

        sectionStart.setLayoutData(sectionStartWrapData);
        sectionStart.setDescription("Start firing scheduler at");
        sectionStart.setText("Start Time");

        final Composite sectionStartContainer = toolkit.createComposite(sectionStart);
        sectionStartContainer.setLayout(new FillLayout());
        sectionStart.setClient(sectionStartContainer);
        createStartsPane(sectionStartContainer, toolkit);

        //
        // endtime section
        //
        final Section sectionEnd = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR);
        final TableWrapData sectionEndWrapData = new TableWrapData(TableWrapData.FILL_GRAB);
        sectionEndWrapData.colspan = 1;

        sectionEnd.setLayoutData(sectionEndWrapData);
        sectionEnd.setDescription("End firing scheduler at");
        sectionEnd.setText("End Time");

        final Composite sectionEndContainer = toolkit.createComposite(sectionEnd);
        sectionEndContainer.setLayout(new FillLayout());
        sectionEnd.setClient(sectionEndContainer);
        createEndsGroup(sectionEndContainer, toolkit);

        //
        // repeat section
        //
        final Section sectionRepeat = toolkit.createSection(parent, Section.DESCRIPTION
                | Section.TITLE_BAR);
        final TableWrapData sectionRepeatWrapData = new TableWrapData(TableWrapData.FILL_GRAB);
        sectionRepeatWrapData.colspan = 1;

        sectionRepeat.setLayoutData(sectionRepeatWrapData);
        sectionRepeat.setDescription("Enable and configure repeat interval");
        sectionRepeat.setText("Repeat");

        final Composite sectionRepeatContainer = toolkit.createComposite(sectionRepeat);
        sectionRepeatContainer.setLayout(new FillLayout());
        sectionRepeat.setClient(sectionRepeatContainer);
        createIntervalPane(sectionRepeatContainer, toolkit);

        // createButtonBar may return null, in which case no bar is laid out.
        final Composite buttonBar = createButtonBar(parent, toolkit);
        if (buttonBar != null) {

            final TableWrapData twd = new TableWrapData(TableWrapData.LEFT);
            twd.grabVertical = true;
            twd.valign = 192;
            twd.colspan = COLNUM;
            twd.rowspan = 1;
            buttonBar.setLayoutData(twd);

        }
    }

    private void createSchedulerPane(Composite sectionSchedulerContainer, FormToolkit toolkit) {
        // Stored in both stackContainer and schedulerContainer so layout calls and lazy pane
        // creation use the same parent.
        this.stackContainer = sectionSchedulerContainer;
        stackLayout = new StackLayout();
        sectionSchedulerContainer.setLayout(stackLayout);

        // Anonymous subclass with an empty populate, so populateData on the fallback pane changes
        // nothing.
        schedEmpty = new AgentEditorSchedulerComposite(this, sectionSchedulerContainer, toolkit, getWizardData()) {
            @Override
            protected void populate() {
            }
        };

        schedulerContainer = sectionSchedulerContainer;
        // Saved in the field so the lazy getters can build panes with the same toolkit later.
        this.toolkit = toolkit;
        schedDaily = new AgentEditorSchedulerDaily(this, sectionSchedulerContainer, toolkit, getWizardData());
        schedWeekly = new AgentEditorSchedulerWeekly(this, sectionSchedulerContainer, toolkit, getWizardData());
        schedMonthly = new AgentEditorSchedulerMonthly(this, sectionSchedulerContainer, toolkit, getWizardData());
        schedOneTime = new AgentEditorSchedulerOneTime(this, sectionSchedulerContainer, toolkit, getWizardData());
        schedCron = new AgentEditorSchedulerCron(this, sectionSchedulerContainer, toolkit, getWizardData());


    }


    public void createStartsPane(Composite parent, FormToolkit toolkit) {
        final Composite container = toolkit.createComposite(parent);
        final GridLayout gl_container = new GridLayout();
        container.setLayout(gl_container);
        final NewFormPropertiesComposite properties = new NewFormPropertiesComposite(container, toolkit);
        properties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        properties.beginColumns(1, 1);

        // Shared by the date and time widgets; whichever one fires, all six start fields are
        // copied, so date and time stay consistent in the wizard data.
        final SelectionAdapter sa = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (populating) {
                    return;
                }
                getWizardData().startYear = dtStartDate.getYear();
                // SWT DateTime months are zero-based (0 to 11); the value is stored unchanged and
                // passed back to setDate and createDate in the same form.
                getWizardData().startMonth = dtStartDate.getMonth();
                getWizardData().startDay = dtStartDate.getDay();
                getWizardData().startHours = dtStartTime.getHours();
                getWizardData().startMinutes = dtStartTime.getMinutes();
                getWizardData().startSeconds = dtStartTime.getSeconds();
                // Refreshes enabled states before notifying, so the page reflects the new values.
                updateButtons();
                wizardDataChanged();
            }
        };

        dtStartDate = properties.createDateTime("Date:", SWT.BORDER | SWT.DROP_DOWN | SWT.DATE | SWT.LONG).get();
        dtStartDate.addSelectionListener(sa);

        dtStartTime = properties.createDateTime("Time:", SWT.BORDER | SWT.TIME | SWT.LONG).get();
        dtStartTime.addSelectionListener(sa);
    }


    /**
     * Reverse of the start listener; the populating flag is expected to be set so these setter
     * calls are not written straight back.
     */
    private void populateStartPane() {
        dtStartTime.setSeconds(getWizardData().startSeconds);
        dtStartTime.setMinutes(getWizardData().startMinutes);
        dtStartTime.setHours(getWizardData().startHours);
        dtStartDate.setDate(getWizardData().startYear, getWizardData().startMonth, getWizardData().startDay);
    }


    public void createEndsGroup(final Composite parent, FormToolkit toolkit) {
        final Composite container = toolkit.createComposite(parent);
        final GridLayout gl_container = new GridLayout(3, false);
        container.setLayout(gl_container);

        btnEndDateNever = new Button(container, SWT.RADIO);

        // One listener for both radios and both end widgets; it rebuilds the end bit from the
        // Never radio and always copies the end date and time, even when Never is chosen.
        final SelectionAdapter sa = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                if (populating) {
                    return;
                }
                if (btnEndDateNever.getSelection()) {
                    // Clearing MODE_ENABLED_END with and-not leaves every other mode bit
                    // untouched; the else branch sets only that bit.
                    getWizardData().mode &= ~ISchedulingData.MODE_ENABLED_END;
                } else {
                    getWizardData().mode |= ISchedulingData.MODE_ENABLED_END;
                }

                getWizardData().endYear = dtEndDate.getYear();
                getWizardData().endMonth = dtEndDate.getMonth();
                getWizardData().endDay = dtEndDate.getDay();
                getWizardData().endHours = dtEndTime.getHours();
                getWizardData().endMinutes = dtEndTime.getMinutes();
                getWizardData().endSeconds = dtEndTime.getSeconds();
                updateButtons();
                wizardDataChanged();
            }
        };
        GridData gd_btnNewButton = new GridData();
        gd_btnNewButton.horizontalSpan = 3;
        btnEndDateNever.setLayoutData(gd_btnNewButton);
        btnEndDateNever.setText("Never");
        // Never is preselected, so a page that has not been populated has no end date.
        btnEndDateNever.setSelection(true);
        btnEndDateNever.addSelectionListener(sa);

        btnSpecEndDate = new Button(container, SWT.RADIO);
        btnSpecEndDate.setText("On specific date");
        btnSpecEndDate.addSelectionListener(sa);
        GridData gd_btnNewButton1 = new GridData();
        gd_btnNewButton1.horizontalSpan = 3;
        btnSpecEndDate.setLayoutData(gd_btnNewButton1);

        dtEndDate = new DateTime(container, SWT.BORDER | SWT.DROP_DOWN | SWT.DATE | SWT.LONG);
        dtEndDate.addSelectionListener(sa);

        lblAt = new Label(container, SWT.NONE);
        lblAt.setText("at");

        dtEndTime = new DateTime(container, SWT.LONG | SWT.TIME | SWT.BORDER | SWT.DROP_DOWN);
        dtEndTime.addSelectionListener(sa);

    }


    private void populateEndPane() {
        // The two radios are derived from the single MODE_ENABLED_END bit, so exactly one of them
        // ends up selected.
        btnEndDateNever.setSelection((getWizardData().mode & ISchedulingData.MODE_ENABLED_END) == 0);
        btnSpecEndDate.setSelection((getWizardData().mode & ISchedulingData.MODE_ENABLED_END) != 0);
        dtEndTime.setSeconds(getWizardData().endSeconds);
        dtEndTime.setMinutes(getWizardData().endMinutes);
        dtEndTime.setHours(getWizardData().endHours);
        dtEndDate.setDate(getWizardData().endYear, getWizardData().endMonth, getWizardData().endDay);
    }


    public void createIntervalPane(final Composite parent, FormToolkit toolkit) {
        final Composite container = toolkit.createComposite(parent);
        final GridLayout gl_container = new GridLayout();
        container.setLayout(gl_container);

        //
        // listener
        //
        final SelectionAdapter sa = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                if (populating) {
                    return;
                }
                if (btnEndDateNever.getSelection()) {
                    getWizardData().mode &= ~ISchedulingData.MODE_ENABLED_END;
                } else {
                    getWizardData().mode |= ISchedulingData.MODE_ENABLED_END;
                }
                if (btnRepeat.getSelection()) {
                    getWizardData().mode |= ISchedulingData.MODE_ENABLE_REPEAT;
                } else {
                    getWizardData().mode &= ~ISchedulingData.MODE_ENABLE_REPEAT;
                }
                if (btnLimit.getSelection()) {
                    getWizardData().mode |= ISchedulingData.MODE_LIMIT_MAX_EXECUTION;
                } else {
                    getWizardData().mode &= ~ISchedulingData.MODE_LIMIT_MAX_EXECUTION;
                }
                updateButtons();
                wizardDataChanged();
            }
        };

        btnRepeat = new Button(container, SWT.CHECK);
        btnRepeat.setText("Repeat on interval");
        btnRepeat.addSelectionListener(sa);

        final Composite composite = new Composite(container, SWT.NONE);
        final GridLayout gl_composite = new GridLayout();
        // Indents the repeat options under the checkbox; the layout is only applied to composite
        // at the end of this method.
        gl_composite.marginLeft = 20;

        //
        // first row
        //
        final Composite composite_1 = new Composite(composite, SWT.NONE);
        // Four columns hold the "every" label, its combo, the "for" label and its combo.
        final GridLayout gl_composite_1 = new GridLayout(4, false);
        composite_1.setLayout(gl_composite_1);
        composite_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        lblRepeatEvery = new Label(composite_1, SWT.NONE);
        lblRepeatEvery.setText("every");

        cbRepeatEvery = new ComboViewer(composite_1, SWT.BORDER);
        cbRepeatEvery.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cbRepeatEvery.setContentProvider(ArrayContentProvider.getInstance());
        cbRepeatEvery.setLabelProvider(new LabelProvider());
        // The "every" choices come from RepeatFor.everyTime(); the "for" list is built separately
        // by buildAndSetFor.
        cbRepeatEvery.setInput(RepeatFor.everyTime());
        cbRepeatEvery.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (populating) {
                    return;
                }
                final ISelection selection = event.getSelection();
                // An empty selection is ignored, so the cast below always sees a RepeatFor.
                if (selection.isEmpty()) {
                    return;
                }
                final RepeatFor rf = (RepeatFor) ((StructuredSelection) selection).getFirstElement();
                getWizardData().repeatEvery = rf.getPeriod();
                wizardDataChanged();

                // Keeps "for" at least as long as "every": if nothing is chosen in "for", or the
                // new interval is longer than it, the "for" list is rebuilt from the new interval
                // and its first entry selected. For example, every 3 hours with for 2 hours
                // rebuilds the list as 3 to 24 hours, selects 3 hours and stores 3 hours in
                // repeatFor.
                final RepeatFor selectedfor = (RepeatFor) ((StructuredSelection) cbRepeatFor.getSelection()).getFirstElement();

                if (selectedfor == null || rf.getPeriod() > selectedfor.getPeriod()) {

                    final RepeatFor rep = buildAndSetFor(rf.getPeriod());
                    cbRepeatFor.setSelection(new StructuredSelection(rep));
                    getWizardData().repeatFor = rep.getPeriod();
                }

                wizardDataChanged();

            }
        });


        lblRepeatFor = new Label(composite_1, SWT.NONE);
        lblRepeatFor.setText("for");

        cbRepeatFor = new ComboViewer(composite_1, SWT.BORDER);
        cbRepeatFor.setContentProvider(ArrayContentProvider.getInstance());
        cbRepeatFor.setLabelProvider(new LabelProvider());

        cbRepeatFor.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (populating) {
                    return;
                }
                final ISelection selection = event.getSelection();
                if (selection.isEmpty()) {
                    return;
                }
                final RepeatFor rf = (RepeatFor) ((StructuredSelection) selection).getFirstElement();
                // Stores the chosen duration in repeatFor; no check against repeatEvery is made
                // here, because the list only offers entries built from the current minimum.
                getWizardData().repeatFor = rf.getPeriod();

                wizardDataChanged();
            }
        });

        cbRepeatFor.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Fills the "for" combo with all 24 hourly entries, since every entry is at least zero;
        // the returned first entry is not used here.
        buildAndSetFor(0L);

        //
        // second row
        //
        final Composite composite_2 = new Composite(composite, SWT.NONE);
        final RowLayout composite_2Layout = new RowLayout();
        composite_2.setLayout(composite_2Layout);

        btnLimit = new Button(composite_2, SWT.CHECK);
        btnLimit.setText("Limit maximum execution");
        btnLimit.addSelectionListener(sa);

        spinnerLimit = new Spinner(composite_2, SWT.BORDER);
        spinnerLimit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (populating) {
                    return;
                }
                // The spinner value is stored regardless of the limit checkbox; whether it applies
                // is carried by MODE_LIMIT_MAX_EXECUTION in mode.
                getWizardData().repeatMaxCount = spinnerLimit.getSelection();
                wizardDataChanged();
            }
        });

        lblTimes = new Label(composite_2, SWT.NONE);
        lblTimes.setText("times");
        // Applied last; the margin set above takes effect from here.
        composite.setLayout(gl_composite);
    }

    /**
     * The "for" list is rebuilt from the stored repeatEvery before the stored repeatFor is
     * selected, so the list holds only durations not shorter than the interval, as the "every"
     * listener would leave it.
     */
    private void populateInterval() {
        btnRepeat.setSelection((getWizardData().mode & ISchedulingData.MODE_ENABLE_REPEAT) != 0);
        btnLimit.setSelection((getWizardData().mode & ISchedulingData.MODE_LIMIT_MAX_EXECUTION) != 0);
        cbRepeatEvery.setSelection(new StructuredSelection(new RepeatFor(getWizardData().repeatEvery)));
        buildAndSetFor(getWizardData().repeatEvery);
        cbRepeatFor.setSelection(new StructuredSelection(new RepeatFor(getWizardData().repeatFor)));
        spinnerLimit.setSelection(getWizardData().repeatMaxCount);
    }

    /**
     * Enabled states follow the checkboxes: with repeat off every repeat control is disabled; with
     * repeat on but limit off, the spinner and "times" stay disabled; only both on enables them.
     */
    protected void updateButtons() {
        boolean sel = btnRepeat.getSelection();
        lblRepeatEvery.setEnabled(sel);
        lblRepeatFor.setEnabled(sel);
        cbRepeatFor.getControl().setEnabled(sel);
        cbRepeatEvery.getControl().setEnabled(sel);
        btnLimit.setEnabled(sel);
        lblTimes.setEnabled(btnLimit.getSelection() && (sel));
        spinnerLimit.setEnabled(sel && btnLimit.getSelection());

        // Guards against the end widgets not having been created yet when this is called.
        if (dtEndDate != null) {

            // The end date, time and "at" label are usable only when "On specific date" is
            // selected.
            dtEndDate.setEnabled(btnSpecEndDate.getSelection());
            dtEndTime.setEnabled(btnSpecEndDate.getSelection());
            lblAt.setEnabled(btnSpecEndDate.getSelection());
        }

    }


    @Override
    protected void runPopulate() {
        // Runs first so the matching mode pane is on top and loaded before the rest of the page.
        updateSchedulerMode();
        // types
        optionsComposite.selectItem(getWizardData().type);

        populateStartPane();
        populateEndPane();
        populateInterval();
        // Called after all panes are filled so enabled states match the loaded checkboxes and
        // radios.
        updateButtons();
        // Lays out the stack so the newly chosen top pane is shown.
        stackContainer.layout();
    }


    /**
     * Maps the type string to its pane; null or any other string falls back to schedEmpty. Each
     * candidate is an AgentEditorSchedulerComposite, which is why the cast before populateData
     * holds, and the chosen pane is then filled from the wizard data.
     */
    protected void updateSchedulerMode() {
        if ("daily".equals(getWizardData().type)) {
            stackLayout.topControl = getSchedDaily();

        } else if ("weekly".equals(getWizardData().type)) {
            stackLayout.topControl = getSchedWeekly();

        } else if ("monthly".equals(getWizardData().type)) {
            stackLayout.topControl = getSchedMonthly();

        } else if ("one_time".equals(getWizardData().type)) {
            stackLayout.topControl = getSchedOneTime();

        } else if ("cron".equals(getWizardData().type)) {
            stackLayout.topControl = getSchedCron();

        } else {
            stackLayout.topControl = schedEmpty;
        }
        ((AgentEditorSchedulerComposite) stackLayout.topControl).populateData();
    }

    /**
     * Returns the cron pane, building it on the shared container only if the field is null.
     */
    private Control getSchedCron() {
        if (schedCron == null) {
            schedCron = new AgentEditorSchedulerCron(this, schedulerContainer, toolkit, getWizardData());
        }
        return schedCron;
    }

    private Control getSchedOneTime() {
        if (schedOneTime == null) {
            schedOneTime = new AgentEditorSchedulerOneTime(this, schedulerContainer, toolkit, getWizardData());
        }
        return schedOneTime;
    }

    private Control getSchedMonthly() {
        if (schedMonthly == null) {
            schedMonthly = new AgentEditorSchedulerMonthly(this, schedulerContainer, toolkit, getWizardData());
        }
        return schedMonthly;
    }

    private Control getSchedWeekly() {
        if (schedWeekly == null) {
            schedWeekly = new AgentEditorSchedulerWeekly(this, schedulerContainer, toolkit, getWizardData());

        }
        return schedWeekly;
    }

    private Control getSchedDaily() {
        if (schedDaily == null) {
            schedDaily = new AgentEditorSchedulerDaily(this, schedulerContainer, toolkit, getWizardData());
        }
        return schedDaily;
    }

    /**
     * Rebuilds the "for" combo with whole-hour durations of 1 to 24 hours, each i times 3,600,000,
     * keeping those not shorter than min. For min 7,200,000 the 1-hour entry is dropped, leaving 2
     * to 24 hours with 2 hours first; for min 0 all 24 stay.
     */
    protected RepeatFor buildAndSetFor(final long min) {

        // hourly durations from 1 to 24 hours that are not shorter than min
        int i;
        List<RepeatFor> lst = Lists.newArrayList();
        for (i = 1; i <= 24; i++) {
            if (i * 60 * 1000L * 60L >= min) {
                lst.add(new RepeatFor(i * 60 * 1000L * 60L, i + " hour" + (i > 1 ? "s" : "")));
            }
        }

        cbRepeatFor.setInput(lst);

        // Returns the shortest kept entry, or null when min exceeds 24 hours (86,400,000) and the
        // list is empty.
        return lst.isEmpty() ? null : lst.get(0);
    }


    /**
     * Creates the mode-specific object from the server factory, fills its own fields, then sets
     * the common mode, repeat and start/end fields; returns null for an unknown type or when a
     * server call fails.
     */
    public ISchedulingData buildData() {
        try {


            ISchedulingData data = null;
            if ("daily".equals(getWizardData().type)) {
                ISDDaily daily = getWizardData().server.getFactory().createDailyData();
                // Copies the daily repeat value from the wizard field named dailyRepaet.
                daily.setRepeatDay(getWizardData().dailyRepaet);
                data = daily;

            } else if ("weekly".equals(getWizardData().type)) {
                ISDWeekly weekly = getWizardData().server.getFactory().createWeeklyData();
                weekly.setRepeatWeek(getWizardData().weeklyRepeat);
                weekly.setDaysOfWeek(getWizardData().weeklyDaysOfWeek);
                data = weekly;

            } else if ("monthly".equals(getWizardData().type)) {
                ISDMonthly monthly = getWizardData().server.getFactory().createMonthlyData();
                monthly.setDay(getWizardData().monthlyDay);
                monthly.setDayOfWeek(getWizardData().monthlyDayOfWeek);
                monthly.setRank(getWizardData().monthlyRank);
                monthly.setMonthlyMode(getWizardData().monthlyMode);
                monthly.setMonthsOfYear(getWizardData().monthlyMonthsOfYear);
                data = monthly;

            } else if ("one_time".equals(getWizardData().type)) {
                // One-time data needs no mode-specific fields; the fire time and common fields are
                // set below.
                data = getWizardData().server.getFactory().createOneTimeOnly();

            } else if ("cron".equals(getWizardData().type)) {
                ISDCron cron = getWizardData().server.getFactory().createCronData();
                cron.setCronExpr(getWizardData().cronExpression);
                data = cron;
            }
            if (data == null) {
                return null;
            }

            // set fire time
            if (data instanceof ISchedulingDataWithFire) {
                ((ISchedulingDataWithFire) data).setFireAt(getWizardData().server.getFactory().createDate(
                        getWizardData().fireSeconds, getWizardData().fireMinutes, getWizardData().fireHours));
            }

            // mode
            data.setMode(getWizardData().mode);
            // The repeat values are copied even when MODE_ENABLE_REPEAT is clear in mode.
            data.setRepeatInterval(getWizardData().repeatFor);
            data.setRepeatEvery(getWizardData().repeatEvery);
            data.setMaxRepeateCount(getWizardData().repeatMaxCount);

            // start / end time
            data.setStartDate(getWizardData().server.getFactory().createDate(getWizardData().startSeconds,
                    getWizardData().startMinutes, getWizardData().startHours, getWizardData().startDay, getWizardData().startMonth,
                    getWizardData().startYear));
            // End fields are sent even when MODE_ENABLED_END is clear in mode, as the end listener
            // always copies them.
            data.setEndDate(getWizardData().server.getFactory().createDate(getWizardData().endSeconds,
                    getWizardData().endMinutes, getWizardData().endHours, getWizardData().endDay, getWizardData().endMonth,
                    getWizardData().endYear));

            return data;
        } catch (RemoteException e) {
            // Factory and setter calls can throw RemoteException; the failure is reported through
            // the server service and null is returned, which buildCommand treats as nothing to
            // send.
            Activator.getServerSevice().failedToExecuteServerMethod(e, getWizardData().server);
            return null;
        }
    }


    @Override
    protected ICommand[] buildCommand() {
        // An unmodified page contributes no command.
        if (!modified) {
            return null;
        }
        // Created before the data is built; it is dropped if buildData returns null.
        CmdUpdateScheduler cmd = new CmdUpdateScheduler(getWizardData().server, getWizardData().agentTask);
        ISchedulingData dta = buildData();
        if (dta == null) {
            return null;
        }

        // Prints a text preview of the built scheduling data to standard error before it is
        // attached to the command.
        System.err.println(SchedulerPreviewBuilder.toString(dta));
        cmd.setData(dta);

        // Returns a single update command carrying the server, the agent task and the built data.
        return new ICommand[]{cmd};
    }


}
