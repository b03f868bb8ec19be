package cn.jalsavel;

import org.robolectric.RuntimeEnvironment;

import cn.jalsavel.core.SdkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A fresh SdkManager for each test, with an open conversation (recId 100, visitor "v1", agent 5). */
final class SdkTestSupport {

    static SdkManager newSdk() throws Exception {
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkManager sdk = SdkManager.getInstance(RuntimeEnvironment.getApplication());
        KsData store = sdk.getSessionStore();
        store.setCompanyInfo(map("compId", 7, "appKey", "key1"));
        List<Map> custs = new ArrayList<>();
        custs.add(map("custId", 5, "nickName", "Agent Li"));
        store.setCustomers(custs);
        store.setVisitorInfo(map("recId", 100, "visitorId", "v1", "curCsId", 5, "curStatus", 2));
        return sdk;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
