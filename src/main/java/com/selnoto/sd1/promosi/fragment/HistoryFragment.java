/*
 * Loads the signed-in member's transaction history from the server and shows it as a list, with a
 * currency total and a date. onCreateView binds the views and calls MutasiMyPoinRequest. That
 * method reads the member token from the local database, queues a Volley request and shows a
 * blocking progress dialog. The success listener turns each element of the response's data array
 * into a row map, hands the rows to HistoryAdapter and sums their amounts. Both listeners dismiss
 * the shared pDialog, and the dialog's Batal button cancels the request and navigates back.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.adapter.HistoryAdapter;
import com.selnoto.sd1.promosi.mdlPublic;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    ListView lvHistory;
    TextView txtTotal, txtDateShop;
    ProgressBar progressBar;
    /**
     * Base server address; the history path and the token are appended to it for each request.
     */
    String URL_BAR = new mdlPublic().GetURL();
    /**
     * Rows for HistoryAdapter, each map holding productName, productQty and productAmt as text
     * copied from the response.
     */
    ArrayList<HashMap<String, String>> historyListItem;
    private ProgressDialog pDialog;
    /**
     * Indonesian locale, so the total below is formatted as Indonesian currency.
     */
    Locale localeID = new Locale("in", "ID");
    NumberFormat numberFormat = NumberFormat.getCurrencyInstance(localeID);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        txtTotal = view.findViewById(R.id.txtTotal);
        txtDateShop = view.findViewById(R.id.txtDateShop);
        lvHistory = view.findViewById(R.id.lv_history);
        // The list is created before the request starts because the success listener clears and
        // fills it.
        historyListItem = new ArrayList<>();

        // Runs on every view creation, so coming back to this screen sends a fresh request.
        MutasiMyPoinRequest();
        return view;
    }

    private void MutasiMyPoinRequest() {
        // The token comes from the member stored in the local database, and the handle is closed
        // right after the read.
        DBManipulate db = new DBManipulate(getActivity());
        db.open();
        DBManipulate.Member member = db.getAllMember();
        db.close();

        // The token travels in the query string, so token abc gives the base address plus
        // /get-history-trx?token=abc, and the POST below carries no body.
        String url = URL_BAR + "/get-history-trx?" + "token=" + member.TokenID;
        Log.d("urlHistory", url);
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared first so that a second delivery does not append duplicate rows.
                        historyListItem.clear();
                        try {
                            Log.d("reqHistory", response.toString());
                            // The response must hold a "data" field whose text parses as a JSON
                            // array; if it is missing or not an array, the JSONException is caught
                            // and the progress dialog is dismissed.
                            JSONArray historyArray = new JSONArray(response.getString("data"));
                            // With an empty array the loop never runs, leaving a total of 0 and an
                            // empty date.
                            double totalPerItem = 0;
                            String dateTransaction = "";
                            Log.d("dataHistory", historyArray.toString());
                            // Two elements with amounts 1500 and 2500.5 give a total of 4000.5.
                            for (int i = 0; i < historyArray.length(); i++){
                                HashMap<String, String> map = new HashMap<>();
                                map.put("productName", historyArray.getJSONObject(i).get("prd_deskripsipendek").toString());
                                map.put("productQty", historyArray.getJSONObject(i).get("trjd_quantity").toString());
                                map.put("productAmt", historyArray.getJSONObject(i).get("trjd_nominalamt").toString());
                                historyListItem.add(map);
                                // Amounts may carry a decimal part, such as "1500.50".
                                totalPerItem += Double.parseDouble(historyArray.getJSONObject(i).get("trjd_nominalamt").toString());
                                // Overwritten on each pass, so the date shown is the last
                                // element's trjd_create_dt.
                                dateTransaction = historyArray.getJSONObject(i).get("trjd_create_dt").toString();
                            }
                            // A new adapter is set on each response, replacing any earlier one.
                            HistoryAdapter historyAdapter = new HistoryAdapter(getActivity(), historyListItem);
                            lvHistory.setAdapter(historyAdapter);
                            txtTotal.setText("Total: "+numberFormat.format(totalPerItem));
                            txtDateShop.setText("Tanggal: "+dateTransaction);

                            // Dismissed only after the views are filled; the catch below dismisses
                            // it when parsing fails.
                            pDialog.dismiss();
                        } catch (JSONException e){
                            e.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("erroReqHistory", "Error: " + error.getMessage());
                        // Every listed type is a VolleyError subclass, so the alert is shown for
                        // these transport, HTTP, auth and parse failures.
                        pDialog.dismiss();
                        if (error instanceof NetworkError || error instanceof ServerError
                                || error instanceof AuthFailureError || error instanceof ParseError
                                || error instanceof NoConnectionError || error instanceof TimeoutError) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setTitle("Info");
                            alertDialog.setMessage("Gagal menghubungkan ke server, silahkan coba lagi!");
                            alertDialog.setPositiveButton("Ok", null);
                            alertDialog.show();
                        }
                    }
                });
        // Each attempt may wait 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Assigned before the request is queued, so both listeners find it set when they dismiss
        // it.
        pDialog = new ProgressDialog(getContext());
        // Showing progress dialog before making http request
        pDialog.setMessage("Silahkan tunggu...");
        // The back key and outside taps cannot close it; only the Batal button or a finished
        // request does.
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling first keeps Volley from delivering a response to listeners that would
                // touch this fragment's views after it leaves.
                jsonObjReq.cancel();
                getActivity().onBackPressed();
            }
        });
        pDialog.show();
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
