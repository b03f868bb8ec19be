/*
 * Callback contract delivering a result either as text or as a list of string maps.
 */
package cn.jalsavel.listener;

import java.util.HashMap;
import java.util.List;

public interface DataListener {

    /**
     * 文本结果回调监听
     */
    void onText(String result);

    /**
     * 集合结果回调监听
     */
    void onList(List<HashMap<String, String>> result);
}
