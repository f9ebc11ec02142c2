/*
 * Exposes test endpoints that receive the filter as a Specification through @Spec and pass it,
 * with paging and sort, to PersonDao. /persons returns whole entities, /persons/fields returns a
 * page of maps holding only the named fields, and /persons/fields/list returns the same rows
 * without running a count query.
 */
package xyz.lanvovex.filter.example;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import xyz.lanvovex.filter.Spec;

@RestController
public class PersonController {

	private final PersonDao personDao;

	public PersonController(final PersonDao personDao) {
		this.personDao = personDao;
	}

	@GetMapping("/persons")
	public Page<Person> list(@Spec(type = Person.class) final Specification<Person> spec, final Pageable pageable) {
		return personDao.findAll(spec, pageable);
	}

	@GetMapping("/persons/{id}")
	public Person one(@PathVariable final Integer id) {
		return personDao.getOne(id);
	}

	@GetMapping("/persons/fields")
	public Page<?> fields(@Spec(type = Person.class) final Specification<Person> spec, final Pageable pageable,
			@RequestParam final List<String> fields) {
		// Each name in fields is an entity property, and the rows keep the keys in this order.
		return personDao.findAll(spec, pageable, fields);
	}

	@GetMapping("/persons/fields/list")
	public List<?> fieldsList(@Spec(type = Person.class) final Specification<Person> spec, final Pageable pageable,
			@RequestParam final List<String> fields) {
		// Skips the count query, so the caller gets no total.
		return personDao.findAllIgnoreCount(spec, pageable, fields);
	}
}
