/*
 * Checks the Event factories: ofData and ofDataWithProduct give default priority and ofUrgent the
 * highest, a null payload throws, and equality and hash codes take payload, priority and product
 * data together.
 */
package app.transport;

import static org.junit.Assert.*;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;

import org.junit.Test;

public class EventTest {

    @Test
    public void factoriesSetPayloadPriorityAndProduct() {
        Event<String> data = Event.ofData("p");
        assertEquals("p", data.payload());
        assertEquals(Priority.DEFAULT, data.priority());
        assertNull(data.productData());
        Event<String> product = Event.ofDataWithProduct("p", ProductData.withProductId(7));
        assertEquals(Priority.DEFAULT, product.priority());
        assertEquals(Integer.valueOf(7), product.productData().getProductId());
        assertEquals(Priority.HIGHEST, Event.ofUrgent("p").priority());
        assertThrows(NullPointerException.class, () -> Event.ofData(null));

        // Equal inputs must give equal events and equal hash codes, so events behave as values in
        // sets and maps.
        assertEquals(data, Event.ofData("p"));
        assertEquals(data.hashCode(), Event.ofData("p").hashCode());
        assertEquals(product, Event.ofDataWithProduct("p", ProductData.withProductId(7)));
        assertEquals(product.hashCode(), Event.ofDataWithProduct("p", ProductData.withProductId(7)).hashCode());
        assertNotEquals(data, Event.ofUrgent("p"));
        assertNotEquals(data, product);
    }
}
