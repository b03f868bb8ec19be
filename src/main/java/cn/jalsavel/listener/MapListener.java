/*
 * Extends ResultListener with a callback delivering the result as a Map.
 */
package cn.jalsavel.listener;

import java.util.Map;

public interface MapListener extends ResultListener {

    /**
     * 返回结果监听
     */
    void onMap(Map result);

}
