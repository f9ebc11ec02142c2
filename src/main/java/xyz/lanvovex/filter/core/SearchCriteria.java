/*
 * Holds one immutable filter condition. SearchSpecificationBuilder.with creates it, mapping the
 * type code through SearchType.fromCode, and build turns each one into a SearchSpecification.
 */
package xyz.lanvovex.filter.core;

public class SearchCriteria {

	/**
	 * True joins this condition to everything before it with OR instead of AND; build never reads
	 * it on the first condition.
	 */
	private final boolean orPredicate;

	private final SearchType type;

	private final String key;

	private final String operation;

	private final String value;

	public SearchCriteria(final boolean orPredicate, final SearchType type, final String key, final String operation,
			final String value) {
		this.orPredicate = orPredicate;
		this.type = type;
		this.key = key;
		this.operation = operation;
		this.value = value;
	}

	public boolean isOrPredicate() {
		return orPredicate;
	}

	public SearchType getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String getOperation() {
		return operation;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "SearchCriteria [orPredicate=" + orPredicate + ", type=" + type + ", key=" + key + ", operation="
				+ operation + ", value=" + value + "]";
	}
}
