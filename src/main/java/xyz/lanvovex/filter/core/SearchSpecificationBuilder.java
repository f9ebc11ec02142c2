package xyz.lanvovex.filter.core;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

public class SearchSpecificationBuilder<T> {

	private final List<SearchCriteria> params = new ArrayList<>();

	public SearchSpecificationBuilder<T> with(final String orPredicate, final String type, final String key,
			final String operation, final String value) {
		params.add(new SearchCriteria(orPredicate != null, SearchType.fromCode(type), key, operation, value));
		return this;
	}

	/**
	 * Joins the conditions left to right, each with AND, or with OR where it came with the OR- prefix.
	 */
	public Specification<T> build() {
		if(params.isEmpty())
			return null;
		Specification<T> result = new SearchSpecification<>(params.get(0));
		for(int i = 1; i < params.size(); i++) {
			final SearchCriteria criteria = params.get(i);
			final Specification<T> next = new SearchSpecification<>(criteria);
			result = criteria.isOrPredicate() ? result.or(next) : result.and(next);
		}
		return result;
	}
}
