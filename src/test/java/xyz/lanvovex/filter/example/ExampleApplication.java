package xyz.lanvovex.filter.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

import xyz.lanvovex.filter.SpecConfig;

/**
 * The host's part: a small Spring Boot service that uses the library.
 */
@SpringBootApplication
@Import(SpecConfig.class)
public class ExampleApplication {
	public static void main(final String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
