/*
 * Scrapes a restaurant web page for today's lunch dishes, reading the page's visible text as
 * whitespace-separated tokens. menu turns today's weekday into its Finnish heading and looks for
 * the word VIIKKO, then for that heading. It collects tokens until the following heading, which
 * seuraava supplies. A dish is closed at its second € token, so each list entry is one dish with
 * two prices. On Saturday and Sunday it returns null without fetching the page.
 */
package com.example.karro.locationapp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class JsoupLouhi {
    private static final String URL = "http://mehtimakiravintolat.fi/ravintola-louhi/";

    public static ArrayList<String> menu() throws IOException{
        Calendar calendar = Calendar.getInstance();
        // Uses the device's default time zone. Saturday and Sunday fall to the else branch and
        // return null, which callers must check.
        int dayNum = calendar.get(Calendar.DAY_OF_WEEK);

        String day = "";
        if (dayNum == Calendar.MONDAY){
            day = "Maanantai";
        }else if(dayNum == Calendar.TUESDAY){
            day = "Tiistai";
        }else if(dayNum == Calendar.WEDNESDAY) {
            day = "Keskiviikko";
        }else if(dayNum == Calendar.THURSDAY){
            day = "Torstai";
        }else if(dayNum == Calendar.FRIDAY){
            day = "Perjantai";
        }else{
            return null;
        }

        ArrayList<String> menu = new ArrayList<String>(4);

        // A failed connection or read throws IOException, which menu passes to its caller.
        Document doc = Jsoup.connect(URL).get();

        String allText = doc.text();
        Scanner sc = new Scanner(allText);

        String token;
        String str = "";
        boolean firstPriceSeen = false;
        System.out.println(dayNum);

        System.out.println("paivanumero on : " + dayNum);
        System.out.println(dayNum);
        System.out.println("Time zone is: " + calendar.getTimeZone() + "\n");
        String next = seuraava(day);

        while (sc.hasNext()) {
            // The token right after VIIKKO is skipped before day headings are searched for.
            if (sc.next().equals("VIIKKO")){
                sc.next();
                while (sc.hasNext()){
                    if (sc.next().equals(day)){
                        token = sc.next();
                        // collect tokens until the next day's heading, a dish ends at its second price
                        while (true){
                            if (token.equals(next)){
                                break;
                            }
                            // The token op. is dropped together with the two tokens after it, and
                            // the token that follows them is used in its place.
                            if (token.equals("op.")){
                                sc.next();
                                sc.next();
                                token = sc.next();
                            }
                            str = str + token;

                            // Tracing the tokens Soup 5,00 € 6,00 €: after the first € the text is
                            // "Soup 5,00 € ", and the second € adds "Soup 5,00 € 6,00 €" to menu
                            // and resets str.
                            if(token.equals("€")){
                                if (firstPriceSeen){
                                    menu.add(str);
                                    str = "";
                                    firstPriceSeen = false;
                                }
                                else{
                                    firstPriceSeen = true;
                                    str = str + " ";
                                }
                            }else{
                                str = str + " ";
                            }
                            // If the text runs out before the next heading, Scanner.next throws
                            // NoSuchElementException, which leaves menu.
                            token = sc.next();

                        }
                    }
                }
            }
        }

        sc.close();
        // Whatever follows the last closed dish is appended too. This is an empty string when the
        // last dish ended on its second price.
        menu.add(str);
        return menu;
    }

    /**
     * Maps a weekday heading to the heading that ends its section. Perjantai ends at KOKO, and any
     * other input gives ERROR.
     */
    private static String seuraava(String day) {
        if (day.equals("Maanantai")){
            return "Tiistai";
        }
        if (day.equals("Tiistai")){
            return "Keskiviikko";
        }
        if (day.equals("Keskiviikko")){
            return "Torstai";
        }
        if (day.equals("Torstai")){
            return "Perjantai";
        }
        if (day.equals("Perjantai")){
            return "KOKO";
        }
        return "ERROR";
    }
}
