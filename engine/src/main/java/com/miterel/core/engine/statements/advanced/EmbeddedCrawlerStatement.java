package com.miterel.core.engine.statements.advanced;

import com.miterel.core.engine.EmbeddedCrawler;
import com.miterel.core.engine.ILogger.Level;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.AbstractStatementContainer;

/**
 * Runs an embedded crawler; runs skip it with a warning.
 */
public class EmbeddedCrawlerStatement extends AbstractStatementContainer {

	private EmbeddedCrawler crawler;

	public EmbeddedCrawlerStatement(EmbeddedCrawler crawler) {
		this.crawler = crawler;
	}

	public EmbeddedCrawler getCrawler() {
		return crawler;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		context.getAgentContext().log(Level.Warning,
				"Embedded crawlers are not supported by this engine; skipped");
	}
}
