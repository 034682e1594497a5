// The start command's launcher (a device cannot be had here): starts the stand-in server, runs the app
// from its launcher intent in Robolectric until the screen settles, prints the activity shown and writes
// a PNG of it to target/start.png.
package standin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class Start {

    public static void main(String[] args) throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("drawmenot.server", server.url());
        System.setProperty("facebook.graph", server.url() + "graph/");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Device device = new Device();
            device.launch();
            File png = device.screenshot(new File("target/start.png"));
            System.out.println("shown: " + device.current().getClass().getName());
            System.out.println("screen: " + png.getAbsolutePath());
        }
    }
}
