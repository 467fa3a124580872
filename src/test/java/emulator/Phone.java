package emulator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletThread;

/**
 * A phone for the tests: starts a MIDlet of the built suite (target/SyriLix.jar) in MicroEmulator's
 * headless mode, as start.sh does in the window, presses its keys and reads the suite's statics
 * through the MIDlet's own class loader.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    public final File home;
    private final String midletClass;
    public final MIDlet midlet;
    private volatile boolean destroyed;
    /** The URLs the MIDlet asked the phone to open (platformRequest). */
    public final List<String> requested = new CopyOnWriteArrayList<>();

    private final File jad;

    private Phone(File home, String midletClass, File jad) throws Exception {
        this.home = home;
        this.midletClass = midletClass;
        this.jad = jad;
        switchOffEarlierPhones();
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        System.setProperty("user.home", home.getPath());
        // The emulator keeps its folder (user.home/.microemulator) from the first start of the JVM.
        Field configured = Config.class.getDeclaredField("meHome");
        configured.setAccessible(true);
        configured.set(null, null);
        new File(home, ".microemulator/filesystem/c:/other").mkdirs();
        new File(home, ".microemulator/filesystem/root1").mkdirs();
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
                "--propertiesjad", jad.getPath(), "--appclasspath", "target/SyriLix.jar",
                "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "file", midletClass });
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != before);
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the first screen", () -> current() != null);
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDestroyed")) {
                        destroyed = true;
                    } else if (method.getName().equals("platformRequest")) {
                        requested.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(emulator, args);
                }));
    }

    /**
     * Ends the MIDlet threads of the phones this JVM started before, as switching a phone off ends
     * its VM: a MIDlet that has exited may still run a thread, which would act on the next phone.
     */
    @SuppressWarnings("removal")
    private static void switchOffEarlierPhones() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MIDletThread) {
                thread.stop();
            }
        }
    }

    /** A new phone, its record store and file system empty, with the suite's own settings. */
    public static Phone start(String midletClass) throws Exception {
        return start(midletClass, new File("target/SyriLix.jad"));
    }

    /** A new phone with the suite's settings from that .jad. */
    public static Phone start(String midletClass, File jad) throws Exception {
        return new Phone(Files.createTempDirectory("phone").toFile(), midletClass, jad);
    }

    /** The same phone started again: a fresh MIDlet over the same record store and files. */
    public Phone restart() throws Exception {
        return new Phone(home, midletClass, jad);
    }

    public File file(String path) {
        return new File(home, ".microemulator/filesystem/" + path);
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    /** The form on the screen, once the MIDlet has made one current. */
    public Form form() throws Exception {
        waitFor("a form on the screen", () -> current() instanceof Form);
        return (Form) current();
    }

    public Phone press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        return this;
    }

    public Phone press(char key) {
        return press((int) key);
    }

    /** Fires the command of that label on the current screen. */
    public void command(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** The screen as the phone shows it, painted on the phone's event thread like every frame. */
    public int[] screen() throws Exception {
        Image image = Image.createImage(240, 320);
        CountDownLatch painted = new CountDownLatch(1);
        display().getDisplay().callSerially(() -> {
            display().paint(image.getGraphics());
            painted.countDown();
        });
        painted.await();
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    public Class<?> suiteClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A static field of a suite class, for example get("unnamed.GameController", "currentState"). */
    public Object get(String className, String field) throws Exception {
        Field f = suiteClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    public void set(String className, String field, Object value) throws Exception {
        Field f = suiteClass(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public int state() throws Exception {
        return (Integer) get("unnamed.GameController", "currentState");
    }

    public int intOf(String className, String field) throws Exception {
        return (Integer) get(className, field);
    }

    public void waitForState(int state) throws Exception {
        try {
            waitFor("state " + state, () -> state() == state);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", in state " + state(), e);
        }
    }

    /** A condition that may throw. */
    public interface Check {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Check condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the MIDlet has ended (notifyDestroyed). */
    public boolean destroyed() {
        return destroyed;
    }
}
