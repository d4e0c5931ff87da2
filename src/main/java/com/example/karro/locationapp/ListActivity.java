/*
 * Shows a list of restaurants with today's lunch text under each one, ordered by distance from the
 * user or by name. Both orderings take positions or names from MapsActivity's static data and pass
 * the ordered names to showMenu. showMenu installs an empty adapter and fills it later from a
 * worker thread. getLunchMenu runs the two fetchers on their own threads and joins them. It then
 * turns the shared static map into one text per restaurant, in the given order.
 */
package com.example.karro.locationapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class ListActivity extends AppCompatActivity {
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Written by the first fetch thread in getLunchMenu and read after both joins. Being static,
     * it keeps the last result across activity instances.
     */
    public static HashMap<String, ArrayList<String>> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        main();

    }

    /**
     * adapter is only set inside showMenu, which arrangeByDistance reaches, so that call has to
     * come first.
     */
    public void main(){
        arrangeByDistance(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selection sort: each pass finds the remaining restaurant nearest to the User position and
     * appends it. Distances of 300, 120 and 500 m give the order 120, 300, 500. On a tie, the key
     * the HashMap yields first wins.
     */
    public void arrangeByDistance(View view) {
        HashMap<String,LatLng> latlngs = MapsActivity.getLatLng();
        ArrayList<String> orgs = new ArrayList<String>();
        LatLng me = latlngs.get("User");
        // getLatLng returns a new map on each call, so removing keys here leaves MapsActivity's
        // markers untouched. User is removed so that only restaurants are ranked.
        latlngs.remove("User");

        while (!latlngs.isEmpty()) {
            String closest = "";
            double dist = -1;
            for (String target : latlngs.keySet()) {
                double x = latlngs.get(target).latitude;
                double x0 = me.latitude;
                double y = latlngs.get(target).longitude;
                double y0 = me.longitude;
                double distance = MapsActivity.getDistance(x, x0, y, y0);

                if (distance < dist || dist == -1) {
                    dist = distance;
                    closest = target;
                }
            }
            orgs.add(closest);
            latlngs.remove(closest);
        }
        showMenu(orgs);
    }

    /**
     * Selection sort by String.compareTo, which compares char values, so the names come out as
     * Aura, Carelia, Futura, Louhi, Tori36.
     */
    public void arrangeByName(View view){
        ArrayList<String> organisations = MapsActivity.getNames();
        ArrayList<String> sortedNames = new ArrayList<String>();

        while (!organisations.isEmpty()){
            String first = "";
            for (String target : organisations) {
                if (first == "" || first.compareTo(target) > 0) {
                    first = target;
                }
            }
            sortedNames.add(first);
            organisations.remove(first);
        }
        showMenu(sortedNames);
    }

    /**
     * Shows an empty list at once. The menus are fetched off the UI thread, one list at a time, and
     * fill this list when they arrive.
     */
    public void showMenu(final ArrayList<String> organisations){
        listView = findViewById(R.id.listView1);
        // This list is the adapter's backing data. It starts empty and is filled on the UI thread
        // once the fetch finishes.
        final ArrayList<HashMap<String,String>> values = new ArrayList<HashMap<String,String>>();

        adapter = new SimpleAdapter(this, values, android.R.layout.simple_list_item_2,
                new String[] {"title", "menu"},
                new int[] {android.R.id.text1, android.R.id.text2,}
        );

        listView.setAdapter(adapter);
        // Keeps the adapter made by this call, so the later update notifies it even if another
        // showMenu has replaced the field.
        final SimpleAdapter shown = adapter;

        new Thread(new Runnable() {
            public void run() {
                final ArrayList<String> lunches;
                // The class lock lets only one lunch fetch run at a time, since each one rewrites
                // the static map.
                synchronized (ListActivity.class) {
                    lunches = getLunchMenu(organisations);
                }
                // The adapter's data may only change on the UI thread. lunches has one entry per
                // organisation in the same order, so count indexes both lists.
                runOnUiThread(new Runnable() {
                    public void run() {
                        int count = 0;
                        for (String org : organisations){
                            String lunch = lunches.get(count);
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put( "title", org);
                            item.put( "menu", lunch);
                            values.add(item);
                            count++;
                        }
                        shown.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public ArrayList<String> getLunchMenu(ArrayList<String> organisations){
        ArrayList<String> lunches = new ArrayList<String>();

        final Thread t1 =new Thread(new Runnable()
        {
            public void run()
            {
                try{
                    map = Json_Amica.getAmicaLunch();
                    System.out.println("Map: " + map);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The Amica fetch runs on its own thread while t2 scrapes Louhi in parallel.
        t1.start();

        final Thread t2 =new Thread(new Runnable()
        {
            public void run()
            {
                try{
                    // louhi is null on weekends, and then no Louhi key is added, so Louhi shows
                    // the fallback text.
                    ArrayList<String> louhi = JsoupLouhi.menu();
                    // the Amica fetch replaces the map, so wait for it before adding Louhi
                    t1.join();
                    if (louhi != null) {
                        map.put("Louhi", louhi);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        t2.start();

        try {
            // Joining both threads makes map final before it is read below.
            t2.join();
            t1.join();
        }catch(Exception e){
            e.printStackTrace();
        }

        // A restaurant whose dishes are A and B gets the text "A\nB\n". A name missing from the
        // map gets the fallback text.
        for (String org: organisations){
            System.out.println("Map 3: " + map);
            if(map != null && map.containsKey(org.toString())){
                String text = "";
                for (String lunch : map.get(org)){
                    text = text + lunch + "\n";
                }
                lunches.add(text);
            }else{
                lunches.add("No lunch menu available");
            }
        }
        System.out.println(lunches);
        return lunches;
    }

    public void quit(View view) {
        finish();
        // The same slide animations as on entry are applied when the screen closes.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
