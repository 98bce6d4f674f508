package com.miterel.core.engine.statements;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.patterns.INextPagePattern;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Turns to the next page of a list and runs again, there, the statements before it (those after the last statement
 * that loaded a page), until there is no next page. The next page is found by the next-page pattern, or (mode 1) is
 * the address in the variable named by the data. A page already seen ends the paging.
 */
public class PaginatorStatement extends AbstractStatement implements IAjaxSupport {

	public static final int MODE_PATTERN = 0;
	public static final int MODE_VARIABLE = 1;

	private int paginatorMode;
	private INextPagePattern pagePattern;
	private String data;
	private int maxPages;

	public int getPaginatorMode() {
		return paginatorMode;
	}

	public INextPagePattern getPagePattern() {
		return pagePattern;
	}

	public void setPagePattern(INextPagePattern pagePattern) {
		INextPagePattern old = this.pagePattern;
		this.pagePattern = pagePattern;
		fireObjectChanged(this, "next_page_pattern", old, pagePattern);
	}

	@Override
	public void execute(StateContext context) throws Exception {
		IStatementContainer parent = getParent();
		IStatement[] siblings = parent.getStatements();
		int pos = parent.findPos(this);
		int from = pos;
		while (from > 0 && !(siblings[from - 1] instanceof IStateFollowerStatement)) {
			from--;
		}
		Set<String> seen = new HashSet<String>();
		seen.add(context.getBrowser().getUrl());
		for (int page = 1; (maxPages <= 0 || page < maxPages) && nextPage(context, seen); page++) {
			for (int i = from; i < pos; i++) {
				context.execute(siblings[i]);
			}
		}
	}

	private boolean nextPage(StateContext context, Set<String> seen) {
		context.getAgentContext().checkpoint();
		String url = null;
		Node node = null;
		if (paginatorMode == MODE_VARIABLE) {
			url = context.getVariable(data);
		} else if (pagePattern != null) {
			node = pagePattern.findNext(context.getBrowser());
			if (node instanceof Element && ((Element) node).hasAttribute("href")) {
				url = ((Element) node).getAttribute("href");
				node = null;
			}
		}
		if (node != null) {
			return context.getBrowser().click(node) && seen.add(context.getBrowser().getUrl());
		}
		if (StringUtils.isBlank(url) || !seen.add(url = context.getBrowser().resolveUrl(url.trim()))) {
			return false;
		}
		context.getAgentContext().loadPage(url);
		return true;
	}
}
