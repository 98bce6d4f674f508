/*
 * A single welcome wizard, shown in the WizardView, that displays the page matching the active
 * editor. The constructor hooks a part listener on the active page, a perspective listener on the
 * window and the registry's activators; each of these ends in updateWizard. updateWizard picks the
 * first registry page whose condition accepts the perspective id, editor site id and editor, or
 * else the empty page. dispose undoes those registrations and clears the singleton.
 */
package com.miterel.gui.forms.wizard.help;

import com.miterel.gui.commands.ICommand;
import com.miterel.gui.forms.wizard.AbstractWizard;
import com.miterel.gui.forms.wizard.FormWizard;
import com.miterel.gui.forms.wizard.IWizardData;
import com.miterel.gui.views.WizardView;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Welcome-Wizard
 */
public class WelcomeWizard extends AbstractWizard {
	/**
	 * Set by instance() and cleared by dispose(), so the next instance() builds a new wizard with
	 * fresh registrations.
	 */
	private static WelcomeWizard instance;
	
	private WP_Empty emptyPage;
	
	private IPerspectiveListener perspectiveListener = new IPerspectiveListener() {
		public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
			updateWizard();
		}
		
		public void perspectiveActivated(IWorkbenchPage page,IPerspectiveDescriptor perspective) {
			updateWizard();
		}
	};

	/**
	 * Listener auf Part-Schließen und -Aktivieren
	 *
	 */
	private final class PartListener implements IPartListener2 {
		/**
		 * The editor last seen active. Only editor references are tracked, and reactivating the
		 * same editor causes no update.
		 */
		private IWorkbenchPartReference oldActiveRef = null;
		
		public void partVisible(IWorkbenchPartReference ref) {
		}
		public void partOpened(IWorkbenchPartReference ref) {
		}
		public void partInputChanged(IWorkbenchPartReference ref) {
		}
		public void partHidden(IWorkbenchPartReference ref) {
		}
		public void partDeactivated(IWorkbenchPartReference ref) {
		}
		public void partBroughtToTop(IWorkbenchPartReference ref) {
		}
		
		public void partClosed(IWorkbenchPartReference ref) {
			if (ref instanceof IEditorReference) {
				// Only closing the tracked editor counts; clearing the field makes the next
				// activation of any editor trigger an update.
				if (oldActiveRef == ref ) {
					WelcomeWizard.this.myPartDeactivated(ref);
					oldActiveRef = null;
				}
			}
		}
		
		public void partActivated(IWorkbenchPartReference ref) {
			if (ref instanceof IEditorReference) {
				// Switching from editor A to editor B calls myPartDeactivated(A) and then
				// myPartActivated(B), so updateWizard runs twice.
				if (oldActiveRef != ref) {
					if (oldActiveRef != null) {
						// vorheriges part muss deaktiviert werden
						WelcomeWizard.this.myPartDeactivated(oldActiveRef);
					}
					WelcomeWizard.this.myPartActivated(ref);
					
					oldActiveRef = ref;
				}
			}
		}
	}

	/**
	 * Es wurde in ein anderes Part gewechselt, oder das aktive Part wurde geschlossen
	 * 
	 * @param ref 
	 * 			das vorige aktive Part
	 */
	protected void myPartDeactivated(IWorkbenchPartReference ref) {
		updateWizard();
	}

	/**
	 * Es wurde in ein Part gewechselt
	 * 
	 * @param ref 
	 * 			das neu aktive Part
	 */
	protected void myPartActivated(IWorkbenchPartReference ref) {
		updateWizard();
	}	

	private PartListener partListener = new PartListener();
	
	private IWorkbenchPage activePage;

	private boolean firstTime = true;

	/**
	 * Requires an active workbench window with an active page. The part listener is removed in
	 * dispose from the page kept in activePage.
	 */
	private WelcomeWizard() {
		super("Welcome");
		
		activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		activePage.addPartListener(partListener);
		
		IWelcomeWizardUpdater updater = new IWelcomeWizardUpdater() {
			public void update() {
				updateWizard();
			}
		};
		
		for (IWelcomeWizardActivator activator: WelcomePageWizardPageRegistry.getInstance().getActivators()) {
			activator.init(activePage, updater);
		}
		
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(perspectiveListener);
	}

	public void dispose() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().removePerspectiveListener(perspectiveListener);

		for (IWelcomeWizardActivator activator: WelcomePageWizardPageRegistry.getInstance().getActivators()) {
			activator.done();
		}

		if (activePage != null) {
			activePage.removePartListener(partListener);
		}
		
		instance = null;
		
		super.dispose();
	}

	
	public void updateWizard() {
		checkWizard();
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		WizardView wv = (WizardView) (page == null ? null : page.findView("com.miterel.gui.views.WizardView"));
		
		if (wv == null) {
			return;
		}

		FormWizard fw = wv.getFormWizard();
	
		// If the view belongs to another wizard, it is left as it is.
		if (fw.getWizard() != null) {
			if (!(fw.getWizard() instanceof WelcomeWizard)) {
				return;
			}
		}
		
		IEditorPart activeEditor = page.getActiveEditor();
		if (activeEditor == null) {
			fw.gotoPage(emptyPage);
			return;
		}

		String perspectiveID = page.getPerspective().getId();
		String partID = activeEditor.getSite().getId();
		DefaultFormattedTextWizardPage pageWizard = emptyPage; 
		
		// The first accepting registry item wins, so registry order decides between overlapping
		// conditions; if none accepts, the empty page stays.
		for (WelcomePageWizardPageRegistry.Item item: WelcomePageWizardPageRegistry.getInstance()) {
			if (item.getCondition().accept(perspectiveID, partID, activeEditor)) {
				pageWizard = item.getPage();
				break;
			}
		}

		fw.gotoPage(pageWizard);
	}	
	
	public ICommand[] buildCommands() {
		return null;
	}

	/**
	 * The empty page is added first so it sits at index 0, the page startNew makes current.
	 */
	protected void addPages(IWizardData wd, boolean edit) {
		emptyPage = new WP_Empty();
		addPage(emptyPage);
 		
		for (WelcomePageWizardPageRegistry.Item item: WelcomePageWizardPageRegistry.getInstance()) {
			addPage(item.getPage());
		}
	}

	protected IWizardData loadWizardData(Object input) {
		return null;
	}

	protected IWizardData newWizardData() {
		return null;
	}

	public boolean hasButtons() {
		return false;
	}

	public boolean hasHintArea() {
		return false;
	}

	public void startNew() {
		// Only the first call sets up the pages: mode new, page list rebuilt, page 0 made current,
		// listeners told, and its onShow run. Every call then moves to the page for the editor.
		if (firstTime) {
			checkWizard();
			
			beforeStart();
	
			mode = Mode.mNew;
	
			pages.clear();
			addPages(null, false);
			current = 0;
			firePageChanged(getCurrentPage());
			getCurrentPage().onShow(!wasShown.contains(getCurrentPage()));
			wasShown.add(getCurrentPage());
			
			firstTime = false;
		}
		
		updateWizard();
	}

	@Override
	protected void beforeStart() {
		super.beforeStart();
	}
	
	@Override
	protected void afterEnd() {
		super.afterEnd();
	}

	public static WelcomeWizard instance() {
		if (instance != null) {
			return instance;
		}
		
		// The null check is repeated under the class lock so that callers racing on the first call
		// do not each construct a wizard.
		synchronized (WelcomeWizard.class) {
			if (instance == null) {
				instance = new WelcomeWizard();
			}
		}
		
		return instance;
	}

	@Override
	public String getPrefferedPerspective() {
		return null;
	}
}
