/*
 * Test entity reached from Person through its books association.
 */
package xyz.lanvovex.filter.example;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Book {
	@Id
	public Integer id;

	public String title;
}
