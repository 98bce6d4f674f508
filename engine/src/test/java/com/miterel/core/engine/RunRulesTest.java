package com.miterel.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miterel.core.engine.capture.BinaryData;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.datacloud.FlatCaptureCollector;
import com.miterel.core.engine.datacloud.ICaptureListener;
import com.miterel.core.engine.patterns.DataPattern;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.DataProcessor;
import com.miterel.core.engine.statements.InputStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PauseStatement;
import com.miterel.core.engine.statements.SelectStatement;
import com.miterel.core.engine.statements.SpecialCaptureStatement;
import com.miterel.core.engine.statements.UserInputStatement;
import com.miterel.core.engine.statements.iterators.ListItem;
import com.miterel.core.engine.statements.iterators.ListIterator;

/**
 * The rules runs rest on, over the test site.
 */
public class RunRulesTest {

	private static final List<String> BOOKS = Arrays.asList("Java Basics | 10.00 | A first book on Java.",
			"Eclipse RCP | 25.50 | Rich clients with Eclipse.", "XPath Pocket | 7.25 | Paths through documents.");

	private static TestSite site;

	@BeforeAll
	static void start() throws Exception {
		site = new TestSite();
	}

	@AfterAll
	static void stop() {
		site.stop();
	}

	private static Script script(Agent agent) {
		return (Script) agent.getInitialState().getScriptOrCreate();
	}

	private static CaptureBlockStatement capture(DataPattern pattern, String field, DataProcessor processor) {
		CaptureBlockStatement block = new CaptureBlockStatement(pattern);
		CaptureStatement capture = new CaptureStatement(pattern.getField(field));
		capture.setDataProcessor(processor);
		block.addStatement(capture);
		return block;
	}

