/*
 * Robolectric tests of the local member store in DBManipulate. They check what an empty store
 * reads as, then insert rows the way login, registration and forgot-password leave them. Along the
 * way they check that the newest row is the one read, that the flag and token can be updated, and
 * that deleting clears every row.
 */
package com.selnoto.sd1.promosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBManipulateTest {

    @Test
    public void emptyStoreHasNoMember() {
        DBManipulate db = TestSupport.db();
        // The count comes back as a string field, so an empty table reads as "0". The readers then
        // give null fields instead of throwing.
        assertEquals("0", db.getCount().jumlah);
        assertNull(db.getAllMember().kodemember);
        assertNull(db.getAllMember().TokenID);
        assertNull(db.getAllMember2().flag);
        db.close();
    }

    @Test
    public void storedMemberIsReadFlaggedUpdatedAndDeleted() {
        DBManipulate db = TestSupport.db();
        // as a login of a verified member leaves it
        db.insertMember("Budi Santoso", "Y", "budi@example.com", "1001", "rahasia1", "01", "t0", "1");
        assertEquals("Y", db.getAllMember2().flag);

        // as registering leaves it: the newest row is the one read
        db.insertMember("Andi Pratama", "andi@example.com", "1002", "081234560003", "01", "t1", "1");
        assertEquals("2", db.getCount().jumlah);
        DBManipulate.Member m = db.getAllMember();
        assertEquals("Andi Pratama", m.nama);
        assertEquals("andi@example.com", m.email);
        assertEquals("1002", m.kodemember);
        // In this insert the fourth value is a phone number, and it is read back as the password
        // field.
        assertEquals("081234560003", m.password);
        assertEquals("01", m.cabang);
        assertEquals("t1", m.TokenID);
        assertEquals("1", m.member_id);
        assertEquals("N", db.getAllMember2().flag);

        // update_flag turns the flag to "Y", and update_token replaces the token. The reads that
        // follow see both changes on the row that getAllMember returns.
        db.update_flag();
        db.update_token("t2");
        assertEquals("Y", db.getAllMember2().flag);
        assertEquals("t2", db.getAllMember().TokenID);

        db.deleteMember();
        // Two rows were stored, and one deleteMember call brings the count to "0", so it removes
        // all of them.
        assertEquals("0", db.getCount().jumlah);

        // as forgot-password leaves it: no name, read as "0"
        db.insertMember(null, "N", null, "2001", null, null, null, null);
        assertEquals("2001", db.getAllMember2().kodemember);
        // A null name is read back by getAllMember2 as "0", not as null.
        assertEquals("0", db.getAllMember2().nama);
        db.close();
    }
}
