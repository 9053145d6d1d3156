package b.c.a;

/**
 * Stand-in for the preferences wrapper's converter factory (the wrapper is not served): the generated
 * preferences classes take one, and nothing calls its members.
 */
public class a_2 {
}
