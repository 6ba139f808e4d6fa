package com.beltelio.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.beltelio.AppTestRunner;
import com.beltelio.Device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The phone: a stand-in device that runs the app under Robolectric from its launcher activity and
 * takes a user's actions, one per line, from the file named by -Dphone.script or from standard
 * input, printing after each what the screen shows. Not part of the app. Actions:
 *   tap ID|TEXT          type ID TEXT          pick LIST ROW        longpress LIST ROW
 *   back                 up                    menu ID|TITLE        dialog BUTTON
 *   open CLASS [key=value ...]                 location LAT LNG     wait MS
 *   row LIST ROW ID      (taps the view ID in a list row; ROW is GROUP.CHILD in an expandable list)
 *   remote answer|hangup|call USER   (the other party of a call: answers, hangs up, calls this phone)
 *   shot FILE.png        # comment
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** One activity on the back stack, with the request code it was started for. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen launcher;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen launcher, int requestCode) {
            this.controller = controller;
            this.launcher = launcher;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final String END = new String("end of input");
    private final List<Screen> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toastsSeen;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Phone.class, "run"));
        result.getFailures().forEach(f -> System.out.println("phone stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("phone.script");
        final BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script));
        ShadowLog.stream = System.err;
        Device.connectNetworks(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, null, -1);
        settle();
        show();
        // The user's actions come in on a thread of their own, so that between them the phone
        // goes on running: messages arrive and are shown, as on a device.
        BlockingQueue<String> actions = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String action; (action = in.readLine()) != null; ) {
                    actions.add(action);
                }
            } catch (IOException e) {
                System.out.println("! " + e);
            }
            actions.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = actions.poll(100, TimeUnit.MILLISECONDS)) != END; ) {
            if (line == null) {
                shadowOf(Looper.getMainLooper()).idle();
                transitions();
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n> " + line);
            try {
                act(line);
            } catch (Exception e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("! " + e + (cause != e ? ", caused by " + cause + " at " + cause.getStackTrace()[0] : ""));
            }
            settle();
            show();
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void act(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        String[] args = rest.split("\\s+", 2);
        switch (words[0]) {
            case "tap":
                clickable(find(rest)).performClick();
                break;
            case "type":
                ((EditText) find(args[0])).setText(args.length > 1 ? args[1] : "");
                break;
            case "pick":
            case "longpress": {
                AdapterView<?> list = (AdapterView<?>) find(args[0]);
                int row = Integer.parseInt(args[1]);
                View view = list.getAdapter().getView(row, null, list);
                if (words[0].equals("pick") && view.hasOnClickListeners()) {
                    view.performClick(); // a row that takes its own taps
                } else if (words[0].equals("pick")) {
                    list.performItemClick(view, row, list.getAdapter().getItemId(row));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, view, row, list.getAdapter().getItemId(row));
                } else {
                    list.showContextMenuForChild(view);
                }
                break;
            }
            case "row": {
                String[] a = rest.split("\\s+");
                AdapterView<?> list = (AdapterView<?>) find(a[0]);
                String[] at = a[1].split("\\.");
                int flat = at.length == 2 ? ((ExpandableListView) list).getFlatListPosition(ExpandableListView
                        .getPackedPositionForChild(Integer.parseInt(at[0]), Integer.parseInt(at[1]))) : Integer.parseInt(at[0]);
                // the row as laid out on the screen, bound in its turn, as a finger would tap it
                View row = list.getChildAt(flat - list.getFirstVisiblePosition());
                View target = findIn(row != null ? row : list.getAdapter().getView(flat, null, list), a[2]);
                if (target == null) {
                    throw new IllegalArgumentException("no view '" + a[2] + "' in row " + a[1]);
                }
                clickable(target).performClick();
                break;
            }
            case "back": {
                Dialog dialog = topDialog();
                if (dialog != null) {
                    // Back cancels the dialog even when the app made it not cancelable. On
                    // Android, back leaves such a dialog open.
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
                break;
            }
            case "up":
                shadowOf(top()).clickMenuItem(android.R.id.home);
                break;
            case "menu":
                chooseMenuItem(rest);
                break;
            case "dialog":
                clickable(findIn(topDialog().getWindow().getDecorView(), rest)).performClick();
                break;
            case "open": {
                String name = args[0];
                for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                    if (activity.name.endsWith("." + args[0])) {
                        name = activity.name;
                    }
                }
                Intent intent = new Intent().setClassName(app, name);
                if (args.length > 1) {
                    for (String extra : args[1].split("\\s+")) {
                        String[] pair = extra.split("=", 2);
                        intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                    }
                }
                start(intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), -1);
                break;
            }
            case "location": {
                LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location location = new Location(provider);
                    location.setLatitude(Double.parseDouble(args[0]));
                    location.setLongitude(Double.parseDouble(args[1]));
                    location.setTime(System.currentTimeMillis());
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(manager).setProviderEnabled(provider, true);
                    // A location fix is given only after this grants ACCESS_FINE_LOCATION itself,
                    // on every location action. On a device the app must ask and the user must
                    // agree, so a script never sees the app's permission request or a refusal.
                    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    shadowOf(manager).simulateLocation(location);
                }
                break;
            }
            case "wait":
                for (long left = Long.parseLong(rest); left > 0; left -= 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
                    transitions();
                    Thread.sleep(10);
                }
                break;
            case "remote": {
                String user = args.length > 1 ? args[1] : "";
                switch (args[0]) {
                    case "answer" -> Device.sip().onRemoteAnswer(user);
                    case "hangup" -> Device.sip().onRemoteHangup(user);
                    case "call" -> Device.sip().onIncomingCall(user);
                    default -> System.out.println("! remote answer|hangup|call USER");
                }
                break;
            }
            case "shot": {
                View root = topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + rest);
                break;
            }
            default:
                System.out.println("! unknown action " + words[0]);
        }
    }

    private void chooseMenuItem(String name) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = findItem(popup.getMenu(), name);
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            popup.dismiss();
            return;
        }
        ShadowActivity activity = shadowOf(top());
        MenuItem item = activity.getOptionsMenu() == null ? null : findItem(activity.getOptionsMenu(), name);
        View toolbar = top().findViewById(idOf("toolbar"));
        if (item == null && toolbar instanceof Toolbar) {
            item = findItem(((Toolbar) toolbar).getMenu(), name);
        }
        if (item != null && !item.isVisible()) {
            throw new IllegalArgumentException("the menu does not offer '" + name + "'");
        }
        activity.clickMenuItem(item != null ? item.getItemId() : idOf(name));
    }

    private MenuItem findItem(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (name.equalsIgnoreCase(String.valueOf(item.getTitle())) || idOf(name) == item.getItemId()) {
                return item;
            }
        }
        return null;
    }

    private int idOf(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The view with that id name or, failing that, that text: in the open dialog first. */
    private View find(String name) {
        Dialog dialog = topDialog();
        View found = dialog == null ? null : findIn(dialog.getWindow().getDecorView(), name);
        if (found == null) {
            found = findIn(top().getWindow().getDecorView(), name);
        }
        if (found == null) {
            throw new IllegalArgumentException("no view shown with id or text '" + name + "'");
        }
        return found;
    }

    private View findIn(View root, String name) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view.getId() > 0 && name.equals(idName(view))) {
                return view;
            }
        }
        View text = null;
        for (View view : views) {
            if (view instanceof TextView && name.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
                if (view.isClickable() || view.hasOnClickListeners()) {
                    return view;
                }
                text = text == null ? view : text;
            }
        }
        return text;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.isClickable()) {
                return v;
            }
        }
        return view;
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private void start(Intent intent, Screen launcher, int requestCode) {
        String name = intent.getComponent().getClassName();
        int flags = intent.getFlags();
        // FLAG_ACTIVITY_CLEAR_TASK empties the whole stack here whether or not
        // FLAG_ACTIVITY_NEW_TASK is set. Android applies it only together with
        // FLAG_ACTIVITY_NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1, false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass().getName().equals(name)) {
                    while (stack.size() > i) {
                        remove(stack.size() - 1, false);
                    }
                    break;
                }
            }
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // Every start builds and sets up a new instance on top of the stack. Unlike Android,
            // FLAG_ACTIVITY_SINGLE_TOP and the manifest's launchMode are not applied, so an
            // activity already on top is never reused and never gets onNewIntent.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(new Screen(controller, launcher, requestCode));
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + name);
        }
        if (below != null && !below.isFinishing()) {
            for (Screen screen : stack) {
                if (screen.activity() == below) {
                    screen.controller.stop();
                }
            }
        }
    }

    /** Closes the screen at that place on the stack, handing its result to its launcher. */
    private void remove(int index, boolean resumeBelow) {
        Screen screen = stack.remove(index);
        Activity activity = screen.activity();
        try {
            screen.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            screen.controller.destroy();
        }
        if (screen.launcher != null && screen.requestCode >= 0 && stack.contains(screen.launcher)) {
            shadowOf(screen.launcher.activity()).callOnActivityResult(screen.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (resumeBelow && index == stack.size() && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** Starts the activities the app asked for and closes the ones that finished. */
    private boolean transitions() {
        Device.runSystem(app);
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                System.out.println("intent sent: " + next.intent);
                continue;
            }
            start(next.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), next.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity().isFinishing()) {
                remove(i, true);
                changed = true;
            }
        }
        return changed;
    }

    /** Lets the main thread and background tasks run until both are quiet. */
    private void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = transitions();
            boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = changed || busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private void show() {
        Activity activity = top();
        System.out.println("=== " + (activity == null ? "(no activity: the app has closed)" : activity.getClass().getSimpleName()));
        if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                System.out.println("  popup item: " + popup.getMenu().getItem(i).getTitle());
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : null;
        if (id != null && (id.equals("content") || id.startsWith("action_bar") || id.endsWith("BarBackground"))) {
            id = null;
        }
        String line = describe(view);
        if (id != null || line != null) {
            System.out.println(indent + (id != null ? "[" + id + "] " : "") + view.getClass().getSimpleName()
                    + (line != null ? " " + line : ""));
        }
        if (view instanceof ExpandableListView) {
            ExpandableListView list = (ExpandableListView) view;
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                System.out.println(indent + "  group " + g + ": " + texts(list.getExpandableListAdapter().getGroupView(g, list.isGroupExpanded(g), null, list)));
                if (list.isGroupExpanded(g)) {
                    for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                        System.out.println(indent + "    child " + g + "." + c + ": "
                                + texts(list.getExpandableListAdapter().getChildView(g, c, false, null, list)));
                    }
                }
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println(indent + "  row " + i + ": " + texts(adapter.getView(i, null, (ViewGroup) view)));
            }
        } else if (view instanceof ViewGroup) {
            if (view instanceof Toolbar) {
                // what the toolbar's overflow offers, as the user sees on opening it
                Menu menu = ((Toolbar) view).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible() && !((MenuItemImpl) menu.getItem(i)).isActionButton()) {
                        System.out.println(indent + "  overflow item: " + menu.getItem(i).getTitle());
                    }
                }
            }
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), id != null ? indent + "  " : indent);
            }
        }
    }

    private static String describe(View view) {
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            boolean secret = (edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            String text = edit.getText().toString();
            return "\"" + (secret ? "*".repeat(text.length()) : text) + "\""
                    + (edit.getHint() != null ? " (hint: " + edit.getHint() + ")" : "");
        }
        if (view instanceof CompoundButton) {
            return "\"" + ((CompoundButton) view).getText() + "\" " + (((CompoundButton) view).isChecked() ? "[on]" : "[off]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? null : "\"" + text + "\"" + (view.isEnabled() ? "" : " (disabled)");
        }
        if (view instanceof SurfaceView) {
            return "(video)";
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null ? "(no image)" : "(image)";
        }
        return null;
    }

    /** The texts shown in a list row, joined. */
    private static String texts(View row) {
        List<View> views = new ArrayList<>();
        collect(row, views);
        List<String> parts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                parts.add(describe(view));
            }
        }
        return String.join(" | ", parts);
    }
}
