/*
 * Contract for one publisher section, such as the FTP one: create builds its form section,
 * isModified reports edits, and getCommand returns the command that saves them. The publisher can
 * be read and set.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.commands.ICommand;
import com.miterel.gui.server.core.ifaces.IPublisher;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public interface IPublisherSection {
	Section create(AgentEditorFormPage agentTaskEditor, Composite parent, FormToolkit toolkit, IManagedForm mform);
	ICommand getCommand();
	void setPublihser(IPublisher publisher);
	IPublisher getPublisher();
	boolean isModified();
}
