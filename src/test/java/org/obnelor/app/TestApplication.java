package org.obnelor.app;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A host application that loads the library only through its spring.factories entry.
 */
@SpringBootApplication
public class TestApplication {
}
