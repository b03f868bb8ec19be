/*
 * A Result whose data is a List of parsed items, as set by ListCallback.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import java.util.List;

public class ArrayResult<T> extends Result {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