	@Test
	void followsLinksIntoDetailAndNextPages() throws Exception {
		Project project = site.project();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ProjectSerializer().save(project, out);
		Project loaded = new ProjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));
		Agent agent = loaded.getAgentById(project.getAgent("products").getId());
		assertEquals(project.getId(), loaded.getId());

		AgentExecutor executor = new AgentExecutor();
		final List<String> tuples = new ArrayList<String>();
		FlatCaptureCollector collector = new FlatCaptureCollector(agent);
		ICaptureItem[] captures = agent.getAllCaptures();
		collector.addCaptureListener(this, new ICaptureItem[] { captures[2], null, captures[0] }, new ICaptureListener() {
			public void onDataReady(StateContext context, int tupleIndex, IData[] data) {
				tuples.add(data[0].getDataPreview() + "/" + data[1] + "/" + data[2].getDataPreview());
			}

			public boolean acceptData(StateContext context, int tupleIndex, IData[] data) {
				return !data[2].getDataPreview().startsWith("X");
			}
		});
		executor.addCaptureCollector(collector);
		assertEquals(BOOKS, TestSite.run(executor, agent));
		assertEquals(Arrays.asList("A first book on Java./null/Java Basics", "Rich clients with Eclipse./null/Eclipse RCP"),
				tuples);
	}

	@Test
	void loopsOverListItemsWithTheirVariable() {
		Project project = site.project();
		DataPattern title = (DataPattern) project.getAllPatterns()[2];
		Agent agent = new Agent();
		project.addAgent(agent);
		LoopStatement loop = new LoopStatement(new ListIterator(new Object[] { new ListItem("b2"), new ListItem("m1") }));
		script(agent).addStatement(loop);
		SpecialCaptureStatement id = new SpecialCaptureStatement();
		id.setSpecialType("capture_var");
		id.setProperty("var_name", Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR);
		id.setDataProcessor(new DataProcessor("id"));
		loop.addStatement(id);
		LoadPageStatement load = new LoadPageStatement(LoadPageStatement.TYPE_EXPRESSION, site.base + "item-${"
				+ Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR + "}.html");
		loop.addStatement(load);
		loop.addStatement(capture(title, "title", new DataProcessor("title")));
		assertEquals(Arrays.asList("b2 | Eclipse RCP", "m1 | Blue Train"), TestSite.run(new AgentExecutor(), agent));
	}

	@Test
	void captureBlockMakesARowPerRecord() {
		Project project = site.project();
		DataPattern items = (DataPattern) project.getAllPatterns()[0];
		Agent agent = new Agent();
		project.addAgent(agent);
		script(agent).addStatement(new LoadPageStatement(LoadPageStatement.TYPE_FIXED, site.base + "books-1.html"));
		CaptureBlockStatement block = capture(items, "name", new DataProcessor("name"));
		CaptureStatement euros = new CaptureStatement(items.getField("price"));
		euros.setDataProcessor(new DataProcessor("euros", "[0-9]+", 0));
		block.addStatement(euros);
		CaptureStatement page = new CaptureStatement(items.getField("link"));
		DataProcessor binary = new DataProcessor("page");
		binary.setBinary(true);
		page.setDataProcessor(binary);
		block.addStatement(page);
		script(agent).addStatement(block);
		AgentExecutor executor = new AgentExecutor();
		final List<String> pages = new ArrayList<String>();
		executor.addAgentListener(new AgentAdapter() {
			@Override
			public void rowReady(DataSet.Row row) {
				pages.add(new String((byte[]) ((BinaryData) row.getData()[2]).getData()).split("</?h1>")[1]);
			}
		});
		assertEquals(Arrays.asList("Java Basics | 10 | " + site.base + "item-b1.html", "Eclipse RCP | 25 | " + site.base
				+ "item-b2.html"), TestSite.run(executor, agent));
		assertEquals(Arrays.asList("Java Basics", "Eclipse RCP"), pages);
	}

	@Test
	void parametersComeFromTheProviderElseTheDefault() {
		Agent agent = site.project().getAgent("products");
		assertEquals("category", agent.collectStataicParameters()[0].getParamName());
		AgentExecutor executor = new AgentExecutor();
		executor.setParamProvider(new IParamProvider() {
			public String getValue(IUserParam param) {
				return "music";
			}
		});
		assertEquals(Collections.singletonList("Blue Train | 12.00 | A jazz record."), TestSite.run(executor, agent));
		executor = new AgentExecutor();
		executor.setParamProvider(new IParamProvider() {
			public String getValue(IUserParam param) {
				return null;
			}
		});
		assertEquals(BOOKS, TestSite.run(executor, agent));
	}

	@Test
	void fillsAndSubmitsForms() {
		Project project = site.project();
		DataPattern query = new DataPattern("query", "//p[@id='query']");
		query.addField("query", "");
		Agent agent = new Agent();
		project.addAgent(agent);
		Script init = script(agent);
		init.addStatement(new UserInputStatement("term", "rcp"));
		init.addStatement(new LoadPageStatement(LoadPageStatement.TYPE_FIXED, site.base + "form.html"));
		InputStatement text = new InputStatement();
		text.setPath("//input[@name='q']");
		text.setParamMode(2);
		text.setParamVariable("term");
		init.addStatement(text);
		InputStatement check = new InputStatement();
		check.setType(InputStatement.TYPE_CHECKBOX);
		check.setPath("//input[@name='new']");
		check.setValue("on");
		init.addStatement(check);
		SelectStatement select = new SelectStatement();
		select.setPath("//select[@name='sort']");
		select.setData("Price");
		init.addStatement(select);
		ClickNodeStatement click = new ClickNodeStatement();
		click.setData("//input[@id='go']");
		init.addStatement(click);
		PageState result = new PageState();
		agent.addState(result);
		agent.addLink(click, result);
		((Script) result.getScriptOrCreate()).addStatement(capture(query, "query", new DataProcessor("query")));
		assertEquals(Collections.singletonList("q=rcp&new=yes&sort=price"), TestSite.run(new AgentExecutor(), agent));
	}

	@Test
	void stopEndsARunAndTellsItsEnd() throws Exception {
		Agent agent = new Agent();
		site.project().addAgent(agent);
		LoopStatement loop = new LoopStatement(new ListIterator(new Object[] { new ListItem("a"), new ListItem("b") }));
		script(agent).addStatement(loop);
		SpecialCaptureStatement item = new SpecialCaptureStatement();
		item.setSpecialType("capture_var");
		item.setProperty("var_name", Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR);
		item.setDataProcessor(new DataProcessor("item"));
		loop.addStatement(item);
		PauseStatement pause = new PauseStatement();
		pause.setDelay(20000);
		loop.addStatement(pause);

		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		AgentExecutor executor = new AgentExecutor();
		executor.addAgentListener(new AgentAdapter() {
			@Override
			public void rowReady(DataSet.Row row) {
				events.add("row " + row.getData()[0].getDataPreview());
			}

			@Override
			public void agentStopped(AgentContext context) {
				events.add("stopped");
			}
		});
		long start = System.currentTimeMillis();
		executor.runAgentAsync(agent, new IAgentResultCallback() {
			public void resultReady(AgentStatInfo info) {
				events.add("result " + info.isStopped());
			}

			public void agentExecutionStopped() {
				events.add("ended");
			}
		});
		Thread.sleep(500);
		executor.stop();
		while (!events.contains("ended") && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(50);
		}
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertEquals(Arrays.asList("row a", "result true", "stopped", "ended"), events);
	}
}
