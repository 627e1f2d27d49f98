/*
 * Minimal contract for iterable item holders. An uninitialised holder (isInitialized false) is
 * distinct from an empty one.
 */
package cn.ff.cloudphone.base.util;

import java.util.Collection;

public interface DataSet<T> extends Iterable<T> {
    int size();
    void add(T item);
    boolean isEmpty();
    boolean isInitialized();
    void clear();
    void addAll(Collection<T> items);
}
