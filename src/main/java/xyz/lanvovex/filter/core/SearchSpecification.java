/*
 * Turns one SearchCriteria into a JPA criteria predicate. toPredicate first resolves the criteria
 * key into a path through parseProperty, which walks dotted keys and joins through relations,
 * reusing an existing collection join via getJoin or creating one with createJoin. It then parses
 * the string value according to the criteria type (number, date-time, string or boolean) and
 * builds the comparison for the operator token from Constants. The criteria field is the only
 * instance state and is set by the constructor.
 */
package xyz.lanvovex.filter.core;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaBuilder.In;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.PluralAttribute;
import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.query.criteria.internal.path.PluralAttributePath;
import org.hibernate.query.criteria.internal.path.SingularAttributePath;
import org.springframework.data.jpa.domain.Specification;

public class SearchSpecification<T> implements Specification<T> {
	
	private static final Logger log = LogManager.getLogger(SearchSpecification.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies key, operation, value and type; toPredicate dereferences it, so it must be non-null
	 * by then.
	 */
	private SearchCriteria criteria;
	
	/* (non-Javadoc)
	 * @see org.springframework.data.jpa.domain.Specification#toPredicate(javax.persistence.criteria.Root, javax.persistence.criteria.CriteriaQuery, javax.persistence.criteria.CriteriaBuilder)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Predicate toPredicate(final Root<T> root, final CriteriaQuery<?> query, final CriteriaBuilder criteriaBuilder) {		
		// The path is resolved before the type switch so every branch compares against the same,
		// possibly joined, attribute.
		Path path = parseProperty(root, query);
		log.info("Info: {}", criteria);
		switch(criteria.getType()) {
		// Every numeric value is parsed as BigDecimal whatever the field's Java type, and a
		// malformed number throws NumberFormatException.
		case NUM:
			switch (criteria.getOperation()) {
				case Constants.E:
					return criteriaBuilder.equal(path, new BigDecimal(criteria.getValue()));
				case Constants.NE:
					return criteriaBuilder.notEqual(path, new BigDecimal(criteria.getValue()));
				case Constants.GT:
					return criteriaBuilder.gt(path, new BigDecimal(criteria.getValue()));
				case Constants.GTE:
					return criteriaBuilder.ge(path, new BigDecimal(criteria.getValue()));
				case Constants.LT:
					return criteriaBuilder.lt(path, new BigDecimal(criteria.getValue()));
				case Constants.LTE:
					return criteriaBuilder.le(path, new BigDecimal(criteria.getValue()));
				// For IN the value is split on commas, so "1,2,3" becomes path IN (1, 2, 3); NIN
				// negates the same IN predicate.
				case Constants.IN:
					final In<Object> ins = criteriaBuilder.in(path);
					for(final String val: criteria.getValue().split(Constants.COMMA))
						ins.value(new BigDecimal(val));
					return ins;
				case Constants.NIN:
					final In<Object> nins = criteriaBuilder.in(path);
					for(final String val: criteria.getValue().split(Constants.COMMA))
						nins.value(new BigDecimal(val));
					return nins.not();
			}
			// An operator not listed for numbers, such as ~ or ><, yields null.
			return null;
		case DATE_TIME:
			switch (criteria.getOperation()) {
				case Constants.E:
					// Values must be ISO-8601 local date-times, for example 2020-01-01T10:00;
					// anything else throws DateTimeParseException.
					return criteriaBuilder.equal(path, LocalDateTime.parse(criteria.getValue()));
				case Constants.NE:
					return criteriaBuilder.notEqual(path, LocalDateTime.parse(criteria.getValue()));
				case Constants.GT:
					return criteriaBuilder.greaterThan(path, LocalDateTime.parse(criteria.getValue()));
				case Constants.GTE:
					return criteriaBuilder.greaterThanOrEqualTo(path, LocalDateTime.parse(criteria.getValue()));
				case Constants.LT:
					return criteriaBuilder.lessThan(path, LocalDateTime.parse(criteria.getValue()));
				case Constants.LTE:
					return criteriaBuilder.lessThanOrEqualTo(path, LocalDateTime.parse(criteria.getValue()));
				case Constants.BETWEEN:
					// BETWEEN expects exactly two comma-separated bounds, both inclusive; "a,b"
					// gives range[0]=a and range[1]=b, and a single bound throws
					// ArrayIndexOutOfBoundsException.
					final String[] range = criteria.getValue().split(Constants.COMMA);
					return criteriaBuilder.between(path, LocalDateTime.parse(range[0]), LocalDateTime.parse(range[1]));
				case Constants.IN:
					final In<Object> ins = criteriaBuilder.in(path);
					for(final String val: criteria.getValue().split(Constants.COMMA))
						ins.value(LocalDateTime.parse(val));
					return ins;
				case Constants.NIN:
					final In<Object> nins = criteriaBuilder.in(path);
					for(final String val: criteria.getValue().split(Constants.COMMA))
						nins.value(LocalDateTime.parse(val));
					return nins.not();
			}
			return null;
		case STRING:
			switch (criteria.getOperation()) {
				case Constants.E:
					return criteriaBuilder.equal(path, criteria.getValue());
				case Constants.NE:
					return criteriaBuilder.notEqual(path, criteria.getValue());
				// Case-insensitive contains: both column and value are lowercased, so ~ with "Ab"
				// becomes lower(path) LIKE '%ab%'.
				case Constants.C:
					return criteriaBuilder.like(criteriaBuilder.lower(path),
							String.format(Constants.LIKE_FORMAT, criteria.getValue().toLowerCase()));
				case Constants.NC:
					return criteriaBuilder.notLike(criteriaBuilder.lower(path),
							String.format(Constants.LIKE_FORMAT, criteria.getValue().toLowerCase()));
				case Constants.CS:
					// Case-sensitive contains: the value is wrapped in % as given and the column
					// is not lowercased.
					return criteriaBuilder.like(path, String.format(Constants.LIKE_FORMAT, criteria.getValue()));
				case Constants.NCS:
					return criteriaBuilder.notLike(path, String.format(Constants.LIKE_FORMAT, criteria.getValue()));
				case Constants.IN:
					// String IN and NIN compare lowercased column values against lowercased list
					// items, so matching ignores case.
					final In<Object> ins = criteriaBuilder.in(criteriaBuilder.lower(path));
					for(final String val: criteria.getValue().split(Constants.COMMA))
						ins.value(val.toLowerCase());
					return ins;
				case Constants.NIN:
					final In<Object> nins = criteriaBuilder.in(criteriaBuilder.lower(path));
					for(final String val: criteria.getValue().split(Constants.COMMA))
						nins.value(val.toLowerCase());
					return nins.not();
			}
			return null;
		case BOOLEAN:
			// Boolean.parseBoolean gives true only for "true" in any case; every other value,
			// including "yes", compares against false, whatever the operator.
			return criteriaBuilder.equal(path, Boolean.parseBoolean(criteria.getValue()));
		}
		// Reached for any type without a case above.
		return null;
	}
	
	/**
	 * Resolves a possibly dotted key into a path, joining through non-basic attributes; a join through a
	 * collection makes the query distinct, so that each entity comes once.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Path parseProperty(final Root<T> root, final CriteriaQuery<?> query) {
		Path path;
		// A key without a dot resolves directly on the root; only dotted keys walk the relations.
		if(criteria.getKey().contains(".")) {
			final String[] pathSteps = criteria.getKey().split("\\.");
			path = root.get(pathSteps[0]);
			From<?, ?> from = root;
			// Each later step is resolved against the path from the previous one; for
			// "orders.total", step 0 gives the plural orders path, which is joined before total is
			// read from the join.
			for(int i = 1; i <= pathSteps.length - 1; i++) {
        		if(path instanceof PluralAttributePath) {
        			final PluralAttribute<?, ?, ?> pluralAttribute = ((PluralAttributePath) path).getAttribute();
        			final Join<?, ?> join = getJoin(pluralAttribute, from);
        			// A collection join can repeat the root row once per element, hence distinct.
        			query.distinct(true);
        			path = join.get(pathSteps[i]);
        			from = join;
        		}else if(path instanceof SingularAttributePath) {
        			final SingularAttribute<?, ?> singularAttribute = ((SingularAttributePath) path).getAttribute();
        			// Non-basic singular attributes get a LEFT join so that later steps read from
        			// the joined entity.
        			if(singularAttribute.getPersistentAttributeType() != Attribute.PersistentAttributeType.BASIC) {
        				final Join<?, ?> join = from.join((SingularAttribute) singularAttribute, JoinType.LEFT);
        				path = join.get(pathSteps[i]);
        				from = join;
        			}else
        				path = path.get(pathSteps[i]);
        		}else
        			path = path.get(pathSteps[i]);
        	}
		}else 
			path = root.get(criteria.getKey());
		return path;
	}
	
	/**
	 * Reuses an existing join for the attribute, or creates a new one.
	 */
	@SuppressWarnings("rawtypes")
	private Join getJoin(final PluralAttribute<?, ?, ?> pluralAttribute, final From from) {
		final Set<?> joins = from.getJoins();
		for(final Object object: joins) {
			final Join<?, ?> join = (Join<?, ?>) object;
			// Joins are matched by attribute name among the direct joins of from, so several
			// criteria through the same collection share one join.
			if(join.getAttribute().getName().equals(pluralAttribute.getName()))
				return join;
		}
		return createJoin(pluralAttribute, from);
	}
	
	@SuppressWarnings("rawtypes")
	private Join createJoin(final PluralAttribute<?, ?, ?> pluralAttribute, final From from) {
		// The cast picks the join overload that matches the collection kind declared in the
		// metamodel.
		switch (pluralAttribute.getCollectionType()) {
		case COLLECTION:
			return from.join((CollectionAttribute) pluralAttribute);
		case LIST:
			return from.join((ListAttribute) pluralAttribute);
		case MAP:
			return from.join((MapAttribute) pluralAttribute);
		case SET:
			return from.join((SetAttribute) pluralAttribute);
		}
		return null;
	}
	
	/**
	 * Leaves criteria null, so the instance needs criteria set before toPredicate runs.
	 */
	public SearchSpecification() {
		super();
	}
	
	public SearchSpecification(final SearchCriteria criteria) {
		super();
		this.criteria = criteria;
	}
}
