package p.sunmes.les.callback;

/**
 * Callback that receives one value.
 */
public interface ObjectCallback<T> {
	public void call(T data);
}
