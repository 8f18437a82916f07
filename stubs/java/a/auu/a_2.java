/*
 * Stand-in for the hidden-string decoder that the server-side frame code imports.
 * The real decoder can't be had; this one decodes nothing and hands back its argument as it is.
 */
package a.auu;

public class a_2 {
	public static String c(String value) {
		return value;
	}
}
