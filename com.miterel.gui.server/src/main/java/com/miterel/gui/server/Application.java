/*
 * Runs the server as an Eclipse application. On Windows it first creates a named mutex, then
 * starts the socket server through WSServer, and keeps a system tray icon while the server runs.
 * The icon's balloon tooltip reports client and agent events, and its right-click menu opens the
 * server dialog or shuts the server down. start owns the SWT display and dispatches events until
 * stopApp sets exitApp, then returns the stored status. Server callbacks pass their work to the UI
 * thread with asyncExec, and they share the tip, shell and dlg fields with the menu handlers.
 */
package com.miterel.gui.server;

import com.lyubin.commons.security.system.Kernel32;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.gui.components.debug.DebugConsole;
import com.miterel.gui.server.core.IServerClient;
import com.miterel.gui.server.core.ServerClientAdapter;
import com.miterel.gui.server.core.WSServer;
import com.miterel.gui.server.core.WSServerException;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.server.core.impl.AgentClient;
import com.miterel.gui.server.core.impl.MiteRelServerImpl;

import java.text.MessageFormat;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class Application implements IApplication {

    /**
     * Set only by stopApp, and checked by the event loop in start after each dispatched or awaited
     * event.
     */
    private boolean exitApp = false;
    /**
     * Returned by start once the loop ends. It is set to EXIT_OK before the loop, and stopApp
     * overwrites it.
     */
    private Integer status;

    /**
     * Holds the single open server dialog, or null when none is open. The dialog's dispose
     * listener and stopApp reset it, so showOrRestoreDlg knows whether to create or reuse one.
     */
    private DlgServerWindow dlg;
    private Image img;
    private TrayItem item;
    private Tray tray;
    private Shell shell;
    /**
     * Assigned on entry to start, so getInstance returns null until the application has started.
     */
    private static Application instance;
    /**
     * One balloon is shared by every notification and attached to the tray item, so each event
     * replaces the previous message.
     */
    private ToolTip tip;

    public Object start(IApplicationContext context) throws Exception {

        instance = this;

        if (DebugConsole.debug()) {
            DebugConsole.startDebug(true, true);
        }
        if (Platform.isWindows()) {
            // Any Throwable is caught here, including a failure to load the native library. It is
            // only printed, so startup goes on without the mutex.
            try {
                // named mutex marks this server edition as running
                Kernel32 kernel32 = (Kernel32) Native.loadLibrary("kernel32", Kernel32.class);
                kernel32.CreateMutexA(null, false, MiscUtils.getMiteRelEdition() + "_server");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The display is created before any widget, and the finally block disposes it on every
        // exit path, including the early return when the server fails to start.
        Display display = new Display();
        try {
            MiscUtils.initLog4J(Application.class, "server.logging.txt");
            // If the server does not start, the method returns EXIT_OK without creating a shell or
            // tray icon.
            if (!WSServer.start()) {
                return IApplication.EXIT_OK;
            }
            shell = new Shell();
            IMiteRelServer server = WSServer.getServer();
            final ServerPreferences serverPreferences = Activator.getDefault().getServerPreferences();
            // SWT widgets may only be touched on the UI thread, so each callback wraps its work in
            // asyncExec. The runnables run when the event loop below dispatches them, which
            // happens only after tip has been created.
            MiteRelServerImpl.getInstance().addServerClientChangeListener(new ServerClientAdapter() {

                public void clientAdded(final IServerClient serverClient) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            if (serverPreferences.isNotifyClientConnected()) {
                                // A balloon still showing from an earlier event is hidden before
                                // its message is replaced, and then shown again.
                                if (tip.isVisible()) {
                                    tip.setVisible(false);
                                }
                                // The doubled single quotes are how MessageFormat writes a literal
                                // quote. A client named alpha connecting from host1 gives: Client
                                // 'alpha' connected from host1.
                                tip.setMessage(MessageFormat.format(
                                        "Client ''{0}'' connected from {1}",
                                        serverClient.getName(),
                                        serverClient.getAddress()
                                ));
                                tip.setVisible(true);
                            }
                        }
                    });
                }

                public void clientRemoved(final IServerClient serverClient) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // Disconnections have their own preference, separate from connections.
                            if (serverPreferences.isNotifyClientDisconnected()) {
                                if (tip.isVisible()) {
                                    tip.setVisible(false);
                                }
                                tip.setMessage(MessageFormat.format(
                                        "Client ''{0}'' disconnected from {1}",
                                        serverClient.getName(),
                                        serverClient.getAddress()
                                ));
                                tip.setVisible(true);
                            }
                        }
                    });
                }

                public void agentStarted(final IServerClient serverClient, final AgentClient agentClient) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // The agent name comes from the AgentClient, while the address comes
                            // from the server client that started it.
                            if (serverPreferences.isNotifyAgentStarted()) {
                                if (tip.isVisible()) {
                                    tip.setVisible(false);
                                }
                                tip.setMessage(MessageFormat.format(
                                        "Agent ''{0}'' started from {1}",
                                        agentClient.getAgentName(),
                                        serverClient.getAddress()
                                ));
                                tip.setVisible(true);
                            }
                        }
                    });
                }

                public void agentStopped(final IServerClient serverClient, final AgentClient agentClient) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // Agent stops are controlled by the agent-completed preference.
                            if (serverPreferences.isNotifyAgentCompleted()) {
                                if (tip.isVisible()) {
                                    tip.setVisible(false);
                                }
                                tip.setMessage(MessageFormat.format(
                                        "Agent ''{0}'' stopped at {1}",
                                        agentClient.getAgentName(),
                                        serverClient.getAddress()
                                ));
                                tip.setVisible(true);
                            }
                        }
                    });
                }
            });
            tray = display.getSystemTray();
            //noinspection ConstantConditions
            img = new Image(display, getClass().getResourceAsStream("ws4_16_serv.png"));
            // This one image is used by the shell, the tray icon and any dialog created by
            // showOrRestoreDlg.
            shell.setImage(img);
            tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
            // Every notification overwrites this message before it makes the balloon visible.
            tip.setMessage("Here is a message for the user. When the message is too long it wraps. I should " +
                    "say something cool but nothing comes to my mind.");
            tip.setText("Notification from MiteRel server");
            item = new TrayItem(tray, SWT.NONE);
            // Hovering over the tray icon shows the server's info text. Notifications appear
            // separately through the balloon attached below.
            item.setToolTipText(server.getServerInfo());
            item.setImage(img);
            item.setToolTip(tip);
            status = IApplication.EXIT_OK;
            // A MenuDetect event on the tray icon, usually a right click, builds a fresh popup
            // menu each time.
            item.addListener(SWT.MenuDetect, new Listener() {
                public void handleEvent(Event event) {
                    createPopupMenu(tip, event);
                }
            });
            if (DebugConsole.debug()) {
                DebugConsole.showWindow("DEBUG Console - MiteRel Server [" + server.getVersion() + "]");
            }
            // readAndDispatch handles one pending event, and the thread sleeps when the queue is
            // empty. The loop ends only after stopApp has set exitApp from some handler.
            while (!exitApp) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            return status;
        } finally {
            display.dispose();
        }
    }

    /**
     * Stops the socket server when the platform stops the application. A WSServerException is
     * printed rather than passed on.
     */
    public void stop() {
        try {
            WSServer.stop();
        } catch (WSServerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call creates a new shell on the event's display to own the menu. The menu holds four
     * actions, with a separator before Shutdown.
     */
    private void createPopupMenu(ToolTip tip, Event event) {
        Shell shell = new Shell(event.display);
        Menu menu = new Menu(shell, SWT.POP_UP);
        MenuItem serverItem = new MenuItem(menu, SWT.NONE);
        serverItem.setText("Server");
        serverItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Each of the three entries opens the same dialog, or brings it forward, on a
                // different page.
                showOrRestoreDlg(DlgServerWindow.INFO);
            }
        });
        MenuItem activityItem = new MenuItem(menu, SWT.NONE);
        activityItem.setText("Activity");
        activityItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showOrRestoreDlg(DlgServerWindow.CLIENT);
            }
        });
        MenuItem settingsItem = new MenuItem(menu, SWT.NONE);
        settingsItem.setText("Settings");
        settingsItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showOrRestoreDlg(DlgServerWindow.SETTINGS);
            }
        });

        @SuppressWarnings({ "UnusedDeclaration" }) MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);

        MenuItem shutdownItem = new MenuItem(menu, SWT.NONE);
        shutdownItem.setText("Shutdown");
        shutdownItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The confirmation is parented to the application's main shell. Only a Yes answer
                // stops the application.
                if (MessageDialog.openQuestion(
                        Application.this.shell,
                        "Confirmation",
                        "Are you sure you want to stop MiteRel Server?\nAll running agents will be terminated.")
                ) {
                    // stopApp sets the flag and closes the dialog. Disposing the tray item then
                    // removes the icon, and the loop ends once this handler returns.
                    stopApp(IApplication.EXIT_OK);
                    Application.this.item.dispose();
                }
            }
        });
        menu.setVisible(true);
    }

    /**
     * If no dialog is open, it creates one on the requested page. Otherwise it switches the
     * existing dialog to that page, un-maximizes it and forces it to the front, so at most one
     * dialog exists at a time.
     */
    private void showOrRestoreDlg(int page) {
        if (dlg == null) {
            dlg = new DlgServerWindow(shell, img, page) {
                protected void configureShell(Shell shell) {
                    super.configureShell(shell);
                    // Clearing dlg on dispose means a dialog closed by the user is recreated on
                    // the next call instead of being reused after disposal.
                    shell.addDisposeListener(new DisposeListener() {
                        public void widgetDisposed(DisposeEvent event) {
                            dlg = null;
                        }
                    });
                }
            };
            dlg.open();
        } else {
            dlg.setActivePage(page);
            dlg.getShell().setMaximized(false);
            dlg.getShell().forceActive();
        }
    }

    /**
     * Records the exit status and raises the exit flag for the event loop in start. It also closes
     * any open dialog so no window outlives the loop.
     */
    protected void stopApp(Integer status) {
        this.status = status;
        this.exitApp = true;
        if (dlg != null) {
            dlg.close();
            dlg = null;
        }
    }

    /**
     * Gives other code the running application, for example to call stopApp. It returns null
     * before start has run.
     */
    public static Application getInstance() {
        return instance;
    }
}
