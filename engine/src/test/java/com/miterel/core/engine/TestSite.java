package com.miterel.core.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.patterns.DataPattern;
import com.miterel.core.engine.patterns.NextPagePattern;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statements.CaptureBlockStatement;
import com.miterel.core.engine.statements.CaptureStatement;
import com.miterel.core.engine.statements.DataProcessor;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.PaginatorStatement;
import com.miterel.core.engine.statements.PatternIterator;
import com.miterel.core.engine.statements.SpecialCaptureStatement;
import com.miterel.core.engine.statements.UserInputStatement;
import com.miterel.core.engine.statements.iterators.ListIterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The test site (list pages with paging, detail pages, a form; /echo shows a form's query) served on localhost, and a
 * project of two agents over it: "products" (parameter "category": list, detail and next pages) and "pages" (a loop
 * over page addresses).
 */
public class TestSite implements HttpHandler {

	private final HttpServer server;
	public final String base;

	public TestSite() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/echo")) {
			body = ("<html><body><p id=\"query\">" + exchange.getRequestURI().getQuery() + "</p></body></html>")
					.getBytes("UTF-8");
		} else {
			InputStream in = TestSite.class.getResourceAsStream("/site" + path);
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				body = out.toByteArray();
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	public Project project() {
		Project project = new Project();
		project.setName("shop");
		DataPattern items = new DataPattern("items", "//li[@class='item']");
		items.addField("name", "./a");
		items.addField("link", "./a/@href");
		items.addField("price", "./span[@class='price']");
		DataPattern detail = new DataPattern("detail", "//div[@class='detail']");
		detail.addField("description", "./p[@class='desc']");
		DataPattern title = new DataPattern("title", "//h1");
		title.addField("title", "");
		NextPagePattern next = new NextPagePattern("next", "//a[@class='next']");
		project.getDataPatternsFolder().addItem(items);
		project.getDataPatternsFolder().addItem(detail);
		project.getDataPatternsFolder().addItem(title);
		project.getNextPagePatternsFolder().addItem(next);

		Agent products = new Agent();
		products.setName("products");
		project.addAgent(products);
		Script init = (Script) products.getInitialState().getScriptOrCreate();
		init.addStatement(new UserInputStatement("category", "books"));
		LoadPageStatement load = new LoadPageStatement(LoadPageStatement.TYPE_EXPRESSION, base + "${category}-1.html");
		init.addStatement(load);
		PageState list = state(products, "list");
		products.addLink(load, list);
		LoopStatement loop = new LoopStatement(new PatternIterator(items));
		((Script) list.getScriptOrCreate()).addStatement(loop);
		loop.addStatement(captures(items, "name", "price"));
		LoadPageStatement toDetail = new LoadPageStatement(LoadPageStatement.TYPE_URL, null);
		loop.addStatement(toDetail);
		PageState details = state(products, "detail");
		products.addLink(toDetail, details);
		((Script) details.getScriptOrCreate()).addStatement(captures(detail, "description"));
		PaginatorStatement paginator = new PaginatorStatement();
		paginator.setPagePattern(next);
		((Script) list.getScript()).addStatement(paginator);

		Agent pages = new Agent();
		pages.setName("pages");
		project.addAgent(pages);
		LoopStatement urls = new LoopStatement(new ListIterator(new Object[] { new UrlItem(base + "item-b1.html"),
				new UrlItem(base + "item-m1.html") }));
		((Script) pages.getInitialState().getScriptOrCreate()).addStatement(urls);
		SpecialCaptureStatement url = new SpecialCaptureStatement();
		url.setSpecialType("capture_var");
		url.setProperty("var_name", Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR);
		url.setDataProcessor(new DataProcessor("url"));
		urls.addStatement(url);
		LoadPageStatement loadUrl = new LoadPageStatement(LoadPageStatement.TYPE_FIXED, base + "item-b1.html");
		urls.addStatement(loadUrl);
		PageState page = state(pages, "page");
		pages.addLink(loadUrl, page);
		((Script) page.getScriptOrCreate()).addStatement(captures(title, "title"));
		return project;
	}

	private static PageState state(Agent agent, String name) {
		PageState state = new PageState();
		state.setName(name);
		agent.addState(state);
		return state;
	}

	private static CaptureBlockStatement captures(DataPattern pattern, String... fields) {
		CaptureBlockStatement block = new CaptureBlockStatement(pattern);
		for (String field : fields) {
			CaptureStatement capture = new CaptureStatement(pattern.getField(field));
			capture.setDataProcessor(new DataProcessor(field));
			block.addStatement(capture);
		}
		return block;
	}

	public File saveProject(File dir) throws Exception {
		File file = new File(dir, "shop.zws");
		new ProjectSerializer().save(project(), file.getPath());
		return file;
	}

	/**
	 * @return the rows of a run of the agent, each as its values joined by " | "
	 */
	public static List<String> run(AgentExecutor executor, Agent agent) {
		final List<String> rows = new ArrayList<String>();
		executor.addAgentListener(new AgentAdapter() {
			@Override
			public void rowReady(DataSet.Row row) {
				StringBuilder sb = new StringBuilder();
				for (IData data : row.getData()) {
					sb.append(sb.length() == 0 ? "" : " | ").append(data.getDataPreview());
				}
				rows.add(sb.toString());
			}
		});
		executor.setLogger(new ILogger() {
			public void log(Level level, String message, Date date) {
				System.out.println("[" + level + "] " + message);
			}
		});
		executor.runAgent(agent);
		return rows;
	}
}
