/*
 * Calls GetIAUS directly for the signed-in user and parses its JSON array. It checks that there is
 * one row per company, in status order O, R, T, X, and that each status matches what the service
 * holds for that user and company.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;

import com.apps.itl.smartsalvage.services.GetIAUS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** GetIAUS, which no screen calls yet, still reads the user's access statuses from the service. */
public class GetIAUSTest extends AppTestBase {

    @Test
    public void returnsTheUsersAccessStatuses() throws Exception {
        JSONArray rows = new JSONArray(new GetIAUS().Call(USER_ID));
        // The rows are expected in this order, so row i is compared with statuses[i].
        String[] statuses = {"O", "R", "T", "X"};
        assertEquals(statuses.length, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            assertEquals(USER_ID, row.getString("IAUS_MBUS_ID"));
            assertEquals(statuses[i], row.getString("IAUS_STS"));
            // Cross-checks each row against the service's own record for the same company id.
            assertEquals(service.accessStatus(USER_ID, row.getString("IAUS_COMP_ID")), row.getString("IAUS_STS"));
        }
        assertEquals("Kilima General Insurance", rows.getJSONObject(0).getString("IAUS_COMP_NAME"));
        assertEquals("Approved for bidding", rows.getJSONObject(0).getString("IAUS_STS_DESC"));
    }
}
