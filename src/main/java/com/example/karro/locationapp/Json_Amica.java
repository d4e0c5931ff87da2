/*
 * Fetches today's lunch menus for four restaurants from a JSON web service and returns them as a
 * map from restaurant name to a list of dish lines. getAmicaLunch first builds today's date in the
 * Helsinki time zone as yyyy-MM-dd. It then builds one request URL per cost number. From each
 * response it walks MenusForDays and keeps only the Components strings whose Date matches today.
 * The urls list and the organisations list are built in the same order, so one index pairs each
 * response with its name. Every call also replaces the static map field with the new result.
 */
package com.example.karro.locationapp;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;

public class Json_Amica {

    //url for amica lunches
    static String base_url = "http://www.amica.fi/modules/json/json/Index?";
    /**
     * Each query string selects one restaurant by its cost number and is appended to base_url,
     * followed by a language parameter.
     */
    static String carelia = "costNumber=0417";
    static String tori36 = "costNumber=0401";
    static String aura = "costNumber=0413";
    static String futura = "costNumber=041702";
    /**
     * Rebuilt from scratch on every getAmicaLunch call, and the method returns this same map
     * object.
     */
    private static HashMap<String, ArrayList<String>> map;

    public static HashMap<String, ArrayList<String>> getAmicaLunch(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Europe/Helsinki"));

        // today's date as yyyy-MM-dd
        int month = cal.get(Calendar.MONTH) + 1;
        String m = "";
        if (month < 10){
            m = "0" + Integer.toString(month);}
        else{
            m = Integer.toString(month);}

        // Calendar.DATE is the day of the month, padded the same way, so a 7 becomes "07".
        int day = cal.get(Calendar.DATE);
        String d = "";
        if (day < 10){
            d = "0" + Integer.toString(day);}
        else{
            d = Integer.toString(day);}

        // Must match the date text cut from each JSON Date below, character for character, or no
        // dish is kept.
        String localDate = Integer.toString(cal.get(Calendar.YEAR)) + "-" + m + "-" + d;
        System.out.println("moi \n" + localDate);

        URL url1 = null;
        URL url2 = null;
        URL url3 = null;
        URL url4 = null;


        // Each URL is built in its own try, so a malformed one stays null without stopping the
        // others. The second restaurant is requested with language=fi and the rest with
        // language=en.
        try{
            url1 = new URL(base_url+carelia+"&language=en");
        }catch(MalformedURLException e){}
        try{
            url2 = new URL(base_url+tori36+"&language=fi");
        }catch(MalformedURLException e){}
        try{
            url3 = new URL(base_url+aura+"&language=en");
        }catch(MalformedURLException e){}
        try{
            url4 = new URL(base_url+futura+"&language=en");
        }catch(MalformedURLException e){}

        ArrayList<URL> urls = new ArrayList<URL>();
        urls.add(url1);
        urls.add(url2);
        urls.add(url3);
        urls.add(url4);
        System.out.println(urls);

        map = new HashMap<String, ArrayList<String>>();

        ArrayList<String> organisations = new ArrayList<String>();
        organisations.add("Carelia");
        organisations.add("Tori36");
        organisations.add("Aura");
        organisations.add("Futura");

        // Position in urls and in organisations agree, so index 0 is Carelia, 1 is Tori36, 2 is
        // Aura and 3 is Futura.
        int index = 0;
        for (URL url: urls){

            ArrayList<String> menu = new ArrayList<String>();
            // A null URL, a failed fetch or a parse error all land in the catch, and the stream is
            // closed either way. That restaurant then still gets an entry, with an empty list.
            try (InputStream is = url.openStream()) {
                JsonReader rdr = Json.createReader(is);
                JsonObject obj = rdr.readObject();
                JsonArray results = obj.getJsonArray("MenusForDays");


                // Each element is one day. Its SetMenus hold the meals, and each meal's Components
                // array holds one string per dish line.
                for (JsonObject result : results.getValuesAs(JsonObject.class)) {
                    JsonString date = result.getJsonString("Date");
                    JsonArray setMeals = result.getJsonArray("SetMenus");
                    for (JsonObject setMeal : setMeals.getValuesAs(JsonObject.class)) {
                        String price = "";
                        if (!setMeal.isNull("Price")) {
                            price = setMeal.getJsonString("Price").toString();
                        }
                        JsonArray setMenustuff = setMeal.getJsonArray("Components");
                        for (JsonString com : setMenustuff.getValuesAs(JsonString.class)) {
                            // date part before 'T', without quotes
                            String menuDate = "";
                            // Date is printed with its JSON quotes. Quotes are dropped and copying
                            // stops at the first 'T', so a value shaped like "yyyy-MM-ddThh:mm:ss"
                            // leaves just yyyy-MM-dd.
                            for(char c: date.toString().toCharArray()) {
                                if (c != 'T'){
                                    if (c != '"'){
                                        menuDate = menuDate + Character.toString(c);}
                                }else{break;}

                            }
                            System.out.println("d: " + menuDate + " localDate: " + localDate);
                            // Only components dated today are kept. If the response has no entry
                            // for today, the list stays empty.
                            if(menuDate.equals(localDate)){
                                menu.add(com.getString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Removes every double quote from each dish line, so a component reading Soup "of the
            // day" becomes Soup of the day.
            ArrayList<String> charMenu = new ArrayList<String>();

            for (String line: menu){
                char[] menulineChars = line.toCharArray();
                String unquoted = "";
                for(char c:menulineChars) {
                    if (c != '"'){
                        unquoted = unquoted + Character.toString(c);
                    }
                }
                charMenu.add(unquoted);
            }
            // The same list object is refilled with the cleaned lines and then stored, so the map
            // holds the cleaned text.
            menu.clear();
            menu.addAll(charMenu);
            map.put(organisations.get(index), menu);
            index++;

        }
        System.out.println("Json_Amica map: " + map);
        return map;
    }
}
