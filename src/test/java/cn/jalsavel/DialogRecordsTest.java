/*
 * Checks the SDK's local dialog record store. It covers saving a single record from a map and
 * refusing a repeat, then finding, updating and clearing that record by localId. It also covers
 * dropping duplicates within and across batches and paging queries by time. Each test starts from
 * SdkTestSupport.newSdk(), and the ids the saved data leaves out are expected to be filled in by
 * the SDK.
 */
package cn.jalsavel;

import static cn.jalsavel.SdkTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jalsavel.core.SdkManager;
import cn.jalsavel.model.ModelDialogRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogRecordsTest {

    private SdkManager sdk;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.newSdk();
    }

    /**
     * Builds a record with a fixed recId, visitorId and recType, so records built here differ only
     * by time, content and localId.
     */
    private static ModelDialogRecord record(String addTime, String content, String localId) {
        ModelDialogRecord record = new ModelDialogRecord();
        record.setRecId(100L);
        record.setVisitorId("v1");
        record.setRecType(3);
        record.setRecContent(content);
        record.setAddTime(addTime);
        record.setLocalId(localId);
        return record;
    }

    @Test
    public void savesFindsUpdatesAndClearsARecord() {
        Map<String, Object> sent = map("senderName", "me", "recType", 1, "recContent", "hello",
                "addTime", "2026-12-01 10:00:00", "localId", "L1");
        assertTrue(sdk.saveDialogRecord(sent));
        assertFalse("a second save of the same record is refused", sdk.saveDialogRecord(sent));

        ModelDialogRecord found = sdk.findDialogRecord("L1");
        assertEquals("hello", found.getRecContent());
        // None of recId, compId, customerId or visitorId is in the saved map; the SDK supplies
        // 100, 7, 5 and v1.
        assertEquals(Long.valueOf(100), found.getRecId());
        assertEquals(Integer.valueOf(7), found.getCompId());
        assertEquals(Integer.valueOf(5), found.getCustomerId());
        assertEquals("v1", found.getVisitorId());

        found.setRecContent("hello again");
        assertTrue(sdk.updateDialogRecord(found, "L1"));
        assertEquals("hello again", sdk.findDialogRecord("L1").getRecContent());
        // The update replaced the record rather than adding a second one.
        assertEquals(1, sdk.queryDialogRecords(null).size());

        sdk.clearDialogRecord("L1");
        assertNull(sdk.findDialogRecord("L1"));
        assertTrue(sdk.queryDialogRecords(null).isEmpty());
    }

    @Test
    public void duplicatesAreFoundByLocalIdOrByTimeContentAndType() {
        List<ModelDialogRecord> batch = new ArrayList<>();
        // The first two share time, content, type and an empty localId, so the second is dropped.
        // The third differs only in content and is kept, which shows that an empty localId alone
        // does not make records equal.
        batch.add(record("2026-12-01 10:00:00", "a", ""));
        batch.add(record("2026-12-01 10:00:00", "a", ""));
        batch.add(record("2026-12-01 10:00:00", "b", ""));
        // The last two share localId L7, so the fifth is dropped despite its other time and text.
        // That leaves three records, and L7 keeps content a.
        batch.add(record("2026-12-01 10:00:01", "a", "L7"));
        batch.add(record("2026-12-01 10:00:05", "other text", "L7"));
        assertTrue(sdk.saveDialogRecords(batch));
        assertEquals(3, sdk.queryDialogRecords(null).size());
        assertEquals("a", sdk.findDialogRecord("L7").getRecContent());

        assertFalse("nothing new in a batch of known records", sdk.saveDialogRecords(batch));
        // An empty batch also reports false.
        assertFalse(sdk.saveDialogRecords(new ArrayList<ModelDialogRecord>()));
    }

    @Test
    public void pagesTwentyNewestOldestFirstBeforeATime() {
        List<ModelDialogRecord> batch = new ArrayList<>();
        // Makes 25 records for seconds 24 down to 0 and saves them newest first, so the page order
        // cannot come from insertion order.
        for (int i = 24; i >= 0; i--) {
            batch.add(record(String.format("2026-12-01 10:00:%02d", i), "m" + i, "L" + i));
        }
        sdk.saveDialogRecords(batch);

        // A null time returns the 20 newest, seconds 5 to 24, ordered oldest first.
        List<Map> page = sdk.queryDialogRecords(null);
        assertEquals(20, page.size());
        assertEquals("m5", page.get(0).get("recContent"));
        assertEquals("m24", page.get(19).get("recContent"));

        // The time bound is strict: m5 is left out, and seconds 0 to 4 remain in the same
        // oldest-first order.
        List<Map> older = sdk.queryDialogRecords("2026-12-01 10:00:05");
        assertEquals(5, older.size());
        assertEquals("m0", older.get(0).get("recContent"));
        assertEquals("m4", older.get(4).get("recContent"));
    }
}
