package com.valrevio.asievangelism;

import org.junit.Test;

/**
 * The start: the backend stand-in and Main under Robolectric, as Android would launch it.
 * Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {
    @Test
    public void start() {
        System.out.println("Categories loaded: " + count("SELECT * FROM Categories") + ", subcategories: " + count("SELECT * FROM SubCategories"));
        System.out.println("Home lists: " + rows());
    }
}
