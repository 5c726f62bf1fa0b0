/*
 * Lists notifications from the server in a swipe-to-refresh ListView and keeps a read flag for
 * each id in shared preferences. onCreateView stores its views and an adapter in static fields and
 * calls RequestData, which POSTs the member's branch code and token with Volley. A "success" reply
 * rebuilds the static id, title, body and url lists, flags newly seen ids as unread, rebinds the
 * adapter and shows the unread count on HomeActivity's badge. Tapping an item marks it read and
 * opens DetailNotification with its fields, and swiping clears the lists and requests again.
 * onDestroyView nulls the static views so a late reply is ignored.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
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
import com.selnoto.sd1.promosi.NotificationAdapter;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.activity.DetailNotification;
import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.Splashscreen;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class NotificationFragment extends Fragment {
    /**
     * All state is static so RequestData's callbacks can reach it without an instance. idList,
     * title, body and url are parallel lists, where one index describes one notification.
     */
    public  static  NotificationAdapter adapter;
    public  static  ArrayList idList = new ArrayList();
    public  static  ListView listNotif;
    public  static  ProgressBar progressBar;
    public  static  ArrayList title = new ArrayList();
    public  static ArrayList body = new ArrayList();
    public  static ArrayList url = new ArrayList();
    /**
     * Base server URL, computed once when the class is loaded.
     */
    public  static String URL_BAR = new mdlPublic().GetURL();
    public static SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        // The views go into static fields so the static request callbacks can update them;
        // onDestroyView clears them again.
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        listNotif = (ListView) v.findViewById(R.id.listNotif);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        // This adapter is bound to the lists that exist at this moment. RequestData replaces the
        // static lists once its response arrives, and sets a new adapter with them.
        adapter = new NotificationAdapter(getContext(), title, body, idList);
        listNotif.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The activity serves as the context for reading the member record from the local
        // database.
        RequestData(getActivity());

        listNotif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys are notification ids in string form, matching the keys RequestData writes;
                // the two log lines show the flag before and after the write.
                SharedPreferences myPrefChange = getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                Log.d("myPrefChange",
                    String.valueOf(myPrefChange.getBoolean(idList.get(position).toString(), false))
                    +" "+ idList.get(position));
                // Writing false marks the notification as read, so it no longer counts toward the
                // badge on the next request.
                Splashscreen.editor.putBoolean(String.valueOf(idList.get(position)),false);
                Splashscreen.editor.apply();
                Log.d("myPrefChange",
                        String.valueOf(myPrefChange.getBoolean(idList.get(position).toString(), false))
                        +" "+ idList.get(position));
                Intent intent = new Intent(getActivity(), DetailNotification.class);
                // position indexes the static parallel lists, which RequestData replaces together
                // with the adapter.
                intent.putExtra("title", title.get(position).toString());
                intent.putExtra("body", body.get(position).toString());
                intent.putExtra("url", url.get(position).toString());
                // The status extra is the flag read from "myPref" after the write, sent as the
                // text "true" or "false".
                intent.putExtra("status", String.valueOf(myPrefChange.getBoolean(idList.get(position).toString(), false)));
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.ColorSuperLight);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list on screen before reloading. RequestData reassigns the lists
                // again when its answer arrives.
                idList = new ArrayList();
                title = new ArrayList();
                body = new ArrayList();
                url = new ArrayList();
                adapter = new NotificationAdapter(getContext(), title, body, idList);
                listNotif.setAdapter(adapter);
                RequestData(getActivity());
            }
        });

        return v;

    }



    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on every return to this screen, for example after coming back from
        // DetailNotification.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views would keep the destroyed screen and its activity alive; a response
        // that arrives later finds them null and leaves them alone.
        adapter = null;
        listNotif = null;
        progressBar = null;
        swipeRefreshLayout = null;
    }

    /**
     * Static so it can be called with any context. The member record is read from the database on
     * the calling thread, and its branch code and token are sent as "kodeIgr" and "token" in a
     * JSON POST body.
     */
    public  static void RequestData(final Context context) {
        String requestUrl = URL_BAR+"/getAllNotif";
        Log.d("URL_requestData", requestUrl);

        DBManipulate db = new DBManipulate(context);
        db.open();
        DBManipulate.Member data = db.getAllMember();
        db.close();
        Map params = new HashMap();
        params.put("kodeIgr", data.cabang);
        params.put("token", data.TokenID);
        JSONObject parameters = new JSONObject(params);

        // Volley sends the request asynchronously and delivers either callback on the main thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("resultRequestData", response.toString());
                        // A null listNotif means the view was destroyed after the request was
                        // sent, so the response is dropped.
                        if (listNotif == null) {
                            return;
                        }
                        // The spinner and refresh indicator stop before parsing, so they end even
                        // when the response is not "success" or parsing throws.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // Only a response field equal to "success" fills the list. Any other
                            // value leaves the lists on screen as they are.
                            if(response.getString("response").equals("success")){
                                // The lists are replaced only here, together with the adapter,
                                // so a tap always indexes the lists on screen.
                                idList = new ArrayList();
                                title = new ArrayList();
                                body = new ArrayList();
                                url = new ArrayList();
                                // Parsing the string form of "data" accepts either a nested array
                                // or a string holding one.
                                JSONArray array = new JSONArray(response.getString("data"));
                                int i,notifCount=0;


                                for(i=0;i<array.length();i++) {

                                    // new notifications are stored as unread
                                    if(Splashscreen.prefs.contains(String.valueOf(array.getJSONObject(i).getString("id")))){
                                          Log.d("addMyPref","sudah ada");
                                    }else{
                                        Splashscreen.editor.putBoolean(array.getJSONObject(i).getString("id"),true);
                                        Splashscreen.editor.commit();
                                        Log.d("addMyPref","belum ada");
                                    }

                                         // A missing "id", "title", "message" or "url_image" key
                                         // throws JSONException, which ends the loop before the
                                         // adapter is rebound and the badge is set.
                                         idList.add(array.getJSONObject(i).getInt("id"));
                                         title.add(array.getJSONObject(i).getString("title"));
                                         body.add(array.getJSONObject(i).getString("message"));
                                         url.add(array.getJSONObject(i).getString("url_image"));

                                    // idList.get(i) matches array entry i because the lists were
                                    // recreated before this loop and one entry is appended per
                                    // iteration.
                                    if(Splashscreen.prefs.getBoolean(idList.get(i).toString(),false)==true){
                                            notifCount++;
                                    }
                                }
                                // Uses listNotif's own context rather than the one passed in.
                                adapter = new NotificationAdapter(listNotif.getContext(), title, body, idList);
                                listNotif.setAdapter(adapter);
                                adapter.notifyDataSetChanged();


                                // The badge is written only when at least one notification is
                                // unread; with zero, its earlier text and visibility stay as they
                                // were. Example: three true flags show "3".
                                if(notifCount>0) {
                                    HomeActivity.textMessageItemCount.setText(String.valueOf(notifCount));
                                    HomeActivity.textMessageItemCount.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                if (listNotif == null) {
                    return;
                }
                // Only these Volley error types produce the alert and stop the refresh indicator;
                // any other error is only logged.
                if (error instanceof NetworkError || error instanceof ServerError
                        || error instanceof AuthFailureError || error instanceof ParseError
                        || error instanceof NoConnectionError || error instanceof TimeoutError) {

                    progressBar.setVisibility(View.GONE);
                    // The dialog uses listNotif's context, which is present here because of the
                    // null check above.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(listNotif.getContext());
                    alertDialogBuilder.setTitle("Info");
                    alertDialogBuilder
                            .setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!")
                            .setPositiveButton("Ok",null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    swipeRefreshLayout.setRefreshing(false);


                }
            }
        });
        // The request joins the app-wide Volley queue, and RequestData returns before any response
        // arrives.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }




}
