/*
 * Spring MVC argument resolver that fills parameters annotated with Spec. supportsParameter only
 * accepts such parameters; resolveArgument reads the request parameter named by the annotation's
 * value, URL-decodes it as UTF-8 and passes it with the annotation's type to
 * SearchUtil.createSpec.
 */
package xyz.lanvovex.filter.core;

import java.nio.charset.StandardCharsets;

import org.springframework.core.MethodParameter;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.util.UriUtils;

import xyz.lanvovex.filter.Spec;

public class SpecResolver implements HandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(final MethodParameter parameter) {
		return parameter.getParameterAnnotation(Spec.class) != null;
	}

	@Override
	public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer,
			final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) throws Exception {
		final Spec attr = parameter.getParameterAnnotation(Spec.class);
		final String query = webRequest.getParameter(attr.value());
		// A missing or empty parameter yields a null argument rather than a Specification;
		// otherwise percent escapes are decoded before parsing, so %3E reaches the pattern as >.
		return StringUtils.isEmpty(query) ? null 
				: SearchUtil.createSpec(UriUtils.decode(query, StandardCharsets.UTF_8), attr.type());
	}
}
