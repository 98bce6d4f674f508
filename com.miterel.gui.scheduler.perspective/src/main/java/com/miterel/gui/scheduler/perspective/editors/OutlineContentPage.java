/*
 * Supplies the content outline page for the scheduler editor as a read-only form with two
 * sections: a Scheduler text describing the agent's schedule and a Preview list of upcoming firing
 * dates. createControl must run before fill, because fill returns early while form is null. fill
 * writes the description at once, then starts a thread that queues the date lookup with
 * Display.asyncExec, so that lookup and its widget updates run later on the UI thread. The
 * selection methods do nothing and getSelection returns null, so the page offers no selection to
 * listeners.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.scheduler.perspective.SchedulerPreviewBuilder;
import com.miterel.gui.server.core.ifaces.ISchedulingData;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class OutlineContentPage extends Page implements IContentOutlinePage {
    /**
     * These widgets are created in createControl and are null until it runs.
     */
    private FormText schedulerText;
    private Form form;
    private FormText previewText;
    private Section sectionPreview;

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    }

    @Override
    public ISelection getSelection() {
        return null;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    }

    @Override
    public void setSelection(ISelection selection) {
    }

    @Override
    public void createControl(Composite parent) {
        // Each call builds a new toolkit and form on the given parent.
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createForm(parent);

        form.getBody().setLayout(new GridLayout());
        Section section = toolkit.createSection(form.getBody(), Section.TITLE_BAR);
        section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        section.setLayout(new FillLayout());
        section.setText("Scheduler");

        // setText(text, true, false) parses the string as form markup and does not turn plain URLs
        // into links.
        schedulerText = new FormText(section, SWT.WRAP | Window.getDefaultOrientation() | SWT.NO_FOCUS);
        section.setClient(schedulerText);
        // This placeholder stays until fill is called with scheduling data.
        schedulerText.setText("<form><p>No scheduler information is available</p></form>", true, false);

        sectionPreview = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.DESCRIPTION );
        sectionPreview.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sectionPreview.setLayout(new FillLayout());
        sectionPreview.setText("Preview");
        sectionPreview.setDescription("The firing dates");
        previewText = new FormText(sectionPreview, SWT.WRAP | Window.getDefaultOrientation() | SWT.NO_FOCUS);
        sectionPreview.setClient(previewText);
        previewText.setText("<form><p>No information is available</p></form>", true, false);
    }

    @Override
    public Control getControl() {
        // Returns null if createControl has not run yet.
        return form;
    }

    @Override
    public void setFocus() {
    }

    public void fill(final WizardData wizardData, final ISchedulingData scheduleData) {
        // Returns silently when the page has no widgets yet or there is no schedule to show.
        if ( form == null || scheduleData == null ) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Agent and project names pass through escapeXml so characters such as < or & cannot break
        // the form markup.
        builder.append("<p><a href='#'></a>The agent <b>" + StringEscapeUtils.escapeXml(wizardData.agentName) + "</b> located in <b>"
                + StringEscapeUtils.escapeXml(wizardData.projectFileName) + "</b>");
        builder.append(" is scheduled to run ");
        // The builder's text is lowercased at its first letter to continue the sentence, e.g.
        // "Every day at 10" becomes "every day at 10".
        builder.append(uncap(SchedulerPreviewBuilder.toString(scheduleData)));
        builder.append("</p>");
        schedulerText.setText("<form>" + builder.toString() + "</form>", true, false);

        // Collect the next firing dates and show them in the preview section
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder();
                        try {
                            // Asks for up to 5 dates; the array may be shorter.
                            Date[] dates = scheduleData.getFiringDates(5);
                            // With more than one date, each becomes a numbered item starting at 1,
                            // e.g. three dates give "1.", "2.", "3." and the description "The next
                            // 3 firing dates".
                            if ( dates.length > 1 ) {
                                int index = 1;
                                for (Date date : dates) {
                                    builder.append("<li vspace='false' style='text' value='" + index++ + ".'><b>" + date + "</b></li>");
                                }
                                sectionPreview.setDescription("The next " + dates.length + " firing dates" );
                            } else if ( dates.length == 1 ) {
                                builder.append("<p><b>" + dates[0] + "</b></p>");
                                sectionPreview.setDescription("The next firing date" );
                            } else {
                                sectionPreview.setDescription("There is no scheduled dates" );
                            }
                        } catch (RemoteException e) {
                            // On a remote failure the description goes back to its default and a
                            // failure message replaces the list.
                            sectionPreview.setDescription("The firing dates" );
                            builder.append("<p>Failed to collect next firing dates</p>");
                        }
                        previewText.setText("<form>" + builder.toString() + "</form>", true, false);
                        // The form is laid out again so the sections resize to the new preview
                        // text.
                        form.layout();
                    }
                });
            };
        });
        thread.start();
        
        
        // Lays out for the new scheduler text; this runs before the queued preview runnable.
        form.layout();
    }

    /**
     * Lowercases the first letter, skipping a leading "<b>" tag: "<b>Daily</b> at noon" becomes
     * "<b>daily</b> at noon"; null returns null.
     */
    protected String uncap(final String text) {
        if ( text == null ) return null;
        if ( text.startsWith("<b>") ) {
            return new StringBuilder("<b>").append(StringUtils.uncapitalize(text.substring(3))).toString();
        }
        return StringUtils.uncapitalize(text);
    }
}
