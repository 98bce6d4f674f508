package com.miterel.gui.gef;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterel.commons.utils.MiscUtils;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statemachine.StateDiagramData;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PaginatorStatement;
import com.miterel.core.engine.statements.PatternIterator;
import com.miterel.core.engine.statements.PauseStatement;
import com.miterel.core.engine.statements.ScrollPageStatement;
import com.miterel.gui.example.it.ExampleProgram;
import com.miterel.gui.gef.editor.AgentGraphEditor;
import com.miterel.gui.gef.editor.IStateSelectionListener;
import com.miterel.gui.gef.part.CaptureBlockStatementEditPart;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart.FeedbackPosition;
import com.miterel.gui.gef.part.MyStateEditPart;
import com.miterel.gui.gef.part.connector.StateLinkEndAnchor;
import com.miterel.gui.scheduler.it.TestWorkbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The agent diagram editor in a shell of the library example's workbench, worked with the mouse and the context menu.
 * The agent is the example's project's "products" agent (loop, capture blocks, load pages, paginator), loaded afresh
 * for each test, with a click to a state of its own (a loop over no pattern, a scroll) and a pause added.
 */
@ExtendWith(ExampleProgram.class)
public class AgentGraphEditorIT {

	private final Display display = TestWorkbench.display();
	private Shell shell;
	private AgentGraphEditor editor;
	private GraphicalViewer viewer;
	private Agent agent;
	private PageState list;
	private PageState detail;
	private PageState clicked;
	private LoopStatement loop;
	private ClickNodeStatement click;
	private PauseStatement pause;
	private Throwable failure;

