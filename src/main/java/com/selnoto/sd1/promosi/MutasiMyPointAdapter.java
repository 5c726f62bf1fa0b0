package com.selnoto.sd1.promosi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Point history rows of the member's phone number (MyPoin); each map holds "tanggal", "keterangan",
 * "penerimaan" (points in) and "pengeluaran" (points out).
 */
public class MutasiMyPointAdapter extends MutasiListAdapter {

    public MutasiMyPointAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        // Same rows as the branch list; only the date key differs.
        super(context, arraylist, "tanggal");
    }
}
