/*
 * Boots the example application with MockMvc and checks the filter language end to end through the
 * /persons endpoints. Tests cover each operator per field type, AND and OR chaining, association
 * keys and the projection endpoints. The ids helper sends q with sort=id and reads the ids from
 * the page JSON, so each assertion compares an ordered id list. The four persons are Ann (1, age
 * 25), Bob (2, 30), Joanna (3, 35) and Dan (4, 40).
 */
package xyz.lanvovex.filter.example;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.web.servlet.MockMvc;

import com.jayway.jsonpath.JsonPath;

import xyz.lanvovex.filter.core.SearchUtil;
import xyz.lanvovex.filter.dao.BaseDaoImpl;

@SpringBootTest
@AutoConfigureMockMvc
class FilterTest {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private PersonDao personDao;

	/**
	 * Sorting by id fixes the order of the returned ids, so the expected lists can be compared
	 * with equals.
	 */
	private List<Integer> ids(final String query) throws Exception {
		final String json = mvc.perform(get("/persons").param("q", query).param("sort", "id"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return JsonPath.read(json, "$.content[*].id");
	}

	@Test
	void specParameterFiltersTheListingAndIsUrlDecoded() throws Exception {
		assertEquals(List.of(2, 3, 4), ids("age>=\"30\""));
		// This holds only if the value is URL-decoded into name="Ann" before it is parsed.
		assertEquals(List.of(1), ids("name%3D%22Ann%22"));
	}

	@Test
	void absentEmptyOrUnmatchedQueryMeansNoFilter() throws Exception {
		mvc.perform(get("/persons")).andExpect(jsonPath("$.totalElements").value(4));
		assertEquals(List.of(1, 2, 3, 4), ids(""));
		// A q that yields no condition gives all four persons, the same as sending no q.
		assertEquals(List.of(1, 2, 3, 4), ids("nonsense"));
	}

	@Test
	void numberOperators() throws Exception {
		assertEquals(List.of(2), ids("age=\"30\""));
		assertEquals(List.of(1, 3, 4), ids("age!=\"30\""));
		assertEquals(List.of(1), ids("age<\"30\""));
		assertEquals(List.of(3, 4), ids("age>\"30\""));
		assertEquals(List.of(1, 2), ids("age<=\"30\""));
		// The * list holds ages 25 and 40, matching persons 1 and 4; !* takes the other two.
		assertEquals(List.of(1, 4), ids("age*\"25,40\""));
		assertEquals(List.of(2, 3), ids("age!*\"25,40\""));
		// Team.id is a Long.
		assertEquals(List.of(2), ids("team.id>\"1\""));
	}

	@Test
	void dateTimeOperators() throws Exception {
		final String date = "\"2021-06-15T12:00:00\"";
		assertEquals(List.of(2), ids("born=" + date));
		assertEquals(List.of(1, 3, 4), ids("born!=" + date));
		assertEquals(List.of(1), ids("born<" + date));
		assertEquals(List.of(3, 4), ids("born>" + date));
		assertEquals(List.of(1, 2), ids("born<=" + date));
		assertEquals(List.of(2, 3, 4), ids("born>=" + date));
		// >< takes the two dates as a range; persons 2 and 3 were born between them.
		assertEquals(List.of(2, 3), ids("born><\"2021-01-01T00:00:00,2022-12-31T00:00:00\""));
		assertEquals(List.of(1, 4), ids("born*\"2020-01-01T10:00:00,2023-09-09T09:00:00\""));
		assertEquals(List.of(2, 3), ids("born!*\"2020-01-01T10:00:00,2023-09-09T09:00:00\""));
	}

	@Test
	void stringAndBooleanOperators() throws Exception {
		assertEquals(List.of(1), ids("name=\"Ann\""));
		assertEquals(List.of(2, 3, 4), ids("name!=\"Ann\""));
		// ~ finds AN in Ann, Joanna and Dan regardless of case, while ~~ with lowercase an skips
		// Ann, whose An is capitalised.
		assertEquals(List.of(1, 3, 4), ids("name~\"AN\""));
		assertEquals(List.of(2), ids("name!~\"AN\""));
		assertEquals(List.of(3, 4), ids("name~~\"an\""));
		assertEquals(List.of(1, 2), ids("name!~~\"an\""));
		// The * list matches without regard to case, so ann and BOB select Ann and Bob.
		assertEquals(List.of(1, 2), ids("name*\"ann,BOB\""));
		assertEquals(List.of(3, 4), ids("name!*\"ann,BOB\""));
		assertEquals(List.of(1, 3), ids("active=\"true\""));
	}

	@Test
	void conditionsJoinWithAndOrOrLeftToRight() throws Exception {
		assertEquals(List.of(2, 3), ids("age>=\"30\",name~\"o\""));
		// age=40 selects Dan, then OR active=true adds Ann and Joanna.
		assertEquals(List.of(1, 3, 4), ids("age=\"40\",OR-active=\"true\""));
		// Read as (name=Dan OR name=Bob) AND age<35: Dan is 40, so only Bob, aged 30, remains.
		assertEquals(List.of(2), ids("name=\"Dan\",OR-name=\"Bob\",age<\"35\""));
	}

	@Test
	void nestedKeysJoinAssociations() throws Exception {
		// team.name walks Person.team; persons 1 and 3 are on Red.
		assertEquals(List.of(1, 3), ids("team.name=\"Red\""));
		assertEquals(List.of(2), ids("books.title=\"Go\""));
		assertEquals(List.of(2, 3), ids("books.id>\"2\""));
		// Ann has two such books and still comes once.
		assertEquals(List.of(1, 3), ids("books.title!=\"Go\""));
		// One join serves both conditions, so no single book is titled both.
		assertEquals(List.of(), ids("books.title=\"Java\",books.title=\"SQL\""));
	}

	@Test
	void createSpecWorksWithTheRepository() {
		// createSpec builds the same specification outside a request; the ages above 30 are 35 and
		// 40, so the count is 2.
		assertEquals(2, personDao.count(SearchUtil.createSpec("age>\"30\"", Person.class)));
	}

	@Test
	void repositoriesAreBuiltOnBaseDaoImpl() {
		// AopTestUtils unwraps the repository proxy to reach the object that does the work.
		assertTrue(AopTestUtils.getUltimateTargetObject(personDao) instanceof BaseDaoImpl);
		// Scanning the whole package finds both SpecConfig classes.
		assertDoesNotThrow(() -> new AnnotationConfigApplicationContext().scan("xyz.lanvovex.filter"));
	}

	@Test
	void getOneRunsItsQuery() throws Exception {
		mvc.perform(get("/persons/1")).andExpect(jsonPath("$.name").value("Ann"));
		// Person 99 has no row, yet the response is status 200 with an empty body.
		mvc.perform(get("/persons/99")).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	void findAllReturnsAPageOfTheNamedProperties() throws Exception {
		// size=2 with age descending returns the two oldest of the three matches, Dan then Joanna,
		// while totalElements counts all three.
		mvc.perform(get("/persons/fields").param("q", "age>=\"30\"").param("fields", "name,age").param("size", "2")
				.param("sort", "age,desc"))
				.andExpect(jsonPath("$.totalElements").value(3))
				.andExpect(content().string(containsString(
						"\"content\":[{\"name\":\"Dan\",\"age\":40},{\"name\":\"Joanna\",\"age\":35}]")));
	}

	@Test
	void findAllIgnoreCountReturnsTheRowsAsAList() throws Exception {
		// The list endpoint returns a bare array, with no page wrapper and no total.
		mvc.perform(get("/persons/fields/list").param("q", "age>=\"30\"").param("fields", "name,age")
				.param("size", "2").param("sort", "age,desc"))
				.andExpect(content().string("[{\"name\":\"Dan\",\"age\":40},{\"name\":\"Joanna\",\"age\":35}]"));
		// Through a collection, sorted by a property that is not returned.
		mvc.perform(get("/persons/fields/list").param("q", "books.title!=\"Go\"").param("fields", "name")
				.param("sort", "age"))
				.andExpect(content().string("[{\"name\":\"Ann\"},{\"name\":\"Joanna\"}]"));
	}
}
