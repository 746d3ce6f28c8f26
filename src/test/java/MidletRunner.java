/*
 * Replaces JUnit's default runner for the game tests. Before a test class is built, it boots
 * MicroEmulator's J2SE device once per JVM, with no window, and asks for in-memory record stores.
 * It then loads the test class through a MIDletClassLoader, so the test and the game classes it
 * names share that loader. MIDletResourceLoader is pointed at the same loader, so resource reads
 * resolve against the same class path. BlockJUnit4ClassRunner then runs the reloaded class as
 * usual.
 */
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator's device in this JVM without a window, and runs a test class the way the
 * emulator loads a MIDlet: the game's classes and the test are loaded, and their resource calls
 * rewritten, by the emulator's MIDlet class loader.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
    /**
     * Set after the first boot, so every later test class reuses the same device and context.
     */
    private static boolean booted;

    public MidletRunner(Class<?> test) throws InitializationError {
        super(load(test));
    }

    private static Class<?> load(Class<?> test) throws InitializationError {
        boot();
        try {
            // The game, its stand-ins and the tests are MIDlet classes; JUnit and the API come from
            // the emulator's own class path.
            MIDletClassLoader loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
                public boolean classLoadByParent(String name) {
                    // Names inside a package go to the parent loader, except com.nokia ones.
                    // Default-package classes such as Midlet, GameCanvas and the tests load here.
                    return name.indexOf('.') > 0 && !name.startsWith("com.nokia.");
                }
            };
            // Adds the class-path root holding Midlet.class, then the root holding the test class,
            // so both are searched by this loader.
            loader.addURL(location("Midlet.class"));
            loader.addURL(location(test.getName() + ".class"));
            MIDletResourceLoader.classLoader = loader;
            return loader.loadClass(test.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /**
     * Cuts the file name off the end of the class file's URL to get its root; a URL ending in
     * Midlet.class loses those 12 characters.
     */
    private static URL location(String classFile) throws Exception {
        String url = MidletRunner.class.getClassLoader().getResource(classFile).toString();
        return new URL(url.substring(0, url.length() - classFile.length()));
    }

    /**
     * Being synchronized means that two runners built at once still boot the device only once.
     */
    static synchronized void boot() {
        if (booted) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            // The emulator's resource requests resolve from this runner's class path.
            public InputStream getResourceAsStream(String name) {
                return MidletRunner.class.getResourceAsStream(name);
            }

            // Every platform request is refused.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        // GameTestBase's clearStores empties these stores before each test.
        new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        booted = true;
    }

}
