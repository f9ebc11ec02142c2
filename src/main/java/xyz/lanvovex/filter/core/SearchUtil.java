/*
 * Turns a query string into a Spring Data Specification. createSpec scans the string with
 * SEARCH_QUERY_PATTERN and hands each match to SearchSpecificationBuilder, typing each key through
 * getTypeFromEntity, which reflects on the entity class (and, for a dotted key, on its related
 * class or collection element type) to choose a short type code.
 */
package xyz.lanvovex.filter.core;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.ResolvableType;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.ReflectionUtils;

public final class SearchUtil {
	
	private static final Logger log = LogManager.getLogger(SearchUtil.class);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> Specification<T> createSpec(final String query, @SuppressWarnings("rawtypes") final Class klaz) {
		final SearchSpecificationBuilder<T> builder = new SearchSpecificationBuilder<>();
		final Matcher matcher = Constants.SEARCH_QUERY_PATTERN.matcher(query + Constants.COMMA);
		// Each match becomes one criterion, and text between matches is skipped; the type prefix
		// in group 2 is not passed on, so the type always comes from the entity field.
		while (matcher.find()) {
			final String key = matcher.group(3);
			builder.with(matcher.group(1), getTypeFromEntity(key, klaz), key, matcher.group(4),
					matcher.group(5).replaceAll(Constants.DOUBLE_QUOTES, Constants.EMPTY));
		}
		return builder.build();
	}
	
	@SuppressWarnings({ "rawtypes", "incomplete-switch" })
	public static String getTypeFromEntity(final String key, final Class klaz) {
		try {
			final String[] splitKey = key.split("\\.");
			if(splitKey.length == 1) {
				log.info("Key: {}", key);
				final Field field = ReflectionUtils.findField(klaz, key);
				if(field != null) {
					log.info("Field Type: {}", field.getType().getCanonicalName());
					switch (field.getType().getCanonicalName()) {
					case "int[]":
					case "java.lang.String[]":
						return "A";
					case "int":
					case "java.lang.Integer":
					case "long":
					case "java.lang.Long":
					case "short":
					case "java.lang.Short":
					case "double":
					case "java.lang.Double":
					case "float":
					case "java.lang.Float":
					case "java.math.BigDecimal":
					case "java.math.BigInteger":
						return "N";
					case "java.time.LocalDateTime":
						return "DT";
					case "boolean":
					case "java.lang.Boolean":			
							return "B";
					default:
						return "S";
					}
				}else
					return "S";
			}else {
				final Field parentField = ReflectionUtils.findField(klaz, splitKey[0]);
				// For a collection field the element type comes from its generic parameter, so
				// List<Order> orders resolves "orders.total" against Order.
				final Class parentType = Collection.class.isAssignableFrom(parentField.getType())
						? ResolvableType.forField(parentField).asCollection().resolveGeneric() : parentField.getType();
				// Only the second segment is looked up, which matches the one-dot keys the query
				// pattern accepts.
				return getTypeFromEntity(splitKey[1], parentType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as an unknown first segment leaving parentField null, surfaces as
			// a RuntimeException carrying only the original message.
			throw new RuntimeException(e.getMessage());
		}
	}
}
