// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms joined by AND / OR; the values are kept apart as SQL
 * parameters (a Boolean as 1/0; a null value gives "IS NULL" for "=", else "op NULL").
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	/** Appends "AND (other)" with the other clause's parameters. */
	WhereBuilder and(WhereBuilder other) {
		sql.append(" AND (").append(other.sql).append(")");
		args.addAll(other.args);
		return this;
	}

	private WhereBuilder append(String join, String columnName, String op, Object value) {
		if (join != null) {
			sql.append(' ').append(join).append(' ');
		}
		sql.append('"').append(columnName).append("\" ");
		if (value == null) {
			// Only "=" becomes IS; xUtils also turns "!=" into IS NOT.
			sql.append("=".equals(op) ? "IS" : op).append(" NULL");
		} else {
			sql.append(op).append(" ?");
			if (value instanceof Boolean) {
				args.add((Boolean) value ? "1" : "0");
			} else {
				args.add(value.toString());
			}
		}
		return this;
	}

	/** The clause text, with a ? per parameter. */
	public String getSql() {
		return sql.toString();
	}

	/** The parameters, in order. */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
