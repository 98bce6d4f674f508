package com.miterel.core.engine.statements;

import org.apache.commons.lang.StringUtils;

import com.miterel.core.engine.UrlItem;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.iterators.ListItem;

/**
 * Loads a page, then follows its link (if any) into the next state. Inside a loop over page addresses
 * ({@link UrlItem}s) the address is the loop's current one; otherwise it is the data itself, the current item of the
 * enclosing loop (type 1: a list item, or a record's link), the value of the variable named by the data (type 2) or
 * the data with <code>${variable}</code>s replaced (type 3).
 */
public class LoadPageStatement extends AbstractStatement implements IStateFollowerStatement, IBrowserConfigurationSupport,
		IBrowserEngineSupport, IAjaxSupport {

	public static final int TYPE_FIXED = 0;
	public static final int TYPE_URL = 1;
	public static final int TYPE_VARIABLE = 2;
	public static final int TYPE_EXPRESSION = 3;

	private int type;
	private String data;
	private IStateLink link;

	public LoadPageStatement() {
	}

	public LoadPageStatement(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		int old = this.type;
		this.type = type;
		fireObjectChanged(this, "type", old, type);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		String old = this.data;
		this.data = data;
		fireObjectChanged(this, "data", old, data);
	}

	public IStateLink getLink() {
		return link;
	}

	public void setLink(IStateLink link) {
		this.link = link;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		Object item = context.getLoopItem(this);
		String url;
		if (type == TYPE_URL || item instanceof UrlItem) {
			url = item instanceof PatternMatch ? ((PatternMatch) item).getUrl(context.getBrowser())
					: item instanceof ListItem ? ((ListItem) item).getValue() : data;
		} else if (type == TYPE_VARIABLE) {
			url = context.getVariable(data);
		} else if (type == TYPE_EXPRESSION) {
			url = context.expand(StringUtils.defaultString(data));
		} else {
			url = data;
		}
		if (StringUtils.isBlank(url)) {
			throw new IllegalStateException("no page address");
		}
		url = url.trim();
		if (context.getBrowser().getUrl() != null) {
			url = context.getBrowser().resolveUrl(url);
		}
		Object page = context.getBrowser().getPage();
		context.getAgentContext().loadPage(url);
		context.follow(link, page);
	}
}
