package com.miterel.gui.example;

import com.miterel.gui.shared.AbstractMiteRelDefinition;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The example's workbench: one window in the agent perspective, titled with the installed edition's product.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
				return new ApplicationActionBarAdvisor(configurer);
			}

			public void preWindowOpen() {
				IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
				configurer.setTitle(AbstractMiteRelDefinition.getMiteRelProduct().getProductTitle() + " - "
						+ Application.agent.getName());
				configurer.setInitialSize(new Point(900, 700));
				configurer.setShowCoolBar(false);
				configurer.setShowStatusLine(false);
			}
		};
	}
}
