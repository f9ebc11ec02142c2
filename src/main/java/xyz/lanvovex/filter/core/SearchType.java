package xyz.lanvovex.filter.core;

/**
 * The kind of a searched field, tied to the code that SearchUtil.getTypeFromEntity returns for it.
 */
public enum SearchType {
	NUM("N"), DATE_TIME("DT"), STRING("S"), BOOLEAN("B"), ARRAY("A");

	private final String code;

	SearchType(final String code) {
		this.code = code;
	}

	public static SearchType fromCode(final String code) {
		for(final SearchType type: values())
			if(type.code.equals(code))
				return type;
		throw new IllegalArgumentException("Unknown type: " + code);
	}
}
