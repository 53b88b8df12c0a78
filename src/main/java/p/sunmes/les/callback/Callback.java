package p.sunmes.les.callback;

/**
 * Callback without arguments.
 */
public interface Callback {
	public void call();
}
