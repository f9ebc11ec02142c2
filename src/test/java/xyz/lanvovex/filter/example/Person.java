/*
 * Test entity with number, date-time, string and boolean fields plus links to Team and Book.
 */
package xyz.lanvovex.filter.example;

import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Person {
	@Id
	public Integer id;

	public String name;

	public int age;

	public LocalDateTime born;

	public boolean active;

	@ManyToOne
	public Team team;

	/**
	 * The person_id join column sits in the book table.
	 */
	@OneToMany
	@JoinColumn(name = "person_id")
	public List<Book> books;
}
