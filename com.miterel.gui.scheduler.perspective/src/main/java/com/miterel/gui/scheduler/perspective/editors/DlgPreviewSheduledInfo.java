/*
 * Shows a dialog that describes one agent task: the agent and project names, its schedule in
 * words, up to five upcoming firing dates and the preview of each publisher. The constructor only
 * stores the task. create fills in the title, message and image, and createMyDialogArea builds a
 * FormText whose markup comes from getText. getText is the only place that calls the task's remote
 * getters, so a RemoteException ends the text at whichever step failed. Only an OK button is
 * shown.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.SharedImagesResource;
import com.miterel.gui.dialogs.MyTitleAreaDialog;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.SchedulerPreviewBuilder;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IPublisher;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DlgPreviewSheduledInfo extends MyTitleAreaDialog {

	/**
	 * Supplies every value shown; each getter may reach the server and throw RemoteException.
	 */
	private IAgentTask task;

	public DlgPreviewSheduledInfo(IAgentTask task) {
		super(Activator.getShell());
		this.task = task;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Preivew Task");
	}

	public void create() {
		super.create();
		setTitle("Agent Task");
		setMessage("Review agent's task information.");
		setTitleImage(SharedImagesResource
				.getImage("DESC_WIZBAN_QUICK_FIX"));
	}

	@Override
	protected void setShellStyle(int shellStyle) {
		// Adds RESIZE to the inherited style bits so the wrapped text can be given more room.
		super.setShellStyle(shellStyle | SWT.RESIZE);
	}

	@Override
	protected boolean needHint() {
		return false;
	}

	@Override
	protected boolean needsProgressMonitor() {
		return false;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}


	@Override
	protected Control createMyDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NO_FOCUS);
		container.setLayout(new GridLayout());

		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		// FormText renders the tags that getText emits, and BORDER with WRAP makes the text flow
		// to the dialog's width.
		FormText text = new FormText(container, SWT.NO_FOCUS | Window.getDefaultOrientation()
				| SWT.BORDER | SWT.WRAP);
		text.marginWidth = 1;
		text.marginHeight = 0;
		text.setHyperlinkSettings(toolkit.getHyperlinkGroup());

		// adapt with trackFocus false and trackKeyboard true, together with the toolkit's
		// hyperlink group, gives the text the toolkit's styling.
		toolkit.adapt(text, false, true);

		text.setMenu(parent.getMenu());
		text.setWhitespaceNormalized(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Starts 40 average characters wide, and FILL_BOTH lets it grow when the shell is resized.
		gd.widthHint = new PixelConverter(text).convertWidthInCharsToPixels(40);
		text.setLayoutData(gd);

		// The content is wrapped in the form root element; parseTags true reads the markup, and
		// expandURLs false leaves plain URLs as text.
		text.setText("<form>" + getText() + "</form>", true, false);

		return text;
	}

	private String getText() {
		StringBuilder infoText = new StringBuilder();

		try {

			// The names are XML-escaped because they go inside markup; a name holding a '<' would
			// otherwise break the parse.
			infoText.append("<p>" +
					"<a href='#'></a>" +
					"The agent <b>"+StringEscapeUtils.escapeXml(task.getAgentName())+"</b>" +
					" located in <b>"+StringEscapeUtils.escapeXml(task.getProjectFileName())+"</b>");

			infoText.append(" is scheduled to run ");
			// The schedule phrase has its first letter lowered so that it reads on after 'is
			// scheduled to run '.
			infoText.append(uncap(SchedulerPreviewBuilder.toString(task.getSchedulingData())));
			infoText.append("</p>");

			// Asks for at most five dates; the branches below cover several dates, exactly one, or
			// none.
			Date[] firingDates = task.getSchedulingData().getFiringDates(5);

			if (firingDates.length > 1) {
				int i = 1;
				infoText.append("<p>The next " + firingDates.length
						+ " firing dates are:" + "</p>");
				// Items are numbered from 1 with style='text', so five dates read '1.' to '5.'.
				for (Date date : firingDates)
					infoText.append("<li vspace='false' style='text' value='"
							+ i++ + ".'>" + "<b>" + date + "</b>" + "</li>");
			} else if (firingDates.length == 1)
				infoText.append("<p>The next firing date is <b>"
						+ firingDates[0] + "</b>" + "</p>");
			else
				infoText.append("<p>There is no scheduled dates.</p>");


			IPublisher[] publishers = task.getPublishers();
			// A null or empty publisher array adds nothing.
			if (publishers != null && publishers.length > 0) {
				infoText.append("The extracted data will be published to: ");
				for (IPublisher publisher : publishers) {
					infoText.append("<li vspace='false'>"+publisher.getPreview()+"</li>");
				}
			}
		} catch (RemoteException e1) {
			// ignore
		}

		return infoText.toString();
	}



	/**
	 * Lowers the first letter, stepping over a leading <b> tag: '<b>Every day' becomes '<b>every
	 * day' and 'Daily' becomes 'daily'; null stays null.
	 */
	protected String uncap(String str) {
		if (str == null)
			return null;

		if (str.startsWith("<b>"))
			return "<b>"+StringUtils.uncapitalize(str.substring(3));

		return StringUtils.uncapitalize(str);
	}

}
