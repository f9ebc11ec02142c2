/*
 * Shared literals for parsing search queries: the query pattern, the operator tokens that
 * SearchSpecification switches on, and the LIKE template that String.format turns into %value%.
 */
package xyz.lanvovex.filter.core;

import java.util.regex.Pattern;

public interface Constants {
	/**
	 * Groups: 1 is the optional OR-, 2 the optional type prefix, 3 a key with at most one dot, 4
	 * the operator and 5 the quoted value with its quotes; for age>="18" the shorter < fails on
	 * the quote check, so the match is age, >=, "18".
	 */
	Pattern SEARCH_QUERY_PATTERN = Pattern.compile("(OR-)?(N-|S-|D-|B-)?(\\w+?\\.?\\w+?)(=|<|>|<=|>=|\\*|!=|!\\*|~|!~|><|~~|!~~)(\"([^\"]+)\")");
	String EMPTY = "";
	String DOUBLE_QUOTES = "\"";
	String COMMA = ",";
	String LIKE_FORMAT = "%%%s%%";
	
	String E = "=";
	String NE = "!=";
	String LT = "<";
	String GT = ">";
	String LTE = "<=";
	String GTE = ">=";
	String IN = "*";
	String NIN = "!*";
	
	String BETWEEN = "><";
	
	String C = "~";
	String NC = "!~";
	String CS = "~~";
	String NCS = "!~~";
}