	@BeforeEach
	void showAgent() throws Exception {
		String[] args = Platform.getApplicationArgs();
		agent = new ProjectSerializer().load(args[args.length - 1]).getAgent("products");
		list = (PageState) state("list");
		detail = (PageState) state("detail");
		loop = (LoopStatement) script(list).getStatements()[0];
		click = new ClickNodeStatement();
		script(list).addStatement(click);
		clicked = new PageState();
		clicked.setName("clicked");
		agent.addState(clicked);
		agent.addLink(click, clicked);
		LoopStatement unpatterned = new LoopStatement(new PatternIterator(null));
		unpatterned.setBlock(new BlockStatement());
		((Script) clicked.getScriptOrCreate()).addStatement(unpatterned);
		script(clicked).addStatement(new ScrollPageStatement());
		pause = new PauseStatement();
		script(detail).addStatement(pause);

		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		editor = new AgentGraphEditor(shell);
		viewer = editor.getViewer();
		editor.setAgent(agent);
		shell.setSize(1000, 900);
		shell.open();
		flush();
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void showsStatesStatementsAndLinks() {
		List<String> texts = texts(((GraphicalEditPart) viewer.getContents()).getFigure());
		for (String text : new String[] { "list", "detail", "clicked", "Click Node", "Pause" }) {
			assertTrue(texts.contains(text), text + " in " + texts);
		}
		assertTrue(texts.contains("Loop [items]"), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.startsWith("Load Page")), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.contains("name")), texts.toString());
		// every state, statement and link has an active part with a visible figure
		List<Object> models = new ArrayList<Object>(Arrays.asList(agent.getStates()));
		for (IState state : agent.getStates()) {
			collect(state.getScript(), models);
		}
		for (Object model : models) {
			GraphicalEditPart part = part(model);
			assertTrue(part.isActive() && part.getFigure().isShowing(), model.toString());
		}
		for (IStateLink link : agent.getLinks()) {
			Connection connection = (Connection) part(link).getFigure();
			assertTrue(connection.getPoints().size() >= 2);
			// from the source state's right edge to the target state's top
			Rectangle source = part(link.getSource()).getFigure().getBounds();
			assertEquals(source.right(), connection.getPoints().getFirstPoint().x, 1);
			assertEquals(part(link.getTarget()).getFigure().getBounds().y, connection.getPoints().getLastPoint().y, 1);
		}
		// scrolled, the end anchor of a link is placed by where its state shows
		shell.setSize(400, 300);
		flush();
		((FigureCanvas) viewer.getControl()).scrollTo(0, 100);
		flush();
		Rectangle shown = abs(part(detail));
		assertEquals(new Point(shown.x + shown.width / 4, shown.y - 10), new StateLinkEndAnchor(
				(ConnectionEditPart) part(detail.getInputLinks()[0]), part(detail).getFigure()).getLocation(null));
	}

	@Test
	void reportsSelection() {
		final List<Object> events = new ArrayList<Object>();
		editor.addStateSelectionListener(new IStateSelectionListener() {
			public void stateSelected(MyStateEditPart editPart, IState state) {
				events.add(state);
			}

			public void editPartSelected(EditPart part) {
				events.add(part);
			}
		});
		ICaptureStatement capture = ((CaptureBlockStatement) loop.getBlock().getStatements()[0]).getChildren()[0];
		click(part(capture));
		assertEquals(Arrays.asList(list, part(capture)), events);
		// the loop's title stands for the loop, the state stays
		click((GraphicalEditPart) part(loop).getChildren().get(0));
		assertEquals(Arrays.asList(list, part(capture), part(loop)), events);
		click(part(pause));
		assertEquals(Arrays.asList(list, part(capture), part(loop), detail, part(pause)), events);
		editor.selectState(clicked);
		assertSame(clicked, events.get(events.size() - 2));
	}

	@Test
	void dragsStatementToAnotherPlace() {
		IStatement block = script(detail).getStatements()[0];
		// the pause goes above the capture block
		Rectangle target = abs(part(block));
		drag(part(pause), new Point(target.x + 10, target.y + 2));
		assertArrayEquals(new Object[] { pause, block }, script(detail).getStatements());
		assertTrue(abs(part(pause)).y < abs(part(block)).y);
		// a pause may not leave its state: dropped on the list state's click nothing moves
		drag(part(pause), center(part(click)));
		assertArrayEquals(new Object[] { pause, block }, script(detail).getStatements());
		assertEquals(3, script(list).getStatements().length);
		// a capture dropped on its block's top goes first
		CaptureBlockStatement captures = (CaptureBlockStatement) loop.getBlock().getStatements()[0];
		ICaptureStatement price = captures.getChildren()[1];
		((CaptureBlockStatementEditPart) part(captures)).drop(part(price), FeedbackPosition.fpTop);
		assertSame(price, captures.getChildren()[0]);
	}

	@Test
	void placesStatesAutomaticallyOrByHand() {
		// automatic layout: stacked from (10,10), 30 px apart, and a second pass moves nothing
		Rectangle first = bounds(agent.getStates()[0]).getCopy();
		Rectangle second = bounds(agent.getStates()[1]).getCopy();
		assertEquals(new Point(10, 10), first.getLocation());
		assertEquals(new Point(10, first.bottom() + 30), second.getLocation());
		viewer.getContents().refresh();
		((GraphicalEditPart) viewer.getContents()).getFigure().revalidate();
		flush();
		assertEquals(first, bounds(agent.getStates()[0]));
		// without a layout policy a state does not move
		drag(part(list), center(part(list)).getTranslated(200, 0));
		assertEquals(10, bounds(list).x);

		// manual layout: a dragged state moves and its diagram data follow
		agent.setLayoutManualDesired(true);
		((GraphicalEditPart) viewer.getContents()).getFigure().revalidate();
		flush();
		Rectangle before = bounds(list).getCopy();
		drag(part(list), center(part(list)).getTranslated(300, 20));
		assertEquals(before.getTranslated(300, 20), bounds(list));
		assertEquals(before.x + 300, ((StateDiagramData) list.getDiagramData()).getBounds().x);
		viewer.getEditDomain().getCommandStack().undo();
		flush();
		assertEquals(before.getLocation(), bounds(list).getLocation());

		// back to the automatic layout
		agent.setLayoutManualDesired(false);
		((GraphicalEditPart) viewer.getContents()).getFigure().revalidate();
		flush();
		drag(part(list), center(part(list)).getTranslated(300, 20));
		assertEquals(second.getLocation(), bounds(list).getLocation());
	}

	@Test
	void addsMovesAndDeletesBendpoints() {
		IStateLink link = click.getLink();
		Connection connection = (Connection) part(link).getFigure();
		PointList points = connection.getPoints().getCopy();
		Point middle = mid(points.getPoint(0), points.getPoint(1));
		connection.translateToAbsolute(middle);
		mouse(SWT.MouseDown, middle, 0);
		mouse(SWT.MouseUp, middle, SWT.BUTTON1);
		assertEquals(Arrays.asList(part(link)), viewer.getSelectedEditParts());
		// a drag on a segment's middle adds a bendpoint there
		drag(middle, middle.getTranslated(0, 40));
		assertEquals(1, link.getBendpoints().length);
		Point bendpoint = connection.getPoints().getPoint(1).getCopy();
		connection.translateToAbsolute(bendpoint);
		assertTrue(middle.getTranslated(0, 40).getDistance(bendpoint) <= 1, bendpoint.toString());
		// dragging the bendpoint moves it
		drag(bendpoint, bendpoint.getTranslated(30, 0));
		assertEquals(1, link.getBendpoints().length);
		Point moved = connection.getPoints().getPoint(1).getCopy();
		connection.translateToAbsolute(moved);
		assertTrue(bendpoint.getTranslated(30, 0).getDistance(moved) <= 1, moved.toString());
		// dragging it onto the straight line between its neighbours deletes it
		Point straight = mid(connection.getPoints().getPoint(0), connection.getPoints().getPoint(2));
		connection.translateToAbsolute(straight);
		drag(moved, straight);
		assertEquals(0, link.getBendpoints().length);
		viewer.getEditDomain().getCommandStack().undo();
		assertEquals(1, link.getBendpoints().length);
	}

	@Test
	void deletesFromTheContextMenu() {
		// a click goes with its link and the state only it leads to
		click(part(click));
		menu("Delete");
		assertEquals(2, script(list).getStatements().length);
		assertNull(part(clicked));
		assertEquals(3, agent.getStates().length);
		// the pause
		click(part(pause));
		menu("Delete");
		assertEquals(1, script(detail).getStatements().length);
		// a loop with the states reached from inside it
		click((GraphicalEditPart) part(loop).getChildren().get(0));
		menu("Delete Loop");
		assertArrayEquals(new Object[] { script(list).getStatements()[0] }, script(list).getStatements());
		assertTrue(script(list).getStatements()[0] instanceof PaginatorStatement);
		assertEquals(Arrays.asList(agent.getStates()[0], list), Arrays.asList(agent.getStates()));
		assertNull(part(detail));
	}

	@Test
	void addsLoadPagesThroughTheModeDialog() {
		// a URL to a new state
		click(part(pause));
		answer(new Runnable() {
			public void run() {
				Shell dialog = dialog();
				assertEquals("Select LoadPage mode", dialog.getText());
				Button ok = button(dialog, "OK");
				select(radios(dialog).get(0));
				assertTrue(!ok.getEnabled());
				type(TestWorkbench.findAll(dialog, Text.class).get(2), "http://localhost/a.html");
				select(ok);
			}
		});
		menu("Add", "Add Load Page ...");
		LoadPageStatement url = (LoadPageStatement) script(detail).getStatements()[2];
		assertEquals(LoadPageStatement.TYPE_FIXED, url.getType());
		assertEquals("http://localhost/a.html", url.getData());
		assertTrue(texts(((GraphicalEditPart) viewer.getContents()).getFigure())
				.contains("Load Page [" + MiscUtils.trimToLen("http://localhost/a.html", 10) + "]"));
		IState added = url.getLink().getTarget();
		assertEquals(5, agent.getStates().length);
		assertNotNull(part(added));
		// a variable to an existing state
		click(part(pause));
		answer(new Runnable() {
			public void run() {
				Shell dialog = dialog();
				select(radios(dialog).get(1));
				type(TestWorkbench.findAll(dialog, Text.class).get(3), "next");
				Button existing = button(dialog, "Go to existing state");
				existing.setSelection(true);
				select(existing);
				Combo combo = TestWorkbench.findAll(dialog, Combo.class).get(0);
				combo.select(Arrays.asList(combo.getItems()).indexOf("list"));
				combo.notifyListeners(SWT.Selection, new Event());
				select(button(dialog, "OK"));
			}
		});
		menu("Add", "Add Load Page ...");
		LoadPageStatement var = (LoadPageStatement) script(detail).getStatements()[2];
		assertEquals(2, var.getType());
		assertEquals("next", var.getData());
		assertSame(list, var.getLink().getTarget());
		assertEquals(5, agent.getStates().length);
	}

	@Test
	void separatesAFieldIntoCaptures() {
		CaptureBlockStatement block = (CaptureBlockStatement) loop.getBlock().getStatements()[0];
		click((GraphicalEditPart) part(block).getChildren().get(0));
		answer(new Runnable() {
			public void run() {
				Shell dialog = dialog();
				Combo combo = TestWorkbench.findAll(dialog, Combo.class).get(0);
				combo.select(Arrays.asList(combo.getItems()).indexOf("name"));
				combo.notifyListeners(SWT.Selection, new Event());
				type(TestWorkbench.findAll(dialog, Text.class).get(0), ";");
				TestWorkbench.findAll(dialog, Spinner.class).get(0).setSelection(2);
				TestWorkbench.findAll(dialog, Spinner.class).get(0).notifyListeners(SWT.Modify, new Event());
				select(button(dialog, "OK"));
			}
		});
		menu("Add", "Advanced", "Separate ...");
		ICaptureStatement[] captures = block.getChildren();
		assertEquals(4, captures.length);
		// after the last capture of the field, named apart from it
		assertEquals("name", captures[0].getTo()[0].getName());
		assertEquals("price", captures[3].getTo()[0].getName());
		assertTrue(!captures[1].getTo()[0].getName().equals(captures[2].getTo()[0].getName()));
		assertTrue(captures[1].getTo()[0].getName().startsWith("name"));
		assertNotNull(part(captures[1]));
	}

	// the model

	private IState state(String name) {
		for (IState state : agent.getStates()) {
			if (name.equals(state.getName())) {
				return state;
			}
		}
		return null;
	}

	private static Script script(IState state) {
		return (Script) state.getScript();
	}

	private static void collect(Object statement, List<Object> models) {
		if (statement == null) {
			return;
		}
		models.add(statement);
		if (statement instanceof LoopStatement) {
			collect(((LoopStatement) statement).getBlock(), models);
		} else if (statement instanceof Script || statement instanceof CaptureBlockStatement
				|| statement instanceof com.miterel.core.engine.statements.BlockStatement) {
			for (IStatement child : ((com.miterel.core.engine.IStatementContainer) statement).getStatements()) {
				collect(child, models);
			}
		}
	}

	// the diagram

	private GraphicalEditPart part(Object model) {
		return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
	}

	private Rectangle bounds(IState state) {
		return part(state).getFigure().getBounds();
	}

	private static Rectangle abs(GraphicalEditPart part) {
		Rectangle r = part.getFigure().getBounds().getCopy();
		part.getFigure().translateToAbsolute(r);
		return r;
	}

	private static Point center(GraphicalEditPart part) {
		if (part instanceof MyStateEditPart) {
			// the title bar
			Rectangle r = abs(part);
			return new Point(r.x + r.width / 2, r.y + 5);
		}
		return abs(part).getCenter();
	}

	private static Point mid(Point a, Point b) {
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	private static List<String> texts(IFigure figure) {
		List<String> texts = new ArrayList<String>();
		if (figure instanceof Label) {
			texts.add(((Label) figure).getText());
		}
		for (Object child : figure.getChildren()) {
			texts.addAll(texts((IFigure) child));
		}
		return texts;
	}

	// the mouse, the menu and the dialogs

	private void click(GraphicalEditPart part) {
		Point p = center(part);
		mouse(SWT.MouseDown, p, 0);
		mouse(SWT.MouseUp, p, SWT.BUTTON1);
	}

	private void drag(GraphicalEditPart part, Point to) {
		drag(center(part), to);
	}

	private void drag(Point from, Point to) {
		mouse(SWT.MouseDown, from, 0);
		mouse(SWT.MouseMove, from.getTranslated(to.getDifference(from).scale(0.5)), SWT.BUTTON1);
		mouse(SWT.MouseMove, to, SWT.BUTTON1);
		mouse(SWT.MouseUp, to, SWT.BUTTON1);
	}

	private void mouse(int type, Point p, int stateMask) {
		Event event = new Event();
		event.x = p.x;
		event.y = p.y;
		event.button = type == SWT.MouseMove ? 0 : 1;
		event.stateMask = stateMask;
		event.count = 1;
		viewer.getControl().notifyListeners(type, event);
		flush();
	}

	private void menu(String... path) {
		Menu menu = viewer.getControl().getMenu();
		for (String text : path) {
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem found = null;
			for (MenuItem item : menu.getItems()) {
				if (item.getText().equals(text)) {
					found = item;
				}
			}
			assertNotNull(found, text);
			if (found.getMenu() != null) {
				menu = found.getMenu();
			} else {
				found.notifyListeners(SWT.Selection, new Event());
			}
		}
		flush();
		if (failure != null) {
			throw new AssertionError(failure);
		}
	}

	/**
	 * Fills and closes the dialog that the next menu entry opens.
	 */
	private void answer(final Runnable runnable) {
		display.timerExec(200, new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Throwable e) {
					failure = e;
					dialog().close();
				}
			}
		});
	}

	private Shell dialog() {
		for (Shell open : display.getShells()) {
			if (open.getParent() == shell && open.isVisible()) {
				return open;
			}
		}
		return null;
	}

	private static void select(Button button) {
		if ((button.getStyle() & SWT.RADIO) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.Modify, new Event());
	}

	private static Button button(Shell dialog, String text) {
		for (Button button : TestWorkbench.findAll(dialog, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		return null;
	}

	private static List<Button> radios(Shell dialog) {
		List<Button> radios = new ArrayList<Button>();
		for (Button button : TestWorkbench.findAll(dialog, Button.class)) {
			if ((button.getStyle() & SWT.RADIO) != 0) {
				radios.add(button);
			}
		}
		return radios;
	}

	private void flush() {
		((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performUpdate();
		while (display.readAndDispatch()) {
		}
	}
}
