/*
 * Turns any observer interface into a dynamic proxy that appends each call to a shared list with
 * its name, arguments and whether it ran on the main looper. await runs the main looper and scans
 * for the oldest unconsumed call of a name, then marks it taken, so repeated awaits of one name
 * step through successive calls. has and names read the same list without consuming anything.
 */
package pelvania.Controller;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every call made on the observers it hands out; await runs the main looper until the
 * next call of a name arrives, and checks that it came on the UI thread.
 */
class Calls {

    private static class Call {
        final String name;
        final Object[] args;
        final boolean onUiThread;
        /**
         * Set once await hands the call out, so the same call is never returned twice.
         */
        boolean taken;

        Call(String name, Object[] args, boolean onUiThread) {
            this.name = name;
            // A proxy receives null args for a method with no parameters; the empty array lets
            // callers index the result without a null check.
            this.args = args == null ? new Object[0] : args;
            this.onUiThread = onUiThread;
        }
    }

    /**
     * Copy-on-write, so callbacks on other threads can append while await iterates.
     */
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered by the proxy itself and never recorded, so a proxy can
            // sit in sets or be printed without adding calls.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            calls.add(new Call(method.getName(), args, Looper.myLooper() == Looper.getMainLooper()));
            // Every recorded call returns null.
            return null;
        }));
    }

    Object[] await(String name) {
        // Gives up after 15 seconds; the failure message lists every recorded name to show what
        // arrived instead.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Running pending main-looper tasks first delivers callbacks that were posted to the
            // UI thread before the scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (Call call : calls) {
                if (!call.taken && call.name.equals(name)) {
                    call.taken = true;
                    // A matching call recorded on any thread but the main one fails the test.
                    assertTrue(name + " off the UI thread", call.onUiThread);
                    return call.args;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("no call of " + name + "; calls: " + names());
        return null;
    }

    boolean has(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // The padding spaces match whole names only, so onAudio does not match onAudioEvent.
        return names().contains(" " + name + " ");
    }

    /**
     * The result starts and ends with a space, e.g. " onRoomConnected onRoomError ", which some
     * tests compare exactly.
     */
    String names() {
        StringBuilder names = new StringBuilder(" ");
        for (Call call : calls) {
            names.append(call.name).append(' ');
        }
        return names.toString();
    }
}
