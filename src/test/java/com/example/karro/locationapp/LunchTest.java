/*
 * Tests the lunch list screen and the two menu fetchers, Json_Amica and JsoupLouhi, against a
 * local menu server that is started before each test and stopped after it. The server is set as
 * the JVM's HTTP proxy, so the app's fetches reach it unchanged. It serves rows of the same data
 * file that dishes() reads to build the expected lists. openList() goes through the map screen's
 * list button, loaded() waits for the background fetches, and shown() reads one column of the
 * rows.
 */
package com.example.karro.locationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import menuserver.MenuServer;

/** The lunch list and its two fetches, served by the menu server stand-in from its data file. */
@RunWith(RobolectricTestRunner.class)
public class LunchTest {
    /**
     * Relative to the working directory; the server and dishes() both read it, so the expected
     * dishes follow any edit of the file.
     */
    static final Path MENUS = Paths.get("stubs/menuserver/menus.txt");
    static final List<String> BY_DISTANCE_FROM_LOUHI = Arrays.asList("Louhi", "Aura", "Carelia", "Futura", "Tori36");

    private MenuServer server;

    @Before
    public void startMenuServer() throws IOException {
        // Listens on a free loopback port. It must be up and set as proxy before any list opens,
        // because opening a list starts the fetches.
        server = new MenuServer(MENUS);
        server.useAsProxy();
    }

    @After
    public void stopMenuServer() {
        // The proxy properties stay set after this and point at a closed port until the next
        // test's server replaces them.
        server.stop();
    }

    /** Amica's week is Helsinki's; Louhi's is this machine's. */
    static int weekday(ZoneId zone) {
        // Monday is 1 and Sunday 7. Near midnight the zones can differ: at Sunday 23:30 UTC a UTC
        // machine gives 7, while Helsinki, already in Monday, gives 1.
        return LocalDate.now(zone).getDayOfWeek().getValue();
    }

    /** What the data file says a restaurant serves on a weekday, 1 being Monday. */
    static List<String> dishes(String restaurant, int weekday) throws IOException {
        List<String> dishes = new ArrayList<String>();
        for (String line : Files.readAllLines(MENUS)) {
            String[] row = line.split("\\|");
            if (row[0].equals(restaurant) && row[2].equals(Integer.toString(weekday))) {
                // A row is one set menu whose dishes are split on ';' and appended in file order,
                // so rows "a;b" and "c" give [a, b, c].
                dishes.addAll(Arrays.asList(row[4].split(";")));
            }
        }
        return dishes;
    }

    /** The list screen, opened from the map screen's button with the user beside Louhi. */
    static ListActivity openList() {
        MapsActivity maps = MapsActivityTest.startAt(MapsActivityTest.NEAR_LOUHI);
        maps.findViewById(R.id.listButton).performClick();
        // The click only records the intent. The list is built from that intent and run through
        // setup, so it gets whatever the map screen put in it.
        return Robolectric.buildActivity(ListActivity.class, shadowOf(maps).getNextStartedActivity()).setup().get();
    }

