package xyz.lanvovex.filter.example;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Team {
	@Id
	public Integer id;

	public String name;
}
