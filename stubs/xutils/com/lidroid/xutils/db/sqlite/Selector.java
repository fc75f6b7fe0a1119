// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils.db.sqlite;

/** The entity class to read and an optional WHERE clause; DbUtils.findFirst / findAll run it. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	/**
	 * No orderBy, limit or offset here, unlike xUtils' Selector.
	 */
	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector where(WhereBuilder whereBuilder) {
		where = whereBuilder;
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	/** Adds "AND (..)" around the given clause. */
	public Selector and(WhereBuilder whereBuilder) {
		where.and(whereBuilder);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause, or null when there is none. */
	public WhereBuilder getWhere() {
		return where;
	}
}
