/*
 * Stand-in for the hidden-string decoder that the app's code imports under this package.
 * The real decoder can't be had; this one decodes nothing and hands back its argument as it is.
 */
package codec.strings;

public class StringDecoder {
	public static String decode(String value) {
		return value;
	}
}
