/*
 * Joins all given objects with no separator, passes the result through GameUtils.format and prints
 * it as one line to standard output through a single shared Printer; a null array gives an empty
 * string.
 */
package p.sunmes.les.util;

import p.sunmes.les.util.GameUtils;

public final class Logger {

	private static Printer defaultPrinter = new Printer();

	public static void log(Object... objs) {
		defaultPrinter.print(objs);
	}

	public static class Printer {

		public void print(Object... objs) {
			StringBuilder sb = new StringBuilder();
			if (objs != null) {
				for (Object obj : objs) {
					sb.append(obj);
				}
			}
			System.out.println(GameUtils.format("%s", new Object[] { sb.toString() }));
		}

		Printer() {
		}
	}
}
