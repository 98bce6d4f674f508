package com.miterel.core.datasource;

public interface IStatinfoResourceVisitor {

	void visit(StatinfoResource resource);
}
