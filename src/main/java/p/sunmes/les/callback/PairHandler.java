/*
 * A callback taking one value of type T and one of type E.
 */
package p.sunmes.les.callback;

public interface PairHandler<T, E> {
	public void accept(T t, E e);
}
