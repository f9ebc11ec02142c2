/*
 * Test entity joined from Person.team; the tests filter its Long id numerically.
 */
package xyz.lanvovex.filter.example;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Team {
	@Id
	public Long id;

	public String name;
}