    /** Waits, at most 30 s, until the menus fetched off the UI thread fill the list shown. */
    static ListActivity loaded(ListActivity list) throws InterruptedException {
        // 3000 tries of 10 ms make the 30 s. Each idle runs tasks posted to the main thread, so
        // results from the background reach the list. On timeout the list comes back unfilled and
        // the caller's asserts fail.
        for (int i = 0; i < 3000 && shown(list, "title").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** "title" or "menu" of each row shown. */
    @SuppressWarnings("unchecked")
    static List<String> shown(ListActivity list, String key) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listView1)).getAdapter();
        List<String> column = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            column.add(((Map<String, String>) adapter.getItem(i)).get(key));
        }
        return column;
    }

    @Test
    public void listShowsTodaysLunchNearestFirst() throws Exception {
        ListActivity list = loaded(openList());

        assertEquals(R.anim.slide_in, shadowOf(list).getPendingTransitionEnterAnimationResourceId());
        assertEquals(BY_DISTANCE_FROM_LOUHI, shown(list, "title"));
        String carelia = "";
        // Carelia is Amica's 0417 and the third nearest. Its cell is each dish followed by a
        // newline, so [a, b] must show as "a\nb\n".
        for (String dish : dishes("0417", weekday(ZoneId.of("Europe/Helsinki")))) {
            carelia = carelia + dish + "\n";
        }
        assertEquals(carelia, shown(list, "menu").get(2));
        List<String> louhi = dishes("louhi", weekday(ZoneId.systemDefault()));
        String shownLouhi = shown(list, "menu").get(0);
        // Louhi is nearest. Its cell either starts with today's first dish and a space before the
        // prices, or it is the placeholder when the file has no dish for today.
        assertTrue(shownLouhi, louhi.isEmpty() ? shownLouhi.equals("No lunch menu available") : shownLouhi.startsWith(louhi.get(0) + " "));
    }

    @Test
    public void byNameButtonSortsAlphabetically() throws Exception {
        ListActivity list = loaded(openList());

        list.findViewById(R.id.byNameButton).performClick();

        assertEquals(Arrays.asList("Aura", "Carelia", "Futura", "Louhi", "Tori36"), shown(loaded(list), "title"));
    }

    @Test
    public void byDistanceButtonSortsNearestFirstAgain() throws Exception {
        ListActivity list = loaded(openList());
        list.findViewById(R.id.byNameButton).performClick();

        list.findViewById(R.id.byDistanceButton).performClick();

        assertEquals(BY_DISTANCE_FROM_LOUHI, shown(loaded(list), "title"));
    }

    @Test
    public void backButtonClosesTheListWithTheSlide() {
        ListActivity list = openList();

        list.findViewById(R.id.quitButton).performClick();

        assertTrue(list.isFinishing());
        assertEquals(R.anim.slide_out, shadowOf(list).getPendingTransitionExitAnimationResourceId());
    }

    /** Only today's set menus, a null price among them, and no quotes. */
    @Test
    public void amicaGivesTodaysDishesOfEachRestaurant() throws IOException {
        // Keyed by the names shown, each holding one Amica cost number's dishes. Helsinki's
        // weekday is used because the server dates Amica days in Helsinki.
        HashMap<String, ArrayList<String>> lunch = Json_Amica.getAmicaLunch();

        int today = weekday(ZoneId.of("Europe/Helsinki"));
        assertEquals(dishes("0417", today), lunch.get("Carelia"));
        assertEquals(dishes("0401", today), lunch.get("Tori36"));
        assertEquals(dishes("0413", today), lunch.get("Aura"));
        assertEquals(dishes("041702", today), lunch.get("Futura"));
    }

    /** Each dish ends at its second €, and 'op.' goes with the student price after it. */
    @Test
    public void louhiGivesTodaysDishesOrNothingAtWeekends() throws IOException {
        ArrayList<String> menu = JsoupLouhi.menu();

        int today = weekday(ZoneId.systemDefault());
        if (today > 5) {
            assertNull(menu);
            return;
        }
        List<String> names = dishes("louhi", today);
        // The first dish's price text is checked exactly; the others are checked only by their
        // shape.
        assertEquals(names.get(0) + " 5,50 € 7,90 €", menu.get(0));
        for (int i = 1; i < names.size(); i++) {
            // Pattern.quote matches the name literally, whatever regex characters it holds.
            assertTrue(menu.get(i), menu.get(i).matches(Pattern.quote(names.get(i)) + " \\S+ € \\S+ €"));
        }
        assertEquals("", menu.get(names.size()));
    }

    @Test
    public void failedFetchesGiveEmptyMenus() throws Exception {
        // Stopping leaves the proxy properties aimed at a closed port, so both fetches fail to
        // connect.
        server.stop();

        HashMap<String, ArrayList<String>> lunch = Json_Amica.getAmicaLunch();
        // A failed fetch still gives all four restaurants, each with an empty list.
        assertEquals(4, lunch.size());
        for (ArrayList<String> dishes : lunch.values()) {
            assertTrue(dishes.isEmpty());
        }
        // A site that takes its time, here one that answers nothing and then shuts, doesn't hold up
        // the list screen.
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Only the port changes; the host stays the loopback address set by useAsProxy. The socket
        // never accepts, so connections wait in its backlog of 50 until it closes 2 s later.
        System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                    silent.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        ListActivity list = openList();
        assertTrue(shown(list, "title").isEmpty());
        // Once the fetches fail, the first row shows the placeholder.
        assertEquals("No lunch menu available", shown(loaded(list), "menu").get(0));
    }
}
