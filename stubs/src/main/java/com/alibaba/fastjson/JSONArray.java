// Stand-in for the maker's fastjson SDK: a JSON array as a List, with typed getters.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Unlike fastjson's JSONArray, which also implements Cloneable, RandomAccess and Serializable,
 * this one implements only List, so checks for those interfaces fail here.
 */
public class JSONArray extends JSON implements List<Object> {

    private final List<Object> mList;

    /**
     * Only the empty constructor exists in this stub, whereas fastjson's JSONArray also has
     * constructors that take a list to wrap or an initial capacity.
     */
    public JSONArray() {
        mList = new ArrayList<Object>();
    }

    public JSONObject getJSONObject(int index) {
        Object value = mList.get(index);
        if (null == value || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return parseObject((String) value);
        }
        return parseObject(toJSONString(value));
    }

    // ---- List ----

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return mList.contains(o);
    }

    @Override
    public Iterator<Object> iterator() {
        return mList.iterator();
    }

    @Override
    public Object[] toArray() {
        return mList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return mList.toArray(a);
    }

    @Override
    public boolean add(Object o) {
        return mList.add(o);
    }

    @Override
    public boolean remove(Object o) {
        return mList.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return mList.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<?> c) {
        return mList.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<?> c) {
        return mList.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return mList.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return mList.retainAll(c);
    }

    @Override
    public void clear() {
        mList.clear();
    }

    @Override
    public Object get(int index) {
        return mList.get(index);
    }

    @Override
    public Object set(int index, Object element) {
        return mList.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        mList.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return mList.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return mList.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return mList.lastIndexOf(o);
    }

    @Override
    public ListIterator<Object> listIterator() {
        return mList.listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(int index) {
        return mList.listIterator(index);
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex) {
        return mList.subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || mList.equals(obj);
    }

    @Override
    public int hashCode() {
        return mList.hashCode();
    }
}
