/*
 * DataSet backed by an ArrayList that may be null, for example after setList(null). Most methods
 * treat a null list as empty, and the add methods create it on demand. The field is marked with
 * @Expose for Gson. clone returns a shallow ArrayList copy rather than a ListDataSet.
 */
package cn.ff.cloudphone.base.util;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ListDataSet<T> implements DataSet<T> {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyList();
    }

    @Expose
    protected ArrayList<T> items = new ArrayList<>();

    protected void setList(ArrayList<T> items) {
        this.items = items;
    }

    public T get(int i) {
        // An out-of-range index or an uninitialised list returns null instead of throwing, so null
        // can also mean "no such index".
        if (items == null || i < 0 || i >= items.size()) {
            return null;
        }
        return items.get(i);
    }

    public boolean set(int index, T item) {
        // An index past the end returns false. A negative index reaches ArrayList.set and throws
        // IndexOutOfBoundsException.
        if (items == null || index >= items.size()) {
            return false;
        }
        items.set(index, item);
        return true;
    }

    public T remove(int index) {
        // Unlike get, there is no bounds or null check, so a bad index throws.
        return items.remove(index);
    }

    @Override
    public int size() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void add(T item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public boolean insert(T item, int index) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // index may equal size, which appends. For example, size 3 accepts 0 through 3.
        if (index > items.size()) {
            return false;
        }
        items.add(index, item);
        return true;
    }

    @Override
    public void addAll(Collection<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
    }

    @Override
    public boolean isEmpty() {
        if (items == null) {
            return true;
        }
        return items.isEmpty();
    }

    @Override
    public boolean isInitialized() {
        return items != null;
    }

    @Override
    public Iterator<T> iterator() {
        // Returns null when uninitialised, so a for-each over an unset list throws
        // NullPointerException; check isInitialized first.
        return items == null ? null : items.iterator();
    }

    public void ensureList() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    public ArrayList<T> copyList(){
        // ArrayList.clone copies the list but not the elements it holds.
        return items == null ? null : (ArrayList<T>) items.clone();
    }
}
