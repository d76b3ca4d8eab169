// Stand-in for the maker's fastjson SDK: captures a generic type, as in
// JSON.parseObject(text, new TypeReference<Foo<Bar>>(){}).
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeReference<T> {

    private final Type mType;

    protected TypeReference() {
        Type superClass = getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) {
            throw new JSONException("TypeReference needs a type argument");
        }
        mType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return mType;
    }
}
