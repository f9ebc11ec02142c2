/*
 * Extends the standard JPA repository with projection queries that return chosen properties
 * instead of whole entities. findAllIgnoreCount builds a tuple criteria query over the domain
 * class, applies the spec's predicate, selects the named properties followed by the sort
 * expressions, orders and pages it, and turns each tuple into a map keyed by property name.
 * findAll wraps that list in a page whose total comes from a second query, count(spec).
 */
package xyz.lanvovex.filter.dao;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.query.QueryUtils;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Base class of every repository found through SpecConfig.
 */
public class BaseDaoImpl<T, I extends Serializable> extends SimpleJpaRepository<T, I> implements BaseDao<T, I> {

	/**
	 * Used to build the tuple queries; the same manager is also handed to the superclass.
	 */
	private final EntityManager entityManager;

	public BaseDaoImpl(final JpaEntityInformation<T, ?> entityInformation, final EntityManager entityManager) {
		super(entityInformation, entityManager);
		this.entityManager = entityManager;
	}

	@Override
	public Page<?> findAll(final Specification<T> spec, final Pageable pageable, final List<String> includeProperties) {
		// Two queries run: the page of rows, then count(spec) for the total, which counts matching
		// entities rather than the selected rows.
		return new PageImpl<>(findAllIgnoreCount(spec, pageable, includeProperties), pageable, count(spec));
	}

	@Override
	public List<?> findAllIgnoreCount(final Specification<T> spec, final Pageable pageable,
			final List<String> includeProperties) {
		final CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		final CriteriaQuery<Tuple> query = builder.createTupleQuery();
		final Root<T> root = query.from(getDomainClass());
		// A null spec, or a predicate that comes back null, leaves the query without a where
		// clause, so every row matches.
		final Predicate predicate = spec == null ? null : spec.toPredicate(root, query, builder);
		if(predicate != null)
			query.where(predicate);
		// Converts the Pageable's sort into criteria orders on the same root; with no sort the
		// list is empty and nothing is appended to the select.
		final List<Order> orders = QueryUtils.toOrders(pageable.getSort(), root, builder);
		// The sort keys are selected after the properties, as a distinct query sorts only by what it selects.
		query.multiselect(Stream.concat(includeProperties.stream().map(root::get), orders.stream().map(Order::getExpression))
				.collect(Collectors.toList()));
		query.orderBy(orders);
		final TypedQuery<Tuple> typedQuery = entityManager.createQuery(query);
		// For an unpaged request every row is fetched. Example: page 2 of size 2 sets first result
		// 4 and at most 2 rows; the offset is narrowed to int because setFirstResult takes an int.
		if(pageable.isPaged()) {
			typedQuery.setFirstResult((int) pageable.getOffset());
			typedQuery.setMaxResults(pageable.getPageSize());
		}
		// Only the first includeProperties.size() tuple elements are read, so the appended sort
		// columns are dropped. Example: fields name,age sorted by age desc gives {name=Dan,
		// age=40}, keys in request order.
		return typedQuery.getResultList().stream().map(tuple -> {
			final Map<String, Object> row = new LinkedHashMap<>();
			for(int i = 0; i < includeProperties.size(); i++)
				row.put(includeProperties.get(i), tuple.get(i));
			return row;
		}).collect(Collectors.toList());
	}
}
